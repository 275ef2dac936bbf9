/*
 * Shows the media files of one anime as a list and sends each tap to the right viewer.
 * onCreateView reads the anime id, styles the screen and, when online, starts an ApiRequestTask
 * that reports back through the Callback2 methods here. asyncRequestCompleted parses the reply,
 * and showFiles turns each JSON item into a Song for VideoListAdapter2. Item taps and menu picks
 * arrive through the adapter's two listener interfaces and open a link, MangaActivity or
 * LyricsActivity depending on the Song's kind. The adsClicks counter is saved with the instance
 * state and lets countAdClick ask the host MediaFilesActivity to start ads only while it is still
 * 0.
 */
package app.anime.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.LyricsActivity;
import aplicaciones.paleta.legionanime.activities.ui.MangaActivity;
import aplicaciones.paleta.legionanime.activities.ui.MediaFilesActivity;
import aplicaciones.paleta.legionanime.adapters.VideoListAdapter2;
import aplicaciones.paleta.legionanime.models.Song;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import app.api.ApiRequestTask;
import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.NetworkChecker;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MediaFilesFragment extends Fragment implements ApiRequestTask.Callback2, VideoListAdapter2.VideoClickListener,
        VideoListAdapter2.MenuActionListener {
    private RecyclerView recyclerView;
    private ApiRequestTask requestTask;

    private VideoListAdapter2 adapter;
    private RecyclerView.LayoutManager layoutManager;

    private GifImageView gifView;
    private View rootView;
    private Context context;
    private Activity activity;
    private AppPreferences settingsHelper;
    private AppUtils responseHelper;
    private NetworkChecker connectivityHelper;
    private AdManager layoutHelper;
    private LinearLayout background;

    /**
     * Filled with six theme colors by initViews; applyBackground reads only index 0, as the
     * background color.
     */
    private ArrayList<Integer> colors = new ArrayList<>();

    private int themeMode = 0;
    private String backgroundPath = "";

    private int animeId = 0;
    /**
     * 0 means the next counted click may start ads, 1 means it won't; only countAdClick changes it
     * after creation.
     */
    private int adsClicks = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so fields such as colors and
        // animeId survive while the view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_files, container, false);
        rootView = view;

        context = getContext();
        activity = getActivity();

        settingsHelper = new AppPreferences();
        // responseHelper must exist before applyBackground below, which uses it to decode the
        // background image.
        responseHelper = new AppUtils(context);

        themeMode = settingsHelper.getGeneralImg(context);
        backgroundPath = settingsHelper.getLastImage(context);

        initViews(view);

        setListeners();

        // Must run after initViews, because it needs recyclerView, background and the filled
        // colors list.
        applyBackground(0, true);

        Bundle extra = getArguments();

        // Arguments win: a given id is used and adsClicks keeps its field value 0, so the first
        // counted click may start ads. The saved state is read only when there are no arguments. A
        // fresh start with neither sets adsClicks to 1, so ads are never requested.
        if (extra != null) {
            animeId = extra.getInt("id");
        } else {
            if(savedInstanceState != null) {
                animeId = savedInstanceState.getInt("anime_id");
                adsClicks = savedInstanceState.getInt("ads_clicks");
            } else {
                adsClicks = 1;
            }
        }

        connectivityHelper = new NetworkChecker();
        // With no connection nothing is requested and the list stays empty; the check is not
        // repeated later.
        if (connectivityHelper.isConnected(context)) {
            setLoadingVisible(1);
            loadFiles(10);
        } else {
            Toast.makeText(context, R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Written before super so that both values are in the bundle onCreateView reads back when
        // no arguments are set.
        outState.putInt("anime_id", animeId);
        outState.putInt("ads_clicks", adsClicks);
        super.onSaveInstanceState(outState);
    }

    private void initViews(View view) {
        background = rootView.findViewById(R.id.general_bg);
        gifView = view.findViewById(R.id.giv);
        recyclerView = view.findViewById(R.id.reciclador);

        layoutHelper = new AdManager(context);
        layoutHelper.applyTopMargin(recyclerView, 1, false);

        // Cleared first because a retained instance runs initViews again for each new view, and
        // appending would leave stale values at the front of the list.
        colors.clear();
        for (int c = 1; c <= 6; c++) {
            colors.add(settingsHelper.getThemeColorPref(context, c, 5));
        }

        settingsHelper.getSeparationScreen(context);
    }

    private void loadFiles(int offlineOnline) {
        //PASS ARRAY VALUES, even if its only one
        ArrayList<String> data = new ArrayList<>(Arrays.asList(String.valueOf(animeId)));

        requestTask = new ApiRequestTask(this, context,
                offlineOnline,
                29,
                0, data);
        requestTask.execute();
    }

    @Override
    public void asyncRequestStarted(int typeFeed, int typeData) {

    }

    /**
     * 0 hides the loading GIF with INVISIBLE, which keeps its layout space; any other value shows
     * it.
     */
    private void setLoadingVisible(int type) {
        try {
            if (type == 0) {
                gifView.setVisibility(View.INVISIBLE);
            } else {
                gifView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignore) {
        }
    }

    private void showSnackbar(String message) {
        try {

            if(getActivity() != null)
            //noinspection ConstantConditions
            Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                    .show();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void asyncRequestCompleted(JSONObject response, int typeFeed, int typeData) {
        try {

            // parseResponse returns a list: index 0 is the success flag, index 1 the payload on
            // success or the message to show on failure.
            ArrayList<Object> resData = new AppUtils(context).parseResponse(String.valueOf(response), 1, "Sin archivos por ahora.");

            boolean status = (Boolean) resData.get(0);

            if (status) {
                setLoadingVisible(0);
                showFiles(resData);
            } else
            if(rootView != null){
                setLoadingVisible(0);
                showSnackbar(resData.get(1).toString());
            }
        } catch (Exception ignore) {}
    }

    @Override
    public void asyncRequestWithError(String errorMessage, int typeFeed, int typeData) {
        try {
            setLoadingVisible(0);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        } catch (Exception ignore) {}
    }

    @Override
    public void asyncRequestTryAgain(int typeFeed, int typeData, int attemps) {
        try {
            Toast.makeText(context, getString(R.string.msg_first_error_network), Toast.LENGTH_LONG).show();
        } catch (Exception ignore) {}
    }

    /**
     * Null or empty URLs are ignored. Links containing youtu go to whatever app handles
     * ACTION_VIEW; all others open in MangaActivity with the URL as the url extra.
     */
    private void openLink(String url) {
        if (!TextUtils.isEmpty(url)) {

            if (url.contains("youtu")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } else {
                Intent i = new Intent(getActivity(), MangaActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }

        }
    }

    private void showFiles(ArrayList<Object> data) {
        ArrayList<Song> songsList = new ArrayList<>();
        Song oneSong;
        JSONArray itemData ;

        try {

            // Index 1 of the parsed reply must be a JSONArray; anything else throws, and the catch
            // below drops the whole list.
            itemData = (JSONArray) data.get(1);

            Gson gson = new Gson();

            for(int i = 0 ; i < itemData.length() ; i++) {
                // Each item is turned back into a string and read by Gson, so Song's fields must
                // match the JSON keys.
                oneSong = gson.fromJson(String.valueOf(itemData.getJSONObject(i)), Song.class);
                songsList.add(oneSong);
            }

            // An empty array installs no adapter, so the list shows nothing and no menu listener
            // is set.
            if (songsList.size() > 0) {
                //noinspection all
                adapter = new VideoListAdapter2(this,
                        context,
                        songsList
                );

                recyclerView.setAdapter(adapter);
                adapter.setMenuListener(this);
            }
            setLoadingVisible(0);
        } catch (Exception ignore) {}
    }

    /**
     * With load true, a LinearLayoutManager is attached and nested scrolling is turned off. The
     * background color is applied first; a decoded image, when themeMode is 1 and a path is
     * stored, then replaces it.
     */
    private void applyBackground(int typeView, boolean load) {
        if (load) {
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(context);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);
        }

        // -999999 marks an unset color
        if (colors.get(0) != -999999) {
            background.setBackgroundColor(colors.get(0));
        } else {
            // Only typeView 1 gets the grey fallback; the call from onCreateView passes 0, which
            // keeps the layout's own background.
            if (typeView == 1 && colors.get(0) == -999999) {
                background.setBackgroundColor(getResources().getColor(R.color.grey_bg));
            }
        }

        themeMode = settingsHelper.getGeneralImg(context);

        if (themeMode == 1) {
            backgroundPath = settingsHelper.getLastImage(context);

            if (!TextUtils.isEmpty(backgroundPath)) {
                Bitmap bMap = responseHelper.decodeBitmap(backgroundPath);
                BitmapDrawable dBimage = new BitmapDrawable(context.getResources(), bMap);
                background.setBackground(dBimage);
            }
        }
    }

    private void setListeners() {

    }

    /**
     * Called on every counted action but acts only while adsClicks is 0: it sets 1 before calling
     * initAds, so later clicks never call it again. If the host is not a MediaFilesActivity, the
     * failed cast is ignored.
     */
    private void countAdClick() {
        if(adsClicks == 0) {
            adsClicks = 1;

            try {
                //noinspection all
                ((MediaFilesActivity)getActivity()).initAds();
            } catch (Exception ignore) {}
        }
    }

    @Override
    public void onVideoClick(VideoListAdapter2.VideoViewHolder vh, Song data, int position) {
        // Kinds 2 and 4 open the full watch link. Other kinds above 2, that is 3 or 5 and up, open
        // the read link. Kinds 1 and below count an ad click and open LyricsActivity with the
        // Song's toString as the mediafile extra. For example, kind 4 matches the first test
        // before the > 2 test is reached.
        if(data.getKind_file() == 2 || data.getKind_file() == 4) {
            openLink(data.getWatch_link_full());
        } else
        if(data.getKind_file() > 2) {
            openLink(data.getRead_link());
        } else {
            countAdClick();
            Intent intentLyrics = new Intent(getActivity(), LyricsActivity.class);
            intentLyrics.putExtra("mediafile", data.toString());
            startActivity(intentLyrics);
        }
    }

    @Override
    public void onMenuAction(View itemView, Song data, MenuItem item, int position) {
        String selectedUrl = data.getRead_link();

        // Menu items are told apart by their order value, 1 to 7, and other orders do nothing.
        // Orders 1 and 2 use the read link, or the full watch link for kinds 2 and 4, opening it
        // in MangaActivity or an outside app. Orders 3 to 7 each count an ad click first.
        switch (item.getOrder()) {
            case 1:
                Intent intent = new Intent(getActivity(), MangaActivity.class);

                if(data.getKind_file() == 2 || data.getKind_file() == 4) {
                    selectedUrl = data.getWatch_link_full();
                }

                intent.putExtra("url", selectedUrl);
                startActivity(intent);
                break;
            case 2:
                if(data.getKind_file() == 2 || data.getKind_file() == 4) {
                    selectedUrl = data.getWatch_link_full();
                }

                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedUrl));
                context.startActivity(in);
                break;
            case 3:
                countAdClick();
                Intent intentSmallVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getWatch_link_tv_size()));
                startActivity(intentSmallVideo);
                break;
            case 4:
                countAdClick();
                Intent inHD = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getWatch_link_full()));
                startActivity(inHD);
                break;
            case 5:
                countAdClick();
                Intent intentLyrics = new Intent(getActivity(), LyricsActivity.class);
                intentLyrics.putExtra("mediafile", data.toString());
                startActivity(intentLyrics);
                break;
            case 6:
                countAdClick();
                responseHelper.openLink(data.getDwn_link_tv_size(), data, getActivity());
                break;
            case 7:
                countAdClick();
                responseHelper.openLink(data.getDwn_link_full(), data, getActivity());
                break;
        }
    }
}
