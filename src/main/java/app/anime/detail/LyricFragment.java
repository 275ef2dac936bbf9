/*
 * Shows the lyrics of the song held in LyricsFragment's static fields in one language, chosen by
 * code 1, 2 or 3, and themes the layout background and text from preference colours. The language
 * is stored in the arguments by the constructor and read back in onCreate, so a recreated page
 * shows the same language.
 */
package app.anime.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.models.Song;

import app.util.AppPreferences;

import java.util.ArrayList;

public class LyricFragment extends Fragment {

    private View rootView;
    private Context context;
    private TextView lyricView;

    private ArrayList<Integer> colors = new ArrayList<>();
    /**
     * -1 matches no case in onCreateView, so the text is left as the layout sets it.
     */
    private int language = -1;

    /**
     * Index 1 colours the layout background and index 3 the lyric text; with orig 1, default slots
     * get white and black.
     */
    private void applyColors(int orig, boolean theme) {
        if (colors.get(0) == -999999 && orig == 1)
        {
            colors.get(0);
        }

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_specific);
        if (colors.get(1) != -999999) // si es diferente al valor por defecto
            layout.setBackgroundColor(colors.get(1));
        else if (orig == 1 && colors.get(1) == -999999) // si ya en el settings activity se paso al valor por defecto
            layout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        if (colors.get(3) != -999999)
            lyricView.setTextColor(colors.get(3));
        else if (orig == 1 && colors.get(3) == -999999)
            lyricView.setTextColor(getResources().getColor(R.color.colorBlack));


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the arguments because a recreated instance is built with the no-argument
        // constructor.
        if (getArguments() != null) language = getArguments().getInt("language", -1);

        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_specific_lyric, container,
                false);

        context = getContext();
        AppPreferences settings = new AppPreferences();
        lyricView = (TextView) rootView.findViewById(R.id.tv_lyric_language);
        // Text is set only when a media file is loaded; any code other than 1 to 3 leaves the view
        // unchanged.
        if (!TextUtils.isEmpty(LyricsFragment.mediaFile)) {
            Song song = LyricsFragment.mediaInfo;
            switch (language) {
                case 1:
                    lyricView.setText(song.getLyric_jp());
                    break;
                case 2:
                    lyricView.setText(song.getLyric_romaji());
                    break;
                case 3:
                    lyricView.setText(song.getLyric_english());
                    break;
            }
        }

        // The snapshot must be filled before applyColors, which reads indices 1 and 3.
        colors.clear();
        for (int i = 1; i <= 6; i++)
            colors.add(settings.getThemeColorPref(context, i, 5));
        applyColors(0, true);

        return rootView;
    }

    /**
     * The framework needs a public no-argument constructor to create the fragment again.
     */
    public LyricFragment() {
    }

    /**
     * Stores the language code read later by onCreateView, also as an argument so a restored page
     * keeps it.
     */
    public LyricFragment(int language) {
        this.language = language;
        Bundle args = new Bundle();
        args.putInt("language", language);
        setArguments(args);
    }
}
