/*
 * Feeds a RecyclerView with directory entries, showing each entry's name, type badge, view count
 * and content-kind tag, and filling its thumbnail by a strategy chosen from a stored optimization
 * setting. On construction and on each append, item summaries are upserted into AnimeRepository,
 * which later also serves as a poster cache. Stored posters are tried first, then either a
 * background ImageLoadTask (setting 0) or Picasso, offline first with a network retry (settings 1
 * and 2). Downloaded bitmaps are kept on the ContentItem, and the shared loadCount caps how many
 * are written back to the repository.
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
import aplicaciones.paleta.legionanime.models.ContentItem;

import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;

import e.a.a.listener.ItemActionListener;
import e.a.a.network.ImageClient;
import e.a.a.network.ImageRequester;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder> {

    /**
     * Same list object the caller passed in, not a copy, so clear() and addItems() change the
     * caller's list too.
     */
    private List<ContentItem> items;
    /**
     * Every ImageLoadTask started by loadThumbnail is kept here so clear() and cancelLoading() can
     * cancel the running ones.
     */
    private List<AsyncTask> tasks = new ArrayList<>();
    private OnItemClickListener listener;
    private AppPreferences preferences;
    private Context context;
    private AppUtils imageUtils;
    /**
     * Shared counter raised by ImageLoadTask.onPreExecute (through its listener) and by
     * loadUrlWithFallback after each save; it limits how many downloaded posters are written to
     * the repository.
     */
    private int loadCount = 0;
    private int layoutMode = 0; //Bandera para carga visual de interfaz 0 por defecto 1 para visual de tipo lista
    /**
     * -999999 marks a colour as unset; onBindViewHolder skips applying a colour while its field
     * holds that value.
     */
    private int backgroundColor = -999999;
	private int textColor = -999999;
    /**
     * Set once from the licence check; decides whether kind 1 entries show "X" or "PRO".
     */
    private boolean premium = false;
    /**
     * Reloaded from the optimization preference before every thumbnail load: 0 starts an
     * ImageLoadTask, 1 and 2 use Picasso offline first, and loadThumbnail sets -1 after a
     * repository hit so no download starts.
     */
    private int mode; //si mode tiene algn  valor la imagen cargar desde opcin indicada sino es -1, omitiendo la carga
	private AnimeRepository cacheController;
    private ImageClient imageLoader;
    /**
     * Pieces of the comma-separated player option 21: index 0 holds the "n|m" setting parsed in
     * the constructor, and later indexes are prefixes selected by an item's getPosExtra().
     */
    private String[] urlPrefixes;
    private boolean extraUrlEnabled = false;
    /**
     * Only used to decide extraUrlEnabled, which needs this value to be 1 or 2.
     */
    private int extraUrlPosition = 0;


  /**
   * Reads layout, optimization and licence state once, parses the extra-URL option, then upserts
   * every initial item and loads the theme colours. Example: option "2|x,a,b" splits into three
   * pieces, the first into "2" and "x", so extraUrlPosition is 2 and extra URLs are enabled;
   * "2,a,b" has no pipe and leaves them off.
   */
  public DirectoryAdapter(OnItemClickListener pListener,Context cContext,List<ContentItem> data) {
      this.listener = pListener;
      this.context = cContext.getApplicationContext();
      this.items = data;
      this.preferences = new AppPreferences();
      AdManager adController = new AdManager(context);
      this.imageUtils = new AppUtils(context);
	  cacheController = new AnimeRepository(context);
      imageLoader = new ImageClient(this.context);
      layoutMode = preferences.getFormatType(context,2);
	  mode = preferences.getOptimizationShow(context);

      premium = adController.hasValidLicense();

      String option = preferences.getPlayerOption(context,21);
      if(!TextUtils.isEmpty(option)&&option.contains(",")){
          urlPrefixes = option.split(",");
          if(urlPrefixes.length>=3&&urlPrefixes[0].contains("|")){
              String[] values = urlPrefixes[0].split("\\|");
              if(values.length==2){
                  extraUrlPosition = Integer.parseInt(values[0]);
                  if(extraUrlPosition>0&&extraUrlPosition<=2)extraUrlEnabled = true;
              }
          }
      }
      preloadFrom(0);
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
     * The parameter is a start index, not a display mode: every item from that index to the end is
     * upserted into the repository, so addItems passes the old size to touch only the appended
     * ones.
     */
    private void preloadFrom(int mode) {
        if (items != null && items.size() > 0)
            for (int i = mode; i < items.size(); i++) {
                if (items != null && items.size() > 0 && i < items.size()) {
                    cacheController.upsertAnimeSummary(items.get(i));
                }
            }
    }

    /**
     * New values apply only to rows bound afterwards, since onBindViewHolder reads these fields at
     * bind time.
     */
    public void loadColors() {
        backgroundColor = preferences.getThemeColorPref(context, 2, 2);
        textColor = preferences.getThemeColorPref(context, 4, 2);
    }

  @NonNull
  @Override
  public DirectoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
      // layoutMode 1 picks the list row layout; any other value uses the card layout.
      View v = null;
      if(layoutMode ==1)v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_directory_as_list, viewGroup, false);
      else v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_directory, viewGroup, false);
    return new DirectoryViewHolder(v);
  }

    /**
     * Uses the repository only when it has an entry for the item's id that reports isAiring(); the
     * stored poster bytes are decoded and, on success, kept on the item and shown. Any failure,
     * including a null poster, is swallowed and returns false so the caller goes on to a download.
     */
    private boolean loadCachedImage(DirectoryViewHolder holder, int position) {
        Bitmap bitmap;
        boolean cache = false;
        try {
            if (items != null && items.size() > 0 && position < items.size()) {
                AnimeEntry media = cacheController.findAnimeById(items.get(position).getId());
                if (media != null && media.isAiring()) {
                    byte[] blob = media.getPoster();
                    bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                    if (bitmap != null) {
                        items.get(position).setRecorrido_img(true);
                        items.get(position).setImage(bitmap);
                        holder.thumbnail.setImageBitmap(bitmap);
                        cache = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return cache;
    }

    /**
     * Cancels running tasks only when images are shown and the optimization preference, read fresh
     * here, is 0, the only setting that creates ImageLoadTask objects; then empties the shared
     * item list and redraws.
     */
    public void clear() {
        try {
            preferences.setCanFanImg(context, false);
            if (preferences.isImageShown(context)&&preferences.getOptimizationShow(context)==0&&tasks != null) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (tasks.get(i).getStatus().equals(AsyncTask.Status.RUNNING)) {
                        tasks.get(i).cancel(true);
                    }
                }
                tasks.clear();
            }
        } catch (Exception ignored) {
        }

        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }
    /**
     * Same cancellation as clear(), but it tests the cached mode field instead of re-reading the
     * preference, and it leaves the items in place.
     */
    public void cancelLoading() {
        preferences.setCanFanImg(context, false);
        if (preferences.isImageShown(context)&&mode==0&&tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getStatus().equals(AsyncTask.Status.RUNNING)) {
                    tasks.get(i).cancel(true);
                }
            }
            tasks.clear();
        }
    }

    /**
     * Picks the thumbnail source in order: a bitmap already on the item, a repository poster
     * (skipped when mode is 2), then a download chosen by mode. isRecorrido_img keeps a second
     * load from starting for an item already handled.
     */
    private void loadThumbnail(final DirectoryViewHolder holder, final int position) {
        try {
        if (items != null && items.size() > 0 && position < items.size()) {
            final ContentItem currentItem = items.get(position);
            if (currentItem.getImage() != null) {
                holder.thumbnail.setImageBitmap(currentItem.getImage());
            } else {
                if (!currentItem.isRecorrido_img()) {
                    // A repository hit sets mode to -1, which skips the extra-URL rewrite and both
                    // download branches below; onBindViewHolder restores mode before the next
                    // bind.
                    if (mode != 2 && loadCachedImage(holder, position)) {
                        currentItem.setRecorrido_img(true);
                        mode = -1;
                    }
                    boolean extra = false;
                    String url = currentItem.getImgUrl();
                    if (mode != -1) {
                        int methodSource = currentItem.getPosExtra();
                        // Extra URLs need an item posExtra of at least 2 and an enabled option;
                        // enabling requires at least three pieces, so index 2 exists, and larger
                        // indexes are checked against the array length.
                        if (methodSource >= 2&&extraUrlEnabled) {
                            String url2 = currentItem.getImgExtra();
                            if (methodSource < urlPrefixes.length && !TextUtils.isEmpty(url2) && !TextUtils.isEmpty(urlPrefixes[methodSource])) {
                                // The stored prefix is kept reversed, so its characters are
                                // flipped before the item's extra path is appended; extra tells
                                // the loaders the URL came from this source.
                                url2 = new StringBuffer(urlPrefixes[methodSource]).reverse().toString() + url2;
                                extra = true;
                                url = url2;
                            }
                        }
                    }
                    // Marking the item before the task starts keeps a rebind from starting a
                    // second task for the same item.
                    if (mode == 0) {
                        currentItem.setRecorrido_img(true);
                        holder.thumbnail.setImageResource(R.drawable.anime_folder_icon);
                        // The listener ties the task back to the adapter: onPreExecute bumps
                        // loadCount, and a finished or failed load triggers a full redraw so the
                        // bitmap now on the item is shown.
                        ImageLoadTask executable = new ImageLoadTask(new ItemActionListener() {
                            @Override
                            public void onItemSelected(int position) {
                                loadCount++;
                            }

                            @Override
                            public void onSeenChanged(boolean seen) {
                                notifyDataSetChanged();
                            }
                        });
                        executable.url = url;
                        executable.useExtra = extra;
                        executable.item = items.get(position);
                        executable.contextRef = new WeakReference<>(context);
                        executable.total = items.size();
                        executable.position = position;
                        // attempt snapshots loadCount. Because onPreExecute runs inside execute()
                        // and adds one, the first four tasks reach 1 to 4 and may save their
                        // poster, while the fifth reaches 5 and does not, if nothing else raised
                        // loadCount.
                        executable.attempt = loadCount;
                        // execute() runs tasks one at a time on AsyncTask's default serial
                        // executor.
                        executable.execute();
                        tasks.add(executable);
                    } else {
                        if ((mode == 1 || mode == 2) && items != null && items.size() > 0 && position < items.size()) {
                            final String url2 = url;
                            final boolean extra2 = extra;
                            // OFFLINE limits this first attempt to Picasso's caches; only when
                            // that fails does onError go to the network.
                            imageLoader.getPicasso().load(imageLoader.resolveUrl(url2,extra2)).error(R.drawable.anime_folder_icon).networkPolicy(NetworkPolicy.OFFLINE).fit().placeholder(R.drawable.anime_folder_icon).into(holder.thumbnail, new Callback() {

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {
                                    // mode is read when the callback fires, not when the request
                                    // was made, so a rebind that reloaded the preference can
                                    // change which retry runs; only the mode 1 path saves the
                                    // result.
                                    if (mode == 2) {
                                        loadUrl(holder, url2, extra2);
                                    } else {
                                        loadUrlWithFallback(holder, currentItem, url2, extra2);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        }catch (Exception e){}
    }

  /**
   * Nothing happens when the list is null; otherwise only the appended range is upserted before
   * the whole list is redrawn.
   */
  public void addItems(List<ContentItem> newitems) {
     if(items!=null){
       int start = items.size();
       items.addAll(newitems);
       preloadFrom(start);
       notifyDataSetChanged();
     }
  }
  
  @Override
    @SuppressLint("SetTextI18n")
  public void onBindViewHolder(@NonNull DirectoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
    holder.nameView.setText(items.get(position).getNombre());
    holder.typeView.setText(items.get(position).getTipo());
      // Type badge colour, compared without case: anime is blue, ova is orange, anything else is
      // purple.
      if(items.get(position).getTipo().equalsIgnoreCase("anime")){
          holder.typeView.setBackgroundResource(R.color.colorDodgerBlue);
      }else if(items.get(position).getTipo().equalsIgnoreCase("ova")){
          holder.typeView.setBackgroundResource(R.color.colorOrangePeel);
      }else{
          holder.typeView.setBackgroundResource(R.color.colorPurpleHeart);
      }
      // The view count and kind tag are set up only for the card layout (layoutMode other than 1).
      if(layoutMode!=1){
          String visits = String.valueOf(items.get(position).getVisitas());
          visits = imageUtils.formatCount(visits);
          holder.viewsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_visibility_white, 0, 0, 0);
          holder.viewsView.setCompoundDrawablePadding(2);
          holder.viewsView.setText(visits);
          int kind = items.get(position).getKind_content();
          // kind 1 shows "X" to users without a valid licence; every other positive kind, and kind
          // 1 for licensed users, shows "PRO".
          if(kind>0){
              if(items.get(position).getKind_content()==1&&!premium){
                  holder.kindView.setText("X");
                  holder.kindView.setVisibility(View.VISIBLE);
              }else{
                  holder.kindView.setText("PRO");
                  holder.kindView.setVisibility(View.VISIBLE);
              }
          }else{
              holder.kindView.setVisibility(View.INVISIBLE);
          }
      }
      if (backgroundColor != -999999) holder.card.setBackgroundColor(backgroundColor);
      if(textColor!=-999999){
          holder.nameView.setTextColor(textColor);
          holder.viewsView.setTextColor(textColor);
      }
	  // Re-reading mode here undoes the -1 that loadThumbnail sets after a repository hit.
	  mode = preferences.getOptimizationShow(context);
      if (preferences.isImageShown(context))  loadThumbnail(holder, position);
  }

    /**
     * Plain network load with placeholder and error icon; unlike loadUrlWithFallback, the result
     * is neither kept on the item nor stored.
     */
    private void loadUrl(final DirectoryViewHolder holder, String url, boolean useExtra) {
        try {
            imageLoader.getPicasso().load(imageLoader.resolveUrl(url,useExtra)).placeholder(R.drawable.anime_folder_icon).error(R.drawable.anime_folder_icon).into(holder.thumbnail);
        } catch (Exception e) {
        }
    }
    /**
     * Network retry used when mode 1 finds nothing offline. On success the displayed drawable is
     * turned back into a bitmap and kept on the item, and while loadCount is below 4 it is saved
     * to the repository, so this path stores at most four posters.
     */
    private void loadUrlWithFallback(final DirectoryViewHolder holder, final ContentItem item, String url, boolean useExtra) {
        try {
            imageLoader.getPicasso().load(imageLoader.resolveUrl(url,useExtra)).error(R.drawable.anime_folder_icon).fit().placeholder(R.drawable.anime_folder_icon).into(holder.thumbnail, new Callback() {

                @Override
                public void onSuccess() {
                    try {
                        Drawable drawable = holder.thumbnail.getDrawable();
                        Bitmap bitmap = imageUtils.drawableToBitmap(drawable);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            item.setImage(bitmap);
                            item.setRecorrido_img(true);
                            if (items != null && items.size() > 0) {
                                item.setImage(bitmap);
                                if (loadCount < 4) {
									AnimeRepository cache = new AnimeRepository(context);
									int animeId = item.getId();
									AnimeEntry media = cache.findAnimeById(animeId);
									// An entry that reports isAiring() is the kind loadCachedImage
									// reads, so it is left alone; an absent or other entry is
									// written with flag 1.
									if (media == null || !media.isAiring()) {
									    cache.saveImage(animeId, bitmap, 1);
									}
                                    loadCount++;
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
        } catch (Exception e) {
        }
    }
  /**
   * Looks up the row views by id in whichever layout was inflated; only the card reacts to clicks.
   */
  public class DirectoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  
    public TextView nameView;

    public ImageView thumbnail;
    public TextView kindView;
    public TextView typeView;
    public TextView viewsView;
    public CardView card;

  
    DirectoryViewHolder(View v) {
      super(v);
      thumbnail = v.findViewById(R.id.imagen);
      nameView = v.findViewById(R.id.nombre);
      kindView = v.findViewById(R.id.kind_content);
      typeView = v.findViewById(R.id.tipo);
      viewsView = v.findViewById(R.id.visitas);
      card = v.findViewById(R.id.cv_row);
      card.setOnClickListener(this);
    }
  
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.cv_row: {
          // getAdapterPosition() returns -1 (NO_POSITION) while a row is being removed or rebound,
          // so those clicks are dropped.
          if(getAdapterPosition()>=0){
            listener.onItemClick(this, items.get(getAdapterPosition()), 1, getAdapterPosition(),items.size());
          }
          break;
        }
      }
    }
  
  }
  /**
   * Background loader for mode 0. loadThumbnail fills its package-level fields before execute(),
   * and the task is its own ImageRequester callback, so results arrive in onImageReady or onFailed
   * and reach the adapter through listener.
   */
  private static class ImageLoadTask extends AsyncTask<Integer, Void, String> implements ImageRequester.Callback{ 
    String url = "";
    boolean useExtra = false;
    ContentItem item;
    WeakReference<Context> contextRef;
    int total = 0;
    int attempt = 0;
    int position = 0;
    private ItemActionListener listener = null;
 
    @Override
    protected String doInBackground(Integer... args) {
        try {
            if(item!=null&&total>0&&position<total){
                ImageRequester task = new ImageRequester(this,contextRef.get(),0);
				// With a rewritten extra URL the request uses type -1 and that URL; otherwise it
				// uses type 1 and the item's own image URL, ignoring url.
				if (useExtra && !TextUtils.isEmpty(url)) {
					task.loadImage(-1, position, url);
				} else {
					task.loadImage(1, position, item.getImgUrl());
				}
            }
            return "Executed";  
        } catch (Exception e) {}
        return "Executed Failed";  
    }  

	@Override
	public void onFailed(String error, int totalTasks, int position) {       
        try {
        			// The guard compares the position passed by the requester, not the task's
        			// field, against total. On failure the folder icon becomes the item's bitmap,
        			// so later binds show it instead of retrying.
        			if(item!=null&&total>0&&position<total){
					  item.setImage(BitmapFactory.decodeResource(contextRef.get().getResources(), R.drawable.anime_folder_icon));
					  listener.onSeenChanged(true);
            }
        } catch (Exception e) {
        }
    }
  
    @Override  
    protected void onPostExecute(String result) {
	}  

    @Override  
    protected void onPreExecute() {  
        // Runs inside execute() on the calling thread; the pre-increment makes attempt match
        // loadCount after this task's own increment.
        if(listener!=null)listener.onItemSelected(++attempt);
    }
  
    @Override  
    protected void onProgressUpdate(Void... values) { }

 	@Override
    public void onCancelled(String message, int position, int total) {
    }

	@Override
	public void onLoadStarted(int type, int position) {
	}

    @Override
    public void onImageReady(Bitmap result, int type, int position) {
        // Keeps the bitmap on the item and saves it only for early tasks (attempt at most 4) and
        // only over an absent or non-airing entry, then asks the adapter to redraw.
        if(item!=null&&total>0&&position<total){
            item.setImage(result);
			if(attempt<=4){
				AnimeRepository cache = new AnimeRepository(contextRef.get());
				int animeId = item.getId();
				AnimeEntry media = cache.findAnimeById(animeId);
				if (media == null ||!media.isAiring()) {
					cache.saveImage(animeId, result, 1);
				}
			}
            if(listener!=null)listener.onSeenChanged(true);
        }
    }

	private ImageLoadTask(ItemActionListener listener) {
    	this.listener = listener;
	}
  } 
  /**
   * The adapter passes the clicked holder, its item, the constant 1, the adapter position and the
   * item count, in that order.
   */
  public interface OnItemClickListener {
    void onItemClick(DirectoryViewHolder holder, ContentItem item, int position, int opc,int count);
  }
}
