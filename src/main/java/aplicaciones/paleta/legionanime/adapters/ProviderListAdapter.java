/*
 * RecyclerView adapter that lists provider options, one row each. A row shows the provider name as
 * its brief and the option code, plus a quality note, as its title. Theme colors are read from
 * AppPreferences when the adapter is built and applied on each bind, but only where a color is
 * set. A tap on a row goes through the click listener with the row's ProviderOption.
 */
package aplicaciones.paleta.legionanime.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.models.ProviderOption;

import app.util.AppPreferences;

import java.util.List;

public class ProviderListAdapter extends RecyclerView.Adapter<ProviderListAdapter.ProviderViewHolder> {

    /**
     * Read by both the adapter and the view holder; row positions index into this list.
     */
    List<ProviderOption> providers;
    private Context context;
    private OnProviderClickListener listener;

    private PorterDuffColorFilter cFilter;
    // -999999 means no custom theme color is set
    private int bgColor = -999999, textColor = -999999, iconColor = -999999;
    private AppPreferences colorHelper;

    public ProviderListAdapter(OnProviderClickListener onProviderClickListener, Context paramContext, List<ProviderOption> paramList) {
        this.listener = onProviderClickListener;
        this.context = paramContext;
        this.providers = paramList;
        this.colorHelper = new AppPreferences();
        loadColors();
    }

    @Override
    public int getItemCount() {
        return providers.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Reads the theme colors; the icon filter is built only when an icon color is set, and bind
     * uses it only behind the same check.
     */
    public void loadColors() {
        this.bgColor = colorHelper.getThemeColorPref(this.context, 1, 4);
        this.iconColor = colorHelper.getThemeColorPref(this.context, 5, 4);
        this.bgColor = colorHelper.getThemeColorPref(this.context, 3, 4);
        this.textColor = colorHelper.getThemeColorPref(this.context, 4, 4);
        if (this.iconColor != -999999)
            this.cFilter = new PorterDuffColorFilter(this.iconColor, PorterDuff.Mode.SRC_ATOP);
    }

    @NonNull
    public ProviderViewHolder onCreateViewHolder(@NonNull ViewGroup paramViewGroup, int paramInt) {
        View view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.item_provider, paramViewGroup, false);
        return new ProviderViewHolder(view);
    }

    public void onBindViewHolder(@NonNull ProviderViewHolder paramViewHolder, @SuppressLint("RecyclerView") int paramInt) {
        paramViewHolder.brief.setText(this.providers.get(paramInt).getName());
        String str = this.providers.get(paramInt).getOption();
        // The order of checks matters. An option containing "F1C" gets the best-quality note even
        // if it also contains "F3". "F1S-CLIP" must match exactly. Example: "F3-HD" becomes "F3-HD
        // - 144 a 720p".
        if (this.providers.get(paramInt).getOption().contains("F1C")) {
            str = str + " - Mejor Calidad";
            paramViewHolder.title.setText(str);
        } else if (this.providers.get(paramInt).getOption().equals("F1S-CLIP")) {
            str = str + " - 360 a 1080p";
        } else if (this.providers.get(paramInt).getOption().contains("F3")) {
            str = str + " - 144 a 720p";
        } else if (this.providers.get(paramInt).getOption().contains("FHD")) {
            str = str + " - 480 a 1080p";
        }
        // Options that match none of the codes show their code unchanged.
        paramViewHolder.title.setText(str);
        if (this.iconColor != -999999)
            paramViewHolder.moreButton.setColorFilter(this.cFilter);
        // Colors are applied only when the preference holds a value other than the -999999
        // sentinel; otherwise the layout's own colors stay.
        if (this.bgColor != -999999)
            paramViewHolder.parentLayout.setBackgroundColor(this.bgColor);
        if (this.textColor != -999999) {
            paramViewHolder.title.setTextColor(this.textColor);
            paramViewHolder.brief.setTextColor(this.textColor);
        }
    }

    public interface OnProviderClickListener {
        void onProviderClick(ProviderViewHolder paramViewHolder, ProviderOption paramProviderOption, int paramInt);
    }

    /**
     * Inner class so a click can reach the adapter's listener and providers list.
     */
    public class ProviderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        TextView brief;
        public LinearLayout parentLayout;
        ImageView moreButton;

        ProviderViewHolder(View param1View) {
            super(param1View);
            this.title = (TextView) param1View.findViewById(R.id.title);
            this.brief = (TextView) param1View.findViewById(R.id.brief);
            this.parentLayout = (LinearLayout) param1View.findViewById(R.id.lyt_parent);
            this.moreButton = (ImageView) param1View.findViewById(R.id.more);
            // The whole row view is the click target.
            param1View.setOnClickListener(this);
        }

        public void onClick(View param1View) {
            // getAdapterPosition gives a negative value while the row is being removed or is not
            // yet laid out; returning avoids a bad index into providers.
            if (getAdapterPosition() < 0)
                return;
            // The last argument passed to the listener is always 3.
            ProviderListAdapter.this.listener.onProviderClick(this, ProviderListAdapter.this.providers.get(getAdapterPosition()), 3);
        }
    }

}
