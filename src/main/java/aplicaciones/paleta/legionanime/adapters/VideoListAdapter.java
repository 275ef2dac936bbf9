/*
 * RecyclerView adapter for a list of string pairs: first is shown as the title and second as the
 * brief. Row taps go to an optional item listener. The "more" button opens a popup menu, and its
 * picks go to an optional menu listener. Both listeners are set through setters after the adapter
 * is built. Theme colors are loaded once in the constructor and applied on bind, but only where a
 * preference is set.
 */
package aplicaciones.paleta.legionanime.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.models.StringPair;

import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnVideoClickListener itemClickListener;
    private OnMenuItemSelectedListener menuItemClickListener;
    private List<StringPair> videos;
    private Context context;

    private PorterDuffColorFilter cFilter;
    // -999999 means no custom theme color is set
    private int bgColor = -999999, textColor = -999999, iconColor = -999999;
    private AppPreferences colorHelper;

    public VideoListAdapter(Context paramContext, List<StringPair> paramList) {
        this.videos = paramList;
        this.context = paramContext;
        this.colorHelper = new AppPreferences();
        new AppUtils(this.context);
        loadColors();
    }

    public void setOnItemClickListener(final OnVideoClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    /**
     * Positions at or beyond the end are ignored. Rebinding the rows from pos onward refreshes the
     * positions their click handlers captured, so they keep matching the list after the shift.
     */
    public void removeItem(int pos) {
        if (pos >= videos.size()) return;
        this.videos.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, videos.size());
    }

    public int getItemCount() {
        return videos.size();
    }

    /**
     * Only VideoViewHolder rows are filled; the handlers are rebound on every bind so they capture
     * this row's position.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int paramInt) {
        if (viewHolder instanceof VideoViewHolder) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
            final StringPair video = videos.get(paramInt);
            videoViewHolder.title.setText(video.first);
            videoViewHolder.brief.setText(video.second);
            // Looks up the item by its bind-time position when the row is clicked, so positions
            // stay correct only while every list change is notified.
            videoViewHolder.parentLayout.setOnClickListener(view -> {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(view, videos.get(paramInt), paramInt);
            });
            // Without a menu listener the button does nothing and no popup is shown.
            videoViewHolder.moreButton.setOnClickListener(view -> {
                if (menuItemClickListener == null)
                    return;
                showPopupMenu(view, video, paramInt);
            });

            if (this.bgColor != -999999)
                videoViewHolder.parentLayout.setBackgroundColor(this.bgColor);
            // The same icon filter tints both the more button and the row image.
            if (this.iconColor != -999999) {
                videoViewHolder.moreButton.setColorFilter(this.cFilter);
                videoViewHolder.image.setColorFilter(this.cFilter);
            }
            if (this.textColor != -999999) {
                videoViewHolder.title.setTextColor(this.textColor);
                videoViewHolder.brief.setTextColor(this.textColor);
            }
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
        View view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.item_video, paramViewGroup, false);
        return new VideoViewHolder(view);
    }

    public void setOnMenuItemClickListener(final OnMenuItemSelectedListener onMenuItemSelectedListener) {
        this.menuItemClickListener = onMenuItemSelectedListener;
    }

    /**
     * Reads the background, text and icon colors; cFilter is created only when an icon color is
     * set, matching the check in bind.
     */
    public void loadColors() {
        this.bgColor = colorHelper.getThemeColorPref(this.context, 1, 8);
        this.textColor = colorHelper.getThemeColorPref(this.context, 2, 8);
        this.iconColor = colorHelper.getThemeColorPref(this.context, 3, 8);
        if (this.iconColor != -999999)
            this.cFilter = new PorterDuffColorFilter(this.iconColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Inflates menu_more_video and forwards each pick with the row's item and position; returning
     * true marks the pick as handled.
     */
    private void showPopupMenu(View view, final StringPair video, final int pos) {
        PopupMenu popup = new PopupMenu(this.context, view);
        popup.setOnMenuItemClickListener(item -> {
            menuItemClickListener.onMenuItemSelected(view, video, item, pos);
            return true;
        });
        popup.inflate(R.menu.menu_more_video);
        popup.show();
    }

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(View paramView, StringPair paramVideoI, MenuItem paramMenuItem, int paramInt);
    }

    public interface OnVideoClickListener {
        void onItemClick(View paramView, StringPair paramVideoI, int paramInt);
    }

    /**
     * Holds direct references to the views of the item_video layout so each bind avoids repeated
     * lookups.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView brief;
        public ImageView moreButton;
        public View parentLayout;

        public VideoViewHolder(View param1View) {
            super(param1View);
            this.image = param1View.findViewById(R.id.image);
            this.title = param1View.findViewById(R.id.title);
            this.brief = param1View.findViewById(R.id.brief);
            this.moreButton = param1View.findViewById(R.id.more);
            this.parentLayout = param1View.findViewById(R.id.lyt_parent);
        }
    }


}
