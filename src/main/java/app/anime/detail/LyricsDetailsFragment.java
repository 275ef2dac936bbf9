/*
 * Shows one song's details, taken from LyricsFragment's shared mediaInfo. Rows for buying, lyrics
 * and each video version are hidden unless the song has the matching text. Cards, rows, text and
 * icons are colored from six theme preferences. initViews must run before applyColors because it
 * fills colorList, and all three steps are skipped when there is no song. Tapping a version opens
 * its watch link directly, or asks whether to watch or download when that version has a download
 * link.
 */
package app.anime.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.models.Song;

import com.balysv.materialripple.MaterialRippleLayout;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogFactory;

import java.util.ArrayList;

public class LyricsDetailsFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private View rootView;

    /**
     * Stays null when no media file is set. In that case no views are bound and no listeners are
     * attached.
     */
    private Song song = null;

    private AppPreferences prefs;
    /**
     * Six theme colors from preference indices 1 to 6, stored at positions 0 to 5.
     */
    private ArrayList<Integer> colorList = new ArrayList<>();
    private AppUtils utils;

    private MaterialRippleLayout fullVersionRipple;
    private MaterialRippleLayout tvVersionRipple;

    private TextView artistNameText, musicNameText, whereBuyText, readLyricsText,
            artistLegend, musicLegend, typeText, whereBuyLegend, readLyricsLegend,
            tvVersionLegend, fullVersionLegend;

    private ImageView artistImage, musicImage, whereBuyImage, readLyricsImage,
            tvVersionImage, fullVersionImage;

    private LinearLayout generalDataLayout, playDataLayout, musicNameLayout, whereBuyLayout,
            readLyricsLayout, readLyricsRvLayout;

    private CardView generalDataCard, playDataCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The fragment is retained across configuration changes, so colorList is not rebuilt and a
        // new initViews call clears it before reading the six entries again.
        setRetainInstance(true);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_lyrics_details, container, false);
        context = getContext();

        // The song is taken only when the shared media file name is non-empty; otherwise it stays
        // null and the views are left unfilled.
        if (!TextUtils.isEmpty(LyricsFragment.mediaFile)) {
            song = LyricsFragment.mediaInfo;
        }

        prefs = new AppPreferences();
        utils = new AppUtils(context);

        if (song != null) {
            initViews(rootView);
            // Type 0 leaves colors marked unset at their layout defaults.
            applyColors(0, true);
            setListeners();
        }

        return rootView;

    }

    private void initViews(View rootView) {

        generalDataCard = (CardView) rootView.findViewById(R.id.cv_general_data);
        playDataCard = (CardView) rootView.findViewById(R.id.cv_play_data);

        tvVersionRipple = (MaterialRippleLayout) rootView.findViewById(R.id.mrl_tv_version);
        fullVersionRipple = (MaterialRippleLayout) rootView.findViewById(R.id.mrl_full_version);

        generalDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_general_data);
        playDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_play_data);
        musicNameLayout = (LinearLayout) rootView.findViewById(R.id.ll_music_name);
        whereBuyLayout = (LinearLayout) rootView.findViewById(R.id.ll_where_buy_name);
        readLyricsLayout = (LinearLayout) rootView.findViewById(R.id.ll_read_lyrics);
        readLyricsRvLayout = (LinearLayout) rootView.findViewById(R.id.ll_read_lyrics_rv);

        artistImage = (ImageView) rootView.findViewById(R.id.iv_artist_name);
        musicImage = (ImageView) rootView.findViewById(R.id.iv_music_name);
        whereBuyImage = (ImageView) rootView.findViewById(R.id.iv_where_buy);
        readLyricsImage = (ImageView) rootView.findViewById(R.id.iv_read_lyrics);
        tvVersionImage = (ImageView) rootView.findViewById(R.id.iv_tv_version);
        fullVersionImage = (ImageView) rootView.findViewById(R.id.iv_full_version);

        tvVersionLegend = (TextView) rootView.findViewById(R.id.tv_version_tv_legend);
        fullVersionLegend = (TextView) rootView.findViewById(R.id.tv_version_full_legend);

        typeText = (TextView) rootView.findViewById(R.id.tv_type);
        artistLegend = (TextView) rootView.findViewById(R.id.tv_legend_artist_name);
        artistNameText = (TextView) rootView.findViewById(R.id.tv_artist_name);
        musicLegend = (TextView) rootView.findViewById(R.id.tv_legend_music_name);
        musicNameText = (TextView) rootView.findViewById(R.id.tv_music_name);
        whereBuyLegend = (TextView) rootView.findViewById(R.id.tv_legend_where_buy);
        whereBuyText = (TextView) rootView.findViewById(R.id.tv_where_buy_name);
        readLyricsLegend = (TextView) rootView.findViewById(R.id.tv_legend_read_lyrics);
        readLyricsText = (TextView) rootView.findViewById(R.id.tv_read_lyrics);

        // Every optional row starts hidden, and each block below shows it only when the matching
        // song field is non-empty.
        whereBuyLayout.setVisibility(View.GONE);
        readLyricsLayout.setVisibility(View.GONE);
        readLyricsRvLayout.setVisibility(View.GONE);

        tvVersionImage.setVisibility(View.GONE);
        fullVersionImage.setVisibility(View.GONE);

        tvVersionLegend.setVisibility(View.GONE);
        fullVersionLegend.setVisibility(View.GONE);

        fullVersionRipple.setVisibility(View.GONE);
        tvVersionRipple.setVisibility(View.GONE);

        whereBuyText.setVisibility(View.GONE);

        artistNameText.setText(song.getArtistName());
        // The type line joins the file value and the music number with a single space.
        typeText.setText(song.getFile() + " " +song.getMusic_num());
        musicNameText.setText(song.getName());

        if(!TextUtils.isEmpty(song.getWhere_to_buy())) {
            whereBuyLayout.setVisibility(View.VISIBLE);
            whereBuyText.setVisibility(View.VISIBLE);
            whereBuyText.setText(song.getWhere_to_buy());
        }

        if(!TextUtils.isEmpty(song.getRead_link())) {
            readLyricsLayout.setVisibility(View.VISIBLE);
            readLyricsRvLayout.setVisibility(View.VISIBLE);
            readLyricsText.setText(song.getRead_link());
        }

        // The ripple, icon and legend of a version are shown together, and each of them routes to
        // the same click branch.
        if(!TextUtils.isEmpty(song.getWatch_link_tv_size())) {
            tvVersionRipple.setVisibility(View.VISIBLE);
            tvVersionImage.setVisibility(View.VISIBLE);
            tvVersionLegend.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(song.getWatch_link_full())) {
            fullVersionRipple.setVisibility(View.VISIBLE);
            fullVersionImage.setVisibility(View.VISIBLE);
            fullVersionLegend.setVisibility(View.VISIBLE);
        }

        // The list is cleared first so a repeated call still leaves exactly six entries.
        colorList.clear();
        for (int i = 1; i <= 6; i++)
            colorList.add(prefs.getThemeColorPref(context, i, 5));

    }

    private void setListeners() {

        // An exception while attaching listeners is ignored, leaving the remaining views without
        // click handling.
        try {

            fullVersionRipple.setOnClickListener(this);
            tvVersionRipple.setOnClickListener(this);

            whereBuyText.setOnClickListener(this);
            readLyricsText.setOnClickListener(this);

            tvVersionImage.setOnClickListener(this);
            tvVersionLegend.setOnClickListener(this);

            fullVersionImage.setOnClickListener(this);
            fullVersionLegend.setOnClickListener(this);

        } catch (Exception ignored) {

        }

    }

    private void setCardColor(int color) {
        generalDataCard.setBackgroundColor(color);
        playDataCard.setBackgroundColor(color);
    }

    private void setIconColor(int color) {

        artistImage.setColorFilter(color);
        musicImage.setColorFilter(color);
        whereBuyImage.setColorFilter(color);
        readLyricsImage.setColorFilter(color);

        tvVersionImage.setColorFilter(color);
        fullVersionImage.setColorFilter(color);

    }

    private void applyTextColor(int color) {

        tvVersionLegend.setTextColor(color);
        fullVersionLegend.setTextColor(color);
        typeText.setTextColor(color);
        artistLegend.setTextColor(color);
        artistNameText.setTextColor(color);

        musicLegend.setTextColor(color);
        musicNameText.setTextColor(color);
        whereBuyLegend.setTextColor(color);
        whereBuyText.setTextColor(color);
        readLyricsLegend.setTextColor(color);
        readLyricsText.setTextColor(color);

    }

    @Override
    public void onClick(View v) {

        // Links are read from LyricsFragment.mediaInfo at click time, while song is the reference
        // taken when the view was created.
        switch (v.getId()) {

            case R.id.mrl_full_version:
            case R.id.iv_full_version:
            case R.id.tv_version_full_legend:
                openLink(LyricsFragment.mediaInfo.getWatch_link_full(), 
                        LyricsFragment.mediaInfo.getDwn_link_full(), song);
                break;
            case R.id.mrl_tv_version:
            case R.id.iv_tv_version:
            case R.id.tv_version_tv_legend:
                openLink(LyricsFragment.mediaInfo.getWatch_link_tv_size(), 
                        LyricsFragment.mediaInfo.getDwn_link_tv_size(), song);
                break;
            case R.id.tv_read_lyrics:
                // The lyrics and shop texts are parsed as URIs and handed to any app that can view
                // them.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LyricsFragment.mediaInfo.getRead_link())));
                break;
            case R.id.tv_where_buy_name:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LyricsFragment.mediaInfo.getWhere_to_buy())));
                break;

        }

    }

    private void setLayoutColor(int color) {
        generalDataLayout.setBackgroundColor(color);
        musicNameLayout.setBackgroundColor(color);
        whereBuyLayout.setBackgroundColor(color);
        readLyricsLayout.setBackgroundColor(color);
        readLyricsRvLayout.setBackgroundColor(color);
        playDataLayout.setBackgroundColor(color);
    }

    // -999999 marks a color the user has not set; defaults are applied only when type is 1
    private void applyColors(int type, boolean isFirst) {

        // Positions used: 0 for cards, 1 for rows, 3 for text and 4 for icons. With type 1, unset
        // values fall back to white, white, grey and purple.
        if (colorList.get(0) != -999999) {
            setCardColor(colorList.get(0));
        } else {
            if (type == 1 && colorList.get(0) == -999999)
                setCardColor(getResources().getColor(R.color.colorWhite));
        }

        if (colorList.get(1) != -999999) {
            setLayoutColor(colorList.get(1));
        } else {
            if (type == 1 && colorList.get(1) == -999999)
                setLayoutColor(getResources().getColor(R.color.colorWhite));
        }

        if (colorList.get(3) != -999999) {
            applyTextColor(colorList.get(3));
        } else {
            if (type == 1 && colorList.get(3) == -999999)
                applyTextColor(getResources().getColor(R.color.md_grey_600));
        }

        if (colorList.get(4) != -999999) {
            setIconColor(colorList.get(4));
        } else {
            if (type == 1 && colorList.get(4) == -999999)
                setIconColor(getResources().getColor(R.color.colorPurpleHeart));
        }

    }

    private void openLink(String watch_link, String dwn_link, Song song) {

        // With no download link there is nothing to choose, so the watch link opens at once
        // without a dialog.
        if (TextUtils.isEmpty(dwn_link)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(watch_link)));
            return;
        }

        // A one-element array, because the choice listener lambda can only write to an effectively
        // final variable. It starts at 0 to match the option checked initially.
        final int[] mSelectedItem = {0};

        final String[] opciones = {"Ver", "Descargar"};

        android.app.AlertDialog.Builder dialog = DialogFactory.createDialogBuilder(context);

        dialog.setSingleChoiceItems(opciones, 0, (dialog1, item) -> mSelectedItem[0] = item);

        dialog.setTitle("Elija una opción:");

        dialog.setNegativeButton("Cancelar", (dialog1, id) -> dialog1.cancel());

        // Choice 0 opens the watch link in a viewer. Choice 1 hands the download link, the song
        // and the activity to AppUtils.openLink.
        dialog.setPositiveButton("Aceptar", (dialog1, id) -> {

            if (mSelectedItem[0] == 0) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(watch_link)));
            } else {
                utils.openLink(dwn_link, song, getActivity());
            }

            // The dialog is closed after either action.
            dialog1.cancel();

        });

        dialog.show();

    }

}
