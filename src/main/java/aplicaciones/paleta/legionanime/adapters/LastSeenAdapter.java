package aplicaciones.paleta.legionanime.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.AnimeEntry;
import aplicaciones.paleta.legionanime.models.FeaturedEpisode;

import app.util.AppPreferences;
import app.util.AppUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import e.a.a.network.ImageClient;
import e.a.a.network.ImageRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador para mostrar la lista de episodios recientes vistos por el usuario.
 * Implementa vistas RecyclerView con múltiples estilos de presentación (lista, grilla)
 * y maneja la carga de miniaturas e interacciones de clic, pulsación larga y eliminación.
 */
public class LastSeenAdapter extends RecyclerView.Adapter<LastSeenAdapter.LastSeenViewHolder> {

    private Context context;
    /**
     * Thumbnail tasks that are running. Mode 0 adds each started task here so that the cancel
     * methods can stop them.
     */
    List<AsyncTask> tasks = new ArrayList<>();
    // Repositorio de datos para imágenes y caché
    private AnimeRepository repo;
    // Preferencias persistentes (modo de vista, etc.)
    private AppPreferences settings;
    // Utilidades de imagen (Drawable → Bitmap)
    private AppUtils utils;
    // Modo de carga de miniaturas (caché, red, etc.)
    private int drawing ;
    // Tipo de formato aplicado en la interfaz UI (cambiar linea, grilla, etc..)
    private int format;
    // Lista de episodios recientes vistos por el usuario
    private List<FeaturedEpisode> items;
    private ImageClient imageloader;
    // Listener de interacciones con items
    private ItemClickListener clicklistener;
    /**
     * Shared cap across every load path. Only the first 4 loaded thumbnails are written to the
     * database.
     */
    private int keeps = 0;//<---numero de miniaturas guardadas
    /* Constructor principal.
   * @param listener Callback para eventos de clic/pulsación larga
   * @param context Contexto para recursos y preferencias
   * @param items Lista de episodios a mostrar
   */
    public LastSeenAdapter(final ItemClickListener listener, Context context, List<FeaturedEpisode> items) {
        this.clicklistener = listener;
        this.context = context;
        this.items = items;
        this.utils = new AppUtils(context);
        repo = new AnimeRepository(context);
        settings = new AppPreferences();
        imageloader = new ImageClient(context);
        this.format = settings.getFormatType(context,4);
        this.drawing = settings.getOptimizationShow(context);
        applyColors();
    }
    /**
     * Adjunta el adaptador al RecyclerView.
     *
     * @param recyclerView RecyclerView al que se conecta
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    /**
     * @return Número de items en la lista
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Limpia el adaptador y cancela tareas de carga pendientes.
     */
    public void resetAdapter(){
        // Every exception is swallowed, so a half-finished reset fails silently.
        try {
            // The fan-image flag is turned off before tasks are cancelled, so that no new loads
            // are allowed to start.
            settings.setCanFanImg(context,false);
            if (settings.isImageShown(context)) {
                if (settings.getOptimizationShow(context) == 0 && tasks != null) {
                    for (int i = 0; i < tasks.size(); i++) {
                        AsyncTask task = tasks.get(i);
                        if (task.getStatus().equals(AsyncTask.Status.RUNNING)) {
                            task.cancel(true);//cancelar tarea en ejecución si es existe alguna
                        }
                    }
                    tasks.clear();
                }
            }
            if(items!=null) {
                items.clear();
                notifyDataSetChanged();
            }
        }catch (Exception ea){

        }
    }


