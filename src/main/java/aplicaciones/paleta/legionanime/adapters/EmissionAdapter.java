/*
 * Shows a list of schedule items as cards in a RecyclerView. Each card's layout comes from a
 * stored format preference and its colors from theme preferences. Construction copies every item
 * into the local repository. Binding then fills the texts and, when images are enabled, runs
 * loadImage: it reuses a bitmap already on the item, then tries the poster kept in the local
 * repository, then falls back to a background ImageLoadTask or to Picasso, depending on loadMode.
 * loadMode is shared state: it is reread from preferences on each bind and set to -1 inside
 * loadImage once a stored poster is shown, and started tasks are kept in tasks so clear() can
 * cancel them.
 */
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
import aplicaciones.paleta.legionanime.models.ScheduleItem;

import app.util.AppPreferences;
import app.util.AppUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import e.a.a.network.ImageClient;
import e.a.a.network.ImageRequester;

import java.util.ArrayList;
import java.util.List;

public class EmissionAdapter extends RecyclerView.Adapter<EmissionAdapter.EmissionViewHolder> {
    private List<ScheduleItem> emissions;
    private Context context;
    private EmissionClickListener listener;
    private AppPreferences prefs;
    private AppUtils utils;
    private AnimeRepository cacheController;
    private ImageClient picassoLoader;
    /**
     * Layout choice read once in the constructor from the format preference; onCreateViewHolder
     * switches on this field instead of its own viewType argument, so every row uses the same
     * layout.
     */
    private int viewType;
    /**
     * 0 starts an ImageLoadTask, 1 and 2 go through Picasso, and any other value, including the -1
     * set after a stored poster is used, loads nothing more.
     */
    private int loadMode; //Tipo de carga de imágenes
    /**
     * Limits writes to the local repository: the Picasso success callback and onImageReady only
     * call saveImage while this is below 4.
     */
    private int cachedCount = 0; // Cantidad de imágenes guardadas en la base local
    /**
     * -999999 marks a theme color as unset; onBindViewHolder only applies backgroundColor and
     * textColor when they differ from it.
     */
    private int backgroundColor = -999999;
    private int textColor = -999999;
    /**
     * Each ImageLoadTask started by loadImage is appended here so clear() can cancel it; entries
     * are removed only by clear().
     */
    private List <AsyncTask> tasks = new ArrayList<>();

    public EmissionAdapter(EmissionClickListener listener, Context ctx, List<ScheduleItem> emissions) {
        this.listener = listener;
        // The application context is kept and shared by the preferences, utilities, repository and
        // image client built below.
        this.context = ctx.getApplicationContext();
        this.emissions = emissions;
        this.prefs = new AppPreferences();
        this.utils = new AppUtils(context);
        this.cacheController = new AnimeRepository(context);
        this.picassoLoader = new ImageClient(context);
        this.viewType = prefs.getFormatType(context, 3);
        this.loadMode =prefs.getOptimizationShow(context);
        // Upserts each item, starting from index 0, into the local repository before any row is
        // bound.
        preload(0);
        loadColors();
    }

