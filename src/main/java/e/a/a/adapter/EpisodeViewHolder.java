/*
 * Holds the views of one episode row and paints them with colors chosen by the caller. The four
 * color ints are stored at construction, where applyColors tints the row, the texts and the play
 * button once. updateSeenState later repaints the row and the seen icon each time the seen flag
 * changes. Throughout, -999999 means no custom color, so either the layout's own color or a fixed
 * resource color is used instead.
 */
package e.a.a.adapter;

import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aplicaciones.paleta.legionanime.R;

public class EpisodeViewHolder extends i.f.a.d.a {
    private int backgroundColor;
    public TextView nameView;
    public TextView releaseDateView;
    public ImageView playButton;
    public TextView seensView;
    public ImageView seenIcon;
    public LinearLayout rowLayout;
    private int filterColor;
    private int seenColor;
    private int textColor;

    /**
     * Arguments i to i4 are, in order, the background, text, seen and filter colors, and any of
     * them may be -999999.
     */
    public EpisodeViewHolder(View view, int i, int i2, int i3, int i4, PorterDuffColorFilter porterDuffColorFilter) {
        super(view);
        backgroundColor = i;
        textColor = i2;
        seenColor = i3;
        filterColor = i4;
        nameView = (TextView) view.findViewById(R.id.tv_name);
        seensView = (TextView) view.findViewById(R.id.tv_seens);
        releaseDateView = (TextView) view.findViewById(R.id.tv_release_date);
        playButton = (ImageView) view.findViewById(R.id.iv_direct_play);
        seenIcon = (ImageView) view.findViewById(R.id.iv_seen);
        rowLayout = (LinearLayout) view.findViewById(R.id.ll_row);
        // Runs after every findViewById lookup, since it writes to rowLayout, the three text views
        // and playButton.
        applyColors();
    }

    public void setDetails(String episode, String seens, String date) {
        // The episode text always gets the fixed "Episodio " prefix, so episode "12" shows as
        // "Episodio 12".
        nameView.setText("Episodio " + episode);
        seensView.setText(seens);
        releaseDateView.setText(date);
    }

    private void applyColors() {
        if (backgroundColor != -999999) {
            rowLayout.setBackgroundColor(backgroundColor);
        }
        if (textColor != -999999) {
            nameView.setTextColor(textColor);
            seensView.setTextColor(textColor);
            releaseDateView.setTextColor(textColor);
        }
        if (filterColor != -999999) {
            playButton.setColorFilter(filterColor);
        }
    }

    /**
     * Four cases. Seen with seenColor set uses seenColor and the filter color. Seen without it
     * uses fixed periwinkle and purple. Unseen with seenColor set restores the custom background.
     * Unseen without it uses white and grey and ignores the custom background and filter colors.
     */
    public void updateSeenState(boolean seen, View view) {
        if (seen) {
            seenIcon.setImageResource(R.drawable.ic_visibility);
            if (seenColor != -999999) {
                rowLayout.setBackgroundColor(seenColor);
                seenIcon.setColorFilter(filterColor != -999999 ? filterColor : view.getResources().getColor(R.color.colorPurpleHeart));
                return;
            }
            rowLayout.setBackgroundColor(view.getResources().getColor(R.color.colorPeriwinkleGray));
            seenIcon.setColorFilter(view.getResources().getColor(R.color.colorPurpleHeart));
            return;
        }
        if (seenColor != -999999) {
            // When not seen, the row goes back to backgroundColor, or white if that is -999999.
            rowLayout.setBackgroundColor(backgroundColor != -999999 ? backgroundColor : view.getResources().getColor(R.color.colorWhite));
            seenIcon.setImageResource(R.drawable.ic_visibility_off);
            seenIcon.setColorFilter(filterColor != -999999 ? filterColor : view.getResources().getColor(R.color.grey_medium));
            return;
        }
        rowLayout.setBackgroundColor(view.getResources().getColor(R.color.colorWhite));
        seenIcon.setImageResource(R.drawable.ic_visibility_off);
        seenIcon.setColorFilter(view.getResources().getColor(R.color.grey_medium));
    }
}
