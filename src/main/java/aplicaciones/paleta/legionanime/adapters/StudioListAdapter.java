/*
 * Shows a list of studio codes as display names, each found in the "Name--CODE" lines that
 * DialogFactory.getStudioCodes returns, and puts a comma after every name but the last. Background
 * and text colors come from theme preferences. A click reports the studio's code to
 * OnStudioClickListener. The code lines are loaded once in the constructor and scanned again on
 * every bind.
 */
package aplicaciones.paleta.legionanime.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;

import app.util.AppPreferences;
import app.util.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StudioListAdapter extends RecyclerView.Adapter<StudioListAdapter.StudioViewHolder> {
    private OnStudioClickListener listener;
    //codigos de los estudios a mostrar
    private List<String> studios;
    private List<String> codeStudios;//lineas con el nombre y el codigo de cada estudio
    private Context context; // contexto para poder inflar el layout
    private AppPreferences sp;
    /**
     * -999999 leaves the layout's own colors in place; loadColors replaces both values.
     */
    private int backgroundColor = -999999;
    private int textColor = -999999;

    public StudioListAdapter(OnStudioClickListener listener, List<String> studios, Context context) {
        super();
        this.listener = listener;
        this.studios = studios;
        this.context = context;
        this.sp = new AppPreferences();
        codeStudios = DialogFactory.getStudioCodes(context);
        loadColors();
    }

    @Override
    public int getItemCount() {
        return studios.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    //COLORES
    public void loadColors() {
        backgroundColor = this.sp.getThemeColorPref(this.context, 2, 5);
        textColor = this.sp.getThemeColorPref(this.context, 4, 5);
    }

    @NonNull
    @Override // infla el layout de cada estudio
    public StudioViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = null;
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_studio, viewGroup, false);
        return new StudioViewHolder(v);
    }

    /*
    Están incluyidos elestablecimiento del texto y color dependiendo del estado
    * */
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull StudioViewHolder holder, final int position) {
        //UNA COMA SEPARANDO ENTRE DATOS
        if (position < studios.size() - 1) {
            // Every item but the last gets a trailing comma, so three studios show as "A," "B,"
            // "C". A single item has no comma, because it is also the last.
            if (studios.size() > 1) {
                holder.nombreUsuario.setText(lookupStudioName(studios.get(position)) + ",");
            } else {
                holder.nombreUsuario.setText(lookupStudioName(studios.get(position)));
            }
        } else {
            holder.nombreUsuario.setText(lookupStudioName(studios.get(position)));
        }
        //COLOR DE FONDO DE CARD
        if (backgroundColor != -999999) {
            holder.llUsuario.setBackgroundColor(backgroundColor);
        }
        if (textColor != -999999) {
            holder.nombreUsuario.setTextColor(textColor);
        }

    }

    //Ésta función obtiene el nombre de un estudio, id que recibe esta funcion
    private String lookupStudioName(String id_studio) {

        List<String> data_row = new ArrayList<>();
        String name = "";
        for (String studio : codeStudios) {
            if (!TextUtils.isEmpty(studio)) {
                if (studio.contains("--")) {//lineaDatos[]= Studio--CODE
                    data_row = Arrays.asList(studio.split("--"));
                    if (data_row.get(1).equals(id_studio)) {
                        name = data_row.get(0);
                    }
                }
            }
        }
        return name;
    }


    public class StudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nombreUsuario;
        public LinearLayout llUsuario;

        public StudioViewHolder(View itemView) {
            super(itemView);
            nombreUsuario = (TextView) itemView.findViewById(R.id.tv_studio);
            llUsuario = (LinearLayout) itemView.findViewById(R.id.ll_studio);
            // Only the name text is clickable, not the whole row.
            nombreUsuario.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the studio code from the list, not the displayed name. A position of -1
            // during removal is ignored.
            if (getAdapterPosition() >= 0) {
                String value;
                value = studios.get(getAdapterPosition());
                listener.onStudioSelected(value);
            }
        }

    }

    // INTERFACE para eventos onclick
    public interface OnStudioClickListener {
        /**
         * value is the studio code taken from the adapter's studios list.
         */
        void onStudioSelected(String value);
    }
}
