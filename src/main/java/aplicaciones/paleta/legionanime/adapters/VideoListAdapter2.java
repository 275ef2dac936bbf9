package aplicaciones.paleta.legionanime.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.models.Song;

import com.balysv.materialripple.MaterialRippleLayout;

import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.List;

/**
 * Adaptador para mostrar una lista de contenido multimedia (videos, música, documentos)
 * en un RecyclerView. Permite interacción con menú contextual y aplica colores de tema.
 */
public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.VideoViewHolder> {
    private Context context;
    // Callback para eventos de clic en items
    private VideoClickListener clicklistener;
    // Callback opcional para acciones del menú contextual
    private MenuActionListener menuActionListener;
    private AppPreferences settings;
    // Colores personalizados del tema
    private int bk_color = -999999;
    private int color_finder_icon = -999999;
    private int picasso_color = -999999;
    // Lista de items a mostrar
    List<Song> items;
    /**
     * Constructor principal.
     *
     * @param listener Callback para eventos de clic
     * @param context Contexto para recursos y preferencias
     * @param items Lista de items multimedia a mostrar
     */

    public VideoListAdapter2(final VideoClickListener listener, Context context, List<Song> items) {
        this.clicklistener = listener;
        this.context = context;
        this.items = items;
        settings = new AppPreferences();
        new AppUtils(context);
        loadColors();
    }
    /**
     * Crea y retorna un nuevo ViewHolder para inflado de vista.
     *
     * @param parent Contenedor padre
     * @param viewType Tipo de vista
     * @return ViewHolder inicializado
     */
    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        VideoViewHolder vh = new VideoViewHolder(v);
        return vh;
    }
    /**
     * Vincula los datos del item con el ViewHolder.
     * Configura textos, colores e íconos según el tipo de archivo.
     *
     * @param holder ViewHolder a configurar
     * @param position Posición del item en la lista
     */
    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if(holder instanceof VideoViewHolder){
            String title = "";
            String brief ="";
            // The overflow button starts hidden on every bind, because a recycled holder may still
            // have it visible.
            holder.more.setVisibility(View.GONE);//oculto por defecto

            final Song item = items.get(position);

            // For kind 0 or 1, the overflow menu is offered only when there is a watch link.
            if (items.get(position).getKind_file() <=1) {//carpeta /audio
                title = items.get(position).getName()+" - "+items.get(position).getFile()+items.get(position).getMusic_num();
                brief = items.get(position).getArtistName();
                holder.thumbnail.setImageResource(R.drawable.ic_music_note);
                if(!TextUtils.isEmpty(items.get(position).getWatch_link_tv_size()) || !TextUtils.isEmpty(items.get(position).getWatch_link_full())){
                    holder.more.setVisibility(View.VISIBLE);
                }
            }else if (items.get(position).getKind_file() >=2) {
                title = items.get(position).getName();
                brief = items.get(position).getFile();
                holder.more.setVisibility(View.VISIBLE);//siempre dwn para opciones menu
                if (items.get(position).getKind_file() == 2) {
                    holder.thumbnail.setImageResource(R.drawable.ic_music_note);
                } else if (items.get(position).getKind_file() == 4) {// si es multimedia
                    holder.thumbnail.setImageResource(R.drawable.ic_videocam);
                }else{
                    holder.thumbnail.setImageResource(R.drawable.ic_insert_drive_file);
                }

            }
            holder.title.setText(title);
            holder.brief.setText(brief);

            // The lambda captures the bind-time position. Without a menu listener the tap does
            // nothing.
            holder.more.setOnClickListener(view -> {
                if (menuActionListener == null) return;
                showPopupMenu(view, item,  position);
            });//click para mostrar el popup
            // Aplicar colores personalizados
            if (bk_color!= -999999) {
                holder.mrl_general.setBackgroundColor(bk_color);
                holder.lyt_parent.setBackgroundColor(bk_color);
            }

            if (color_finder_icon != -999999) {
                holder.title.setTextColor(color_finder_icon);
                holder.brief.setTextColor(color_finder_icon);
            }
            if (picasso_color != -999999) {
                holder.thumbnail.setColorFilter(picasso_color);
                holder.more.setColorFilter(picasso_color);
            }

        }

    }
    /**
     * @return Número de items en la lista
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Adjunta el adaptador al RecyclerView.
     *
     * @param recyclerView RecyclerView al que se conecta
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Carga los colores personalizados del tema actual
     * para fondos, textos e iconos.
     */
    public void loadColors() {
        // Only the color reads that are assigned have an effect. The bare getThemeColorPref calls
        // and the PorterDuffColorFilter are discarded.
        settings.getThemeColorPref(context,3,5);
        bk_color = settings.getThemeColorPref(context,2,5);
        settings.getThemeColorPref(context,2,5);
        color_finder_icon= settings.getThemeColorPref(context,4,5);
        picasso_color= settings.getThemeColorPref(context,5,5);

        if (picasso_color != -999999) {
            new PorterDuffColorFilter(picasso_color, PorterDuff.Mode.SRC_ATOP);
        }
    }
    /**
     * Muestra un menú emergente (PopupMenu) con opciones según el tipo de archivo.
     * Configura visibilidad de ítems del menú según disponibilidad de enlaces.
     *
     * @param v Vista ancla para posicionar el menú
     * @param fi Item seleccionado
     * @param pos Posición del item en la lista
     */
    private void showPopupMenu(View v, final Song fi, int pos) {
        PopupMenu popup = new PopupMenu(context, v);
        popup.setOnMenuItemClickListener((MenuItem item)->{
            menuActionListener.onMenuAction(v,fi,item,pos);
            return true;
        });
        popup.inflate(R.menu.menu_more_mediafile);

        // The visibility rules here must match onBindViewHolder. Audio gets the read item and only
        // the items whose link is non-empty.
        if(fi.getKind_file()<2) {//carpeta / es audio
            MenuItem popopIem = popup.getMenu().findItem(R.id.action_webview);//embedded
            popopIem.setVisible(false);
            MenuItem popopIem2 = popup.getMenu().findItem(R.id.action_browser);
            popopIem2.setVisible(false);
            if(TextUtils.isEmpty(fi.getWatch_link_tv_size())) {
                MenuItem popopIem4 = popup.getMenu().findItem(R.id.action_op_tv);
                popopIem4.setVisible(false);
            }
            if(TextUtils.isEmpty(fi.getWatch_link_full())) {
                MenuItem popopIem5 = popup.getMenu().findItem(R.id.action_op_full);
                popopIem5.setVisible(false);
            }
            if(TextUtils.isEmpty(fi.getDwn_link_full())) {
                MenuItem popopIem6 = popup.getMenu().findItem(R.id.action_op_dwn_full);
                popopIem6.setVisible(false);
            }
            if(TextUtils.isEmpty(fi.getDwn_link_tv_size())) {
                MenuItem popopIem7 = popup.getMenu().findItem(R.id.action_op_dwn_tv);
                popopIem7.setVisible(false);
            }
            MenuItem popopIem3 = popup.getMenu().findItem(R.id.action_op_read);//es audio
            popopIem3.setVisible(true);
        }else{

            MenuItem popopIem4 = popup.getMenu().findItem(R.id.action_op_tv);
            popopIem4.setVisible(false);
            MenuItem popopIem5 = popup.getMenu().findItem(R.id.action_op_full);
            popopIem5.setVisible(false);
            MenuItem popopIem3 = popup.getMenu().findItem(R.id.action_op_read);
            popopIem3.setVisible(false);
            MenuItem popopIem6 = popup.getMenu().findItem(R.id.action_op_dwn_tv);
            popopIem6.setVisible(false);
            MenuItem popopIem7 = popup.getMenu().findItem(R.id.action_op_dwn_full);
            popopIem7.setVisible(false);

            // For kinds 2 and 4, the download items show per non-empty link. The embedded webview
            // shows only for a full watch link that does not contain "youtu".
            if(fi.getKind_file()==2 || fi.getKind_file()==4) {
                MenuItem popopIem = popup.getMenu().findItem(R.id.action_webview);//embedded
                popopIem.setVisible(false);
                if(!TextUtils.isEmpty(fi.getDwn_link_full())) {
                    popopIem6 = popup.getMenu().findItem(R.id.action_op_dwn_full);
                    popopIem6.setVisible(true);
                }
                if(!TextUtils.isEmpty(fi.getDwn_link_tv_size())) {
                    popopIem7 = popup.getMenu().findItem(R.id.action_op_dwn_tv);
                    popopIem7.setVisible(true);
                }
                if (!TextUtils.isEmpty(fi.getWatch_link_full()) && !fi.getWatch_link_full().contains("youtu")) {
                    popopIem = popup.getMenu().findItem(R.id.action_webview);//embedded
                    popopIem.setVisible(true);
                }
            }

        }

        popup.show();
    }
    // Interfaces para callbacks
    public interface VideoClickListener {
        void onVideoClick(VideoViewHolder holder, Song song, int pos);

    }
    public void setMenuListener(MenuActionListener listener) {
        this.menuActionListener = listener;
    }
    public interface MenuActionListener {
        void onMenuAction(View view, Song item, MenuItem menuItem, int position);
    }
    /**
     * ViewHolder que representa cada item de la lista.
     * Contiene referencias a vistas y maneja eventos de clic.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView title;
        public TextView brief;
        public ImageView more;
        public View lyt_parent;
        public MaterialRippleLayout mrl_general;

        VideoViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.title);
            brief = (TextView) v.findViewById(R.id.brief);
            more = (ImageView) v.findViewById(R.id.more);
            lyt_parent = (View) v.findViewById(R.id.lyt_parent);
            mrl_general = (MaterialRippleLayout)v.findViewById(R.id.mrl_general);
            lyt_parent.setOnClickListener(this);
            // This listener is replaced on every bind by the popup handler, so onClick only ever
            // sees taps on lyt_parent.
            more.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() >= 0) {
                if (v.getId() == R.id.lyt_parent) {
                    // The last argument is always 1, not the position. Read the position from the
                    // holder.
                    clicklistener.onVideoClick(VideoViewHolder.this, items.get(getAdapterPosition()), 1);
                }
            }
        }
    }

}
