/*
 * Binds a list of recent Chapter items into cards, with a layout picked from a saved format
 * preference, an optional tip card at the top, theme colors, favorite and seen toggles, and a
 * thumbnail. The favorite and seen marks are read from AnimeRepository once per item, and a flag
 * on the Chapter lets later binds reuse the values kept on it. Thumbnails are tried in order: the
 * bitmap already held by the Chapter, then banner bytes stored in the database, then a background
 * ImageDownloadTask or Picasso, depending on the image mode preference. Downloaded bitmaps are
 * cached back on the Chapter, and at most four are saved to the database per adapter.
 * AnimeViewHolder toggles marks locally and through the repository, or passes the chapter to
 * OnAnimeActionListener with an action code.
 */
package aplicaciones.paleta.legionanime.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.AnimeEntry;
import aplicaciones.paleta.legionanime.models.Chapter;
import aplicaciones.paleta.legionanime.models.EpisodeRecord;
import aplicaciones.paleta.legionanime.views.JustifyTextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import app.dialog.DialogHelper;
import app.util.AdManager;
import app.util.AnimeTitles;
import app.util.AppPreferences;
import app.util.AppUtils;
import e.a.a.network.ImageClient;
import e.a.a.network.ImageRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * State is split: recorrido_data, recorrido_img and the cached bitmap live on each Chapter so they
 * survive view recycling, while colors, modes and the save counter belong to this adapter
 * instance.
 */
public class AnimeListAdapter extends RecyclerView.Adapter<AnimeListAdapter.AnimeViewHolder> {

    /**
     * Receives item actions (codes 1, 2 and 3) and tip clicks from AnimeViewHolder; onClick calls
     * it without a null check, so it must be non-null.
     */
    private OnAnimeActionListener listener;
    //items con la informacion del contenido a mostrar (tambien inluida la url de la imagen)
    List<Chapter> items;
    private Context context; // contexto para poder inflar el layout
    private AppPreferences sp;
    private AppUtils ayudante;
    private AnimeRepository animeRepository;
    private ImageClient imageLoader;
    /**
     * Used only in the constructor, to check the license behind the PRO badge.
     */
    private AdManager verificadorSuscripcion;
    /**
     * Tip data by index: 0 title, 1 description, 2 option string passed to onTipAction and
     * compared with "advice", 3 tip type as an integer string, 4 "1" when the tip should be shown.
     */
    private ArrayList<String> datosConsejo; //almacena los datos del consegjo.
    /**
     * Cleared by the remove-tip click, so later binds of position 0 hide the tip card.
     */
    private boolean mostrarConsejo;
    /**
     * formato_adaptador picks the card layout (0 to 4) and changes text formatting. bMostrarImagen
     * is the image mode: 0 downloads through ImageDownloadTask, 1 and 2 go through Picasso, and -1
     * is set after a database hit so neither download path runs.
     */
    private int tipo_consejo, formato_adaptador, bMostrarImagen;
    /**
     * -999999 marks an unset color. loadColors replaces all three, and each styling step in
     * onBindViewHolder runs only when its color differs from this value.
     */
    private int color_fondo_card = -999999;
    private int color_texto_card = -999999;
    private int color_principal = -999999;
    private boolean licencia_pro;
    /**
     * Shared by the Picasso success callback and ImageDownloadTask.onImageReady. Once it reaches
     * 4, this adapter writes no more downloaded bitmaps to the database.
     */
    private int totalImagenesGuardadas = 0;  //cuantas imagenes se han guardado en la base de datos
    /**
     * Parallel to iconos_acciones_lista, and applyStyle uses the same index in both: 0 is the pair
     * for a favorite item, 1 for a non-favorite, 2 for a seen item, 3 for an unseen one.
     */
    private int[] titulos_acciones_lista = {R.string.remove_from_favorites, R.string.add_to_favorites, R.string.seen, R.string.not_seen};
    private int[] iconos_acciones_lista = {R.drawable.ic_favorite, R.drawable.ic_favorite_border, R.drawable.ic_visibility, R.drawable.ic_visibility_off};