    /**
     * Cancela todas las tareas de carga de miniaturas en ejecución.
     */
    public void cancelPendingTasks(){
        // The same cancellation as resetAdapter, but the items are kept.
        settings.setCanFanImg(context,false);
        if(settings.isImageShown(context)) {
            if (drawing == 0 && tasks != null) {
                for (int i = 0; i < tasks.size(); i++) {
                    AsyncTask task = tasks.get(i);
                    if (task.getStatus().equals(AsyncTask.Status.RUNNING)) {
                        task.cancel(true);//cancelar tarea en ejecución si es existe alguna
                    }
                }
                tasks.clear();
            }
        }
    }
    /**
     * Elimina un item por posición y limpia datos temporales en preferencias.
     *
     * @param position Índice a eliminar
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinding from position onward keeps the positions captured by later holders' listeners
        // correct.
        notifyItemRangeChanged(position, items.size());
        // Clears the stored last-seen value, slot 5, so that it does not point at a deleted entry.
        settings.setLastFavoriteOrSeen(context, "", 5);
    }

    /**
     * Lee los colores personalizados desde preferencias de usuario.
     * Los valores leídos no se aplican aquí.
     */
    public void applyColors(){
        // Both values are unused locals. onBindViewHolder reads the colors again on every bind.
        int bk_color = settings.getThemeColorPref(context,2,6);
        int color_finder_icon= settings.getThemeColorPref(context,4,6);
    }
    /**
     * Crea y retorna un nuevo ViewHolder según el formato configurado.
     * Infla layouts diferentes (lista, tarjeta, grilla) según preferencias de usuario.
     *
     * @param parent Contenedor padre
     * @param viewType Tipo de vista (no utilizado)
     * @return ViewHolder inicializado con el layout correspondiente
     */
    @NonNull
    @Override
    public LastSeenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v=null;
        // Formats 2, 3 and 4 share the square layout. Any other value leaves v null, and the
        // holder constructor then fails on findViewById.
        switch (format){
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_last_seen_as_list, parent, false);
                break;
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_last_seen, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_last_seen_as_square, parent, false);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_last_seen_as_square, parent, false);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_last_seen_as_square, parent, false);
                break;
        }
        return new LastSeenViewHolder(v);
    }
    /**
     * Vincula los datos de un episodio con el ViewHolder.
     * Configura textos, colores y carga de miniaturas según el modo de caché.
     *
     * @param holder ViewHolder a configurar
     * @param position Posición del item en la lista
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull LastSeenViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.title.setText(items.get(position).getAnimeName());
        holder.episode.setText("Episodio "+items.get(position).getEpisodeName());

        int bk_color = settings.getThemeColorPref(context,2,6);
        int color_finder_icon= settings.getThemeColorPref(context,4,6);

        if (bk_color != -999999) {
            holder.card.setBackgroundColor(bk_color);
        }

        if (color_finder_icon != -999999) {
            holder.title.setTextColor(color_finder_icon);
            holder.episode.setTextColor(color_finder_icon);
        }


        // Re-read on every bind because a previous bind may have left -1 in the field.
        drawing = settings.getOptimizationShow(context);
        if(settings.isImageShown(context)) {
            // A bitmap cached in memory wins. getRecorrido marks an item whose poster was already
            // requested, so the load is not repeated on rebind.
            if (items.get(position).getImage()!=null){
                holder.image.setImageBitmap(items.get(position).getImage());
            }else if (!items.get(position).getRecorrido()) {
                if(drawing!=2) { // Carga primero desde caché local (BD)
                    try {
                        if (items != null && items.size() > 0 && position < items.size()) {
                            AnimeEntry temp = repo.findAnimeById(items.get(position).getAid());
                            // The database poster is only used for anime that are still airing.
                            // Anything else falls through to the network loaders.
                            if (temp != null && temp.isAiring()) {//solo si existe y es de emision del anime
                                byte[] byte_image = temp.getPoster();
                                Bitmap image = BitmapFactory.decodeByteArray(byte_image, 0, byte_image.length);
                                if (image != null) {
                                    items.get(position).setImage(image);//guarda miniatura en memoria
                                    items.get(position).setRecorrido(true);//comprueba que se solicito el poster
                                    holder.image.setImageBitmap(image);
                                    drawing = -1;//evita otra carga
                                }
                            }
                        }
                    } catch (Exception ea) {
                        // A failed database read restores the configured mode, so that the network
                        // path below still runs in this same bind.
                        drawing = settings.getOptimizationShow(context);
                        items.get(position).setRecorrido(false);//restablece para volver a intentar
                    }
                }
                if (drawing == 0) {
                    try {
                        items.get(position).setRecorrido(true);//comprueba que se solicito el poster
                        holder.image.setImageResource(R.drawable.anime_folder_icon);
                        // The placeholder is shown at once. The task's callbacks later fill items
                        // and call notifyDataSetChanged to rebind.
                        ThumbnailLoadTask async = (ThumbnailLoadTask) new ThumbnailLoadTask().execute(position);
                        tasks.add(async);
                    } catch (Exception e) {
                        // Ignorar excepción si falla carga asíncrona
                    }
                }else if(drawing == 1 || drawing == 2) {
                    imageloader.getPicasso()
                            .load(imageloader.resolveUrl(items.get(position).getImgUrl(), false))
                            .error(R.drawable.anime_folder_icon)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .fit()
                            .placeholder(R.drawable.anime_folder_icon)
                            .into(holder.image,new Callback() {//mira si la imagen esta en la cache de disco
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {
                                    // In mode 2 the network result is only displayed. In mode 1 it
                                    // is also captured as a bitmap and may be saved.
                                    if (drawing == 2) {
                                        imageloader.getPicasso()
                                                .load(imageloader.resolveUrl(items.get(position).getImgUrl(), false))
                                                .placeholder(R.drawable.anime_folder_icon)
                                                .error(R.drawable.anime_folder_icon)
                                                .into(holder.image);
                                    } else {
                                        imageloader.getPicasso()
                                                .load(imageloader.resolveUrl(items.get(position).getImgUrl(), false))
                                                .error(R.drawable.anime_folder_icon)
                                                .fit()
                                                .placeholder(R.drawable.anime_folder_icon)
                                                .into(holder.image, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        try {
                                                            Drawable draw= holder.image.getDrawable();//obtine drawable generado por picasso cache
                                                            Bitmap loadedImage= utils.drawableToBitmap(draw);//convierte el objeto drawable en un bitmap
                                                            if(loadedImage != null && !loadedImage.isRecycled()) {//solo si no fue reciclada
                                                                items.get(position).setImage(loadedImage);//guarda miniatura en memoria
                                                                items.get(position).setRecorrido(true);//comprueba que se solicito el poster
                                                                if (items != null && items.size() > 0) {
                                                                    items.get(position).setImage(loadedImage);//guarda miniatura en memoria
                                                                    if (keeps< 4) {
                                                                        AnimeRepository repo = new AnimeRepository(context);
                                                                        int id = items.get(position).getAid();
                                                                        AnimeEntry temp = repo.findAnimeById(id);
                                                                        // Only anime that are missing or not airing get
                                                                        // saved, because airing ones already have their
                                                                        // poster in the database.
                                                                        if (temp == null || !temp.isAiring()) {
                                                                            repo.saveImage(id, loadedImage, 1);
                                                                        }
                                                                        keeps++;//solo los primeros 4
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception ya) { }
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

    }//fin onbindviewholder
    /**
     * ViewHolder que representa cada item del RecyclerView.
     * Contiene referencias a vistas y maneja eventos de clic.
     */
    public class LastSeenViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener  {
        public ImageView image;
        public TextView title;
        public TextView episode;
        public CardView card;

        LastSeenViewHolder(View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.iv_preview);
            title = (TextView) v.findViewById(R.id.tv_anime);
            episode = (TextView) v.findViewById(R.id.tv_episode);
            card = (CardView) v.findViewById(R.id.card);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 while a removal is pending. Those clicks are ignored so
            // that items.get does not throw.
            if (getAdapterPosition() >= 0) {
                if (v.getId() == R.id.card) {
                    clicklistener.onItemClick(LastSeenViewHolder.this, items.get(getAdapterPosition()), getAdapterPosition(), false);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (getAdapterPosition() >= 0) {
                clicklistener.onItemClick(LastSeenViewHolder.this, items.get(getAdapterPosition()), getAdapterPosition(), true);
            }
            // Returning true consumes the long press, so the normal click does not fire afterwards.
            return true;
        }
    }
     /**
      * Tarea asíncrona para cargar miniaturas desde la red.
      * Usa ImageRequester para manejar descargas en segundo plano y cachear en BD.
      */
    @SuppressLint("StaticFieldLeak")
    private class ThumbnailLoadTask extends AsyncTask<Integer, Void, String> implements ImageRequester.Callback {

        @Override
        protected String doInBackground(Integer... position) {

            try {
                int pos = position[0];
                if (items != null && items.size() > 0 && pos < items.size()) {
                    ImageRequester imageloaderB = new ImageRequester(this, context, 0);
                    imageloaderB.loadImage(1, pos, items.get(pos).getImgUrl());
                }
            } catch (Exception ea) { }

            return "Executed";
        }


        @Override
        protected void onPostExecute(String result) {
        }
        /**
         * Callback cuando la imagen se carga exitosamente.
         * Actualiza el items con el Bitmap descargado y lo guarda en BD.
         */
        @Override
        public void onImageReady(Bitmap imgBitmap, int id, int index) {
            if (items != null && items.size() > 0 && index < items.size()) {
                items.get(index).setImage(imgBitmap);//guarda miniatura en memoria
                //-> logica de guarda cache en la bd
                if (keeps < 4) {
                    AnimeRepository repo = new AnimeRepository(context);
                    int id_e = items.get(index).getAid();
                    AnimeEntry temp = repo.findAnimeById(id_e);
                    if (temp != null) {
                        if (!temp.isAiring()) {
                            repo.saveImage(id_e, imgBitmap, 1);
                        }
                    } else {
                        // No database row exists yet, so a cover entry is created with the anime
                        // name.
                        repo.saveCover(id_e, imgBitmap, 1, items.get(index).getAnimeName());
                    }
                }
                keeps++;

                notifyDataSetChanged();
            }
        }
        /**
         * Callback cuando falla la carga; usa el icono por defecto como miniatura.
         */
        @Override
        public void onFailed(String message, int id, int index) {
            try {
                if (items != null && items.size() > 0 && index < items.size()) {
                    // The failure is stored as the folder icon bitmap. On rebind this counts as a
                    // loaded image and is never retried.
                    items.get(index).setImage(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.anime_folder_icon));
                    notifyDataSetChanged();
                }
            } catch (Exception ae){ }

        }
        @Override
        public void onCancelled(String message, int id, int index) {
        }
        @Override
        protected void onProgressUpdate(Void... voids) {
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        public void onLoadStarted(int id, int index) {
        }

    }
     /**
      * Interfaz para eventos de interacción con items.
      * Implementada por el fragmento/actividad que usa el adaptador.
      */
    public interface ItemClickListener {
        void onItemClick(LastSeenViewHolder holder, FeaturedEpisode p, int position, boolean islong);
    };
}
