/*
 * Shows favorite anime as cards with a title and a cover image, in a layout picked from the stored
 * format type. The cover comes from the first source that works: a bitmap already held on the
 * FeaturedItem, a poster stored in AnimeRepository for airing entries, a Picasso load (offline
 * cache first, then network), or a background CoverLoadTask that uses ImageRequester. Loaded
 * bitmaps are written back onto the items so later binds reuse them, and only the first few are
 * also saved to the repository, counted by imageLoadCount. Running tasks are tracked in
 * pendingTasks so that clearAll and cancelPendingTasks can cancel them. Row taps and long presses
 * go to FavoriteClickListener.
 */
package aplicaciones.paleta.legionanime.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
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
import aplicaciones.paleta.legionanime.models.FeaturedItem;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import app.util.AppPreferences;
import app.util.AppUtils;

import e.a.a.listener.ItemActionListener;
import e.a.a.network.ImageClient;
import e.a.a.network.ImageRequester;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter  extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {
    private FavoriteClickListener clickListener;
    /**
     * Package-private and the same list object the caller passed in, so removeItem and clearAll
     * change the caller's list too. The inner view holder reads it on click.
     */
    List<FeaturedItem> items;
    private AnimeRepository cacheController;
    private Context context;
    private AppUtils prefs;
    private AppPreferences configStore;
    /**
     * viewType selects the card layout, and imageSource selects the cover strategy (0, 1, 2, with
     * -1 set inside bindCover). The colors use -999999 to mean unset, and displayMode is stored
     * one higher than the constructor argument.
     */
    private int viewType,imageSource,cardColor = -999999,textColor = -999999,displayMode = 0;
    private boolean useExtraImages = false;
    private String[] extraUrlParts;
    private int extraPosition = 0;
    private ImageClient imageLoader;
    /**
     * Holds the background cover tasks so they can be cancelled. It is only emptied by clearAll or
     * cancelPendingTasks.
     */
    private List<AsyncTask> pendingTasks = new ArrayList<>();
    /**
     * Grows as covers load and never goes down. loadCoverAndCache stops saving to the repository
     * once it reaches 4.
     */
    private int imageLoadCount = 0;

    public FavoriteAdapter(FavoriteClickListener clickListener, Context context,List<FeaturedItem> items,int displayMode) {
        this.clickListener = clickListener;
        this.context = context;
        this.items = items;
        // Example: a caller passing 0 makes listeners receive viewMode 1.
        this.displayMode = displayMode+1;
        configStore = new AppPreferences();
        cacheController = new AnimeRepository(this.context);
        prefs = new AppUtils(this.context);
        imageLoader = new ImageClient(this.context);
        viewType = configStore.getFormatType(this.context,4);
        imageSource = configStore.getOptimizationShow(context);
        // Player option 21 turns extra image URLs on only when it holds a comma, splits into at
        // least three parts, and its first part splits on "|" into exactly two pieces whose first
        // is 1 or 2. Example: "2|x,a,b" gives parts ["2|x","a","b"], extraPosition 2 and
        // useExtraImages true. Non-numeric text before the "|" throws NumberFormatException out of
        // the constructor.
        String extraUrlSetting = configStore.getPlayerOption(context,21);
        if(!TextUtils.isEmpty(extraUrlSetting) && extraUrlSetting.contains(",")) {
            extraUrlParts = extraUrlSetting.split(",");
            if(extraUrlParts.length >= 3){
                if (extraUrlParts[0].contains("|")) {
                    String[] aVer = extraUrlParts[0].split("\\|");
                    if (aVer.length == 2) {
                        extraPosition = Integer.parseInt(aVer[0]);
                        if (extraPosition >= 1 && extraPosition <= 2) {
                            useExtraImages = true;
                        }
                    }
                }
            }
        }
        loadColors();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * notifyItemRangeChanged rebinds every row from the removed position to the end, so the
     * positions those rows captured are refreshed. The preference write records an empty value
     * under key 1.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
        configStore.setLastFavoriteOrSeen(context,"",1);
    }

    public void loadColors(){
        cardColor = configStore.getThemeColorPref(context,2,6);
        textColor = configStore.getThemeColorPref(context,4,6);
    }

    @NonNull
    @Override
    public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewTypeIndex) {
        // The layout follows the stored viewType field, not the viewTypeIndex argument. Values 2,
        // 3 and 4 share the square layout, and any other value leaves viewInflated null.
        View viewInflated = null;
        switch (viewType){
            case 0:     viewInflated = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_favorite, parent, false); break;
            case 1:     viewInflated = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_favorite_as_list, parent, false); break;
            case 2:     viewInflated = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_favorite_as_square, parent, false); break;
            case 3:     viewInflated = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_favorite_as_square, parent, false); break;
            case 4:     viewInflated = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_favorite_as_square, parent, false); break;
            default: break;
        }

        return new FavoriteViewHolder(viewInflated);
    }

    /**
     * Uses the stored poster only for entries flagged as airing. It returns true after putting the
     * decoded bitmap on both the item and the view. A failed decode returns false, and any
     * exception, such as a null poster array, is swallowed and also yields false.
     */
    private boolean loadCachedCover(FavoriteViewHolder holder, final int position) {
        try{
            if(this.items != null && this.items.size() > 0) {
                if (position < this.items.size()) {
                    AnimeEntry anime = cacheController.findAnimeById(this.items.get(position).getId());
                    if (anime != null && anime.isAiring()) {
                        byte data[] = anime.getPoster();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap == null) return false;
                        this.items.get(position).setRecorrido_img(true);
                        this.items.get(position).setImage(bitmap);
                        holder.cover.setImageBitmap(bitmap);
                        return true;
                    }
                }
            }
        }catch (Exception e){}
        return false;
    }

    /**
     * Unlike cancelPendingTasks, this reads the optimization setting fresh from preferences rather
     * than the cached imageSource, then also empties the items and redraws the whole list.
     * Exceptions are swallowed.
     */
    public void clearAll(){
        try{
            configStore.setCanFanImg(context,false);
            if(configStore.isImageShown(context) && configStore.getOptimizationShow(context) == 0){
                if(this.pendingTasks != null) {
                    for (int currentPage = 0;
                         currentPage < this.pendingTasks.size();
                         currentPage++) {
                        // Only tasks in RUNNING state get cancel(true). Tasks in any other state
                        // are dropped from the list without being cancelled.
                        if(this.pendingTasks.get(currentPage).getStatus().equals(AsyncTask.Status.RUNNING) ) {
                            this.pendingTasks.get(currentPage).cancel(true);
                        }
                    }
                    this.pendingTasks.clear();
                }
            }
            if(this.items != null) {
                this.items.clear();
                this.notifyDataSetChanged();
            }
        }catch (Exception e){}
    }

    public void cancelPendingTasks(){
        configStore.setCanFanImg(context,false);
        // This uses the cached imageSource field, which onBindViewHolder refreshes and bindCover
        // may have set to -1. In that case no task is cancelled.
        if(configStore.isImageShown(context) && this.imageSource == 0){
            if(this.pendingTasks != null) {
                for (int currentPage = 0;
                     currentPage < this.pendingTasks.size();
                     currentPage++) {
                    if(this.pendingTasks.get(currentPage).getStatus().equals(AsyncTask.Status.RUNNING) ) {
                        this.pendingTasks.get(currentPage).cancel(true);
                    }
                }
                this.pendingTasks.clear();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.title.setText(this.items.get(position).getNombre());
        if(this.cardColor != -999999)
            holder.card.setBackgroundColor(this.cardColor);
        if(this.textColor != -999999) {
            holder.title.setTextColor(this.textColor);
        }
        // Re-reading the setting on every bind resets any -1 that a previous bindCover left in the
        // field.
        this.imageSource = configStore.getOptimizationShow(context);
        if(configStore.isImageShown(context))
            bindCover(holder,position);
    }

    /**
     * Picks the cover source for one row. A bitmap already on the item is used directly, and an
     * item already marked as visited gets nothing more. Otherwise, when imageSource is not 2, the
     * repository poster is tried, and a hit sets imageSource to -1 so that no URL load follows.
     * Source 0 starts a CoverLoadTask, sources 1 and 2 go through Picasso, and -1 does neither.
     * Exceptions are swallowed.
     */
    private void bindCover(FavoriteViewHolder holder, final int position){
        String coverUrl;boolean isExtra = false;
        try {
            if (this.items != null && this.items.size() > 0 && position < this.items.size()) {
                FeaturedItem item = items.get(position);
                if(item.getImage() != null){
                    holder.cover.setImageBitmap(item.getImage());
                } else {
                    if(item.isRecorrido_img() == false) {
                        if (this.imageSource != 2) {
                            boolean cached = loadCachedCover(holder, position);
                            if (cached) {
                                item.setRecorrido_img(true);
                                // Setting -1 makes this call skip the URL and Picasso steps. The
                                // next onBindViewHolder overwrites it again.
                                this.imageSource = -1;
                            }
                        }
                        coverUrl = item.getImgUrl();
                        if (this.imageSource != -1) {
                            int iPos = item.getPosExtra();
                            // The extra URL needs the item's extra position to be at least 2 and
                            // within the parts array, plus a non-empty file name and a non-empty
                            // part. The part is stored reversed, so "cba" becomes the prefix
                            // "abc", with the file name appended.
                            if (iPos >= 2 && this.useExtraImages) {
                                String fileName = item.getImgExtra();
                                if (iPos < extraUrlParts.length && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(extraUrlParts[iPos])) {
                                    String data = extraUrlParts[iPos];
                                    String url = new StringBuffer(data).reverse().toString();
                                    coverUrl = url + fileName;
                                    isExtra = true;
                                }
                            }
                        }
                        if (this.imageSource != 0) {
                            // These are final copies for the callback below, which may run after
                            // coverUrl and isExtra would otherwise be out of reach.
                            final String url = coverUrl;
                            final boolean inExtra = isExtra;
                            if (this.imageSource == 1 || this.imageSource == 2) {
                                if(this.items != null && this.items.size() > 0) {
                                    if (position < this.items.size()) {
                                        // NetworkPolicy.OFFLINE makes Picasso answer only from its
                                        // cache, so a cache miss lands in onError. That triggers
                                        // the network fallback that matches the source.
                                        imageLoader.getPicasso().load(imageLoader.resolveUrl(coverUrl, isExtra)).error(R.drawable.anime_folder_icon).networkPolicy(NetworkPolicy.OFFLINE).fit().placeholder(R.drawable.anime_folder_icon).into(holder.cover, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                // This reads the imageSource field when the callback
                                                // runs, not the value that chose this branch. Source
                                                // 2 loads without saving, and anything else loads
                                                // and may save to the repository.
                                                if (imageSource == 2) {
                                                    loadPlainImage(holder, url, inExtra);
                                                    return;
                                                }
                                                loadCoverAndCache(holder, item, url, inExtra);
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            // The item is marked as visited before the task starts, so a rebind
                            // during loading shows the icon and does not launch a second task.
                            item.setRecorrido_img(true);
                            holder.cover.setImageResource(R.drawable.anime_folder_icon);
                            // onItemSelected is reached from the task's onPreExecute and bumps the
                            // shared counter. onSeenChanged redraws the list after the task has
                            // put a bitmap on the item, so the next bind takes the item.getImage()
                            // path.
                            CoverLoadTask task = new CoverLoadTask(new ItemActionListener() {
                                @Override
                                public void onItemSelected(int item) {
                                    imageLoadCount++;
                                }

                                @Override
                                public void onSeenChanged(boolean isChecked) {
                                    FavoriteAdapter.this.notifyDataSetChanged();
                                }
                            });
                            task.imageUrl = coverUrl; task.useLocalFile = isExtra;
                            task.item = this.items.get(position);
                            task.contextRef = new WeakReference<Context>(context);
                            task.totalItems = this.items.size(); task.position = position;
                            // This is a snapshot of the counter. onPreExecute adds one to the
                            // task's copy, so a snapshot of 3 becomes 4 and is still saved, while
                            // a snapshot of 4 becomes 5 and is not.
                            task.loadedCount = this.imageLoadCount;
                            task.execute();
                            this.pendingTasks.add(task);
                        }
                    }
                }
            }
        }catch (Exception e){}
    }

    private void loadPlainImage(FavoriteViewHolder holder, String url, boolean isExtra){
        try{
            imageLoader.getPicasso().load(imageLoader.resolveUrl(url, isExtra)).placeholder(R.drawable.anime_folder_icon).error(R.drawable.anime_folder_icon).into(holder.cover);
        } catch (Exception e){}
    }

    /**
     * After Picasso fills the view, the bitmap is read back from the ImageView and stored on the
     * item. It is saved to the repository only while imageLoadCount is below 4, and only when the
     * repository has no airing entry for that id, so stored airing posters are left unchanged.
     * Each save increments the counter, so this path saves at most four covers.
     */
    private void loadCoverAndCache(FavoriteViewHolder holder, FeaturedItem item, String url, boolean isExtra) {
        try {
            imageLoader.getPicasso().load(imageLoader.resolveUrl(url, isExtra)).error(R.drawable.anime_folder_icon).fit().placeholder(R.drawable.anime_folder_icon).into(holder.cover, new Callback() {
                @Override
                public void onSuccess() {
                    try {
                        Drawable drawable = holder.cover.getDrawable();
                        Bitmap bitmap = prefs.drawableToBitmap(drawable);
                        if(bitmap != null && !bitmap.isRecycled()) {
                            item.setImage(bitmap);
                            item.setRecorrido_img(true);
                            if (items != null && items.size() > 0) {
                                    item.setImage(bitmap);
                                if(imageLoadCount < 4) {
                                    final AnimeRepository cacheHelper = new AnimeRepository(context);
                                    final int itemId = item.getId();
                                    AnimeEntry cachedAnime = cacheHelper.findAnimeById(itemId);
                                    if (cachedAnime == null || cachedAnime.isAiring() != true)
                                        cacheHelper.saveImage(itemId, bitmap, 1);
                                    imageLoadCount++;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }catch (Exception e){}
    }

    /**
     * A static class, so it holds no adapter reference, and it reaches the Context through a
     * WeakReference. bindCover sets its fields directly before execute(). The background step only
     * starts an ImageRequester, and the bitmap comes back through the ImageRequester.Callback
     * methods.
     */
    private static class CoverLoadTask extends AsyncTask<Integer, Void, String> implements ImageRequester.Callback {
        WeakReference<Context> contextRef; String imageUrl = "";boolean useLocalFile = false;
        FeaturedItem item; int totalItems = 0; int loadedCount = 0;
        int position = 0; private ItemActionListener listener = null;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                if(this.item != null && totalItems > 0 && position < totalItems) {
                    final ImageRequester requester = new ImageRequester(this, this.contextRef.get(), 0);
                    // With an extra URL, the reversed prefix plus file name is requested with the
                    // -1 kind. Otherwise the item's own image URL is requested with kind 1.
                    if(useLocalFile && !TextUtils.isEmpty(imageUrl))
                        requester.loadImage(-1,this.position,imageUrl);
                    else requester.loadImage(1, this.position, this.item.getImgUrl());
                }
                // The returned string is not used, because onPostExecute does nothing.
                return "Executed";
            } catch (Exception e) {}
            return "Executed Failed";
        }

        @Override
        public void onImageReady(Bitmap image, int networkID, int position) {
            // This checks the position reported by the requester, which shadows the task's own
            // position field, against the item count captured at launch.
            if (this.item != null && totalItems > 0 && position < totalItems) {
                this.item.setImage(image);
                // loadedCount already includes the increment from onPreExecute, so only tasks
                // launched while the adapter counter was at most 3 save to the repository.
                if (this.loadedCount <= 4) {
                    final AnimeRepository cacheHelper = new AnimeRepository(this.contextRef.get());
                    final int itemId = item.getId();

                    AnimeEntry cachedAnime = cacheHelper.findAnimeById(itemId);
                    if (cachedAnime == null || cachedAnime.isAiring() != true)
                        cacheHelper.saveImage(itemId, image, 1);
                }
                if (listener != null) {
                    listener.onSeenChanged(true);
                }
            }
        }

        @Override
        public void onFailed(String url, int netWorkID, int position) {
            try{
                if (this.item != null && totalItems > 0 && position < totalItems){
                    // On failure the placeholder icon becomes the item's bitmap, so rebinding
                    // stops retrying. If the Context has been collected, the resulting exception
                    // is swallowed.
                    this.item.setImage(BitmapFactory.decodeResource(this.contextRef.get().getResources(),R.drawable.anime_folder_icon));
                    listener.onSeenChanged(true);
                }
            } catch (Exception ex){}
        }

        @Override
        public void onCancelled(String url, int netWorkID, int position) {}

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the adapter counter
            // is updated before any image arrives.
            if (this.listener != null) {
                this.listener.onItemSelected(++loadedCount);
            }
        }

        @Override
        public void onLoadStarted(int netWorkID, int position) {

        }

        @Override
        protected void onPostExecute(String result) {}

        @Override
        protected void onProgressUpdate(Void... values) {}

        private CoverLoadTask(ItemActionListener listener) {
            this.listener = listener;
        }
    }

    /**
     * isHold is true for a long press. viewMode carries the adapter's displayMode, which is the
     * constructor value plus one.
     */
    public interface FavoriteClickListener{
        void onFavoriteAction(FavoriteViewHolder holder,  FeaturedItem item, int position, boolean isHold, int viewMode );
    }

    /**
     * A non-static inner class, so its handlers read the adapter's current items, clickListener
     * and displayMode.
     */
    public class FavoriteViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnLongClickListener{
        public ImageView cover;
        public TextView title;
        public CardView card;

        FavoriteViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.imagen);
            title = itemView.findViewById(R.id.nombre);
            card = itemView.findViewById(R.id.cv_row);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v){
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or rebound, and this check drops clicks in that state.
            if(getAdapterPosition() >= 0) {
                clickListener.onFavoriteAction(this, items.get(getAdapterPosition()), getAdapterPosition(), false, displayMode);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(getAdapterPosition() >= 0) {
                clickListener.onFavoriteAction(this, items.get(getAdapterPosition()), getAdapterPosition(), true, displayMode);
            }
            // Returning true consumes the long press, so the normal click does not fire afterwards.
            return true;
        }

    }
}