    //CONSTRUCTOR
    public AnimeListAdapter(OnAnimeActionListener listener, Context context, List<Chapter> items) {
        super();
        this.listener = listener;
        this.context = context;
        this.items = items;
        this.sp = new AppPreferences();
        this.ayudante = new AppUtils(this.context);
        this.animeRepository = new AnimeRepository(this.context);
        this.imageLoader = new ImageClient(this.context);
        this.verificadorSuscripcion = new AdManager(this.context);
        this.datosConsejo = AnimeTitles.buildDailyTips(context);
        // The tip list must have at least five entries, and the tip is shown only when entry 4 is
        // exactly "1".
        this.mostrarConsejo = this.datosConsejo.get(4).equals("1");
        // Entry 3 must be an integer string, or Integer.parseInt throws and construction fails.
        this.tipo_consejo = Integer.parseInt(this.datosConsejo.get(3));
        formato_adaptador = sp.getFormatType(this.context, 1);
        bMostrarImagen = this.sp.getOptimizationShow(this.context);
        String valor_licencia = sp.getPlayerOption(context, 6);
        // licencia_pro becomes true only when player option 6 is exactly "1" and AdManager reports
        // a valid license. Otherwise it stays false, and the PRO badge is never shown.
        if (!TextUtils.isEmpty(valor_licencia)) {
            if (valor_licencia.equals("1")) {
                if (this.verificadorSuscripcion.hasValidLicense()) {
                    licencia_pro = true;
                }
            }
        }
        // loadColors is public and can be called again to reread the colors; views already bound
        // keep their old colors until they are bound again.
        loadColors();// cargar colores
    }

    //METODOS ADAPTER
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /*
    *   Carga la imagen guardada en la base de datos, si existe
    **/
    private boolean loadCachedImage(@NonNull AnimeViewHolder holder, int posicion) {
        try {
            AnimeEntry anime = animeRepository.findAnimeById(items.get(posicion).getAnimeId());
            if (!(anime == null) && anime.isSubbed()) {
                byte[] imagen_bytes = anime.getBannerBytes();
                Bitmap imagen = BitmapFactory.decodeByteArray(imagen_bytes, 0, imagen_bytes.length);
                // Undecodable bytes give a null bitmap. Returning here leaves recorrido_img as it
                // was, so the caller falls through to the download modes.
                if (imagen == null) return false;
                items.get(posicion).setImage(imagen);
                holder.thumb.setImageBitmap(imagen);
                //ya está con una imagen, no vuelva a recuperarla
                items.get(posicion).setRecorrido_img(true);
                // Holds only until the next bind, because onBindViewHolder rereads the mode from
                // preferences before its image step.
                bMostrarImagen = -1;
                return true;
            }
        } catch (Exception e) {
            items.get(posicion).setRecorrido_img(false);
        }
        return false;
    }

