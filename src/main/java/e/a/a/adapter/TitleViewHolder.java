/*
 * Binds a group header row that shows a title and an arrow turning half a circle. bindGroup sets
 * the text, and the a() and b() overrides run the expand and collapse rotations.
 */
package e.a.a.adapter;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.models.Title;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public class TitleViewHolder extends i.f.a.d.b {
    private TextView titleView;
    private ImageView arrowView;
    private ImageView iconView;

    public TitleViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.list_item_title_name);
        arrowView = (ImageView) view.findViewById(R.id.list_item_title_arrow);
        iconView = (ImageView) view.findViewById(R.id.list_item_title_icon);
    }

    private void animateExpand() {
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5f on both axes spins the arrow around
        // its own center.
        RotateAnimation rotate = new RotateAnimation(180.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        rotate.setDuration(300);
        // Fill-after keeps the arrow at its end angle instead of snapping back when the 300 ms run
        // ends.
        rotate.setFillAfter(true);
        arrowView.setAnimation(rotate);
    }

    private void animateCollapse() {
        RotateAnimation rotate = new RotateAnimation(360.0f, 180.0f, 1, 0.5f, 1, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrowView.setAnimation(rotate);
    }

    public void bindGroup(ExpandableGroup expandableGroup) {
        // A group that is not a Title instance leaves the previous text in place.
        if (expandableGroup instanceof Title) {
            titleView.setText(expandableGroup.c());
        }
    }

    @Override
    public void b() {
        animateCollapse();
    }

    @Override
    public void a() {
        animateExpand();
    }
}
