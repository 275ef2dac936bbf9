/*
 * Working replacement for thoughtbot ExpandableRecyclerView (not served), under the names the
 * app's code uses: a RecyclerView adapter of groups whose children show when a group is tapped
 * (expand) and hide on the next tap (collapse). Only what the app calls.
 */
package i.f.a.d;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** GroupViewHolder: a tap on the row expands or collapses its group. */
public class b extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OnGroupClickListener listener;

    public b(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    /** Set by the adapter: toggles the group, true when it is now expanded. */
    public interface OnGroupClickListener {
        boolean onGroupClick(int flatPosition);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            if (listener.onGroupClick(getAdapterPosition())) {
                a();
            } else {
                b();
            }
        }
    }

    /** expand() */
    public void a() {
    }

    /** collapse() */
    public void b() {
    }
}
