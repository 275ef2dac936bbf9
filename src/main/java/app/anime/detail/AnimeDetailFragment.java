/*
 * Shows the detail page for one anime inside a tab of a parent AnimeDetailFragment2, whose static
 * fields supply the anime id, a cache flag and either the raw JSON or a cached AnimeEntry before
 * the view is built. onCreateView finds the views, applies stored theme colors, refreshes the list
 * icons from AnimeRepository and then calls loadAnimeData, which fills every field from the cached
 * entry or the JSON and, for online data, saves it locally and hands the saved entry back to the
 * parent. Cover and promotional images go through displayImage and loadImage, which try a stored
 * bitmap first and then an ImageLoadTask or Picasso, depending on a preference. Clicks are routed
 * through onClick to the parent (openAnime, reload, openFilter, pager) or to other activities. A
 * rating picked in a dialog is sent with ApiRequestTask and its reply arrives in
 * asyncRequestCompleted.
 */
package app.anime.detail;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.FbCommentsActivity;
import aplicaciones.paleta.legionanime.activities.ui.MainActivity;
import aplicaciones.paleta.legionanime.activities.ui.MediaFilesActivity;
import aplicaciones.paleta.legionanime.adapters.GenreAdapter;
import aplicaciones.paleta.legionanime.adapters.StudioListAdapter;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.AnimeEntry;
import aplicaciones.paleta.legionanime.views.JustifyTextView;