    @NonNull
    @Override // infla el card view dependiendo del tipo de recorrido
    public AnimeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = null;
        switch (this.formato_adaptador) {
            case 0:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_recent, viewGroup, false);
                break;
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_recent_as_list, viewGroup, false);
                break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_recent_as_square, viewGroup, false);
                break;
            case 3:
            case 4:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_recent_as_squares, viewGroup, false);
                break;
        }
        return new AnimeViewHolder(v);
    }

    /*
    ellipsizeText();Recorta el texto y assigna los points cuando es mayor a 4 lineas del tvTexto,
    * */
    private void ellipsizeText(final JustifyTextView tvTexto) {
        try {
            tvTexto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tvTexto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (tvTexto.getLineCount() > 4) {
                        int end = tvTexto.getLayout().getLineEnd(3);
                        String texto = tvTexto.getText().subSequence(0, end - 3) + "...";
                        tvTexto.setText(texto);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    //COLORES
    public void loadColors() {
        color_fondo_card = this.sp.getThemeColorPref(this.context, 2, 1);
        color_texto_card = this.sp.getThemeColorPref(this.context, 4, 1);
        color_principal = this.sp.getThemeColorPref(this.context, 5, 1);
        //color de filtro
        if (color_principal != -999999) {
            colorFilter = new PorterDuffColorFilter(color_principal, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Stays null until loadColors sees a main color. applyStyle puts it on ImageViews when given a
     * negative parametro.
     */
    private PorterDuffColorFilter colorFilter;

    /* elemento_tipo: 1 -> TextView, 2 -> ImageView, 3 -> RelativeLayout, 4 -> View
     * parametro >= 0: índice del texto/icono de la acción; negativo: solo se aplica el color
     * */
    private void applyStyle(Object object, int parametro, int elemento_tipo) {
        if (object != null) {
            switch (elemento_tipo) {
                case 0:
                    break;
                case 1: //TextView
                    TextView tvActual = (TextView) object;
                    if (parametro >= 0) {
                        tvActual.setText(titulos_acciones_lista[parametro]);
                        tvActual.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconos_acciones_lista[parametro], 0);
                    } else
                        tvActual.setTextColor(color_texto_card);
                    break;
                case 2: //ImageView
                    ImageView imageView = (ImageView) object;
                    if (parametro >= 0) {//si se paso un id de icono
                        imageView.setImageResource(iconos_acciones_lista[parametro]);
                    } else
                        imageView.setColorFilter(colorFilter);
                    break;
                case 3://RelativeLayout
                    RelativeLayout relativeLayout = (RelativeLayout) object;
                    //solo se ideintifica el fondo por el momento
                    relativeLayout.setBackgroundColor(color_fondo_card);
                    break;
                case 4:// View
                    View vista = (View) object;
                    vista.setBackgroundColor(color_principal);
                    break;
            }
        }

    }

    /*
    Están incluyidos elestablecimiento del texto y color dependiendo del estado
    * */
    @Override
    public void onBindViewHolder(@NonNull final AnimeViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        String visualizaciones_item = "";
        if (formato_adaptador == 2) {
            holder.nameText.setText(items.get(position).getName() + " " + "Episodio" + " " + items.get(position).getEpisode());
        } else {//formato normal
            holder.nameText.setText(items.get(position).getName());
        }
        //consejo
        if (this.mostrarConsejo && position == 0) {
            if(formato_adaptador<3){
                holder.tipCard.setVisibility(View.VISIBLE);
                holder.tipTitleText.setText(this.datosConsejo.get(0));
                holder.tipDescriptionText.setText(this.datosConsejo.get(1));
                try {
                    if (!TextUtils.isEmpty(this.datosConsejo.get(1))) {
                        //recortar texto
                        ellipsizeText(holder.tipDescriptionText);
                    }
                }catch(Exception ignored){}
            }else{
                holder.tipCard.setVisibility(View.GONE);
            }

        } else {
            holder.tipCard.setVisibility(View.GONE);
        }
        //estableciendo el número de visualizaciones
        visualizaciones_item = String.valueOf(items.get(position).getSeens());
        if (formato_adaptador != 1) {
            visualizaciones_item = ayudante.formatCount(visualizaciones_item);
            holder.seensText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_visibility_white, 0, 0, 0);
            holder.seensText.setCompoundDrawablePadding(2);
        }

        // Formats 2 to 4 prefix the episode, so episode 12 shows as "Ep. 12"; formats 0 and 1 show
        // the bare value.
        if (formato_adaptador >= 2 ) {
            holder.episodeText.setText("Ep." + " " + items.get(position).getEpisode());
        } else {
            holder.episodeText.setText(items.get(position).getEpisode());
        }

        // The PRO badge needs both kind_content 2 and the license flag from the constructor;
        // otherwise the badge is hidden.
        if (items.get(position).getKind_content() == 2 && licencia_pro) {
            holder.kindContentText.setVisibility(View.VISIBLE);
            holder.kindContentText.setText("PRO");
        } else {
            holder.kindContentText.setVisibility(View.GONE);
            holder.kindContentText.setText("Eng");
        }
        holder.seensText.setText(visualizaciones_item);
        //COLOR DE FONDO DE CARD
        if (color_fondo_card != -999999) {
            holder.tipCard.setBackgroundColor(color_fondo_card);
            holder.seenGrid.setBackgroundColor(color_fondo_card);
            holder.card.setBackgroundColor(color_fondo_card);
            applyStyle(holder.optionsLayout, 0, 3);
            //COLOR DE CARD DE CONSEJO
            holder.tipCard.setBackgroundColor(color_fondo_card);
            applyStyle(holder.tipLayout, 0, 3);
        }
        if (color_principal != -999999) {//principal
            applyStyle(holder.seenIcon, -1, 2);
            applyStyle(holder.favoriteIcon, -1, 2);
            applyStyle(holder.listIcon, -1, 2);
            applyStyle(holder.directPlayIcon, -1, 2);
            applyStyle(holder.divisionLine, -1, 4);
            //consejo
            applyStyle(holder.bellIcon, -1, 2);
            applyStyle(holder.removeTipIcon, -1, 2);
        }
        if (color_texto_card != -999999) { //color de letra
            holder.nameText.setTextColor(color_texto_card);
            holder.episodeText.setTextColor(color_texto_card);
            holder.episodeLegend.setTextColor(color_texto_card);
            if (formato_adaptador != 1) {
                holder.seensText.setTextColor(color_texto_card);
            }
            holder.seensLegend.setTextColor(color_texto_card);
            //fecha
            applyStyle(holder.dateText, -1, 1);
            //consejo
            holder.tipTitleText.setTextColor(color_texto_card);
            holder.tipDescriptionText.setTextColor(color_texto_card);
        }
        //Se leen de la base de datos las marcas de favorito y visto una sola vez por elemento
        if (!items.get(position).isRecorrido_data()) {
            AnimeEntry anime = animeRepository.upsertAnime(items.get(position));
            if (!(anime == null)) {
                //favoritos
                items.get(position).setFavorite(anime.isDeleted());
            }
            EpisodeRecord file = animeRepository.upsertEpisode(items.get(position));
            if (!(file == null)) {
                //Capitulo visto
                if (file.isSeen()) {
                    items.get(position).setSeen(true);
                }
            }
            items.get(position).setRecorrido_data(true);
        }
        // Index 0 or 1 picks the label and icon pair, so a favorite item shows
        // remove_from_favorites with ic_favorite, and any other item shows add_to_favorites with
        // ic_favorite_border.
        if (items.get(position).getFavorite()) {
            applyStyle(holder.favoriteText, 0, 1);
            applyStyle(holder.favoriteIcon, 0, 2);
        } else {
            applyStyle(holder.favoriteText, 1, 1);
            applyStyle(holder.favoriteIcon, 1, 2);
        }
        if (items.get(position).getSeen()) {
            //preferencias de usuario y reproductor
            int color_reproducido_desde_configuracion = sp.getThemeColorPref(this.context, 3, 1);
            if (color_reproducido_desde_configuracion != -1) { //-1 es el valor por defecto recibido
                holder.seenGrid.setBackgroundColor(color_reproducido_desde_configuracion);
            } else
                holder.seenGrid.setBackgroundColor(this.context.getResources().getColor(R.color.colorPeriwinkleGray));
            applyStyle(holder.seenText, 2, 1);
            applyStyle(holder.seenIcon, 2, 2);
        } else {
            // With no custom card background, the grid is reset to white so a recycled holder does
            // not keep a seen color. With a custom background, the earlier card-color step has
            // already repainted it.
            if (color_fondo_card == -999999) {
                holder.seenGrid.setBackgroundColor(this.context.getResources().getColor(R.color.colorWhite));
            }
            applyStyle(holder.seenText, 3, 1);
            applyStyle(holder.seenIcon, 3, 2);
        }
        // SOLO en los formatos 0, 1 y 2 se muestra la fecha
        if (formato_adaptador <= 2) {
            String fecha = items.get(position).getDate();
            if(position!=0 && fecha.equals(items.get(position-1).getDate())){
                holder.dateText.setText("");
                holder.dateText.setVisibility(View.GONE);
            }else{
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(items.get(position).getDate());
            }
        }
        // Reread on every bind because a database hit in loadCachedImage sets the field to -1.
        bMostrarImagen = this.sp.getOptimizationShow(this.context);
        //Recorrido_img en "true" indica que la imagen ya se comprobó y no se vuelve a cargar
        if (sp.isImageShown(this.context)){
            if(items.get(position).getImage()!=null){
                Bitmap imagen_anime = items.get(position).getImage();
                if (!(imagen_anime == null)) {
                    holder.thumb.setImageBitmap(imagen_anime);
                }
            }else if (!this.items.get(position).isRecorrido_img()) {

                // A database hit sets bMostrarImagen to -1, so neither download branch below runs
                // during this bind.
                if (bMostrarImagen != 2) {
                    if (loadCachedImage(holder,position)) {//captando imagen desde la base de datos
                        bMostrarImagen = -1;
                    }
                }

                // Mode 0 marks the item checked before starting the task, so a rebind during the
                // download does not start a second one. The folder icon stays until onImageReady
                // or onFailed stores a bitmap on the Chapter and refreshes the list.
                if (bMostrarImagen == 0) {
                    try {
                        items.get(position).setRecorrido_img(true);
                        holder.thumb.setImageResource(R.drawable.anime_folder_icon);
                        new ImageDownloadTask().execute(position);
                    } catch (Exception e) {
                    }
                }else if (bMostrarImagen == 1 || bMostrarImagen == 2) {


                    // Modes 1 and 2 first ask Picasso for the image without network access. On a
                    // miss, mode 2 does a plain load and keeps nothing, while mode 1 loads with a
                    // callback that keeps the result. In these modes recorrido_img stays false
                    // until a mode 1 load succeeds, so each bind tries again.
                    imageLoader.getPicasso()
                            .load(imageLoader.resolveUrl(items.get(position).getImgUrl(), false))
                            .error(R.drawable.anime_folder_icon)
                            .networkPolicy(NetworkPolicy.OFFLINE)//modo offline lee siempre desde la caché
                            .fit()  ///escalará internamente la imagen
                            .placeholder(R.drawable.anime_folder_icon)
                            .into(holder.thumb, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {
                                    if (bMostrarImagen == 2) {
                                        imageLoader.getPicasso()
                                                .load(imageLoader.resolveUrl(items.get(position).getImgUrl(), false))
                                                .placeholder(R.drawable.anime_folder_icon)
                                                .error(R.drawable.anime_folder_icon)
                                                .into(holder.thumb);
                                    } else {
                                        //Picasso dinamico
                                        imageLoader.getPicasso()
                                                .load(imageLoader.resolveUrl(items.get(position).getImgUrl(), false))
                                                .error(R.drawable.anime_folder_icon)  //icono para cuando no hay imagen
                                                .fit()  ///escalará internamente la imagen
                                                .placeholder(R.drawable.anime_folder_icon)
                                                .into(holder.thumb, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        // Turns the displayed drawable back into a Bitmap
                                                        // and caches it on the Chapter. While fewer than
                                                        // four images have been saved, it also writes the
                                                        // bitmap to the repository when the anime has no
                                                        // entry or its isSubbed flag is false, which is the
                                                        // flag loadCachedImage needs before it reads banner
                                                        // bytes. Exceptions are swallowed, so a failed save
                                                        // leaves the shown image in place.
                                                        try {
                                                            Drawable drawable = holder.thumb.getDrawable();
                                                            Bitmap bitmap = ayudante.drawableToBitmap(drawable);
                                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                                //save al ArrayList
                                                                items.get(position).setImage(bitmap);
                                                                items.get(position).setRecorrido_img(true);
                                                                if (items == null) return;
                                                                if (items.size() <= 0) return;
                                                                //save al ArrayList
                                                                items.get(position).setImage(bitmap);
                                                                // The counter rises on every pass through this
                                                                // block, even when an existing entry means nothing
                                                                // was written.
                                                                if (totalImagenesGuardadas < 4) {
                                                                    AnimeRepository animeRepository = new AnimeRepository(context);
                                                                    //se necesita guardar la imagen en la base de datos;
                                                                    int anfitrion = items.get(position).getAnimeId();
                                                                    AnimeEntry anime = animeRepository.findAnimeById(anfitrion);
                                                                    //puede ser posible que ya esté guardada la imagen, entonces no se necesita guardar aquí en segundo plano
                                                                    if (anime == null) {
                                                                        animeRepository.saveImage(anfitrion, bitmap, 3);
                                                                    } else if (!anime.isSubbed()) {
                                                                        animeRepository.saveImage(anfitrion, bitmap, 3);
                                                                    }
                                                                    totalImagenesGuardadas = totalImagenesGuardadas + 1;
                                                                }

                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Exception e) {

                                                    }
                                                });
                                    }

                                }
                            });
                }
            }

        }

    }

    // Descarga en segundo plano de la imagen de un elemento
    @SuppressLint("StaticFieldLeak")
    private class ImageDownloadTask extends AsyncTask<Integer, Void, String> implements ImageRequester.Callback {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... values) {
            try {
                int posicion = values[0];
                // Positions past the end of the list are ignored, as can happen if the list shrank
                // between bind and execution.
                if (items != null && items.size() > 0 && posicion < items.size()) {
                    ImageRequester imageRequester = new ImageRequester(this, context,0);
                    imageRequester.loadImage(3, posicion, items.get(posicion).getImgUrl());
                }
            } catch (Exception e) {
                return "Executed Failed";
            }
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        // metodo asignado pero innecesario
        @Override
        public void onLoadStarted(int opc, int ID) {
        }

        // en caso de qur ocurra un error
        @Override
        public void onFailed(String error, int opc, int ID) {
            // A failed download stores the folder icon bitmap on the Chapter, so the rebind
            // triggered by notifyDataSetChanged shows it through the cached-bitmap branch instead
            // of downloading again.
            try {
                int posicion = ID;
                if (items == null) return;
                if (items.size() <= 0) return;
                if (posicion >= items.size()) return;
                items.get(posicion).setImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.anime_folder_icon));
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        // en caso de cancelarse el proceso de imagenes
        @Override
        public void onCancelled(String error, int opc, int ID) {
        }

        // cuando se finaliza la descarga de la imagen
        @Override
        public void onImageReady(Bitmap bitmap, int opc, int ID) {
            // A null bitmap is ignored, which leaves the placeholder shown and recorrido_img true,
            // so nothing retries. Otherwise the bitmap is stored and the list refreshed before the
            // save, and the save follows the same rules and the same four-image cap as the Picasso
            // path.
            if (bitmap != null) {
                int posicion = ID;
                if (items == null) return;
                if (items.size() <= 0) return;
                if (posicion >= items.size()) return;
                //save al ArrayList
                items.get(posicion).setImage(bitmap);
                notifyDataSetChanged();
                if (totalImagenesGuardadas < 4) {
                    AnimeRepository animeRepository = new AnimeRepository(context);
                    //se necesita guardar la imagen en la base de datos;
                    int anfitrion = items.get(posicion).getAnimeId();
                    AnimeEntry anime = animeRepository.findAnimeById(anfitrion);
                    //puede ser posible que ya esté guardada la imagen, entonces no se necesita guardar aquí en segundo plano
                    if (anime == null) {
                        animeRepository.saveImage(anfitrion, bitmap, 3);
                    } else if (!anime.isSubbed()) {
                        animeRepository.saveImage(anfitrion, bitmap, 3);
                    }
                    totalImagenesGuardadas = totalImagenesGuardadas + 1;
                }
            }
        }
    }

    /**
     * Looks up every view that any of the four layouts can hold. Views absent from the inflated
     * layout stay null, and bindClickListener and applyStyle skip them. Clicks use the adapter
     * position at click time, not the position at bind time.
     */
    public class AnimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView thumb, seenIcon, favoriteIcon, listIcon, directPlayIcon, bellIcon, removeTipIcon;
        public TextView nameText, seensText, seensLegend, kindContentText, tipTitleText;
        TextView dateText, favoriteText, episodeText, episodeLegend, seenText;
        JustifyTextView tipDescriptionText;
        public CardView card;
        CardView tipCard;
        View divisionLine;
        RelativeLayout optionsLayout, tipLayout;
        GridLayout seenGrid;

        AnimeViewHolder(View itemView) {
            super(itemView);
            divisionLine = (View) itemView.findViewById(R.id.division_line);
            thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            favoriteText = (TextView) itemView.findViewById(R.id.tv_favorite);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.iv_favorite);
            episodeText = (TextView) itemView.findViewById(R.id.tv_episode);
            episodeLegend = (TextView) itemView.findViewById(R.id.tv_episode_legend);
            kindContentText = (TextView) itemView.findViewById(R.id.kind_content);
            seensText = (TextView) itemView.findViewById(R.id.tv_seens);
            seensLegend = (TextView) itemView.findViewById(R.id.tv_seens_legend);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            directPlayIcon = (ImageView) itemView.findViewById(R.id.iv_direct_play);
            card = (CardView) itemView.findViewById(R.id.cv_row);
            seenText = (TextView) itemView.findViewById(R.id.tv_seen);
            seenIcon = (ImageView) itemView.findViewById(R.id.iv_seen);
            listIcon = (ImageView) itemView.findViewById(R.id.iv_list);
            seenGrid = (GridLayout) itemView.findViewById(R.id.gl_seen);
            optionsLayout = (RelativeLayout) itemView.findViewById(R.id.rl_options);
            //consejo
            tipTitleText = (TextView) itemView.findViewById(R.id.tv_title_tip);
            tipDescriptionText = (JustifyTextView) itemView.findViewById(R.id.tv_description_tip);
            tipCard = (CardView) itemView.findViewById(R.id.cv_row_tip);
            tipLayout = (RelativeLayout) itemView.findViewById(R.id.rl_card_tip);
            bellIcon = (ImageView) itemView.findViewById(R.id.iv_bell_tip);
            removeTipIcon = (ImageView) itemView.findViewById(R.id.iv_remove_tip);
            //listeners
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            bindClickListener(favoriteText);
            bindClickListener(favoriteIcon);
            bindClickListener(seenText);
            bindClickListener(seenIcon);
            bindClickListener(listIcon);
            bindClickListener(directPlayIcon);
            bindClickListener(tipLayout);
            bindClickListener(removeTipIcon);
        }

        private void bindClickListener(View view) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (NO_POSITION) while the holder is being removed or the
            // data is waiting for a layout pass, so clicks at that time are ignored.
            if (getAdapterPosition() >= 0) {
                Chapter chapter;
                switch (v.getId()) {
                    case R.id.tv_favorite:
                    case R.id.iv_favorite:
                        // Toggles the favorite on the item, saves it through setFavoriteFromItem,
                        // sends a remote update with action 1, then redraws all rows. Any
                        // exception shows a toast instead.
                        try {
                            chapter = items.get(getAdapterPosition());
                            boolean new_status = !chapter.getFavorite();
                            items.get(getAdapterPosition()).setFavorite(new_status);
                            animeRepository.setFavoriteFromItem(chapter, new_status);
                            animeRepository.startRemoteUpdate(chapter.getAnimeId(), new_status, 1, context);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            Toast.makeText(context, "No fue posible agregar a favoritos", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.tv_seen:
                    case R.id.iv_seen:
                        // Toggles seen on the item and on the stored episode record found by
                        // chapter id, sends the change remotely with the anime id, then redraws.
                        // The auto-seen prompt appears only when consumeFirstTimeFlag for key 1
                        // returns 1 and automatic seen is off.
                        chapter = items.get(getAdapterPosition());
                        boolean new_status = !chapter.getSeen();
                        items.get(getAdapterPosition()).setSeen(new_status);
                        EpisodeRecord episodeRecord = animeRepository.findEpisodeById(chapter.getId());
                        animeRepository.setEpisodeSeen(episodeRecord, new_status);
                        //actualizar en la nube ultimo capitulo reproducido
                        animeRepository.startRemoteRequest(chapter.getId(), new_status, context,chapter.getAnimeId());
                        notifyDataSetChanged();
                        //opc--> "Reproducido"
                        if (sp.consumeFirstTimeFlag(context,1) == 1 && !sp.isAutomaticSeen(context)) {
                            DialogHelper ayudante_dialogo = new DialogHelper(context);
                            ayudante_dialogo.showAutoSeenPrompt();
                        }
                        break;
                    case R.id.iv_direct_play:
                        // The position is saved before the hand-off. Action codes are 1 for direct
                        // play, 3 for the list icon and for a long click, and 2 for a click
                        // anywhere else on the item.
                        sp.setPrevPositionRecent(context, getAdapterPosition());
                        listener.onItemAction(this, items.get(getAdapterPosition()), 1);
                        break;
                    case R.id.iv_list:
                        sp.setPrevPositionRecent(context, getAdapterPosition());
                        listener.onItemAction(this, items.get(getAdapterPosition()), 3);
                        break;
                    case R.id.rl_card_tip:
                        listener.onTipAction(datosConsejo.get(0), datosConsejo.get(1), datosConsejo.get(2));
                        break;
                    // Hides this holder's tip card and clears mostrarConsejo so later binds of
                    // position 0 keep it hidden. The constructor rereads the tip flag, so this
                    // lasts only for this adapter. For tip type 3 with option "advice", the advice
                    // is also marked read in preferences.
                    case R.id.iv_remove_tip:
                        mostrarConsejo = false;
                        tipCard.setVisibility(View.GONE);
                        //"Remover
                        if(sp.consumeFirstTimeFlag(context,10)==1){
                            DialogHelper ayudante_dialogo = new DialogHelper(context);
                            ayudante_dialogo.showTipDialog();
                        }
                        // remover la preferencia de mensaje si ya lo dio un uso (solo es un mensaje de aviso)
                        if (tipo_consejo == 3 && datosConsejo.get(2).equals("advice")) sp.setReadAdvice(context, true);
                        break;
                    case R.id.rl_options:

                        break;
                    default:
                        sp.setPrevPositionRecent(context, getAdapterPosition());
                        listener.onItemAction(this, items.get(getAdapterPosition()), 2);
                        break;
                }

            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (getAdapterPosition() >= 0) {
                sp.setPrevPositionRecent(context, getAdapterPosition());
                listener.onItemAction(this, items.get(getAdapterPosition()), 3);
            }
            // Returning true consumes the long click so the normal click does not also fire.
            return true;
        }
    }

    // INTERFACE para eventos onclick
    public interface OnAnimeActionListener {
        /**
         * tipo is the action code set in AnimeViewHolder: 1 direct play, 2 item click, 3 list icon
         * or long click.
         */
        void onItemAction(AnimeViewHolder holder, Chapter chapter, int tipo);

        /**
         * Receives tip entries 0, 1 and 2 when the tip card is clicked.
         */
        void onTipAction(String titulo_consejo, String descripcion_consejo, String opc_consejo);
    }


}
