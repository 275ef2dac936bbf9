/*
 * Shows a list of Episode2 notifications in a RecyclerView, each as a card with a title, a
 * description, an optional go-to button and an optional remove button. The constructor fixes the
 * display order from a preference and loads theme colors through applyThemeColors, which
 * onBindViewHolder then applies to every bound card. Taps on the two buttons are passed, with the
 * item and an action id, to the ItemActionListener given at construction, and the adapter itself
 * never changes its list.
 */
package aplicaciones.paleta.legionanime.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.models.Episode2;

import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>{
    private Context context;
    private List<Episode2> items;
    private AppPreferences settings;
    private ItemActionListener listener;
    /**
     * The value -999999 marks a color with no theme preference, and every use checks against it
     * before applying a color.
     */
    private int backgroundColor = -999999;
    private int textColor = -999999;
    private int filterColor = -999999;
    /**
     * Built only in applyThemeColors and read only when filterColor is set, so it is non-null
     * wherever it is used.
     */
    private PorterDuffColorFilter colorFilter;
    private boolean isNewestFirst = true;


    public NotificationAdapter(ItemActionListener listener, Context context, List<Episode2> items) {
        this.listener = listener;
        this.context = context.getApplicationContext();
        this.items = new ArrayList<>();
        settings = new AppPreferences();
        new AppUtils(this.context);
        this.isNewestFirst = settings.isOrderNotif(this.context);


        //Según la preferencia se conserva el orden recibido o se invierte
        if (this.isNewestFirst){
            // When the preference is true, the caller's list is kept by reference, so changes the
            // caller later makes to it show here; otherwise a reversed copy is built, e.g. [A, B,
            // C] becomes [C, B, A].
            this.items = items;
        }
        else {
            // Walks from the last index down to 0; an empty input gives an empty copy.
            for(int i = items.size() - 1; i >= 0; i--){
                this.items.add(items.get(i));
            }
        }

        // Colors are read once here, so after a theme change applyThemeColors must be called again
        // and the rows rebound before the new colors show.
        applyThemeColors();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // para cargar los colores del tema aplicado
    public void applyThemeColors() {
        // Each color comes from the preference store, keyed by the context and two fixed numbers;
        // a result of -999999 leaves the layout's own color in place.
        backgroundColor = settings.getThemeColorPref(context, 2, 9);
        textColor = settings.getThemeColorPref(context, 4, 9);
        filterColor = settings.getThemeColorPref(context, 5,9);
        if (filterColor != -999999) {
            colorFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public CardView cardView;
        public RelativeLayout cardLayout;
        public TextView titleView, descriptionView, visitsView;
        public ImageView removeButton, bellButton;
        public Button gotoButton;
        private CharSequence defaultGotoText;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);

            gotoButton= itemView.findViewById(R.id.bn_goto);
            // The layout's original button text is saved so that a recycled holder that showed
            // "Ver Anime" can be reset when it binds a different kind.
            defaultGotoText = gotoButton.getText();
            titleView= itemView.findViewById(R.id.tv_title);
            descriptionView= itemView.findViewById(R.id.tv_description);
            visitsView= itemView.findViewById(R.id.visitas);
            cardView= itemView.findViewById(R.id.cv_row);
            cardLayout= itemView.findViewById(R.id.rl_card);
            removeButton= itemView.findViewById(R.id.iv_remove);

            bellButton= itemView.findViewById(R.id.iv_bell);


            gotoButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder is being
            // removed or is not yet laid out, and this check keeps items.get from being called
            // with it.
            if( getAdapterPosition() >= 0){
                switch (v.getId()){
                    case R.id.bn_goto:
                      // The go-to button sends action id 1 and always passes 0 as the position,
                      // while remove sends action id 2 with the current adapter position.
                      listener.onItemAction(NotificationViewHolder.this,items.get(getAdapterPosition()), 1, 0);
                        break;

                    case R.id.iv_remove:

                        listener.onItemAction(NotificationViewHolder.this,items.get(getAdapterPosition()), 2, getAdapterPosition());
                        break;
                }
            }
        }
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_notification,parent,false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.descriptionView.setText(items.get(position).getDescription());

        // kind 0 y 99 no muestran el botón
        if (items.get(position).getKind() == 0 || items.get(position).getKind() == 99) {
            holder.gotoButton.setVisibility(View.GONE);
        }
        else{
            holder.gotoButton.setVisibility(View.VISIBLE);
            if(items.get(position).getKind() == 2) {
                // Kind 2 shows "Ver Anime"; other visible kinds get the layout's default text back.
                holder.gotoButton.setText("Ver Anime");
            }
            else {
                holder.gotoButton.setText(holder.defaultGotoText);
            }
        }

        // kind 99 no se puede borrar
        if (items.get(position).getKind() == 99){
            holder.removeButton.setVisibility(View.GONE);
        }
        else {
            holder.removeButton.setVisibility(View.VISIBLE);
        }

        // These colors are only set, never reset, so rows keep the layout colors only while no
        // theme color is stored.
        if (backgroundColor != -999999) {
            holder.cardView.setBackgroundColor(backgroundColor);
            holder.cardLayout.setBackgroundColor(backgroundColor);
        }
        if (filterColor != -999999) {
            holder.removeButton.setColorFilter(colorFilter);
            holder.bellButton.setColorFilter(colorFilter);
        }
        if(textColor != -999999) {
            holder.titleView.setTextColor(textColor);
            holder.descriptionView.setTextColor(textColor);
            holder.gotoButton.setTextColor(textColor);
        }

    }

    public interface ItemActionListener{
        /**
         * actionId is 1 for the go-to button and 2 for remove, and position carries the row index
         * only for action 2.
         */
        void onItemAction(NotificationViewHolder holder, Episode2 item, int actionId, int position);
    }



}
