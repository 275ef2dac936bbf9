/*
 * Drives an expandable episode list in which each group is a Title and each child is an
 * EpisodeExpandable. Binding a child first upserts the episode into AnimeRepository, then
 * reconciles its seen flag with the stored record, telling EpisodeListener when the state turns to
 * seen. Tapping the seen icon flips the state and writes it to the model, the local repository and
 * a remote request, in that order. Theme colors and the integer mode are read once in the
 * constructor and shared by every row. Colors must be loaded before the first child holder is
 * created, because they are handed to the holder's constructor.
 */
package aplicaciones.paleta.legionanime.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.EpisodeExpandable;
import aplicaciones.paleta.legionanime.models.EpisodeRecord;
import aplicaciones.paleta.legionanime.models.Title;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import e.a.a.adapter.EpisodeViewHolder;
import e.a.a.adapter.TitleViewHolder;
import app.dialog.DialogHelper;
import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.List;

public class EpisodeAdapter2  extends ExpandableRecyclerViewAdapter<TitleViewHolder, EpisodeViewHolder> implements View.OnClickListener {
    /**
     * Each color starts at -999999, and every use of a color is skipped while it still holds that
     * value. mode is parsed from the session info in the constructor.
     */
    private int colorSeen = -999999,colorUnseen = -999999,colorTint = -999999,colorNormal = -999999,mode = 0;
    private Context context;
    private EpisodeListener listener;
    private boolean autoMark;
    private int layoutMode;
    private AppUtils prefs;
    private AppPreferences configStore;
    private AnimeRepository cacheController;
    private PorterDuffColorFilter colorFilter;

    public interface EpisodeListener{
        void onEpisodeAction(EpisodeExpandable  episode, int action);
        void onSeenChanged2(boolean isChecked);
    }

    public EpisodeAdapter2 (List<? extends ExpandableGroup> groups, EpisodeListener listener,int layoutMode, Context context,boolean autoMark) {
        super(groups);
        this.listener =listener;
        this.layoutMode = layoutMode;
        this.context = context;
        this.autoMark = autoMark;
        prefs = new AppUtils(this.context);
        configStore = new AppPreferences(this.context);
        cacheController = new AnimeRepository(this.context);
        loadColors();
        // Only the first session entry is used. It is cast to String and parsed, so a non-String
        // entry throws ClassCastException and non-digit text throws NumberFormatException from the
        // constructor.
        mode = Integer.parseInt( (String) configStore.getSessionInfo(context).get(0));
    }

    public void loadColors(){
        colorNormal = configStore.getThemeColorPref(context,3,5);
        colorSeen =configStore.getThemeColorPref(context,2,5);
        colorUnseen = configStore.getThemeColorPref(context,4,5);
        colorTint = configStore.getThemeColorPref(context,5,5);
        // With no tint color, colorFilter stays null, and that null is passed to every child
        // holder.
        if(colorTint != -999999)
            colorFilter = new PorterDuffColorFilter(colorTint, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public EpisodeViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode, parent, false);
        // The colors are passed as int values at creation time, so a later loadColors call only
        // reaches holders created after it.
        return new EpisodeViewHolder(view,colorSeen,colorUnseen,colorNormal,colorTint,colorFilter);
    }

    @Override
    public void onBindChildViewHolder(EpisodeViewHolder holder, int flatPosition, ExpandableGroup group, final int childIndex) {
        // The cast assumes the group is a Title whose episode list holds EpisodeExpandable
        // objects. Any other type throws ClassCastException.
        final EpisodeExpandable  episode = (EpisodeExpandable) ((Title) group).getEpisodes().get(childIndex);
        AppPreferences configStore = new AppPreferences();
        configStore.getSessionInfo(context);
        // The returned record may be null, and the check below guards against that before reading
        // its seen flag.
        EpisodeRecord cached =  cacheController.upsertEpisodeExpandable(episode,layoutMode);
        // The first pass shows the row as seen only when mode is above 0 and the episode's own
        // flag is set. In mode 0 it is always drawn unseen here, and only the stored record below
        // can turn it to seen.
        holder.updateSeenState(mode > 0 && episode.getSeen(),holder.itemView);
        // The stored record overrides the model when mode is 0 or autoMark is on. The listener
        // fires only on a false-to-true change, so rebinding an episode that is already marked
        // seen does not report it again.
        if( cached != null &&  cached.isSeen() && (mode == 0 || this.autoMark) ) {
            if(!episode.getSeen()){
                this.listener.onSeenChanged2(true);
            }
            episode.setSeen(true);
            holder.updateSeenState(true,holder.itemView);
        }
        holder.setDetails(episode.getName(), prefs.formatCount(String.valueOf(episode.getSeens())), episode.getReleaseDate());
        holder.itemView.findViewById(R.id.iv_seen).setOnClickListener(view -> {
            EpisodeRecord ep = cacheController.findEpisodeById(episode.getId()  );
            // The new state is the negation of the current one, and where the current state comes
            // from depends on the mode. In mode 0 it is the stored record. With mode above 0 and
            // autoMark off, it is the episode flag. With autoMark on, it is the episode flag when
            // the episode is seen but the record is not, and otherwise the record. Example: mode
            // 1, autoMark on, episode seen, record unseen gives a current state of true, so seen
            // becomes false.
            boolean seen = !(mode > 0?
                    this.autoMark ?
                            episode.getSeen() && !ep.isSeen() ?
                                    episode.getSeen():
                                    ep.isSeen()
                            : episode.getSeen()
                    : ep.isSeen());
            this.listener.onSeenChanged2(seen);
            episode.setSeen(seen);
            cacheController.setEpisodeSeen(ep,seen);
            cacheController.startRemoteRequest(episode.getId(),seen,context,layoutMode);
            holder.updateSeenState(seen, view);
            AppPreferences appPreferences = new AppPreferences();
            // The auto-seen prompt appears only when consumeFirstTimeFlag returns 1 and automatic
            // seen marking is not already enabled.
            if(appPreferences.consumeFirstTimeFlag(context,1) == 1 && appPreferences.isAutomaticSeen(context) != true){
                new DialogHelper(context).showAutoSeenPrompt();
            }
        });
        // Action code 1 comes from the direct-play icon and code 2 from a tap anywhere else on the
        // row.
        holder.itemView.findViewById(R.id.iv_direct_play).setOnClickListener(view -> this.listener.onEpisodeAction(episode, 1));
        holder.itemView.setOnClickListener(view -> this.listener.onEpisodeAction(episode, 2));
    }

    @Override
    public TitleViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_title, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(TitleViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.bindGroup(group);
    }

    @Override
    public void onClick(View view) {

    }
}