    @Override
    public int getItemCount() {
        return emissions.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Cancela y limpia todas las tareas en ejecución
     **/
    public void clear() {
        //Cancelar todos los hilos abiertos
        try {
            prefs.setCanFanImg(context, false);
            // Every task not yet finished is cancelled, whatever the current loadMode, because
            // loadMode can change when a row is bound.
            if (tasks != null) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (!tasks.get(i).getStatus().equals(AsyncTask.Status.FINISHED)) {
                        tasks.get(i).cancel(true);
                    }
                }
                tasks.clear();
            }
            // Empties the same list object given to the constructor and notifies, leaving zero
            // rows; any exception in the whole sequence is caught and ignored.
            if (emissions != null) {
                emissions.clear();
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Cargar colores
     **/
    public void loadColors() {
        // Both colors come from theme preferences; a result of -999999 keeps the layout's own look
        // on bind. The method is public, so it can be called again before a rebind to pick up new
        // theme colors.
        backgroundColor = prefs.getThemeColorPref(context, 2, 3);
        textColor = prefs.getThemeColorPref(context, 4, 3);
    }

    @Override
    @NonNull
    public EmissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Only 0 and 1 have their own layouts; 2, 3 and 4 all inflate the square card.
        switch (this.viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_emission, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_emission_as_list, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_emission_as_square, parent, false);
                break;
            case 3:
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_emission_as_square, parent, false);
                break;
            default:
                break;
        }
        return new EmissionViewHolder(view);
    }

    /***
     * Precargar registros de emisiones
     **/
    private void preload(int con) {
        // Starts at index con; the only call passes 0, so the whole list is stored.
        for (int i = con; i < emissions.size(); i++) {
            cacheController.upsertAnimeCard(emissions.get(i));
        }
    }

    private void loadImage(EmissionViewHolder holder, int position) {
        try {
            // Does nothing for a null or empty list or a position past its end; any exception in
            // the method is caught and ignored, leaving whatever the ImageView already shows.
            if (emissions != null && emissions.size() > 0 && position < emissions.size()) {
                ScheduleItem anime = emissions.get(position);
                String imgUrl = anime.getImgUrl();
                int id = anime.getId();
                //Evitar volver a cargar la imagen
                if (anime.getImage() != null)
                    holder.image.setImageBitmap(anime.getImage());
                else if (anime.isRecorrido_img() == false) {
                    //Cargar la imagen guardada en la base local
                    if (loadMode != 2){
                        try{
                            // A stored poster is used only when the repository has an entry for
                            // this id whose isAiring() is true; loadMode 2 skips this lookup
                            // entirely.
                            AnimeEntry cachedAnime = cacheController.findAnimeById(id);
                            if (cachedAnime != null && cachedAnime.isAiring()) {
                                //Imagen por defecto
                                if (loadMode == 1)
                                    holder.image.setImageResource(R.drawable.anime_folder_icon);
                                // A null poster throws inside this try; the catch sets
                                // recorrido_img back to false so a later bind tries again.
                                byte[] img = cachedAnime.getPoster();
                                Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                                if (bitmap != null) {
                                    anime.setImage(bitmap);
                                    holder.image.setImageBitmap(bitmap);
                                    // Setting loadMode to -1 sends the switch below to its default
                                    // branch, so no further load starts for this row;
                                    // onBindViewHolder reads the preference again before the next
                                    // row. Example: mode 1, poster decodes, bitmap shown, loadMode
                                    // becomes -1, switch does nothing.
                                    loadMode  = -1;
                                    anime.setRecorrido_img(true);
                                }
                            }
                        }catch (Exception ex){
                            anime.setRecorrido_img(false);
                        }
                    }

                    // Runs even when the stored-poster step found nothing, so a row without a
                    // usable poster still loads by mode.
                    switch (loadMode){
                        case 0:
                            // The item is marked before the task finishes, so rebinding the row
                            // does not start a second task; the icon stays until onImageReady or
                            // onFailed stores a bitmap and refreshes the list.
                            anime.setRecorrido_img(true);
                            holder.image.setImageResource(R.drawable.anime_folder_icon);
                            AsyncTask task = (new ImageLoadTask()).execute(position);
                            tasks.add(task);
                            break;
                        case 1:
                        case 2:
                            // Tries Picasso's offline cache first with NetworkPolicy.OFFLINE; only
                            // when that fails does onError go to the network.
                            picassoLoader.getPicasso().load(picassoLoader.resolveUrl(imgUrl, false)).error(R.drawable.anime_folder_icon).networkPolicy(NetworkPolicy.OFFLINE).fit().placeholder(R.drawable.anime_folder_icon).into(holder.image, new Callback() {
                                @Override
                                public void onSuccess() { }

                                @Override
                                public void onError(Exception e) {
                                    // Mode 2 reloads from the network without fit() or a callback,
                                    // so its result is neither stored on the item nor saved
                                    // locally; mode 1 does both in the nested callback.
                                    if (loadMode == 2) {
                                        picassoLoader.getPicasso().load(picassoLoader.resolveUrl(imgUrl, false)).placeholder(R.drawable.anime_folder_icon).error(R.drawable.anime_folder_icon).into(holder.image);
                                    } else {
                                        picassoLoader.getPicasso().load(picassoLoader.resolveUrl(imgUrl, false)).error(R.drawable.anime_folder_icon).fit().placeholder(R.drawable.anime_folder_icon).into(holder.image, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                try {
                                                    // The bitmap is taken back out of the ImageView's
                                                    // drawable once Picasso has set it, and kept on the
                                                    // item so later binds take the getImage() branch.
                                                    Drawable mDrawable = holder.image.getDrawable();
                                                    Bitmap bitmap = utils.drawableToBitmap(mDrawable);
                                                    if (bitmap != null && bitmap.isRecycled() == false) {
                                                        anime.setImage(bitmap);
                                                        anime.setRecorrido_img(true);
                                                        if (emissions != null && emissions.size() > 0) {
                                                            anime.setImage(bitmap);
                                                            // While cachedCount is below 4, saves the bitmap
                                                            // unless the repository already holds an airing
                                                            // entry for this id; cachedCount grows by one each
                                                            // time this check passes.
                                                            if (cachedCount < 4) {
                                                                AnimeRepository localcontroller = new AnimeRepository(context);
                                                                AnimeEntry cachedAnime = localcontroller.findAnimeById(id);
                                                                if (cachedAnime == null || !cachedAnime.isAiring()) {
                                                                    localcontroller.saveImage(id, bitmap, 1);
                                                                }
                                                                cachedCount++;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    //Error al cargar la imagen optimizada
                                                }
                                            }
                                            @Override
                                            public void onError(Exception e) {
                                                //Error al cargar la imagen optimizada
                                            }
                                        });
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        }catch (Exception ex){
            //Error al cargar la imagen
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull EmissionViewHolder holder, @SuppressLint("RecyclerView")  int position) {
        // Texts come straight from the item; getTipo() must not be null, because it is compared
        // below.
        holder.name.setText(emissions.get(position).getNombre());
        holder.type.setText(emissions.get(position).getTipo());
        // Type badge color: "anime" blue, "ova" orange, anything else purple, compared ignoring
        // case.
        if ( emissions.get(position).getTipo().equalsIgnoreCase("anime")){
            holder.type.setBackgroundResource(R.color.colorDodgerBlue);
        }else if ( emissions.get(position).getTipo().equalsIgnoreCase("ova"))
            holder.type.setBackgroundResource(R.color.colorOrangePeel);
        else
            holder.type.setBackgroundResource(R.color.colorPurpleHeart);
        // The visits view shows the item's day of week.
        holder.visits.setText(emissions.get(position).getDayOfWeek());

        //Aplicar colores
        if (backgroundColor != -999999)
            holder.card.setBackgroundColor(backgroundColor);
        if (textColor != -999999 ) {
            holder.name.setTextColor(textColor);
            holder.visits.setTextColor(textColor);
        }

        //Optimizer mode
        this.loadMode = prefs.getOptimizationShow(context);

        //Carga de imágenes
        if (prefs.isImageShown(context))
            loadImage(holder, position);
    }

    /**
     * Implemented by the hosting screen; called with the clicked holder, its item and its adapter
     * position.
     */
    public interface EmissionClickListener {
        void onItemClick(EmissionViewHolder item, ScheduleItem anime, int position);
    }

    /**
     * Clase de implementación de la vista
     **/
    public class EmissionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView name;
        public TextView type;
        public TextView visits;
        public CardView card;

        /**
         * Looks up views by id in whichever layout onCreateViewHolder inflated, so each card
         * layout must define these ids for card.setOnClickListener to work.
         */
        EmissionViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imagen);
            name = (TextView) view.findViewById(R.id.nombre);
            type= (TextView) view.findViewById(R.id.tipo);
            visits = (TextView) view.findViewById(R.id.visitas);
            card = (CardView) view.findViewById(R.id.cv_row);
            card.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() returns -1 (NO_POSITION) when the row is no longer tied to an
            // item, so such clicks are ignored; otherwise the position is stored in preferences
            // before the listener is called.
            if (getAdapterPosition() >= 0){
                prefs.setPrevPositionEmission(context, getAdapterPosition());
                listener.onItemClick(this, emissions.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    /**
     * Proceso en segundo plano para la carga de las imágenes a la vista
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageLoadTask extends AsyncTask<Integer, Void, String> implements ImageRequester.Callback {

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(Integer... posicion) {
            //Solicitar la imagen del anime
            try {
                // The task takes one position and hands that item's image URL to an
                // ImageRequester, which reports back through this task's onImageReady or onFailed;
                // the returned string is not used by onPostExecute.
                int pos = posicion[0];
                if (emissions != null && emissions.size() > 0 && pos < emissions.size()) {
                    ImageRequester imageRequester = new ImageRequester(this, context, 0);
                    imageRequester.loadImage(1, pos, emissions.get(pos).getImgUrl());
                }
                return "Executed";
            } catch (Exception ex) {
                return "Executed Failed";
            }
        }
        @Override
        protected void onPostExecute(String result) {
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        public void onFailed(String error, int callbackId, int position) {
            try {
                if (emissions != null && emissions.size() > 0 && position < emissions.size()) {
                    // On failure the placeholder icon is decoded and stored as the item's image,
                    // so later binds show it and no new load starts for this row.
                    emissions.get(position).setImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.anime_folder_icon));
                    notifyDataSetChanged();
                }
            } catch (Exception ex) {}
        }

        @Override
        public void onImageReady(Bitmap bitmap, int callbackId, int position) {
            // Stores the bitmap on the item and rebinds the whole list, which then shows it
            // through the getImage() branch of loadImage.
            if (emissions != null && emissions.size() > 0 && position < emissions.size()) {
                emissions.get(position).setImage(bitmap);
                notifyDataSetChanged();
                // Saves locally only while cachedCount is below 4 and the repository has no airing
                // entry for the id; cachedCount still increases for every image that arrives,
                // whether it was saved or not.
                if (cachedCount < 4) {
                    AnimeRepository localcontroller = new AnimeRepository(context);
                    int anime_id = emissions.get(position).getId();
                    AnimeEntry cachedAnime = localcontroller.findAnimeById(anime_id);
                    if (cachedAnime == null || !cachedAnime.isAiring()) {
                        localcontroller.saveImage(anime_id, bitmap, 1);
                    }
                }
                cachedCount++;
            }
        }

        @Override
        public void onLoadStarted(int value,  int callbackId) {

        }

        @Override
        public void onCancelled(String response, int callbackId, int position) {
        }
    }
}