import app.api.ApiRequestTask;
import app.api.ImageLoadTask;
import app.dialog.DialogHelper;
import e.a.a.network.ImageClient;
import app.util.AnimeTitles;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DateChecker;
import app.util.DialogFactory;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimeDetailFragment extends Fragment implements View.OnClickListener, ApiRequestTask.Callback2, ImageLoadTask.ImageCallback, GenreAdapter.GenreListener, StudioListAdapter.OnStudioClickListener {

    /**
     * Set once in onCreateView; asyncRequestCompleted checks it before showing an error snackbar.
     */
    private View rootView;
    private Context context;
    /**
     * Flipped by expandText and collapseText; onClick reads it to decide which way the synopsis
     * toggle goes next.
     */
    private boolean synopsisExpanded = false;
    /**
     * Raw JSON handed over by the parent when not reading from cache; loadAnimeData only parses it
     * when non-empty, reading an "episodes" array and an "anime" object from it.
     */
    private String animeJson = ""; // Json-String
    /**
     * Kept so cancelTasks can cancel a rating request that is still running when the fragment is
     * destroyed.
     */
    private ApiRequestTask ratingTask;
    private AppPreferences preferences;
    private AppUtils responseHelper;
    /**
     * Replaced with a new repository by every updateListIcons call and by the online save in
     * loadAnimeData; the list toggles in onClick and loadStoredImage use whichever instance is
     * current.
     */
    private AnimeRepository animeController;
    private RecyclerView genresRecycler, studiosRecycler; // recyclerView
    private int animeId;
    /**
     * Stay 0 until loadAnimeData finds a prequel or sequel; onClick opens these ids and onSuccess2
     * uses them as the row to save a downloaded cover under.
     */
    private int prequelId = 0, sequelId = 0;
    private CardView relatedCard, aleatoryCard, generalDataCard, qtyDataCard, otherDataCard, synopsisCard,
            genresCard, gotoCard; // cardViews
    private LinearLayout prequelLayout, sequelLayout, aleatoryOneLayout, aleatoryTwoLayout, nextEpisodeLayout,
            alternativeNameLayout, japaneseNameLayout, gotoLayout, moreInfoLayout, studioLayout,
            studioRecyclerLayout; // LinearLayouts
    private LinearLayout generalDataLayout, qtyDataLayout, otherDataLayout, synopsisContainer, genresLayout,
            relatedLayout, aleatoryLayout; // LinearLayouts
    private RelativeLayout synopsisLayout, ratingLayout; // relativeLayouts
    private ImageView synopsisToggle, favoriteIcon, followIcon, waitingListIcon, finishedIcon, prequelIcon,
            aleatoryOneIcon, aleatoryTwoIcon, sequelIcon, commentIcon, updateIcon, nameIcon, alternativeIcon,
            japaneseIcon, startDateIcon, endDateIcon, seasonIcon, statusIcon, nextDateIcon, gotoIcon,
            moreInfoIcon, studioIcon, ratingIcon; // ImageViews
    private JustifyTextView synopsisText;
    private TextView nameText, alternativeNameText, japaneseNameText, typeText, startDateText, durationText,
            seensText, endDateText, episodesText, statusText, seasonText, endDateLegend, prequelText,
            aleatoryOneText, aleatoryTwoText, sequelText, nextEpisodeDateText, dataLegend; // TextViews
    private TextView genresLegend, durationLegend, startDateLegend, seasonLegend, seensLegend, episodesLegend,
            legendSequel, legendPrequel, legendNextEpisodeDate, ratingCountText, legendName, legendAlternative,
            legendJapanese, legendStatus, legendSynopsis, legendRelated, legendAleatory, gotoText,
            legendMoreInfo, legendStudio; // TextViews
    /**
     * Starts as the parent's cached entry in cache mode, is replaced by the repository row each
     * time updateListIcons runs, and by the saved row after an online load; the list toggles read
     * their current flags from it.
     */
    private AnimeEntry currentAnime;
    /**
     * Filled from the "episodes" array of the online JSON; its length becomes the episode count
     * and its string form is passed to saveAnime.
     */
    public JSONArray episodesArray; // JSON
    private boolean fromCache = false;
    private RatingBar ratingBar;
    /**
     * Written by the dialog's rating bar listener; the float rating is cast to int, so a 3.5
     * selection is sent as 3.
     */
    private int userRating;
    /**
     * Holds the full trimmed synopsis, because truncateSynopsis overwrites the TextView text and
     * expanding must restore it from here.
     */
    private String synopsisFull = "";
    private ImageClient imageLoader;
    /**
     * Read from the optimization preference: 0 loads missing images with ImageLoadTask, 1 tries
     * Picasso's offline cache and then downloads and stores, 2 skips stored bitmaps and loads
     * remotely without storing.
     */
    private int imageMode;
    private GenreAdapter genresAdapter;
    private StudioListAdapter studiosAdapter;
    private FlexboxLayoutManager genresLayoutManager, studiosLayoutManager;
    /**
     * Kept so cancelTasks can cancel image downloads still running at destroy; each is overwritten
     * if loadImage starts another of the same kind.
     */
    private ImageLoadTask promotionalImageTask, prequelImageTask, sequelImageTask;
    /**
     * One theme color per setting 1 to 6 at indexes 0 to 5; applyColors treats -999999 as no
     * custom color for that slot.
     */
    private ArrayList<Integer> colorStates = new ArrayList<>();
    /**
     * List from AnimeTitles.getRandomAnimes: loadAnimeData shows the entries at indexes 1 and 3 as
     * the two suggestion texts, and onClick parses indexes 0 and 2 as the anime ids to open.
     */
    private ArrayList<String> animeIds;
    /**
     * 0 means no external link; reset and reread in each loadAnimeData run and appended to a base
     * URL taken from player option 21.
     */
    private int malId = 0;
    /**
     * Value 1 offers the MediaFilesActivity option under "more info"; reset to 0 before each read.
     */
    private int hasOped = 0;
    /**
     * Set by updateListIcons when the anime has no local row yet, so loadAnimeData refreshes the
     * icons once the online save has created it. Separate from the parent's static needsRefresh.
     */
    private boolean needsRefresh = false;


    public AnimeDetailFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes; onCreateView still rereads
        // the parent's static data and rebuilds all views each time it runs.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // All view references are refreshed from this new layout by initViews, so old references
        // from a previous view are not reused.
        View view = inflater.inflate(R.layout.fragment_synopsis, container, false);
        rootView = view;
        context = getContext();
        // The parent's static fields must already hold this anime's data when the view is created;
        // in cache mode animeJson stays empty, and otherwise currentAnime is set later by
        // updateListIcons.
        animeId = AnimeDetailFragment2.episodeId;
        fromCache = AnimeDetailFragment2.usingCache;
        if (!fromCache) {
            animeJson = AnimeDetailFragment2.episodesJson;
        } else {
            currentAnime = AnimeDetailFragment2.anime;
        }

        preferences = new AppPreferences();
        responseHelper = new AppUtils(context);
        imageMode = preferences.getOptimizationShow(context);
        // Order matters: initViews fills colorStates and animeIds, which applyColors and
        // loadAnimeData index into, and updateListIcons creates the animeController that
        // loadStoredImage needs during loadAnimeData.
        initViews(view);
        initListeners();
        // configState 0 applies only custom colors; slots without one keep the layout's own look.
        applyColors(0, true);
        // On a first online visit there is no local row yet, so this hides the four list icons and
        // sets needsRefresh, and loadAnimeData shows them after saving.
        updateListIcons(0);
        loadAnimeData();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running ApiRequestTask and ImageLoadTask instances are cancelled at destroy.
        // cancelTasks tolerates null tasks.
        cancelTasks();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        // Runs only when the parent flags a settings change. Each of the six colors is compared
        // with the current preference, and only changed slots are updated; for example a new text
        // color (setting 4) updates index 3 and repaints through applyColors.
        if (AnimeDetailFragment2.settingsChanged) {
            boolean colorsChanged = false;
            boolean genresChanged = false;
            for (int p = 1; p <= 6; p++) {
                if (colorStates.get(p - 1) != preferences.getThemeColorPref(context, p, 5)) {
                    colorStates.set(p - 1, preferences.getThemeColorPref(context, p, 5));
                    // Settings 1, 2, 4 and 5 are the slots applyColors paints; setting 3 is stored
                    // but triggers no repaint, and setting 6 only affects the genre chips.
                    if (p <= 5 && p != 3) {
                        colorsChanged = true;
                    }
                    if (p == 6) {
                        genresChanged = true;
                    }
                }
            }
            // configState 1 makes applyColors also restore default colors for slots that now have
            // no custom color, undoing an earlier custom one.
            if (colorsChanged) applyColors(1, false);
            if (genresChanged && genresAdapter != null) {
                genresAdapter.refreshColors();
                genresAdapter.notifyDataSetChanged();
            }
            // Cleared after handling so later resumes skip the comparison until the parent sets it
            // again.
            AnimeDetailFragment2.settingsChanged = false;
        }
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    private void initViews(View view) {
        // images - links and such
        gotoIcon = view.findViewById(R.id.iv_goto);
        gotoText = view.findViewById(R.id.tv_goto);
        gotoCard = view.findViewById(R.id.cv_goto);
        gotoLayout = view.findViewById(R.id.ll_goto);
        ratingLayout = view.findViewById(R.id.rl_rating);
        genresRecycler = view.findViewById(R.id.rv_genres);
        // Nested scrolling is turned off so the genre and studio lists scroll with the page
        // instead of on their own.
        genresRecycler.setNestedScrollingEnabled(false);
        genresRecycler.setHasFixedSize(true);
        studiosRecycler = view.findViewById(R.id.rv_studios);
        studiosRecycler.setNestedScrollingEnabled(false);
        studiosRecycler.setHasFixedSize(true);

        // Flexbox with wrapping lays the genre chips left to right, starting a new row when one
        // fills; the studio list below uses the same setup.
        genresLayoutManager = new FlexboxLayoutManager(context);
        genresLayoutManager.setFlexWrap(FlexWrap.WRAP);
        genresLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        genresRecycler.setLayoutManager(genresLayoutManager);

        studiosLayoutManager = new FlexboxLayoutManager(context);
        studiosLayoutManager.setFlexWrap(FlexWrap.WRAP);
        studiosLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        studiosRecycler.setLayoutManager(studiosLayoutManager);

        synopsisLayout = view.findViewById(R.id.rl_synopsis);
        relatedCard = view.findViewById(R.id.cv_related);
        aleatoryCard = view.findViewById(R.id.cv_aleatory);
        generalDataCard = view.findViewById(R.id.cv_general_data);
        qtyDataCard = view.findViewById(R.id.cv_qty_data);
        otherDataCard = view.findViewById(R.id.cv_other_data);
        synopsisCard = view.findViewById(R.id.cv_synopsis);
        genresCard = view.findViewById(R.id.cv_genres);

        alternativeNameLayout = view.findViewById(R.id.ll_alternative_name);
        japaneseNameLayout = view.findViewById(R.id.ll_japanese_name);
        nextEpisodeLayout = view.findViewById(R.id.ll_next_episode_date);
        prequelLayout = view.findViewById(R.id.ll_prequel);
        sequelLayout = view.findViewById(R.id.ll_sequel);
        aleatoryOneLayout = view.findViewById(R.id.ll_aleatory_one);
        aleatoryTwoLayout = view.findViewById(R.id.ll_aleatory_two);
        studioLayout = view.findViewById(R.id.ll_studio);
        studioRecyclerLayout = view.findViewById(R.id.ll_studio_rv);
        synopsisToggle = view.findViewById(R.id.iv_synopsis);
        commentIcon = view.findViewById(R.id.iv_comment);
        favoriteIcon = view.findViewById(R.id.iv_favorite);
        followIcon = view.findViewById(R.id.iv_follow);
        waitingListIcon = view.findViewById(R.id.iv_waiting_list);
        finishedIcon = view.findViewById(R.id.iv_finished);
        prequelIcon = view.findViewById(R.id.iv_prequel);
        sequelIcon = view.findViewById(R.id.iv_sequel);
        aleatoryOneIcon = view.findViewById(R.id.iv_aleatory_one);
        aleatoryTwoIcon = view.findViewById(R.id.iv_aleatory_two);
        updateIcon = view.findViewById(R.id.iv_update);
        nameIcon = view.findViewById(R.id.iv_name);
        alternativeIcon = view.findViewById(R.id.iv_alternative);
        japaneseIcon = view.findViewById(R.id.iv_japanese);
        studioIcon = view.findViewById(R.id.iv_studio);
        startDateIcon = view.findViewById(R.id.iv_start_date);
        endDateIcon = view.findViewById(R.id.iv_end_date);
        seasonIcon = view.findViewById(R.id.iv_season);
        statusIcon = view.findViewById(R.id.iv_status);
        nextDateIcon = view.findViewById(R.id.iv_next_date);
        moreInfoIcon = view.findViewById(R.id.iv_more_info);

        ratingBar = view.findViewById(R.id.ratingBar_scd);
        ratingIcon = view.findViewById(R.id.imageView_rating_scd);
        ratingCountText = view.findViewById(R.id.textView_ratingCount_scd); // rating

        synopsisText = view.findViewById(R.id.tv_synopsis);
        seensText = view.findViewById(R.id.tv_seens);

        nameText = view.findViewById(R.id.tv_name);
        alternativeNameText = view.findViewById(R.id.tv_alternative_name);
        japaneseNameText = view.findViewById(R.id.tv_japanese_name);

        legendStudio = view.findViewById(R.id.tv_legend_studio);
        typeText = view.findViewById(R.id.tv_type);
        dataLegend = view.findViewById(R.id.tv_data_legend);
        startDateText = view.findViewById(R.id.tv_start_date);
        durationText = view.findViewById(R.id.tv_duration);
        episodesText = view.findViewById(R.id.tv_episodes);
        seasonText = view.findViewById(R.id.tv_season);
        endDateLegend = view.findViewById(R.id.tv_title_end_date);
        endDateText = view.findViewById(R.id.tv_end_date);
        statusText = view.findViewById(R.id.tv_status);
        prequelText = view.findViewById(R.id.tv_prequel);
        sequelText = view.findViewById(R.id.tv_sequel);
        aleatoryOneText = view.findViewById(R.id.tv_aleatory_one);
        aleatoryTwoText = view.findViewById(R.id.tv_aleatory_two);
        nextEpisodeDateText = view.findViewById(R.id.tv_next_episode_date);
        legendMoreInfo = view.findViewById(R.id.tv_legend_more_info);
        genresLegend = view.findViewById(R.id.tv_genres_legend);
        durationLegend = view.findViewById(R.id.tv_duration_legend);
        startDateLegend = view.findViewById(R.id.tv_start_date_legend);
        seasonLegend = view.findViewById(R.id.tv_season_legend);
        seensLegend = view.findViewById(R.id.tv_seens_legend);
        episodesLegend = view.findViewById(R.id.tv_episodes_legend);
        legendSequel = view.findViewById(R.id.tv_legend_sequel);
        legendPrequel = view.findViewById(R.id.tv_legend_prequel);
        legendNextEpisodeDate = view.findViewById(R.id.tv_legend_next_episode_date);
        legendName = view.findViewById(R.id.tv_legend_name);
        legendAlternative = view.findViewById(R.id.tv_legend_alternative);
        legendJapanese = view.findViewById(R.id.tv_legend_japanese);
        legendStatus = view.findViewById(R.id.tv_legend_status);
        legendSynopsis = view.findViewById(R.id.tv_legend_synopsis);
        legendRelated = view.findViewById(R.id.tv_legend_related);
        legendAleatory = view.findViewById(R.id.tv_legend_aleatory);

        generalDataLayout = view.findViewById(R.id.ll_general_data);
        qtyDataLayout = view.findViewById(R.id.ll_qty_data);
        otherDataLayout = view.findViewById(R.id.ll_other_data);
        synopsisContainer = view.findViewById(R.id.ll_synopsis);
        genresLayout = view.findViewById(R.id.ll_genres);
        relatedLayout = view.findViewById(R.id.ll_related);
        aleatoryLayout = view.findViewById(R.id.ll_aleatory);
        moreInfoLayout = view.findViewById(R.id.ll_more_info);

        // default resources fill
        try {
            synopsisText.setText(R.string.synopsis_text);
        } catch (Exception e) {
        }
        nameText.setText("");
        alternativeNameText.setText("");
        japaneseNameText.setText("");
        // Optional rows and cards start hidden; loadAnimeData shows each one only when it has a
        // value, so a failed load leaves these placeholders.
        alternativeNameText.setVisibility(View.GONE);
        japaneseNameText.setVisibility(View.GONE);
        alternativeNameLayout.setVisibility(View.GONE);
        japaneseNameLayout.setVisibility(View.GONE);
        studioLayout.setVisibility(View.GONE);
        studioRecyclerLayout.setVisibility(View.GONE);
        nextEpisodeLayout.setVisibility(View.GONE);
        prequelLayout.setVisibility(View.GONE);
        sequelLayout.setVisibility(View.GONE);
        aleatoryOneLayout.setVisibility(View.GONE);
        aleatoryTwoLayout.setVisibility(View.GONE);
        relatedCard.setVisibility(View.GONE);
        aleatoryCard.setVisibility(View.GONE);
        typeText.setText(R.string.type);
        startDateText.setText("---");
        durationText.setText("??");
        seensText.setText("0");
        episodesText.setText("0");
        seasonText.setText("");
        statusText.setText("");
        nextEpisodeDateText.setText("");
        endDateText.setText("---");
        startDateText.setText("---");
        prequelText.setText("");
        sequelText.setText("");
        aleatoryOneText.setText("");
        aleatoryTwoText.setText("");

        // One entry per color setting 1 to 6, with 5 passed to getThemeColorPref. onResume and
        // applyColors index into this list by position.
        colorStates.clear();
        for (int p = 1; p <= 6; p++) {
            colorStates.add(preferences.getThemeColorPref(context, p, 5));
        }
        // Fetched here so loadAnimeData can fill the suggestion texts before any data is parsed.
        animeIds = AnimeTitles.getRandomAnimes(getContext());
    }

    private void initListeners() {
        // Every listener below is this fragment, and onClick tells the sources apart by view id;
        // the rating icon gets its own lambda instead.
        synopsisToggle.setOnClickListener(this);
        synopsisLayout.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        prequelText.setOnClickListener(this);
        legendPrequel.setOnClickListener(this);
        prequelLayout.setOnClickListener(this);
        sequelText.setOnClickListener(this);
        legendSequel.setOnClickListener(this);
        legendMoreInfo.setOnClickListener(this);
        sequelLayout.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        waitingListIcon.setOnClickListener(this);
        finishedIcon.setOnClickListener(this);
        updateIcon.setOnClickListener(this);
        gotoIcon.setOnClickListener(this);
        moreInfoIcon.setOnClickListener(this);
        gotoCard.setOnClickListener(this);
        aleatoryOneText.setOnClickListener(this);
        aleatoryTwoText.setOnClickListener(this);
        aleatoryOneLayout.setOnClickListener(this);
        aleatoryTwoLayout.setOnClickListener(this);
        // Cleared so no rating is shown until loadAnimeData or a rating reply sets one.
        ratingBar.setRating(0);
        ratingIcon.setOnClickListener(view -> {
            // The first session value is parsed as an int; a nonzero value opens the rating
            // dialog, and 0 shows the login-required notice instead.
            if (Integer.parseInt((String) new AppPreferences().getSessionInfo(context).get(0)) != 0) {
                FragmentActivity activity = getActivity();
                final Dialog myDialog = new Dialog(activity);
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myDialog.setContentView(R.layout.dialogbox_rating);
                Window window = myDialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Button yesBtn = myDialog.findViewById(R.id.button_dialogBox_rating);
                // The dialog's own rating bar, which shadows the field of the same name; only its
                // changes reach userRating.
                RatingBar ratingBar = myDialog.findViewById(R.id.ratingBar_dialogbox_comment);
                ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> userRating = (int) rating);
                yesBtn.setOnClickListener(v -> {
                    Toast.makeText(context, "Enviando calificación", Toast.LENGTH_LONG).show();
                    // Payload is the anime id and the chosen rating as strings, for example
                    // ["125", "4"]; if the bar was never moved, userRating keeps its last value, 0
                    // at first.
                    String[] data = {String.valueOf(animeId), String.valueOf(userRating)};
                    ArrayList<String> _data = new ArrayList<>(Arrays.asList(data));
                    // This fragment is the callback, so the reply is delivered to
                    // asyncRequestCompleted.
                    ratingTask = new ApiRequestTask(this, context, 17, 20, 10, _data);
                    ratingTask.execute();
                    // The dialog closes right after the request starts; it does not wait for the
                    // server.
                    myDialog.dismiss();
                });
                myDialog.show();

            } else {
                FragmentActivity activity = getActivity();
                DialogHelper dialogHelper = new DialogHelper(activity);
                dialogHelper.showLoginRequired();
            }
        });
    }


    /**
     * This and the other empty Callback2 methods are required by the interface; among them only
     * asyncRequestCompleted acts on a reply.
     */
    @Override
    public void asyncRequestStarted(int requestFrom, int operation) {
    }


    @Override
    public void onStart2(int requestFrom, int operation) {
    }


    @Override
    public void onMessage(String message, int requestFrom, int operation) {
    }


    @Override
    public void onError2(String message, int requestFrom, int operation) {
    }


    @Override
    public void asyncRequestCompleted(JSONObject jsonObject, int requestFrom, int operation) {
        AppUtils appHelper = new AppUtils(context);
        // parseResponse returns a list whose first element is the success flag and whose second is
        // the payload on success or the message to show on failure.
        ArrayList<Object> objects = appHelper.parseResponse(String.valueOf(jsonObject), 0, "De momento no hay capítulos.");
        boolean success = (boolean) objects.get(0);
        if (success) {
            try {
                JSONObject response = new JSONObject(objects.get(1).toString());
                Toast.makeText(getActivity(), response.get("msg").toString(), Toast.LENGTH_LONG).show();
                // The server's new average replaces the shown rating, for example "4.2" sets the
                // bar and the count text to 4.2; an average of 0 or less leaves both as they were.
                float average = Float.parseFloat(response.get("rating_avg").toString());
                if (average > 0) {
                    ratingBar.setRating(average);
                    ratingCountText.setText(String.valueOf(average));
                }
            } catch (JSONException e) {
                // ignore
            }
        } else {
            if (rootView != null) {
                showSnackbar(objects.get(1).toString());
            }
        }
    }


    @Override
    public void asyncRequestTryAgain(int requestFrom, int operation, int requestCase) {
    }


    @Override
    public void asyncRequestWithError(String errorTitle, int requestFrom, int operation) {
    }


    @Override
    public void onClick(View v) {
        // May be null when this fragment is not nested in an AnimeDetailFragment2; every branch
        // that calls into the parent checks it first.
        AnimeDetailFragment2 fragment = (AnimeDetailFragment2) getParentFragment();
        switch (v.getId()) {

            case R.id.iv_goto:
            case R.id.cv_goto:
                // Switches the parent's static pager to its second tab.
                AnimeDetailFragment2.pager.setCurrentItem(1);
                break;
            case R.id.iv_comment:
                Intent commentIntent = new Intent(getActivity(), FbCommentsActivity.class);
                // Comments are keyed by "a" plus the anime id, so anime 125 uses "a125".
                commentIntent.putExtra("comment", "a" + animeId);
                startActivity(commentIntent);
                break;

            case R.id.iv_waiting_list:

                try {
                    // Each list toggle flips the flag read from currentAnime, saves it locally,
                    // starts the remote update with a code (1 favorite, 2 follow, 3 waiting list,
                    // 4 finished) and redraws only that icon; updateListIcons rereads
                    // currentAnime, so the next tap flips the new value. If any step throws, the
                    // toast is shown instead of the snackbar.
                    boolean newValue = !currentAnime.isWaitingList();
                    animeController.setWatchAfter(animeId, newValue);
                    animeController.startRemoteUpdate(animeId, newValue, 3, context);
                    updateListIcons(3);
                    int toastMsg = newValue ? R.string.waiting_list : R.string.remove_from_waiting_list;
                    showSnackbar(context.getResources().getString(toastMsg));
                } catch (Exception e) {
                    Toast.makeText(context, "Hubo un error inesperado al guardar como lista de espera", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_follow:
                try {
                    boolean newValue = !currentAnime.isFollowed();
                    animeController.setFollowed(animeId, newValue);
                    animeController.startRemoteUpdate(animeId, newValue, 2, context);
                    updateListIcons(2);
                    int toastMsg = newValue ? R.string.follow : R.string.remove_from_follow;
                    showSnackbar(context.getResources().getString(toastMsg));
                } catch (Exception e) {
                    Toast.makeText(context, "Hubo un error inesperado al guardar como seguir", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_favorite:
                try {
                    boolean newValue = !currentAnime.isFavorite();
                    animeController.setFavorite(animeId, newValue);
                    animeController.startRemoteUpdate(animeId, newValue, 1, context);
                    updateListIcons(1);
                    int toastMsg = newValue ? R.string.add_to_favorites : R.string.remove_from_favorites;
                    showSnackbar(context.getResources().getString(toastMsg));
                } catch (Exception e) {
                    Toast.makeText(context, "Hubo un error inesperado al guardar como favorito", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_finished:
                try {
                    boolean newValue = !currentAnime.isFinished();
                    animeController.setSeen(animeId, newValue);
                    animeController.startRemoteUpdate(animeId, newValue, 4, context);
                    updateListIcons(4);
                    int toastMsg = newValue ? R.string.add_to_finished : R.string.remove_from_finished;
                    showSnackbar(context.getResources().getString(toastMsg));
                } catch (Exception e) {
                    Toast.makeText(context, "Hubo un error inesperado al guardar como terminado", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tv_prequel:
            case R.id.ll_prequel:
            case R.id.tv_legend_prequel:
                if (fragment != null) {
                    fragment.openAnime(prequelId);
                }
                break;

            case R.id.iv_update:
                try {
                    // The icon is hidden while the parent reloads and only shown again if reload
                    // throws.
                    updateIcon.setVisibility(View.INVISIBLE);
                    if (fragment != null) {
                        fragment.reload();
                    }
                } catch (Exception e) {
                    updateIcon.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_sequel:
            case R.id.tv_legend_sequel:
            case R.id.ll_sequel:
                if (fragment != null) {
                    fragment.openAnime(sequelId);
                }
                break;

            case R.id.iv_synopsis:
            case R.id.rl_synopsis:
                // Expanding first restores the untruncated text, then animates maxLines up;
                // collapsing re-truncates after layout and animates back to 4 lines.
                if (!synopsisExpanded) {
                    synopsisToggle.setImageResource(R.drawable.ic_arrow_up_black);
                    synopsisText.setText(synopsisFull);
                    expandText(synopsisText);
                } else {
                    synopsisToggle.setImageResource(R.drawable.ic_arrow_down_black);
                    truncateSynopsis();
                    collapseText(synopsisText, 4);
                }
                break;

            case R.id.ll_aleatory_one:
            case R.id.tv_aleatory_one:
                if (fragment != null) {
                    // The first suggestion opens the id at index 0 of animeIds.
                    if (animeIds != null && animeIds.size() > 0) {
                        int value = Integer.parseInt(animeIds.get(0));
                        fragment.openAnime(value);
                    }
                }
                break;

            case R.id.ll_aleatory_two:
            case R.id.tv_aleatory_two:
                if (fragment != null) {
                    if (animeIds != null && animeIds.size() > 0) {
                        // The second suggestion opens the id at index 2 of animeIds.
                        int newId = Integer.parseInt(animeIds.get(2));
                        fragment.openAnime(newId);
                        break;
                    }
                }
                break;

            case R.id.iv_more_info:
            case R.id.tv_legend_more_info:

                boolean malLinkAvailable = false;
                String malUrl = "";
                // Option 21 is parsed as a comma list whose first part must split on "|" into
                // exactly two parts with 1 as the second, and whose second part is the URL prefix.
                // For example "P|1,B" with malId 20 gives the URL "B20".
                String moreInfoPrefs = preferences.getPlayerOption(context, 21);
                if (malId > 0 && !TextUtils.isEmpty(moreInfoPrefs) && moreInfoPrefs.contains(",")) {
                    String[] options = moreInfoPrefs.split(",");
                    if (options.length >= 2 && options[0].contains("|")) {
                        String[] prefs = options[0].split("\\|");
                        if (prefs.length == 2 && Integer.parseInt(prefs[1]) == 1) {
                            if (!TextUtils.isEmpty(options[1])) {
                                malLinkAvailable = true;
                                malUrl = options[1] + String.valueOf(malId);
                            }
                        }
                    }
                }
                // Nothing happens unless a link or media files exist; with both a choice dialog is
                // shown, otherwise the single available target opens directly.
                if (malLinkAvailable || hasOped == 1) {
                    // A one-element array lets the dialog lambda change the choice; its 0 matches
                    // the item preselected in the list.
                    final int[] selectedOption = {0};
                    if (malLinkAvailable && hasOped == 1) { // Ambas opciones
                        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
                        final String url = malUrl;
                        builder.setSingleChoiceItems(new CharSequence[]{"MyAnimeList", "Música y/o Manga"}, // options
                                0, (dialog, which) -> selectedOption[0] = which);
                        builder.setTitle("Elija una opción:");
                        builder.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());
                        builder.setPositiveButton("Aceptar", (dialog, which) -> {
                            if (selectedOption[0] == 0) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } else {
                                final Intent intent = new Intent(getActivity(), MediaFilesActivity.class);
                                intent.putExtra("id", animeId);
                                startActivity(intent);
                            }
                            dialog.cancel();
                        });
                        builder.show();
                    } else if (malLinkAvailable) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(malUrl));
                        startActivity(intent);
                    } else {
                        final Intent intent = new Intent(getActivity(), MediaFilesActivity.class);
                        intent.putExtra("id", animeId);
                        startActivity(intent);
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Anchored on the activity's content view rather than this fragment's view; it is skipped
     * without an activity, and any exception is swallowed.
     */
    private void showSnackbar(String message) {
        try {
            if (getActivity() != null) {
                View rootView = getActivity().findViewById(android.R.id.content);
                Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }


    @SuppressLint("SetTextI18n")
    private void loadAnimeData() {

        // The suggestion texts come from indexes 1 and 3 of animeIds and are set before parsing,
        // so they appear even if the JSON fails.
        aleatoryOneText.setText(animeIds.get(1));
        aleatoryTwoText.setText(animeIds.get(3));
        // Any exception in the block below ends the fill where it occurred, leaving the remaining
        // views with their defaults from initViews.
        try {
            JSONObject jsonObject, jsonAnime;
            int episodes = 0;
            boolean flag = false;
            // flag is true only on this online path; the "anime" object is parsed again from its
            // string form, and the episode count is the length of the "episodes" array.
            if (!TextUtils.isEmpty(animeJson)) {
                jsonObject = new JSONObject(animeJson);
                episodesArray = jsonObject.getJSONArray("episodes");
                episodes = episodesArray.length();
                jsonAnime = new JSONObject(jsonObject.get("anime").toString());
                flag = true;
            } else {
                jsonAnime = null;
            }

            String genres = "";

            if (fromCache) {
                genres = currentAnime.getGenres();
            } else if (flag & jsonAnime != null) {
                genres = jsonAnime.get("genres").toString();
            }

            if (!TextUtils.isEmpty(genres)) {

                // A case-insensitive substring test over the whole genre string: "Acción,Seinen"
                // becomes "acción,seinen", matches "seinen", shows the notice and sets the
                // parent's needsRefresh.
                if (preferences.isFamilyFriendly(context)) {
                    String checkGenres = genres.toLowerCase();
                    if (checkGenres.contains("ecchi") || checkGenres.contains("seinen") ||
                            checkGenres.contains("yaoi") || checkGenres.contains("yuri") ||
                            checkGenres.contains("terror") || checkGenres.contains("psico")) {

                        AnimeDetailFragment2.needsRefresh = true;
                        DialogHelper dialog = new DialogHelper(context);
                        dialog.showRestrictedContentNotice();
                    }
                }
            }

            // While the parent's flag is true nothing below runs; it is not reset here, so a true
            // value left from before also skips the fill.
            if (!AnimeDetailFragment2.needsRefresh) {
                String type = "";
                String name = "";
                String alternativeName = "";
                String japaneseName = "";
                String synopsis = "";
                String duration = "";
                int episodes2 = 0;
                String seens = "";
                String aired = "";
                String finished = "";
                String season = "";
                String endDate = "";
                long nextEpisodeDate = 0;
                String rating = "";
                String sequel = "";
                String prequel = "";
                String studios = "";
                int kindContent = 0;

                // Each value below comes from the cached entry in cache mode, from the JSON when
                // it was parsed, and otherwise keeps its empty or zero default.
                if (fromCache) {
                    type = currentAnime.getType();
                } else {
                    if (jsonAnime != null & flag) {
                        type = jsonAnime.get("type").toString();
                    }
                }

                if (fromCache) {
                    name = currentAnime.getNameKey();
                } else {
                    if (jsonAnime != null & flag) {
                        name = jsonAnime.get("name").toString();
                    }
                }

                if (fromCache) {
                    alternativeName = currentAnime.getAlternativeName();
                } else {
                    // flag is only true when jsonAnime was parsed, so this check is enough on its
                    // own.
                    if (flag) {
                        alternativeName = jsonAnime.get("alternative_name").toString();
                    }
                }

                if (fromCache) {
                    japaneseName = currentAnime.getJapaneseName();
                } else {
                    if (jsonAnime != null & flag) {
                        japaneseName = jsonAnime.get("japanese_name").toString();
                    }
                }

                if (fromCache) {
                    synopsis = currentAnime.getSynopsis();
                } else {
                    if (jsonAnime != null & flag) {
                        synopsis = jsonAnime.get("synopsis").toString();
                    }
                }

                if (fromCache) {
                    duration = currentAnime.getDuration();
                } else {
                    if (jsonAnime != null & flag) {
                        duration = jsonAnime.get("duration").toString();
                    }
                }

                if (fromCache) {
                    episodes2 = currentAnime.getEpisodes();
                } else {
                    if (jsonAnime != null & flag) {
                        // Online, the episode count comes from the length of the episodes array,
                        // not from a field of the anime object.
                        episodes2 = episodes;
                    }
                }

                if (fromCache) {
                    seens = currentAnime.getSeens();
                } else {
                    if (jsonAnime != null & flag) {
                        seens = jsonAnime.get("seens").toString();
                    }
                }

                if (fromCache) {
                    aired = currentAnime.getStartDate();
                } else {
                    if (jsonAnime != null & flag) {
                        aired = jsonAnime.get("start_date").toString();
                    }
                }

                if (fromCache) {
                    finished = currentAnime.getStatus();
                } else {
                    if (jsonAnime != null & flag) {
                        finished = jsonAnime.get("status").toString();
                    }
                }

                if (fromCache) {
                    season = currentAnime.getSeason();
                } else {
                    if (jsonAnime != null & flag) {
                        season = jsonAnime.get("season").toString();
                    }
                }

                if (fromCache) {
                    endDate = currentAnime.getEndDate();
                } else {
                    if (jsonAnime != null & flag) {
                        endDate = jsonAnime.get("end_date").toString();
                    }
                }

                if (fromCache) {
                    // In cache mode the next-episode timestamp is read from the entry's createdAt
                    // value.
                    nextEpisodeDate = currentAnime.getCreatedAt();
                } else {
                    if (jsonAnime != null & flag) {
                        // The value must parse as a long; a non-numeric value throws and ends the
                        // fill here.
                        nextEpisodeDate = Long.parseLong(jsonAnime.get("next_episode_date").toString());
                    }
                }

                if (fromCache) {
                    rating = String.valueOf(currentAnime.getRating());
                } else {
                    if (jsonAnime != null & flag) {
                        rating = jsonAnime.get("rating").toString();
                    }
                }

                if (fromCache) {
                    sequel = currentAnime.getSequel();
                } else {
                    if (jsonAnime != null & flag) {
                        sequel = jsonAnime.get("sequel").toString();
                    }
                }

                if (fromCache) {
                    prequel = currentAnime.getPrequel();
                } else {
                    if (jsonAnime != null & flag) {
                        prequel = jsonAnime.get("prequel").toString();
                    }
                }

                if (fromCache) {
                    kindContent = currentAnime.getKindContent();
                } else {
                    if (jsonAnime != null & flag) {
                        kindContent = Integer.parseInt(jsonAnime.get("kind_content").toString());
                    }
                }
                // Reset before reading so a value from an earlier load cannot survive one that has
                // none.
                malId = 0;
                if (fromCache) {
                    malId = currentAnime.getMalId();
                } else {
                    if (jsonAnime != null & flag) {
                        malId = Integer.parseInt(jsonAnime.get("mal_id").toString());
                    }
                }

                hasOped = 0;
                if (fromCache) {
                    hasOped = currentAnime.getHasOped();
                } else {
                    if (jsonAnime != null & flag) {
                        hasOped = Integer.parseInt(jsonAnime.get("has_oped").toString());
                    }
                }

                if (fromCache) {
                    studios = currentAnime.getStudios();
                } else {
                    if (jsonAnime != null & flag) {
                        studios = jsonAnime.get("studios").toString();
                    }
                }
                typeText.setText(type);
                nameText.setText(name);

                // The "more info" row appears only if there is something to open and player option
                // 19 equals "1"; otherwise it stays as the layout defines it.
                if ((malId > 0 || hasOped == 1) && preferences.getPlayerOption(context, 19).equals("1")) {
                    moreInfoLayout.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(alternativeName)) {
                    alternativeNameText.setText(alternativeName);
                    alternativeNameText.setVisibility(View.VISIBLE);
                    alternativeNameLayout.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(japaneseName)) {
                    japaneseNameText.setText(japaneseName);
                    japaneseNameText.setVisibility(View.VISIBLE);
                    japaneseNameLayout.setVisibility(View.VISIBLE);
                }

                try {
                    if (!TextUtils.isEmpty(synopsis)) {
                        // The trimmed synopsis is stored as the full text and shown, then
                        // truncateSynopsis shortens the display after layout.
                        synopsisFull = synopsis;
                        synopsis = synopsis.trim(); // limpiar caracteres blancos al inicio/ final del texto
                        synopsisFull = synopsis;
                        synopsisText.setText(synopsis);
                        truncateSynopsis();
                    } else {
                        synopsisText.setText("");
                    }
                } catch (Exception e) {
                }
                // The duration gets a unit suffix, so "24" shows as "24 min.".
                durationText.setText(duration + " min.");
                episodesText.setText(String.valueOf(episodes2));
                seensText.setText(responseHelper.formatCount(seens));
                startDateText.setText(aired);
                statusText.setText(finished);
                // Genres are comma separated; an empty string splits into one empty item, which
                // onGenreSelected ignores when tapped.
                List<String> genres2 = Arrays.asList(genres.split(","));

                genresAdapter = new GenreAdapter(this, genres2, context);
                genresRecycler.setAdapter(genresAdapter);

                // An empty value or "0" means no studios, and the studio rows stay hidden.
                if (!TextUtils.isEmpty(studios) && !studios.equals("0")) {
                    studioLayout.setVisibility(View.VISIBLE);
                    studioRecyclerLayout.setVisibility(View.VISIBLE);
                    List<String> studios2 = Arrays.asList(studios.split(","));
                    studiosAdapter = new StudioListAdapter(this, studios2, context);
                    studiosRecycler.setAdapter(studiosAdapter);
                }

                seasonText.setText(season);

                if (!TextUtils.isEmpty(endDate)) {
                    endDateText.setText(endDate);
                }

                // 0 means no next episode; otherwise the date shows as relative text followed by
                // the natural date in parentheses.
                if (nextEpisodeDate != 0) {
                    DateChecker dateHelper = new DateChecker(context);
                    String relativeDate = dateHelper.getRelativeDate(nextEpisodeDate);
                    String naturalDate = dateHelper.getNaturalDate(Long.valueOf(nextEpisodeDate));
                    nextEpisodeDateText.setText(relativeDate + " (" + naturalDate + ")");
                    nextEpisodeLayout.setVisibility(View.VISIBLE);
                }
                // The literal string "null" is skipped like an empty one; "3.8" sets both the bar
                // and the count text to 3.8.
                if (!TextUtils.isEmpty(rating) && !rating.equals("null")) {
                    float ratingFloat = Float.parseFloat(rating);
                    ratingBar.setRating(ratingFloat);
                    ratingCountText.setText(rating);
                }

                imageLoader = new ImageClient(context);
                // displayImage loads only while canFanImg is true, so it is set before the cover
                // and promotional loads below.
                preferences.setCanFanImg(context, true);

                // related, aleatory and promotional images
                aleatoryCard.setVisibility(View.VISIBLE);
                aleatoryOneLayout.setVisibility(View.VISIBLE);
                aleatoryTwoLayout.setVisibility(View.VISIBLE);
                aleatoryOneText.setVisibility(View.VISIBLE);
                aleatoryTwoText.setVisibility(View.VISIBLE);

                // The cover file name is the related id plus the extension, such as sequel 57 with
                // "jpg" giving "57.jpg"; with no extension the URL stays empty and displayImage
                // loads nothing. In cache mode the extension comes from the related anime's local
                // row.
                if (!TextUtils.isEmpty(sequel) && !sequel.equals("null")) {
                    sequelText.setText(sequel);
                    sequelLayout.setVisibility(View.VISIBLE);
                    relatedCard.setVisibility(View.VISIBLE);
                    sequelId = 0;
                    if (fromCache) {
                        sequelId = currentAnime.getSequelId();
                    } else {
                        if (jsonAnime != null & flag) {
                            sequelId = Integer.parseInt(jsonAnime.get("sequel_id").toString());
                        }
                    }
                    String extension = "";
                    if (fromCache) {
                        AnimeRepository repository = new AnimeRepository(context);
                        AnimeEntry entry = repository.findAnimeById(sequelId);
                        if (entry != null) {
                            extension = entry.getCoverExtension();
                        }
                    } else {
                        if (jsonAnime != null & flag) {
                            extension = jsonAnime.get("sequel_ext_cover").toString();
                        }
                    }
                    String coverUrl = "";
                    if (!TextUtils.isEmpty(extension)) {
                        coverUrl = sequelId + "." + extension;
                    }
                    // kind 3 marks the sequel cover for loadImage and onSuccess2.
                    displayImage(sequelIcon, coverUrl, sequelId, 3);
                }
                if (!TextUtils.isEmpty(prequel) && !prequel.equals("null")) {
                    prequelText.setText(prequel);
                    prequelLayout.setVisibility(View.VISIBLE);
                    relatedCard.setVisibility(View.VISIBLE);
                    aleatoryCard.setVisibility(View.VISIBLE);
                    prequelId = 0;
                    if (fromCache) {
                        prequelId = currentAnime.getPrequelId();
                    } else {
                        if (jsonAnime != null & flag) {
                            prequelId = Integer.parseInt(jsonAnime.get("prequel_id").toString());
                        }
                    }
                    String extension = "";
                    if (fromCache) {
                        AnimeRepository repository = new AnimeRepository(context);
                        AnimeEntry entry = repository.findAnimeById(prequelId);
                        if (entry != null) {
                            extension = entry.getCoverExtension();
                        }
                    } else {
                        if (jsonAnime != null & flag) {
                            extension = jsonAnime.get("prequel_ext_cover").toString();
                        }
                    }
                    String coverUrl = "";
                    if (!TextUtils.isEmpty(extension)) {
                        coverUrl = prequelId + "." + extension;
                    }
                    // kind 2 marks the prequel cover for loadImage and onSuccess2.
                    displayImage(prequelIcon, coverUrl, prequelId, 2);
                }

                boolean newDataAvailable = false;
                // Online data is saved to the repository here, which creates the local row that
                // later icon refreshes and image saves look up.
                if (!fromCache) { // online data
                    if (jsonAnime != null & flag) {
                        animeController = new AnimeRepository(context);
                        currentAnime = animeController.saveAnime(animeId, jsonAnime, episodesArray.toString(), episodes);
                        // The tab host's shared anime (read by its share item) was looked up before
                        // this first save.
                        AnimeDetailFragment2.anime = currentAnime;
                        newDataAvailable = true;
                    }
                }

                // The activity is cast to MainActivity to set the toolbar title to the anime name.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).setActionTitle(name);
                }

                // When the JSON carries the user's list flags, they are written to the local row
                // and all four icons are redrawn. Without them, cache mode redraws from the stored
                // row, and online mode redraws only if the icons were hidden earlier and a save
                // just happened.
                if (jsonAnime != null & flag && jsonAnime.has("favorite")) {
                    animeController.setFavorite(animeId, jsonAnime.getBoolean("favorite"));
                    animeController.setFollowed(animeId, jsonAnime.getBoolean("follow"));
                    animeController.setWatchAfter(animeId, jsonAnime.getBoolean("watch_after"));
                    animeController.setSeen(animeId, jsonAnime.getBoolean("finished"));
                    updateListIcons(0);
                } else {
                    if (fromCache) {
                        updateListIcons(0);
                    } else {
                        if (newDataAvailable && needsRefresh) {
                            updateListIcons(0);
                            needsRefresh = false;
                        }
                    }
                }
                // In cache mode the path is built as "promotionals/<id>.<extension>"; online it is
                // the JSON's img_large_url. kind 0 means displayImage adds no prefix and the
                // result goes to the activity's parallax image.
                String promotionalUrl = "";
                if (fromCache) {
                    String extension = currentAnime.getPromotionalExtension();
                    promotionalUrl = "promotionals/" + animeId + "." + extension;
                } else {
                    if (jsonAnime != null & flag) {
                        promotionalUrl = jsonAnime.get("img_large_url").toString();
                    }
                }
                displayImage(((MainActivity) getActivity()).parallaxImage, promotionalUrl, animeId, 0);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Paints the rating strip and all card backgrounds with the first theme slot's color.
     */
    private void applyCardColor(int value) {
        ratingLayout.setBackgroundColor(value);
        relatedCard.setBackgroundColor(value);
        aleatoryCard.setBackgroundColor(value);
        generalDataCard.setBackgroundColor(value);
        qtyDataCard.setBackgroundColor(value);
        otherDataCard.setBackgroundColor(value);
        synopsisCard.setBackgroundColor(value);
        genresCard.setBackgroundColor(value);
        gotoCard.setBackgroundColor(value);
    }


    /**
     * Paints the inner section layouts with the second theme slot's color.
     */
    private void applyLayoutColor(int value) {
        generalDataLayout.setBackgroundColor(value);
        qtyDataLayout.setBackgroundColor(value);
        otherDataLayout.setBackgroundColor(value);
        synopsisContainer.setBackgroundColor(value);
        genresLayout.setBackgroundColor(value);
        relatedLayout.setBackgroundColor(value);
        aleatoryLayout.setBackgroundColor(value);
        gotoLayout.setBackgroundColor(value);
        moreInfoLayout.setBackgroundColor(value);
    }


    /**
     * Paints the value and legend texts with the fourth theme slot's color.
     */
    private void applyTextColor(int value) {
        gotoText.setTextColor(value);
        nameText.setTextColor(value);
        alternativeNameText.setTextColor(value);
        japaneseNameText.setTextColor(value);
        dataLegend.setTextColor(value);
        synopsisText.setTextColor(value);
        nameText.setTextColor(value);
        alternativeNameText.setTextColor(value);
        legendStudio.setTextColor(value);

        typeText.setTextColor(value);
        startDateText.setTextColor(value);
        durationText.setTextColor(value);
        episodesText.setTextColor(value);
        seasonText.setTextColor(value);
        seensText.setTextColor(value);
        endDateLegend.setTextColor(value);
        endDateText.setTextColor(value);
        statusText.setTextColor(value);
        prequelText.setTextColor(value);
        sequelText.setTextColor(value);
        aleatoryOneText.setTextColor(value);
        aleatoryTwoText.setTextColor(value);
        nextEpisodeDateText.setTextColor(value);

        genresLegend.setTextColor(value);
        durationLegend.setTextColor(value);
        startDateLegend.setTextColor(value);
        legendMoreInfo.setTextColor(value);
        seasonLegend.setTextColor(value);
        seensLegend.setTextColor(value);
        episodesLegend.setTextColor(value);

        legendSequel.setTextColor(value);
        legendPrequel.setTextColor(value);
        legendNextEpisodeDate.setTextColor(value);
        ratingCountText.setTextColor(value);
        legendNextEpisodeDate.setTextColor(value);

        legendName.setTextColor(value);
        legendAlternative.setTextColor(value);
        legendJapanese.setTextColor(value);
        legendStatus.setTextColor(value);
        legendSynopsis.setTextColor(value);
        legendRelated.setTextColor(value);
        legendAleatory.setTextColor(value);
    }


    /**
     * Tints the action and field icons with the fifth theme slot's color; the cover images for
     * prequel, sequel and suggestions are not tinted.
     */
    private void applyIconColor(int color) {
        ratingIcon.setColorFilter(color);
        updateIcon.setColorFilter(color);
        gotoIcon.setColorFilter(color);
        moreInfoIcon.setColorFilter(color);
        nameIcon.setColorFilter(color);
        alternativeIcon.setColorFilter(color);
        japaneseIcon.setColorFilter(color);
        studioIcon.setColorFilter(color);
        synopsisToggle.setColorFilter(color);
        favoriteIcon.setColorFilter(color);
        followIcon.setColorFilter(color);
        waitingListIcon.setColorFilter(color);
        finishedIcon.setColorFilter(color);
        commentIcon.setColorFilter(color);
        startDateIcon.setColorFilter(color);
        endDateIcon.setColorFilter(color);
        seasonIcon.setColorFilter(color);
        statusIcon.setColorFilter(color);
        nextDateIcon.setColorFilter(color);
    }


    /**
     * Used in image mode 1 when Picasso's offline cache has no copy: loads from the network into
     * the view, then converts the shown drawable to a bitmap and saves it unless the row already
     * has one.
     */
    private void downloadAndSaveImage(ImageView imageView, String imageUrl, int id, int kind) {

        // downloads the image and stores it in the database if it is not there yet
        try {

            imageLoader.getPicasso()
                    .load(imageLoader.resolveUrl(imageUrl, false))
                    .error(R.drawable.anime_folder_icon).fit().
                    placeholder(R.drawable.anime_folder_icon).
                    into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                Drawable _imageView = imageView.getDrawable();
                                Bitmap imageBitmap = responseHelper.drawableToBitmap(_imageView);
                                if (imageBitmap != null && !imageBitmap.isRecycled()) {
                                    AnimeRepository repository = new AnimeRepository(context);
                                    AnimeEntry entry = repository.findAnimeById(id);
                                    // saveImage receives 2 for the promotional image (kind 0) and
                                    // 1 for covers, the same values onSuccess2 uses.
                                    int value = kind == 0 ? 2 : 1;
                                    // "Already stored" is read as the promotional flag for kind 0
                                    // and the entry's isAiring flag for covers.
                                    boolean locked = kind == 0 ? entry.hasPromotionalImage() : entry.isAiring();
                                    if (entry != null && locked) {
                                        // Image already saved on database
                                    } else {
                                        repository.saveImage(id, imageBitmap, value);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
        } catch (Exception e) {
        }
    }


    private void truncateSynopsis() {
        // The line count exists only after layout, so the cut waits for the next global layout;
        // the listener removes itself so it runs once per call.
        synopsisText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                synopsisText.getViewTreeObserver().
                        removeOnGlobalLayoutListener(this);

                // With more than 4 lines, the text is cut at the end of the fourth line (index 3),
                // 3 more characters are dropped and "..." is added, keeping the result within four
                // lines.
                if (synopsisText.getLineCount() > 4) {
                    int lineEndIndex = synopsisText.getLayout().getLineEnd(3);
                    CharSequence text = synopsisText.getText().subSequence(0, lineEndIndex - 3 /* "..." length */) + "...";
                    synopsisText.setText(text);
                }
            }
        });
    }


    private void displayImage(ImageView imageView, String imageUrl, int animeId, int kind) {
        // Check preferences
        if (preferences.canFanImg(context) && !TextUtils.isEmpty(imageUrl) && animeId > 0) {
            // Requires the flag to be on, a non-empty URL and a positive id; for example a related
            // anime with no cover extension loads nothing and keeps its layout image.
            preferences.setCanFanImg(context, true);
            // Covers (kind above 0) live under "featureds/", so "57.jpg" becomes
            // "featureds/57.jpg"; the promotional path is used as given.
            imageUrl = kind > 0 ? "featureds/" + imageUrl : imageUrl;
            loadImage(imageView, imageUrl, animeId, kind);
        }
    }


    private void applyColors(int configState, boolean initialSetup) {
        // Index 0 colors cards, 1 layouts, 3 texts and 4 icons. With configState 1, a slot holding
        // -999999 gets the default instead: white cards with the rating background drawable, white
        // layouts, grey text and purple icons.
        if (colorStates.get(0) != -999999) {
            applyCardColor(colorStates.get(0));
        } else if (configState == 1 && colorStates.get(0) == -999999) {
            ratingLayout.setBackground(getResources().getDrawable(R.drawable.rate_background));
            applyCardColor(getResources().getColor(R.color.colorWhite));
        }
        if (colorStates.get(1) != -999999) {
            applyLayoutColor(colorStates.get(1));
        } else if (configState == 1 && colorStates.get(1) == -999999) {
            applyLayoutColor(getResources().getColor(R.color.colorWhite));
        }
        if (colorStates.get(3) != -999999) {
            applyTextColor(colorStates.get(3));
        } else if (configState == 1 && colorStates.get(3) == -999999) {
            applyTextColor(getResources().getColor(R.color.md_grey_600));
        }
        if (colorStates.get(4) != -999999) {
            applyIconColor(colorStates.get(4));
        } else if (configState == 1 && colorStates.get(4) == -999999) {
            applyIconColor(getResources().getColor(R.color.colorPurpleHeart));
        }
    }


    private void loadImage(ImageView imageView, String imageUrl, int id, int kind) {
        try {
            boolean imageAvailable = false;
            // Mode 2 never reads the stored bitmap; the other modes return early when one is
            // found.
            if (imageMode != 2
                    && loadStoredImage(imageView, id, kind)) { // Check if image exists
                imageAvailable = true;
            }

            if (imageAvailable) {
                return;
            }

            if (imageMode == 0) {

                // Mode 0 shows the folder placeholder and starts an ImageLoadTask, whose bitmap
                // arrives in onSuccess2. Only kinds 0, 2 and 3 start a task; any other kind keeps
                // the placeholder.
                imageView.setImageResource(R.drawable.anime_folder_icon);

                switch (kind) {
                    case 0: // Main cover
                        promotionalImageTask = new ImageLoadTask(this, context, 5, 2, kind, imageUrl);
                        promotionalImageTask.execute();
                        break;
                    case 2: // prequel
                        prequelImageTask = new ImageLoadTask(this, context, 5, 1, kind, imageUrl);
                        prequelImageTask.execute();
                        break;
                    case 3: // sequel
                        sequelImageTask = new ImageLoadTask(this, context, 5, 1, kind, imageUrl);
                        sequelImageTask.execute();
                        break;
                    default:
                        break;
                }
            } else if (imageMode == 1 || imageMode == 2) {

                // NetworkPolicy.OFFLINE makes Picasso use only its cache; a miss goes to onError,
                // which loads remotely without storing in mode 2 and downloads and stores in mode
                // 1.
                imageLoader.getPicasso()
                        .load(imageLoader.resolveUrl(imageUrl, false))
                        .error(R.drawable.anime_folder_icon).networkPolicy(NetworkPolicy.OFFLINE).fit().
                        placeholder(R.drawable.anime_folder_icon).
                        into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Imagen obtenida desde la memoria por lo que no se requiere otra acción adicional
                            }

                            @Override
                            public void onError(Exception e) {
                                if (imageMode == 2) {
                                    // load without storing it
                                    loadRemoteImage(imageView, imageUrl);
                                } else {
                                    // download and store it
                                    downloadAndSaveImage(imageView, imageUrl, id, kind);
                                }
                            }
                        }); // callback
            }
        } catch (Exception e) {
        }
    }


    /**
     * cancel(true) also interrupts running work; exceptions are swallowed so destroy always
     * completes.
     */
    private void cancelTasks() {

        try {
            if (ratingTask != null) {
                ratingTask.cancel(true);
            }
            if (promotionalImageTask != null) {
                promotionalImageTask.cancel(true);
            }
            if (prequelImageTask != null) {
                prequelImageTask.cancel(true);
            }
            if (sequelImageTask != null) {
                sequelImageTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }


    private boolean loadStoredImage(ImageView imageView, int animeId, int kind) {

        try {
            // Uses the repository set by updateListIcons, which onCreateView runs before any image
            // load.
            AnimeEntry entry = animeController.findAnimeById(animeId);
            boolean locked = kind == 0 ? entry.hasPromotionalImage() : entry.isAiring();
            if (entry != null && locked) {
                // The promotional bytes are used for kind 0 and the poster for covers; true is
                // returned only when a bitmap was decoded and set, and any failure returns false
                // so the caller falls back to loading.
                byte[] image = kind == 0 ? entry.getPromotionalImage() : entry.getPoster();
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                if (imageBitmap == null) return false;
                imageView.setImageBitmap(imageBitmap);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Loads straight from the server without storing; a failed load shows a different folder icon
     * than the placeholder.
     */
    private void loadRemoteImage(ImageView imageView, String imageUrl) { // Load only from server
        try {
            imageLoader.getPicasso()
                    .load(imageLoader.resolveUrl(imageUrl, false))
                    .placeholder(R.drawable.anime_folder_icon)
                    .error(R.drawable.laicon_folder)
                    .into(imageView);
        } catch (Exception e) {
        }
    }


    private void expandText(TextView v) {
        // ObjectAnimator drives TextView.setMaxLines over 200 ms; 999 lines lets the full synopsis
        // show. The flag changes as the animation starts, not when it ends.
        ObjectAnimator animation = ObjectAnimator.ofInt(v, "maxLines", 999);
        animation.setDuration(200).start();
        synopsisExpanded = true;
    }


    private void collapseText(TextView v, int numberLines) {
        // Animates back down to numberLines, which onClick passes as 4 to match the truncation.
        ObjectAnimator animation = ObjectAnimator.ofInt(v, "maxLines", numberLines);
        animation.setDuration(200).start();
        synopsisExpanded = false;
    }


    @Override
    public void onSuccess2(Bitmap result, int requestFrom, int kind) {
        try {
            if (getActivity() != null) {
                // id is the current anime for the promotional image and the prequel or sequel id
                // for covers, so saveImage writes each bitmap to the row it belongs to.
                int id = kind == 0 ? animeId : (kind == 2 ? prequelId : sequelId);
                AnimeRepository repository = new AnimeRepository(context);
                AnimeEntry entry = repository.findAnimeById(id);
                boolean locked;
                int value = 1;
                // kind 0 is the promotional image for this anime itself. kind 2 and any other
                // value are treated as covers and stored under the prequel or sequel id, and
                // locked is read from that id's entry.
                if (kind == 0) {
                    locked = entry.hasPromotionalImage();
                    ((MainActivity) getActivity()).setParallaxImage(result);
                    // The bitmap goes to the activity's parallax view, and value 2 tells saveImage
                    // it is the promotional image, while covers keep 1.
                    value = 2;
                } else if (kind == 2) {
                    locked = entry != null && entry.isAiring();
                    id = prequelId;
                    prequelIcon.setImageBitmap(result);
                } else {
                    locked = entry != null && entry.isAiring();
                    id = sequelId;
                    sequelIcon.setImageBitmap(result);
                }
                // Saving is skipped only when the row exists and already has this image; otherwise
                // saveImage stores the bitmap under id.
                if (entry != null && locked) {
                    // Image already saved on database
                } else {
                    repository.saveImage(id, result, value); // save image in database
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onGenreSelected(String genre) {
        if (!TextUtils.isEmpty(genre)) {
            AnimeDetailFragment2 fragment = (AnimeDetailFragment2) getParentFragment();
            if (fragment != null) {
                // Filter mode 0 filters by genre; onStudioSelected uses mode 1 for studios. Empty
                // names are ignored.
                fragment.openFilter(genre, 0);
            }
        }
    }


    @Override
    public void onStudioSelected(String studio) {
        if (!TextUtils.isEmpty(studio)) {
            AnimeDetailFragment2 fragment = (AnimeDetailFragment2) getParentFragment();
            if (fragment != null) {
                fragment.openFilter(studio, 1);
            }
        }
    }


    private void updateListIcons(int code) {
        // Rereads the row on each call, so currentAnime always reflects the last saved list flags.
        animeController = new AnimeRepository(context);
        currentAnime = animeController.findAnimeById(animeId);
        if (currentAnime != null) {
            favoriteIcon.setVisibility(View.VISIBLE);
            followIcon.setVisibility(View.VISIBLE);
            waitingListIcon.setVisibility(View.VISIBLE);
            finishedIcon.setVisibility(View.VISIBLE);
            // Code 0 redraws all four icons, while 1 to 4 redraw only the favorite, follow,
            // waiting list or finished icon, matching the codes onClick sends.
            if (code == 0 || code == 1) {
                if (currentAnime.isFavorite()) {
                    favoriteIcon.setImageResource(R.drawable.ic_favorite);
                } else {
                    favoriteIcon.setImageResource(R.drawable.ic_favorite_border);
                }
            }
            if (code == 0 || code == 2) {
                if (currentAnime.isFollowed()) {
                    followIcon.setImageResource(R.drawable.ic_check);
                } else {
                    followIcon.setImageResource(R.drawable.ic_pause_circle_outline);
                }
            }
            if (code == 0 || code == 3) {
                if (currentAnime.isWaitingList()) {
                    waitingListIcon.setImageResource(R.drawable.ic_bookmark);
                } else {
                    waitingListIcon.setImageResource(R.drawable.ic_bookmark_border);
                }
            }
            if (code == 0 || code == 4) {
                if (currentAnime.isFinished()) {
                    finishedIcon.setImageResource(R.drawable.ic_label);
                } else {
                    finishedIcon.setImageResource(R.drawable.ic_label_outline);
                }
            }
        } else {
            // With no local row the icons are hidden and needsRefresh is set so loadAnimeData can
            // show them once the online data is saved.
            needsRefresh = true;
            favoriteIcon.setVisibility(View.GONE);
            followIcon.setVisibility(View.GONE);
            waitingListIcon.setVisibility(View.GONE);
            finishedIcon.setVisibility(View.GONE);
        }
    }
}
