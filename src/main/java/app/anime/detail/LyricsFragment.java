/*
 * Shows a song's details and lyrics as four swipeable tabs, reading the song as JSON from the
 * "mediafile" argument into a static Song. onCreateView first creates the preferences object, then
 * bindViews loads six theme colors, applyColors paints the background and tabs from them, and
 * setupPager attaches a child-fragment adapter and opens the tab stored in preferences. The static
 * pager reference is cleared when the view is torn down, but only if it still belongs to this
 * instance's view.
 */
package app.anime.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.models.Song;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import app.util.AdManager;
import app.util.AppUtils;
import app.util.AppPreferences;

import java.util.ArrayList;

public class LyricsFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so it outlives the instance: when a later view is created without arguments, the
     * JSON kept from an earlier instance is parsed again.
     */
    public static String mediaFile = "";
    public static Song mediaInfo;
    public static ViewPager viewPager;
    private View rootView;
    private Context context;
    private Activity activity;
    private AppPreferences settings;
    private AdManager scrollHelper;
    private LyricsPagerAdapter pagerAdapter;
    private LinearLayout backgroundLayout;
    private NestedScrollView scrollView;
    private TabLayout tabLayout;

    private int bgType = 0;
    private String bgUrl = "";

    /**
     * Filled by bindViews with theme color slots 1 to 6, stored at indexes 0 to 5. applyColors
     * reads indexes 0, 3 and 5, so it must run after bindViews.
     */
    private ArrayList<Integer> colors = new ArrayList();

    /**
     * Entries holding the -999999 sentinel are skipped. Only mode 1 replaces them with resource
     * defaults, so with mode 0, as onCreateView passes, those views keep their layout colors.
     * Index 0 colors both the background layout and the scroll view, index 5 the tab strip, and
     * index 3 the unselected tab text.
     */
    private void applyColors(int mode, boolean setTheme) {
        if (this.colors.get(0).intValue() != -999999) {
            this.backgroundLayout.setBackgroundColor(this.colors.get(0).intValue());
            this.scrollView.setBackgroundColor(this.colors.get(0).intValue());
        } else if (mode == 1 && this.colors.get(0).intValue() == -999999) {
            this.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.grey_bg));
            this.scrollView.setBackgroundColor(getResources().getColor(R.color.grey_bg));
        }
        if (this.colors.get(5).intValue() != -999999) {
            this.tabLayout.setBackgroundColor(this.colors.get(5).intValue());
        } else if (mode == 1 && this.colors.get(5).intValue() == -999999) {
            this.tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPurpleHeart));
        }
        if (this.colors.get(3).intValue() != -999999) {
            this.tabLayout.setTabTextColors(this.colors.get(3).intValue(), getResources().getColor(R.color.ratingSelect));
        } else if (mode == 1 && this.colors.get(3).intValue() == -999999) {
            this.tabLayout.setTabTextColors(getResources().getColor(R.color.colorWhite), getResources().getColor(R.color.ratingSelect));
        }
        // When the general image setting is 1 and a last image is stored, the decoded bitmap
        // replaces the color just set on backgroundLayout. The scroll view keeps its color.
        this.bgType = this.settings.getGeneralImg(this.context);
        if (this.bgType == 1) {
            this.bgUrl = this.settings.getLastImage(this.context);
            if (!TextUtils.isEmpty(this.bgUrl)) {
                Bitmap bitmap = new AppUtils(context).decodeBitmap(this.bgUrl);
                Drawable drawable = new BitmapDrawable(this.context.getResources(), bitmap);
                this.backgroundLayout.setBackground(drawable);
            }
        }
    }

    private void bindViews(View view) {
        this.backgroundLayout = view.findViewById(R.id.general_bg);
        this.tabLayout = view.findViewById(R.id.tabLayout);
        // Static, so it points at the pager of the most recently created view while that view exists.
        viewPager = view.findViewById(R.id.pager);
        this.scrollView = view.findViewById(R.id.nestedScrollView);
        this.scrollHelper = new AdManager(this.context);
        this.scrollHelper.applyTopMargin(this.scrollView, 2, false);
        // Cleared first so each new view of this retained instance starts with exactly six entries
        // rather than appending to the earlier ones.
        this.colors.clear();
        for (int i = 1; i <= 6; i++) {
            this.colors.add(Integer.valueOf(this.settings.getThemeColorPref(this.context, i, 5)));
        }
        this.settings.getSeparationScreen(this.context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as colors persist while
        // onCreateView runs again for the new view.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lyrics, container, false);
        context = getContext();
        activity = getActivity();
        // settings must exist before bindViews, which reads the theme colors through it.
        settings = new AppPreferences();
        bgType = settings.getGeneralImg(context);
        bgUrl = settings.getLastImage(context);
        bindViews(rootView);
        applyColors(0, true);
        Bundle extras = getArguments();
        if (extras != null) {
            mediaFile = extras.getString("mediafile");
        }
        mediaInfo = new Gson().fromJson(mediaFile, Song.class);
        setupPager(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Compares against this view's own pager, so an older view being destroyed does not clear
        // a newer view's pager held in the static field.
        if (rootView != null && viewPager == rootView.findViewById(R.id.pager)) {
            viewPager = null;
        }
        super.onDestroyView();
    }

    public void setupPager(View rootView) {
        // The child fragment manager makes the page fragments belong to this fragment, so they are
        // torn down with it.
        pagerAdapter = new LyricsPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // On top of the link made by setupWithViewPager, selecting a tab moves the pager to the
        // same position.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab currentTab) {
                viewPager.setCurrentItem(currentTab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Opens on the tab index saved in preferences; for example, a stored 2 opens the third
        // page.
        viewPager.setCurrentItem(settings.getTabSynopsis(context));
    }

    /**
     * Supplies four pages, with the count taken from the titles array. Page 0 is the details
     * fragment, and pages 1 to 3 are LyricFragment built with their own position number. As a
     * state adapter, it may destroy off-screen pages and keep only their saved state.
     */
    public class LyricsPagerAdapter extends FragmentStatePagerAdapter {
        private String titles[] = new String[]{"Detalles", "Japonés", "Romaji", "Inglés"};

        public LyricsPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new LyricsDetailsFragment();
                case 1:
                    return new LyricFragment(1);
                case 2:
                    return new LyricFragment(2);
                case 3:
                    return new LyricFragment(3);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
