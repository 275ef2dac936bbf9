/*
 * Working replacement for thoughtbot ExpandableRecyclerView (not served), under the names the
 * app's code uses: a RecyclerView adapter of groups whose children show when a group is tapped
 * (expand) and hide on the next tap (collapse). Only what the app calls.
 */
package i.f.a.d;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** ChildViewHolder */
public class a extends RecyclerView.ViewHolder {
    public a(View itemView) {
        super(itemView);
    }
}
