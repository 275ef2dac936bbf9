package app.anime.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.adapters.EpisodeAdapter;
import aplicaciones.paleta.legionanime.adapters.EpisodeAdapter2;
import aplicaciones.paleta.legionanime.adapters.GenreSpinnerAdapter;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;
import aplicaciones.paleta.legionanime.models.AnimeEntry;
import aplicaciones.paleta.legionanime.models.Episode;
import aplicaciones.paleta.legionanime.models.EpisodeExpandable;
import aplicaciones.paleta.legionanime.models.Title;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import app.api.ApiRequestTask;
import app.dialog.DialogHelper;
import e.a.a.listener.ImageCallback;
import app.util.AppUtils;
import app.util.AppPreferences;
import app.util.AdManager;
import app.analytics.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodesFragment extends Fragment implements View.OnClickListener,  CompoundButton.OnCheckedChangeListener, EpisodeAdapter2.EpisodeListener, EpisodeAdapter.EpisodeListener, ImageCallback, ApiRequestTask.Callback2, AdapterView.OnItemSelectedListener {
    private Context context;
    private Activity activity;
    private View rootView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private String episodesJson = "";

    // Data
    private AnimeEntry anime;
    private AnimeRepository controller;
    private boolean ascending = true, showEpisodes = true, fromLocal = false;
    private AppPreferences prefs;
    private AppUtils helper;
    private ImageView updateButton, gotoIcon, currentSeensIcon;
    private TextView orderByLegend, seenAllProcess, listLegend, gotoLabel, startAtLegend, allAsSeenLegend, currentSeens, markAsSeenLegend;
    private ApiRequestTask requestTask;
    private Button orderByButton, startAtButton;
    private CardView episodesCard, optionsCard, gotoCard;
    private AdManager adManager;
    private int mode = 0;
    private RecyclerView episodesList;
    private ArrayList<Integer> colors = new ArrayList<>();
    private LinearLayout markAsSeenLayout,
            generalEpLayout, optionsLayout,
            listEpisodesLayout, gotoLayout;
    private DialogHelper dialogHelper;
    private GenreSpinnerAdapter spinnerAdapter;
    private Spinner allAsSeenSpinner;
    public JSONArray episodes;
    private int animeId;
    private int seenBoundary = 0, totalEpisodes = 0;
    int seenCount_ = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_episodes, container, false);
        this.rootView = rootView;
        this.context = getContext();
        activity = getActivity();

        this.animeId = AnimeDetailFragment2.episodeId;
        this.mode = AnimeDetailFragment2.savedTab;


        // fromLocal is assigned inside the condition: when cached data is used the anime entry is
        // read, otherwise the raw JSON text is.
        if (!(fromLocal = AnimeDetailFragment2.usingCache))
            episodesJson = AnimeDetailFragment2.episodesJson;
            else
        anime = AnimeDetailFragment2.anime;


        this.prefs = new AppPreferences();
        helper = new AppUtils(context);
        adManager = new AdManager(context);
        dialogHelper = new DialogHelper(activity, this);
        // The stored preference is the inverse of the ascending flag.
        ascending = !prefs.isOrderEpisodes(context);

        bindViews(rootView); // Set the views
        setupListeners(); // Setup the listeners
        loadEpisodes();
        // Mode 0 only applies custom colors and leaves the layout defaults in place on first
        // display.
        applyColors(0, true); // Set the color based in preferences
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so its fields, such as the
        // episode array and sort order, survive rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) dialogHelper.showMarkAllDialog(true);
    }

    @Override
    public void onResume() {
        if (AnimeDetailFragment2.settingsChangedFlag) {
            boolean setAdapterColor = false;
            boolean notifyColor = false;
            for (int i = 1; i <= 6; i++) {
                int index = i - 1;
                // Colors are cached at bind time and compared with the preferences so only changed
                // colors trigger work. Index 2 never forces a view recolor and index 5 never
                // forces an adapter refresh.
                if (colors.get(index) != prefs.getThemeColorPref(context, i, 5)) {
                    colors.set(index, prefs.getThemeColorPref(context, i, 5));
                    if (index <= 5 && index != 2) setAdapterColor = true;
                    if (index != 5) notifyColor = true;
                }
            }
            if (setAdapterColor) applyColors(1, false);
            if (notifyColor) {
                // Lists of up to 50 episodes use the plain adapter
                if (adapter != null) {
                    if (totalEpisodes <= 50) ((EpisodeAdapter) adapter).updateColors();
                    else ((EpisodeAdapter2) adapter).loadColors();

                    adapter.notifyDataSetChanged();
                }

                if (spinnerAdapter != null) {
                    spinnerAdapter.loadColors(5);
                    spinnerAdapter.notifyDataSetChanged();
                }
            }
            // Cleared so the recolor runs only once per settings change.
            AnimeDetailFragment2.settingsChangedFlag = false;

        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The request task is cancelled at destroy so no callback arrives once the fragment is gone.
        cancelTask();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // If user presses on the button
        switch (view.getId()) {
            case R.id.bn_order_by:
                toggleOrder();
                break;
            case R.id.iv_goto:
            case R.id.cv_goto:
                AnimeDetailFragment2.pager.setCurrentItem(0);
                break;
            case R.id.bn_start_at:
                // If the current mode is episodes change to info
                // Else if current mode is info change to episodes
                int option = (!showEpisodes) ? 1 : 0;
                prefs.setTabSynopsis(context, option);
                toggleStartAt();
                break;
            case R.id.iv_update:
                try {
                    updateButton.setVisibility(View.INVISIBLE);
                    // Refresh fragment !!!
                    AnimeDetailFragment2 anime = (AnimeDetailFragment2) getParentFragment();
                    if (anime != null) {
                        anime.reload();
                    }

                } catch (Exception ex) {
                    updateButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_all_as_seen:
                // User select "Mark all as seen" or "Mark all as not seen"
                if (position == 1) dialogHelper.showMarkAllDialog(true);
                else if (position == 2) dialogHelper.showMarkAllDialog(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void asyncRequestStarted(int id, int type) {
    }

    @Override
    public void asyncRequestCompleted(JSONObject response, int id, int currentStep) {
        // Parse the response and get the data
        ArrayList<Object> data = new AppUtils(context).parseResponse(String.valueOf(response), 0, "De momento no hay capítulos.");
        // If there aren't any errrors process data
        if ((Boolean) data.get(0)) {
            switch (currentStep) {
                case 99:
                    try {
                        JSONObject episodes = new JSONObject(data.get(1).toString());
                        controller = new AnimeRepository(context);
                        // The local copy stores the current episode array for this anime after the
                        // server confirms the mark-all request.
                        controller.setAnimeSource(animeId, this.episodes.toString());

                        showSnackbar(episodes.get("msg").toString());
                        episodesList.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged(); // Update the view

                        // Clicking the update button reloads the parent fragment so the
                        // server-side seen state is shown.
                        updateButton.performClick();
                    } catch (Exception ignored) {
                        episodesList.setVisibility(View.VISIBLE);
                        updateButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Otherwise show the returned message
        } else if (rootView != null) {
            showSnackbar(data.get(1).toString());
            episodesList.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void asyncRequestWithError(String type, int currentStep, int errorCode) {
        Toast.makeText(context, type, Toast.LENGTH_LONG).show();
        episodesList.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void asyncRequestTryAgain(int id, int type, int retryCount) {
        Toast.makeText(context, R.string.msg_first_error_network, Toast.LENGTH_LONG).show();
    }

    // Actions
    private void setupListeners() {
        episodesList.setOnClickListener(this);
        orderByButton.setOnClickListener(this);
        startAtButton.setOnClickListener(this);

        // Create "Mark as seen" spinner
        List<String> list = new ArrayList<>();
        list.add("Seleccionar");
        list.add("Visto");
        list.add("No Visto");

        spinnerAdapter = new GenreSpinnerAdapter(context, list, 5);
        // Set the options for the spinner and it's color.
        allAsSeenSpinner.setAdapter(spinnerAdapter);
        spinnerAdapter.loadColors(5);
        allAsSeenSpinner.setOnItemSelectedListener(this);

        // Set click listeners
        updateButton.setOnClickListener(this);
        gotoIcon.setOnClickListener(this);
        gotoCard.setOnClickListener(this);
    }

    private void loadEpisodes() {
        try {
            if (!AnimeDetailFragment2.needsRefresh) {

                if (fromLocal) {
                    this.episodes = new JSONArray(anime.getImageUrl()); // Set the episodes array
                    populateList(episodes, fromLocal); // Create the main list
                } else {


                    if (!TextUtils.isEmpty(episodesJson)) {
                        this.episodes = new JSONObject(episodesJson).getJSONArray("episodes"); // Set the episodes array


                        populateList(episodes, fromLocal); // Create the main list
                    }
                }
            }
        } catch (Exception ex) {
            showSnackbar("De momento no hay capítulos.");
        }
    }

    // Counts an episode as seen while the list is built (initial count).
    private void countSeen(boolean condition) {
        if (condition) this.seenCount_++;
    }

    // Sorts the episode list in ascending or descending order based on current mode
    // If mode is ascending it changes to descending (vice versa)
    private void toggleOrder() {
        if (ascending) {
            // Set order label and it's drawable
            orderByButton.setText(getString(R.string.most_old));
            orderByButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        } else {
            orderByButton.setText(getString(R.string.most_recent));
            orderByButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }

        ascending = !ascending;
        // Rebuilding the whole list reapplies the new order and recounts seen episodes.
        if (this.episodes != null) populateList(episodes, fromLocal); //Create the list.
    }

    // Changes the default opening tab
    // If current start tab (opening) is episodes change to info.
    // Else if start tab is info change to episodes.
    private void toggleStartAt() {
        if (showEpisodes) startAtButton.setText(R.string.info);
        else startAtButton.setText(R.string.episodes);
        showEpisodes = !showEpisodes;
    }

    private void bindViews(View rootView) {
        // Get ImageView for the "update the list".
        updateButton = rootView.findViewById(R.id.iv_update);

        // Set the "current seens" views.
        currentSeensIcon = rootView.findViewById(R.id.iv_current_seens);
        currentSeensIcon.setVisibility(View.INVISIBLE);

        // Set the "Go to details" views.
        gotoIcon = rootView.findViewById(R.id.iv_goto);
        gotoLabel = rootView.findViewById(R.id.tv_goto);
        gotoCard = rootView.findViewById(R.id.cv_goto);
        gotoLayout = rootView.findViewById(R.id.ll_goto);

        // Set the parent layout of each section to change the color individually if needed.
        generalEpLayout = rootView.findViewById(R.id.ll_general_ep);
        optionsLayout = rootView.findViewById(R.id.ll_options);
        listEpisodesLayout = rootView.findViewById(R.id.ll_list_episodes);

        // Set the button "order by".
        orderByButton = rootView.findViewById(R.id.bn_order_by);
        // Set the button "start at".
        startAtButton = rootView.findViewById(R.id.bn_start_at);
        // Set the legend for "mark all as seen / not seen".
        allAsSeenLegend = rootView.findViewById(R.id.tv_legend_all_as_seen);

        // Set the cardview for the episodes list and options list.
        episodesCard = rootView.findViewById(R.id.cv_episodes);
        optionsCard = rootView.findViewById(R.id.cv_options);
        episodesList = rootView.findViewById(R.id.rv_episodes);

        // Options labels
        orderByLegend = rootView.findViewById(R.id.tv_legend_order_by);
        seenAllProcess = rootView.findViewById(R.id.tv_seen_all_process);
        allAsSeenSpinner = rootView.findViewById(R.id.sp_all_as_seen);
        markAsSeenLayout = rootView.findViewById(R.id.ll_mark_as_seen);
        markAsSeenLegend = rootView.findViewById(R.id.tv_mark_as_seen_legend);

        // List "header" labels
        listLegend = rootView.findViewById(R.id.tv_legend_list);
        seenAllProcess = rootView.findViewById(R.id.tv_seen_all_process);
        allAsSeenLegend = rootView.findViewById(R.id.tv_legend_all_as_seen);
        startAtLegend = rootView.findViewById(R.id.tv_legend_start_at);
        currentSeens = rootView.findViewById(R.id.tv_current_seens);
        currentSeens.setVisibility(View.INVISIBLE);

        // Set the default label for order by button
        orderByButton.setText(getString(R.string.most_recent));
        // Set the button drawable.
        orderByButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);

        // Set the list of anime episodes.
        episodesList = rootView.findViewById(R.id.rv_episodes);
        // Set the layout manager for the episodes list.
        layoutManager = new LinearLayoutManager(context);
        episodesList.setLayoutManager(layoutManager);

        markAsSeenLayout.setVisibility(View.GONE);

        // Add the current colors to an array
        colors.clear();
        for (int i = 1; i <= 6; i++) {
            // Six theme slots, indexes 0 to 5, are read in order; applyColors and onResume rely on
            // this position mapping.
            colors.add(prefs.getThemeColorPref(context, i, 5));
        }

        // Get the start at option from preferences
        showEpisodes = prefs.getTabSynopsis(context) != 1;
        // Update the start button label
        toggleStartAt();

    }

    private void cancelTask() {
        try {
            if (requestTask != null) requestTask.cancel(true);
        } catch (Exception e) {
        }
    }

    // Updates the count of the episodes seen.
    private void updateSeenCount(boolean add) {
        if (add) seenCount_++;
        else seenCount_--;

        // Shown as seen/total, e.g. 12/24.
        currentSeens.setText(seenCount_ + "/" + totalEpisodes);
    }

    private void showSnackbar(String msg) {
        try {
            if (getActivity() != null)
                Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
    }

    // Sets the text color to all texts defined in function.
    private void applyTextColor(int color) {
        orderByLegend.setTextColor(color);
        listLegend.setTextColor(color);
        seenAllProcess.setTextColor(color);
        gotoLabel.setTextColor(color);
        allAsSeenLegend.setTextColor(color);
        startAtLegend.setTextColor(color);
        currentSeens.setTextColor(color);
        orderByButton.setTextColor(color);
        markAsSeenLegend.setTextColor(color);
        allAsSeenSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    // Apply the defined or default color for each element
    // in this fragment. -999999 means no custom color is set.
    private void applyColors(int mode, boolean changeTextColor) {

        // Set background color on each layout
        if (colors.get(0) != -999999) {
            generalEpLayout.setBackgroundColor(colors.get(0));
        } else if (mode == 1 && colors.get(0) == -999999) {
            generalEpLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }

        // Set the background of all cards and layouts
        if (colors.get(1) != -999999) {
            optionsLayout.setBackgroundColor(colors.get(1));
            listEpisodesLayout.setBackgroundColor(colors.get(1));
            episodesCard.setBackgroundColor(colors.get(1));
            optionsCard.setBackgroundColor(colors.get(1));
            gotoCard.setBackgroundColor(colors.get(1));
            gotoLayout.setBackgroundColor(colors.get(1));
        } else if (mode == 1 && colors.get(1) == -999999) {
            optionsLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            listEpisodesLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            episodesCard.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            optionsCard.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            gotoCard.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            gotoLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }

        // Set text colors for all text labels
        if (colors.get(3) != -999999) applyTextColor(colors.get(3));
        else if (mode == 1 && colors.get(3) == -999999)
            applyTextColor(getResources().getColor(R.color.md_grey_600));

        // Set the colors  for the images
        if (colors.get(4) != -999999) {
            updateButton.setColorFilter(colors.get(4));
            gotoIcon.setColorFilter(colors.get(4));
            currentSeensIcon.setColorFilter(colors.get(4));

        } else if (mode == 1 && colors.get(4) == -999999) {
            updateButton.setColorFilter(getResources().getColor(R.color.colorPurpleHeart));
            gotoIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
            currentSeensIcon.setColorFilter(getResources().getColor(R.color.grey_medium));
        }

        // Get from the preferences the color for buttons and set the color
        // to buttons.
        if (colors.get(5) != -999999) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(colors.get(5), PorterDuff.Mode.SRC_ATOP);
            // Set the color to all buttons
            orderByButton.getBackground().getCurrent().setColorFilter(filter);
            startAtButton.getBackground().getCurrent().setColorFilter(filter);

        } else if (mode == 1 && colors.get(5) == -999999) {
            orderByButton.setBackground(getResources().getDrawable(R.drawable.button_tag_with_state));
            startAtButton.setBackground(getResources().getDrawable(R.drawable.button_tag_with_state));
        }
    }

    // Parses the JSON array and creates the adapter for the list.
    private void populateList(JSONArray episodeList, boolean isLocal) {
        // Array with all episodes per chunk.
        List<Episode> episodesPerChunk = new ArrayList<>();
        List<EpisodeExpandable> episodesPerChunk2 = new ArrayList<>();

        try {
            // Both counters are reset because this method runs again after each sort toggle and
            // mark task, and countSeen only increments.
            totalEpisodes = 0;
            seenCount_ = 0;
            int chunkSize = 50; // size of each chunk of episodes.
            // Remainder after full groups of 50, e.g. 120 episodes gives 20. In ascending order
            // that remainder becomes the first group (20, 50, 50); in descending order groups of
            // 50 are cut from the newest end and the remainder is closed by the i == 0 branch (50,
            // 50, 20).
            int lastChunkSize = episodeList.length() % chunkSize; // Count the episodes included on the last chunk.
            Gson g = new Gson();
            if (episodeList.length() >= 0) totalEpisodes = episodeList.length();

            // If ascending sort the episodes in ascending order.
            // Otherwise sort them in descending order.
            if (episodeList.length() <= chunkSize) {
                // Adds all episodes, mode: asc.
                if (ascending) {
                    for (int i = 0; i < episodeList.length(); i++) {
                        Episode episodeCurrent = g.fromJson(String.valueOf(episodeList.getJSONObject(i)), Episode.class);
                        episodesPerChunk.add(episodeCurrent);

                        countSeen((episodeCurrent.getSeen()));
                    }
                }
                // Adds all episodes, mode: dsc.
                else {
                    for (int i = episodeList.length() - 1; i >= 0; i--) {
                        Episode episodeCurrent = g.fromJson(String.valueOf(episodeList.getJSONObject(i)), Episode.class);
                        episodesPerChunk.add(episodeCurrent);

                        countSeen((episodeCurrent.getSeen()));
                    }
                }

                adapter = new EpisodeAdapter(this, context, episodesPerChunk, this.animeId, ascending, isLocal);
                adapter.notifyDataSetChanged();
                episodesList.setNestedScrollingEnabled(false);
                episodesList.setHasFixedSize(true);
            } else {
                List temp = new ArrayList<>();
                // The content of following variables have similar signification
                // but each one is used for different order (asc & dsc).
                int chunkCount = 0; // Counts the number of episodes of each chunk.
                int lastInset = 0; // Counts the incomplete chunks already added.
                String lastAdd = ""; // First episode name of the current chunk.
                // Creates an array divided in chunks.
                // If asc then append from first to last.
                if (ascending) {
                    for (int i = 0; i < episodeList.length(); i++) {

                        EpisodeExpandable episodeCurrent = g.fromJson(String.valueOf(episodeList.getJSONObject(i)), EpisodeExpandable.class);
                        episodesPerChunk2.add(episodeCurrent);
                        countSeen(episodeCurrent.getSeen());

                        chunkCount++;

                        // If a chunk of 50 episodes has been filled:
                        // 1) Add the chunk to the array.
                        // 2) Reset the episodes per chunk array.
                        if (chunkCount != chunkSize
                                && i == episodeList.length() - 1) {
                            String firstIndex = episodeList.getJSONObject(i).getString("name");
                            String title = "Del " + firstIndex + " al " + lastAdd;
                            temp.add(new Title(title, episodesPerChunk2));

                        } else if (chunkCount == chunkSize) {
                            String firstIndex = episodeList.getJSONObject(i).getString("name");
                            String title = "Del " + firstIndex + " al " + lastAdd;
                            temp.add(new Title(title, episodesPerChunk2));
                            episodesPerChunk2 = new ArrayList<>();
                            chunkCount = 0; // Reset the counter.
                            // If the last episodes didn't fill a complete chunk;
                            // create a new chunk for that episodes.
                        } else if (lastChunkSize > 0 && lastInset == 0 && chunkCount == lastChunkSize) {
                            if (chunkCount == 1) {
                                String firstIndex = episodeList.getJSONObject(i).getString("name");
                                String title = "Episodio " + firstIndex;
                                temp.add(new Title(title, episodesPerChunk2));
                            } else {
                                String firstIndex = episodeList.getJSONObject(i).getString("name");
                                String title = "Del " + firstIndex + " al " + lastAdd;
                                temp.add(new Title(title, episodesPerChunk2));
                            }
                            episodesPerChunk2 = new ArrayList<>();
                            lastInset++;
                            chunkCount = 0; // Reset the counter.
                        }
                        // If a new chunk has being created,
                        // episode array has 1 episode inside and it's asc.
                        if (chunkCount == 1) lastAdd = episodeList.getJSONObject(i).getString("name");
                    }
                } else {
                    for (int i = episodeList.length() - 1; i >= 0; i--) {
                        EpisodeExpandable episodeCurrent = g.fromJson(String.valueOf(episodeList.getJSONObject(i)), EpisodeExpandable.class);
                        episodesPerChunk2.add(episodeCurrent);
                        countSeen(episodeCurrent.getSeen());

                        // If a chunk of 50 episodes has been filled:
                        // 1) Add the chunk to the array.
                        // 2) Reset the episodes per chunk array.
                        chunkCount++;
                        // if chunk incomplete and counting in process and is the last episode
                        if (chunkCount != chunkSize && i == 0) {
                            String lastIndex = episodeList.getJSONObject(i).getString("name");
                            String title = (chunkCount == 1) ? "Episodio " + lastIndex : "Del " + lastAdd + " al " + lastIndex;
                            temp.add(new Title(title, episodesPerChunk2));
                        }
                        // if a complete chunk is formed
                        else if (chunkCount == chunkSize) {
                            String lastIndex = episodeList.getJSONObject(i).getString("name");
                            String title = "Del " + lastAdd + " al " + lastIndex;
                            temp.add(new Title(title, episodesPerChunk2));
                            episodesPerChunk2 = new ArrayList<>();
                            chunkCount = 0; // Reset the counter.
                        }
                        // if the remaining episodes form the last, incomplete chunk
                        else if (lastChunkSize > 0 && lastInset == episodeList.length() / chunkSize
                                && chunkCount == lastChunkSize) {
                            if (chunkCount == 1) {
                                String lastIndex = episodeList.getJSONObject(i).getString("name");
                                String title = "Episodio " + lastIndex;
                                temp.add(new Title(title, episodesPerChunk2));
                            } else {
                                String lastIndex = episodeList.getJSONObject(i).getString("name");
                                String title = "Del " + lastAdd + " al " + lastIndex;
                                temp.add(new Title(title, episodesPerChunk2));
                            }
                            episodesPerChunk2 = new ArrayList<>();

                            lastInset++;
                            chunkCount = 0; // Reset the counter.
                        } else if (chunkCount == 1) {
                            lastAdd = episodeList.getJSONObject(i).getString("name");
                        }
                    }
                }


                // Create the adapter with the new array.
                adapter = new EpisodeAdapter2(temp, this, animeId, context, isLocal);
                episodesList.setNestedScrollingEnabled(false);
                episodesList.setHasFixedSize(false);


            }
            episodesList.setAdapter(adapter);

            // Show the seen counter when there is a session
            if (Integer.parseInt(prefs.getSessionInfo(context).get(0)) != 0) {
                currentSeens.setVisibility(View.VISIBLE);
                currentSeensIcon.setVisibility(View.VISIBLE);
                currentSeens.setText(seenCount_ + "/" + totalEpisodes);
            }
        } catch (Exception ignored) {
        }
    }

    // Handles the behavior for the send parameters and going to watch
    // the selected episode.
    @Override
    public void onEpisodeAction(EpisodeExpandable episode, int action) {
        if (action == 1 || action == 2) {
            // In mode 2 playback requires a valid license; without one only the license dialog is
            // shown.
            if (mode == 2 && !adManager.hasValidLicense()) dialogHelper.showSubEnglishPro();
            else {
                Analytics.trackAction();
                prefs.setCanFanImg(context, false);
                // The current page is stored before the page value is overwritten, so it can be
                // restored later.
                prefs.setPrevPage(context, prefs.getPage(context)); // Save the current page
                prefs.setPage(context, 96);
                prefs.setCanFanImg(context, false);
                Analytics.trackAction();
                Fragment newFragment = new EpisodePlayerFragment();

                Bundle args = new Bundle();
                args.putInt("id", episode.getId());
                args.putInt("anime_id", animeId);
                newFragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
            }
        }
    }

    // Handles the behavior for the send parameters and going to watch
    // the selected episode.
    @Override
    public void onEpisodeAction(EpisodeAdapter.EpisodeViewHolder holder, Episode episodeCurrent, int action) {
        if (action == 1 || action == 2) {
            if (mode == 2 && !adManager.hasValidLicense()) dialogHelper.showSubEnglishPro();
            else {
                Analytics.trackAction();
                prefs.setCanFanImg(context, false);
                prefs.setPrevPage(context, prefs.getPage(context)); // Save the current page
                prefs.setPage(context, 96);
                Fragment newFragment = new EpisodePlayerFragment();





                Bundle args = new Bundle();
                args.putInt("id", episodeCurrent.getId());
                args.putInt("anime_id", animeId);
                // The seen flag is passed only from the flat list; the grouped list sends just the
                // ids.
                args.putBoolean("seen", episodeCurrent.getSeen());
                newFragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
            }
        }
    }

    // Update the text of selected episodes by adding them to the count or subtract them depending if
    // mark as seen or not seen
    @Override
    public void onSeenChanged(boolean mark) {
        updateSeenCount(mark);
    }

    @Override
    public void onSeenChanged2(boolean mark) {
        updateSeenCount(mark);
    }

    @Override
    public void onScrollTo(int boundary) {
        seenBoundary = boundary;
        dialogHelper.showMarkPreviousDialog();
    }

    @Override
    public void onResult(int method, String type) {
        if (type.equals("contentNotAvaliable")) {
            if (method == 1) helper.openStore(getActivity());
        } else if (method == 1) {

            // Any type other than "allAsNotSeen" marks episodes as seen ("1").
            String finalType = (type.equals("allAsNotSeen")) ? "0" : "1";
            EpisodesFragment.MarkAsSeenTask task = new MarkAsSeenTask();
            if (type.equals("previousAsSeen")) {
                // The boundary comes from onScrollTo and is cleared once consumed.
                task.execute(seenBoundary);
                seenBoundary = 0;
            } else {
                // With a session, marking is sent to the server (step 99, handled in
                // asyncRequestCompleted); without one it is done locally by MarkAsSeenTask.
                if (Integer.parseInt(new AppPreferences().getSessionInfo(context).get(0)) != 0) {
                    updateButton.setVisibility(View.INVISIBLE);
                    episodesList.setVisibility(View.INVISIBLE);
                    ArrayList<String> args = new ArrayList<>(Arrays.asList(new String[]{
                            String.valueOf(animeId),
                            finalType
                    }));

                    requestTask = new ApiRequestTask(
                            this,
                            context,
                            8,
                            13,
                            99,
                            args);
                    requestTask.execute();

                } else {
                    task.markAsSeen = Integer.parseInt(finalType);
                    task.execute();
                }
            }
        }
    }

    /**
     * Marks episodes in the local repository off the main thread, reporting progress per episode
     * and rebuilding the list when done.
     */
    private class MarkAsSeenTask extends AsyncTask<Integer, Integer, Boolean> {
        int markEpisode = 0;
        int markAsSeen = 1;


        @SuppressLint("SetTextI18n")
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Set current episode count and the total amount of episodes.
            int currentProgress = values[0];
            String labelType = (markAsSeen == 0) ? "No " : "";
            seenAllProcess.setText("Marcando como " + labelType + "visto episodio " + currentProgress);

        }

        @Override
        protected void onCancelled() {
            Toast.makeText(activity, "Proceso de marcado ha sido cancelado!", Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onPreExecute() {
            markAsSeenLayout.setVisibility(View.VISIBLE);
            episodesList.setVisibility(View.INVISIBLE);
            allAsSeenSpinner.setVisibility(View.INVISIBLE);
            updateButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Boolean doInBackground(Integer... foo) {
            int size = 0, lastEp = 0;
            if (episodes != null) {
                size = episodes.length();
                // A single argument is the boundary's position in the shown list: ascending marks
                // from it to the end, descending (the list reversed) walks down from the end to that
                // position's index. Without an argument every episode is marked.
                if (foo != null && foo.length == 1) {
                    markEpisode = 1; // Marks starting at the given boundary episode.
                    if (ascending) {
                        size = episodes.length();
                        lastEp = foo[0];
                    } else {
                        lastEp = episodes.length() - 1;
                        size = episodes.length() - 1 - foo[0];
                    }
                }
                // Mark until x
                if (markEpisode == 0 || (markEpisode == 1 && ascending)) {
                    // k counts processed episodes and is what the progress label shows, not the
                    // array index.
                    for (int i = lastEp, k = 0; i < size; i++, k++) markEpisode(i, k, markAsSeen);
                }
                // Mark from x
                else if (markEpisode == 1 && !ascending)
                    for (int i = lastEp, k = 0; i >= size; i--, k++)
                        markEpisode(i, k, markAsSeen);
            }
            return true;
        }

        // Stores the episode at the index as seen or not seen locally.
        private void markEpisode(int index, int k, int markAsSeen) {

            Gson g = new Gson(); // Allows parsing the values
            AnimeRepository contoller = new AnimeRepository(context);

            try {
                // Progress is published before storing, so the label advances even if that episode
                // fails.
                publishProgress(k);

              
                contoller.setEpisodeSeen(

                        contoller.upsertEpisodeFromItem(g.fromJson(String.valueOf(episodes.getJSONObject(index)), Episode.class), animeId)
                        , (markAsSeen != 0));
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPostExecute(Boolean behavior) {
            if (behavior) {
                // The progress layout is hidden only after a full mark-all, not after marking from
                // a boundary.
                if (markEpisode == 0) markAsSeenLayout.setVisibility(View.GONE);
                episodesList.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.VISIBLE);
                allAsSeenSpinner.setVisibility(View.VISIBLE);
                // The list is rebuilt from the same array so order, seen count and adapter type
                // are recomputed.
                populateList(episodes, fromLocal);
                adapter.notifyDataSetChanged(); // Update the view
            }
        }
    }
}
