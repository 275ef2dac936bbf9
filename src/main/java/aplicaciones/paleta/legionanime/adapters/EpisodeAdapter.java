/*
 * Lists the episodes of one title in a RecyclerView and keeps each episode's seen flag in step
 * with a local repository. The constructor upserts every episode with filterMode and, depending on
 * the first session value and autoAdvance, copies the stored seen flag onto the episode, reporting
 * each newly marked one to the listener. Binding picks row, text and icon colors from the seen
 * flag and theme preferences. Tapping the seen icon flips the flag, writes it locally, starts a
 * remote request, and then may show a prompt or ask the listener to scroll to the next unseen
 * episode. Other taps go to the listener with an action code.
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
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.Episode;
import aplicaciones.paleta.legionanime.models.EpisodeRecord;

import app.dialog.DialogHelper;
import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {
    private List<Episode> episodes;
    private Context context;
    private EpisodeListener listener;
    private AppUtils utils;
    private boolean reverseOrder;
    /**
     * When true, the constructor copies stored seen flags whatever the session value, and onClick
     * prefers the in-memory flag while seenMode is above 0.
     */
    private boolean autoAdvance;
    /**
     * Passed to the repository when episodes are upserted and when a remote seen request starts.
     */
    private int filterMode;
    /**
     * First session value parsed as an int; 0 makes the stored record the source of the flag on
     * tap and allows scrolling to the next episode.
     */
    private int seenMode = 0;
    /**
     * -999999 means the color preference is unset, and bind falls back to fixed resource colors.
     */
    private int backgroundColor = -999999;
    private int textColor = -999999;
    private int iconColor = -999999;
    private int seenBackgroundColor = -999999;
    private AppPreferences prefs;
    private AnimeRepository cacheController;

    public EpisodeAdapter(EpisodeListener listener, Context ctx, List<Episode> episodes, int filterMode, boolean reverseOrder, boolean autoAdvance) {
        this.listener = listener;
        this.context = ctx;
        this.episodes = episodes;
        this.filterMode = filterMode;
        this.reverseOrder = reverseOrder;
        this.autoAdvance = autoAdvance;
        this.utils = new AppUtils(context);
        this.prefs = new AppPreferences();
        this.cacheController = new AnimeRepository(context);

        //Obtener información de sesión
        AppPreferences prefs = new AppPreferences();
        ArrayList<String> session = prefs.getSessionInfo(ctx);
        // Integer.parseInt throws on a non-numeric value, so the session list must hold a number
        // at index 0.
        seenMode = Integer.parseInt(session.get(0));
        //Marcar episodios vistos según la base local
        for (int i = 0; i < episodes.size(); i++) {
            // Each episode is upserted in list order; a null result or an unseen record leaves the
            // in-memory episode unchanged.
            EpisodeRecord singleEpisode = cacheController.upsertEpisodeFromItem(episodes.get(i), filterMode);
            if (singleEpisode != null && singleEpisode.isSeen()) {
                if (Integer.parseInt(session.get(0)) == 0 || autoAdvance) {
                    // The listener is told only about episodes not already seen in memory, so the
                    // same episode is not reported twice.
                    if (!episodes.get(i).getSeen())
                        listener.onSeenChanged(true);
                    episodes.get(i).setSeen(true);
                }
            }
        }

        updateColors();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Actualizar colores de la vista
     */
    public void updateColors() {
        //Preferencia
        seenBackgroundColor = prefs.getThemeColorPref(context, 3, 5);
        backgroundColor = prefs.getThemeColorPref(context, 2, 5);
        backgroundColor = prefs.getThemeColorPref(context, 2, 5);
        // The first argument selects which color is read: 2 background, 3 seen background, 4 text,
        // 5 icon, matching the fields they fill.
        textColor = prefs.getThemeColorPref(context, 4, 5);

        //Color Pref para iconos
        iconColor = prefs.getThemeColorPref(context, 5, 5);
        if (iconColor != -999999) {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
        return new EpisodeViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        // Titles read "Episodio " followed by the episode's name.
        holder.title.setText("Episodio " + episodes.get(position).getName());
        holder.releaseDate.setText(episodes.get(position).getReleaseDate());
        // The view count is turned into a string and passed to formatCount for display.
        holder.seens.setText(utils.formatCount(String.valueOf(episodes.get(position).getSeens())));

        //Used color
        if (backgroundColor != -999999)
            holder.row.setBackgroundColor(backgroundColor);
        if (textColor != -999999) {
            holder.title.setTextColor(textColor);
            holder.seens.setTextColor(textColor);
            holder.releaseDate.setTextColor(textColor);
        }
        if (iconColor != -999999)
            holder.directPlay.setColorFilter(iconColor);
        // The seen branch repaints the row colored above. With a seen color set, the row takes it
        // and the icon uses the icon color or purple; otherwise the icon is purple on a periwinkle
        // gray row.
        if (episodes.get(position).getSeen()) {
            holder.seenIcon.setImageResource(R.drawable.ic_visibility);
            if (seenBackgroundColor != -999999){
                holder.row.setBackgroundColor(seenBackgroundColor);
                holder.seenIcon.setColorFilter(iconColor != -999999 ? iconColor : context.getResources().getColor(R.color.colorPurpleHeart));
            }else {
                holder.seenIcon.setColorFilter(context.getResources().getColor(R.color.colorPurpleHeart));
                holder.row.setBackgroundColor(context.getResources().getColor(R.color.colorPeriwinkleGray));
            }
        } else  {
            // Once a seen color is set, unseen rows use the theme background, or white if only
            // the seen color was set.
            if (seenBackgroundColor != -999999){
                holder.row.setBackgroundColor(backgroundColor != -999999 ? backgroundColor : context.getResources().getColor(R.color.colorWhite));
                holder.seenIcon.setColorFilter(iconColor != -999999 ? iconColor : context.getResources().getColor(R.color.grey_medium));
                holder.seenIcon.setImageResource(R.drawable.ic_visibility_off);
            }else {
                holder.row.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                holder.seenIcon.setImageResource(R.drawable.ic_visibility_off);
                holder.seenIcon.setColorFilter(context.getResources().getColor(R.color.grey_medium));
            }
        }
    }

    /**
     * Implemented by the hosting screen; onSeenChanged receives true when an episode becomes seen
     * and false when it is unmarked.
     */
    public interface EpisodeListener {
        void onEpisodeAction(EpisodeViewHolder holder, Episode e, int action);
        void onSeenChanged(boolean add);
        void onScrollTo(int position);
    }

    public class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView directPlay, seenIcon;
        public TextView title, seens, releaseDate;
        public LinearLayout row;

        public EpisodeViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tv_name);
            seens = (TextView) itemView.findViewById(R.id.tv_seens);
            releaseDate = (TextView) itemView.findViewById(R.id.tv_release_date);
            directPlay = (ImageView) itemView.findViewById(R.id.iv_direct_play);
            row = (LinearLayout) itemView.findViewById(R.id.ll_row);
            seenIcon = (ImageView) itemView.findViewById(R.id.iv_seen);

            // Row, seen icon and play icon share onClick, which tells them apart by view id.
            row.setOnClickListener(this);
            seenIcon.setOnClickListener(this);
            directPlay.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // Clicks are ignored while getAdapterPosition() is -1 (NO_POSITION).
            if (getAdapterPosition() >= 0) {
                switch (v.getId()) {
                    case R.id.iv_seen:
                        //Obtener el episodio
                        int pos = getAdapterPosition();
                        Episode current_episode = episodes.get(pos);
                        //Obtener el registro local del episodio
                        EpisodeRecord obj = cacheController.findEpisodeById(current_episode.getId());
                        boolean value = false;
                        // Picks the current flag before flipping it. With seenMode above 0 and
                        // autoAdvance, it takes the in-memory flag when that is true and the
                        // stored one false, else the stored one; with seenMode above 0 alone, the
                        // in-memory flag; with seenMode 0, the stored flag. Example: seenMode 1,
                        // autoAdvance, memory true, stored false gives true, so value ends false.
                        if (seenMode > 0 && autoAdvance)
                            value = episodes.get(getAdapterPosition()).getSeen() && !obj.isSeen() ? episodes.get(getAdapterPosition()).getSeen() : obj.isSeen();
                        else if (seenMode > 0)
                            value = episodes.get(getAdapterPosition()).getSeen();
                        else
                            value = obj.isSeen();
                        value = !value;
                        // The listener gets the new value first; then the in-memory episode, the
                        // local record and the remote request are updated, in that order.
                        listener.onSeenChanged(value);
                        //Cambiar boolean de episodio
                        episodes.get(getAdapterPosition()).setSeen(value);
                        //Aplicar en la base de datos
                        cacheController.setEpisodeSeen(obj, value);
                        //Inicar hilo desatendido
                        cacheController.startRemoteRequest(current_episode.getId(), value, context, filterMode);
                        //Mostrar dialogo o buscar el siguiente episodio
                        AppPreferences prefs = new AppPreferences();
                        ArrayList<String> session = prefs.getSessionInfo(context);
                        // A first-time flag of 1 with automatic seen off shows the prompt and
                        // skips the scroll. The scroll search runs only in session mode 0, when
                        // marking as seen, for an episode not named "1" or "0", in a list of more
                        // than one.
                        if (prefs.consumeFirstTimeFlag(context, 1) == 1 && !prefs.isAutomaticSeen(context))
                            new DialogHelper(context).showAutoSeenPrompt();
                        else if (Integer.parseInt(session.get(0)) == 0 && value && !current_episode.getName().equals("1") && !current_episode.getName().equals("0") && episodes.size() > 1) {
                            //Buscar el siguiente episodio y hacer scroll.
                            int position;
                            // The next episode is after the current one in reverse order and
                            // before it otherwise. The check below keeps it inside the list.
                            if (reverseOrder)
                                position = pos + 1;
                            else
                                position = pos - 1;
                            if (position < episodes.size() && position >= 0) {
                                Episode next_episode = episodes.get(position);
                                obj = cacheController.findEpisodeById(next_episode.getId());
                                // Scrolls only when the neighbour's stored record is still unseen.
                                if (!obj.isSeen())
                                    listener.onScrollTo(position);
                            }
                        }
                        // Rebinds all rows so the toggled icon and row colors are redrawn.
                        notifyDataSetChanged();
                        break;
                    case R.id.iv_direct_play:
                        // The play icon sends action 1 and the row itself action 2, both with the
                        // episode at this position.
                        listener.onEpisodeAction(this, episodes.get(getAdapterPosition()), 1);
                        break;
                    case R.id.ll_row:
                        listener.onEpisodeAction(this, episodes.get(getAdapterPosition()), 2);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
