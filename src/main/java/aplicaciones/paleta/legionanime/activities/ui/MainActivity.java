/*
 * Hosts the app's main screen: it swaps list, detail and player fragments into content_frame, runs
 * the navigation drawer, switches the app bar between a plain collapsed toolbar and an expanded
 * parallax header, and applies theme and header colors. The current section number, its previous
 * section and an origin value live in AppPreferences; openSection, handleIntent and onBackPressed
 * read and write them to decide where Back returns. The three custom header colors are cached in
 * toolbarColors by bindViews and kept in step with preferences by applyColors. onCreate must
 * create the helpers first, then bind views, set up the action bar and the drawer, and only then
 * handle the launch intent. Dialog and image results come back through onResult.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import aplicaciones.paleta.legionanime.R;

import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

import app.anime.detail.EpisodePlayerFragment;
import app.anime.detail.FavoritesFragment;
import app.anime.detail.RecentsFragment;
import app.anime.detail.AnimeDetailFragment2;
import app.anime.detail.DirectoryFragment;
import app.anime.detail.EmissionFragment;
import app.anime.detail.NotificationsFragment;
import app.dialog.DialogHelper;
import app.fragments.VideoListFragment;
import app.fragments.NewsWebFragment;
import app.fragments.OtherAppsFragment;
import app.fragments.ContactFragment;
import app.fragments.PrivacyPolicyFragment;
import app.util.AppUtils;
import app.util.AppPreferences;
import app.util.AdManager;
import app.util.StorageInfo;
import app.util.DateChecker;
import app.util.DialogFactory;

import i.a.a;

import io.bravovia.Bravovia;

import java.util.ArrayList;

import kotlin.Unit;

import e.a.a.listener.ImageCallback;

/**
 * Three callbacks feed this activity: drawer selections arrive in onNavigationItemSelected, taps
 * on the drawer header icons in onClick, and coded results in onResult, where only code 1 is acted
 * on.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, ImageCallback {

    private CharSequence title;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Last primary and accent colors applied to the bars; applyColors compares them with the theme
     * colors in preferences and redraws only when they differ or when forced.
     */
    private int toolbarColor, accentColor;
    /**
     * Set to the activity itself in the constructor so preference calls can take a Context; it is
     * only used from onCreate onward.
     */
    private Context context;
    public NavigationView navigationView;
    public Toolbar toolbar;
    public ImageView parallaxImage;
    private AppPreferences prefs;
    private AppUtils dataManager;
    public ActionBar actionBar;
    /**
     * Gate read by showFragment: a fragment is replaced only while this is true. updateSection
     * sets it to false when the requested section equals the stored page, so choosing the drawer
     * item that is already showing does not rebuild it.
     */
    private boolean canReplaceFragment;
    private DrawerLayout drawerLayout;
    private AdManager adManager;
    private StorageInfo appInitializer;
    /**
     * Three header colors read as custom colors 1 to 3 with key 7: index 0 is the drawer
     * background, 1 the text, 2 the icons. -999999 marks an uncustomized slot. bindViews fills it;
     * applyHeaderColors and applyColors read it by index and abort silently through their catch if
     * it is still empty.
     */
    private ArrayList<Integer> toolbarColors = new ArrayList<>();
    /**
     * Last-video record from preferences, kept as strings: index 0 is shown in the resume dialog,
     * 1 is the episode id, 2 the anime id, and 3 equals "1" when the episode was seen. The numeric
     * entries are parsed with Integer.parseInt where they are used.
     */
    private ArrayList<String> lastWatched;
    private DateChecker themeScheduler;
    /**
     * Time of the last back press on the root page; being static, it is shared by every instance
     * in the process and drives the two-second double-press exit.
     */
    private static long lastBackPressTime;

    private DialogHelper navigationHelper;

    RelativeLayout contentLayout;

    static {
        // Runs once when the class loads, before any instance inflates a layout, so vector
        // drawables referenced from resources work through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Only the reference to the activity is stored here; it is not used until onCreate has run.
     */
    public MainActivity() {
        this.context = this;
        this.canReplaceFragment = true;
    }

    /**
     * Chooses the first fragment from the launch intent. A "shortcut" extra selects a list
     * fragment, a "goTo" extra opens the player or a detail page by id, and otherwise
     * RecentsFragment is shown only on a fresh start. The resume-last-video dialog is then offered
     * unless a goTo branch has taken over the screen.
     */
    private void handleIntent(Bundle bundle) {
        Fragment fragment;
        boolean fragmentReplaced = false;
        // The stored page is read before any branch, so the fresh-start test below sees the value
        // left by the previous run.
        int page = this.prefs.getPage(context);
        // A present but empty shortcut falls to the RecentsFragment branch. This branch never sets
        // fragmentReplaced, so the resume dialog may still appear over a shortcut screen.
        if (getIntent().hasExtra("shortcut")) {
            int frag = -1;
            if (!TextUtils.isEmpty(getIntent().getStringExtra("shortcut"))) {
                // Maps shortcut names to codes, for example "favorite" to 2, which the next switch
                // turns into FavoritesFragment. An unknown name keeps -1 and takes the default
                // RecentsFragment.
                switch (getIntent().getStringExtra("shortcut")) {
                    case "directory":
                        frag = 1;
                        break;
                    case "my_videos":
                        frag = 3;
                        break;
                    case "emission":
                        frag = 0;
                        break;
                    case "favorite":
                        frag = 2;
                        break;
                }
                switch (frag) {
                    case 0:
                        fragment = new EmissionFragment();
                        break;
                    case 1:
                        fragment = new DirectoryFragment();
                        break;
                    case 2:
                        fragment = new FavoritesFragment();
                        break;
                    case 3:
                        fragment = new VideoListFragment();
                        break;
                    default:
                        fragment = new RecentsFragment();
                        break;
                }
            } else {
                fragment = new RecentsFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("goTo"))) {
            String goTo = getIntent().getStringExtra("goTo");
            if (goTo.equals("video")) {
                // Page 96 with previous page 0 routes Back through the page-95-or-higher branch of
                // onBackPressed, which returns to openSection(0) unless a stored origin above -1
                // sends it to section 3.
                this.prefs.setPage(this.context, 96);
                this.prefs.setPrevPage(this.context, 0);
                a.a();
                try {
                    fragment = new EpisodePlayerFragment();
                    // The incoming saved-state bundle is overwritten here; it is not read again
                    // after this branch. Missing id extras default to 0.
                    bundle = new Bundle();
                    bundle.putInt("id", getIntent().getIntExtra("id_ep", 0));
                    bundle.putInt("anime_id", getIntent().getIntExtra("id_anime", 0));
                    if (getIntent().hasExtra("prev_player")) {
                        bundle.putString("prev_player", getIntent().getStringExtra("prev_player"));
                    }
                    bundle.putBoolean("seen", false);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                } catch (Exception e) {
                }
                // Set even when the transaction above threw, so the resume dialog is suppressed
                // whenever a video was requested.
                fragmentReplaced = true;
            } else if (goTo.equals("synopsis")) {
                a.a();
                AppPreferences preferences = new AppPreferences();
                // Page 97 with previous page 1 and origin -1 means Back traces to openSection(1),
                // the directory: onBackPressed sees 97 at or above 95, an origin that is not above
                // -1, and uses previous page 1.
                preferences.setPage(this.context, 97);
                preferences.setPrevPage(this.context, 1);
                preferences.setPrevOrigin(this.context, -1);
                try {
                    fragment = new AnimeDetailFragment2();
                    bundle = new Bundle();
                    bundle.putInt("id", getIntent().getIntExtra("id_anime", 0));
                    fragment.setArguments(bundle);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                } catch (Exception e) {
                }
                fragmentReplaced = true;
            }
        } else {
            // Only a fresh launch with the stored page at -99 forces RecentsFragment; when
            // savedInstanceState exists, the fragment manager restores the earlier fragment on its
            // own.
            if (page == -99 && bundle == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new RecentsFragment()).commit();
            }
        }
        if (!fragmentReplaced) {
            this.lastWatched = this.prefs.getLastVideoInfo(this.context);
            // The offer needs the resume setting on and a nonzero episode id at index 1;
            // lastWatched must hold at least two numeric entries for this test.
            if (this.prefs.isGoToLastVideo(this.context) && Integer.parseInt((String) this.lastWatched.get(1)) != 0) {
                this.navigationHelper.showResumeDialog((String) this.lastWatched.get(0));
            }
        }
    }

    /**
     * Colors the drawer header slot by slot from toolbarColors. A customized slot is always
     * applied; an uncustomized one is reset to the layout defaults only when applyDefault is true,
     * so bindViews' call with false leaves the inflated look untouched. Any missing view or failed
     * cast ends the method through the catch, skipping the remaining slots.
     */
    private void applyHeaderColors(boolean applyDefault) {
        try {
            // Inside this method the local navigationView is the header view, while
            // this.navigationView is the whole drawer; both get the background color.
            View navigationView = this.navigationView.getHeaderView(0);
            TextView tv_mail = (TextView) navigationView.findViewById(R.id.tvUserMail);
            TextView tv_mode = (TextView) navigationView.findViewById(R.id.tvAccountMode);
            ImageView iv_settings = (ImageView) navigationView.findViewById(R.id.iv_settings);
            ImageView iv_change_theme = (ImageView) navigationView.findViewById(R.id.iv_change_theme);
            ImageView iv_help = (ImageView) navigationView.findViewById(R.id.iv_help);

            // -999999 marks a color that was never customized
            if (this.toolbarColors.get(0) != -999999) {
                this.navigationView.setBackgroundColor(this.toolbarColors.get(0));
                navigationView.setBackgroundColor(this.toolbarColors.get(0));
            } else if (applyDefault && this.toolbarColors.get(0) == -999999) {
                this.navigationView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                navigationView.setBackground(getResources().getDrawable(R.drawable.side_nav_bar));
            }

            if (this.toolbarColors.get(1) != -999999) {
                tv_mail.setTextColor(this.toolbarColors.get(1));
                tv_mode.setTextColor(this.toolbarColors.get(1));
                this.navigationView.setItemTextColor(ColorStateList.valueOf(this.toolbarColors.get(1)));
            } else if (applyDefault && this.toolbarColors.get(1) == -999999) {
                this.navigationView.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
                tv_mail.setTextColor(getResources().getColor(R.color.colorWhite));
                tv_mode.setTextColor(getResources().getColor(R.color.colorWhite));
            }
            // Slot 2 tints the three header icons, the drawer item icons, and the 1 dp ring around
            // each icon.
            if (this.toolbarColors.get(2) != -999999) {
                // SRC_ATOP paints the color only over the icon's existing pixels, so the icon
                // shapes keep their transparency.
                PorterDuffColorFilter filter = new PorterDuffColorFilter(this.toolbarColors.get(2), PorterDuff.Mode.SRC_ATOP);
                iv_settings.setColorFilter(filter);
                iv_change_theme.setColorFilter(filter);
                iv_help.setColorFilter(filter);
                this.navigationView.setItemIconTintList(ColorStateList.valueOf(this.toolbarColors.get(2)));
                iv_settings.setBackground(getResources().getDrawable(R.drawable.round_bg));
                iv_change_theme.setBackground(getResources().getDrawable(R.drawable.round_bg));
                iv_help.setBackground(getResources().getDrawable(R.drawable.round_bg));
                int strokeWidth = this.dataManager.dpToPx(1);
                // The ring color is set on the layer with id inner in round_bg; this cast chain
                // requires round_bg to resolve to a LayerDrawable whose inner layer is a
                // GradientDrawable.
                GradientDrawable strokeRef = (GradientDrawable) ((LayerDrawable) iv_help.getBackground().getCurrent()).findDrawableByLayerId(R.id.inner);
                strokeRef.setStroke(strokeWidth, this.toolbarColors.get(2));
                strokeRef = (GradientDrawable) ((LayerDrawable) iv_change_theme.getBackground().getCurrent()).findDrawableByLayerId(R.id.inner);
                strokeRef.setStroke(strokeWidth, this.toolbarColors.get(2));
                strokeRef = (GradientDrawable) ((LayerDrawable) iv_settings.getBackground().getCurrent()).findDrawableByLayerId(R.id.inner);
                strokeRef.setStroke(strokeWidth, this.toolbarColors.get(2));
            } else if (applyDefault && this.toolbarColors.get(2) == -999999) {
                this.navigationView.setItemIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray600)));
                PorterDuffColorFilter filter = new PorterDuffColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                iv_settings.setColorFilter(filter);
                iv_change_theme.setColorFilter(filter);
                iv_help.setColorFilter(filter);
                iv_settings.setBackground(getResources().getDrawable(R.drawable.round_bg));
                iv_change_theme.setBackground(getResources().getDrawable(R.drawable.round_bg));
                iv_help.setBackground(getResources().getDrawable(R.drawable.round_bg));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mode 0 is the manual toggle: it flips the dark setting, swaps the icon (sun while dark, moon
     * while light), forces a full recolor and resets the screen to Recents at page 0. Modes 1 and
     * 2 are automatic and run only for premium users or feature 2.
     */
    private void applyThemeMode(int mode) {
        boolean setDark = false;
        ImageView iv_change_theme = (ImageView) this.navigationView.getHeaderView(0).findViewById(R.id.iv_change_theme);
        int themeIcon = R.drawable.ic_sun;
        if (mode == 0) {
            Toast.makeText(this.context, "Cambiando tema", 1).show();
            if (!this.prefs.isThemeDark(this.context)) {
                this.prefs.setThemeDark(this.context, true);
                iv_change_theme.setImageResource(R.drawable.ic_sun);
            } else {
                this.prefs.setThemeDark(this.context, false);
                iv_change_theme.setImageResource(R.drawable.ic_moon);
            }
            // Passing true reapplies every color even if it did not change, because the dark flag
            // alters what the theme colors resolve to.
            applyColors(true);
            Fragment fragment = new RecentsFragment();
            this.canReplaceFragment = true;
            collapseToolbar();
            this.prefs.setPage(this.context, 0);
            this.prefs.setPrevPage(this.context, 0);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        } else if (this.adManager.hasValidLicense() || this.prefs.isSourceEnabled(this, 2)) {
            // mode 1 switches to the dark theme, mode 2 to the light one
            if (mode == 1) {
                setDark = true;
            }
            if (mode != 1) {
                themeIcon = R.drawable.ic_moon;
            }
            // Changes only when the current theme differs from the target, so repeated automatic
            // calls are no-ops. Example: already dark with mode 1 does nothing; dark with mode 2
            // sets light, shows the moon icon and recolors.
            if ((this.prefs.isThemeDark(this.context) && mode == 2) || (!this.prefs.isThemeDark(this.context) && mode == 1)) {
                this.prefs.setThemeDark(this.context, setDark);
                iv_change_theme.setImageResource(themeIcon);
                Toast.makeText(this.context, "Cambiando tema AUTOMATICO", 1).show();
                applyColors(true);
            }
        }
    }

    /**
     * Navigates to a section number and records where Back should go. Sections 0 to 3 are lists
     * with a collapsed toolbar; 95, 97 and 98 open AnimeDetailFragment2 with an expanded toolbar;
     * 100 resumes the last video; any other value behaves like 0.
     */
    private void openSection(int section) {
        int position = this.prefs.getPage(this.context);
        // The two calls are skipped when leaving a page numbered 95, 97 or 98, that is when
        // leaving a detail page.
        if (!(position == 97 || position == 98 || this.prefs.getPage(this.context) == 95)) {
            a.a();
            a.b();
        }
        this.prefs.setIsReturn(this.context, 1);
        a.a("imageRequestTag");

        Context context = this.context;
        this.prefs.setPage(context, section);
        this.prefs.setCanFanImg(this.context, false);
        // Records which list a detail page returns to: opening 97 stores previous page 1, 98
        // stores 2, 95 stores 3, and anything else 0. onBackPressed later feeds this value back
        // into openSection.
        if (section == 97) {
            this.prefs.setPrevPage(this.context, 1);
        } else if (section == 98) {
            this.prefs.setPrevPage(this.context, 2);
        } else if (section == 95) {
            this.prefs.setPrevPage(this.context, 3);
        } else {
            this.prefs.setPrevPage(this.context, 0);
        }
        Fragment fragment;
        Bundle bundle;
        switch (section) {
            // Sections 0, 2, 3 and the default clear the list filters; the directory (1) keeps
            // them, so coming back to it from a detail page preserves the user's filters.
            case 0:
                this.prefs.clearFilters(context);
                fragment = new RecentsFragment();
                collapseToolbar();
                break;
            case 1:
                fragment = new DirectoryFragment();
                collapseToolbar();
                break;
            case 2:
                this.prefs.clearFilters(context);
                fragment = new EmissionFragment();
                collapseToolbar();
                break;
            case 3:
                this.prefs.clearFilters(context);
                fragment = new FavoritesFragment();
                collapseToolbar();
                break;
            // The detail fragment is created without arguments here, unlike handleIntent, which
            // passes an id.
            case 95:
                fragment = new AnimeDetailFragment2();
                expandToolbar();
                break;
            case 97:
                fragment = new AnimeDetailFragment2();
                expandToolbar();
                break;
            case 98:
                fragment = new AnimeDetailFragment2();
                expandToolbar();
                break;
            // Rebuilds the player from the last-video record: index 1 episode id, index 2 anime
            // id, index 3 equal to "1" gives seen true. It commits and returns here, so the shared
            // commit after the switch does not run for this case.
            case 100:
                this.lastWatched = this.prefs.getLastVideoInfo(this.context);
                a.a();
                fragment = new EpisodePlayerFragment();
                bundle = new Bundle();
                bundle.putBoolean("resume_content", true);
                bundle.putInt("id", Integer.parseInt((String) this.lastWatched.get(1)));
                bundle.putInt("anime_id", Integer.parseInt((String) this.lastWatched.get(2)));
                if (Integer.parseInt((String) this.lastWatched.get(3)) == 1) {
                    bundle.putBoolean("seen", true);
                } else {
                    bundle.putBoolean("seen", false);
                }
                fragment.setArguments(bundle);
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                } catch (Exception e) {
                }
                updateSection(section);
                updateNavHeader();
                return;
            default:
                this.prefs.clearFilters(context);
                fragment = new RecentsFragment();
                collapseToolbar();
                break;
        }
        // The page was already stored at the top of this method, so updateSection finds it
        // unchanged and leaves canReplaceFragment false until a different section is chosen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        updateSection(section);
        updateNavHeader();
    }

    private String parseDomain(String link) {
        String site = "??";
        try {
            link = link.replace("https://", "").replace("http://", "").replace("www.", "").replace("m.anime", "anime");
            if (link.contains(".")) {
                String[] domains = link.split("\\.");
                site = domains[0];
                if (!(!site.contains("ww") || domains.length <= 1)) {
                    site = domains[1];
                }
            }
        } catch (Exception e) {
        }
        return site;
    }


    /**
     * Applies the day or night theme for premium users or feature 2 when automatic theming is on;
     * applyThemeMode itself skips the change when the theme already matches. It runs on every
     * create and on every drawer selection.
     */
    private void autoSwitchTheme() {
        if ((this.adManager.hasValidLicense() || this.prefs.isSourceEnabled(this, 2)) && this.prefs.isAutoThemeEnabled(this.context)) {
            if (this.themeScheduler.isNight()) {
                applyThemeMode(1);
            } else {
                applyThemeMode(2);
            }
        }
    }

    /**
     * Slides the app bar up, collapses the toolbar, wires the drawer toggle, and then reveals
     * optional drawer items according to stored options.
     */
    private void setupNavigation() {
        // The behavior is null when the app bar has none set in its layout params; the slide
        // animation is then skipped.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) this.appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt();
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                behavior.setTopAndBottomOffset((Integer) animation.getAnimatedValue());
                this.appBarLayout.requestLayout();
            });
            // Each animation frame moves the bar's offset from 0 toward -900 px over 400 ms and
            // requests a layout so the change is drawn.
            valueAnimator.setIntValues(0, -900);
            valueAnimator.setDuration(400);
            valueAnimator.start();
        }
        collapseToolbar();
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, this.drawerLayout, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // Every optional item is hidden first, so an exception in the checks below leaves it, and
        // any item after it, hidden.
        navigationView.getMenu().findItem(R.id.nav_news).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_manga).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_domain).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_fan_group).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_foro).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_music).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_store).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_older).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_chat).setVisible(false);
        try {
            // Field F equal to "1" shows news, the fan group and older items and runs the chat
            // check. Manga and domains appear only when the session code is 0 (no session), and
            // domains also need feature 5.
            if (prefs.getFieldF(this.context).equals("1")) {
                navigationView.getMenu().findItem(R.id.nav_news).setVisible(true);
                if (Integer.parseInt((String) this.prefs.getSessionInfo(this.context).get(0)) == 0) {
                    navigationView.getMenu().findItem(R.id.nav_manga).setVisible(true);
                    if (this.prefs.isSourceEnabled(this, 5)) {
                        navigationView.getMenu().findItem(R.id.nav_domain).setVisible(true);
                    }
                } else {
                    navigationView.getMenu().findItem(R.id.nav_manga).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_domain).setVisible(false);
                }
                navigationView.getMenu().findItem(R.id.nav_fan_group).setVisible(true);
                navigationView.getMenu().findItem(R.id.nav_older).setVisible(true);
                updateChatMenu();
            }
            // Option 6 equal to "1" shows the forum and the store.
            String mainOption = this.prefs.getPlayerOption(this.context, 6);
            if (!TextUtils.isEmpty(mainOption)
                    && mainOption.equals("1")) {
                navigationView.getMenu().findItem(R.id.nav_foro).setVisible(true);
                navigationView.getMenu().findItem(R.id.nav_store).setVisible(true);
            }
            mainOption = this.prefs.getPlayerOption(this.context, 12);
            // Option 12 enables music with any value of 1 or more on API 23 and above, but only
            // with exactly 1 below API 23. A non-numeric value throws and is caught, leaving music
            // hidden.
            if (!TextUtils.isEmpty(mainOption) && ((Build.VERSION.SDK_INT >= 23 && Integer.parseInt(mainOption) >= 1) || (Build.VERSION.SDK_INT < 23 && Integer.parseInt(mainOption) == 1))) {
                navigationView.getMenu().findItem(R.id.nav_music).setVisible(true);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Builds site labels from option 25, whose text must contain "|", split into at least two
     * fields, and start with flag 1; otherwise the list is empty and the domain item shows no
     * dialog.
     */
    private ArrayList<String> getDomainList() {
        String used = this.prefs.getPlayerOption(this, 25);
        ArrayList<String> domains = new ArrayList<>();
        if (!(TextUtils.isEmpty(used) || !used.contains("|"))) {
            String[] parts = used.split("\\|");
            if (parts.length >= 2) {
                if (Integer.parseInt(parts[0]) == 1) {
                    // each entry is stored reversed
                    for (String domain : used.split(",")) {
                        domains.add(this.parseDomain(new StringBuffer(domain).reverse().toString()));
                    }
                }
            }
        }
        return domains;
    }

    private void openRandomOpenings() {
        Intent intent = new Intent(this, ProVideoActivity.class);
        intent.putExtra("video_url", "https://openings.moe");
        intent.putExtra("type_video", "2");
        intent.putExtra("anime", "openings");
        intent.putExtra("episode", "random");
        intent.putExtra("player", "RANDOM");
        intent.putExtra("operation", 2);
        startActivity(intent);
        // Counts this launch with the ad manager as action 3.
        this.adManager.showInterstitial(3);
    }

    /**
     * Needs bindViews first, since it uses toolbar, collapsingToolbar and appBarLayout. It uses
     * its own AppPreferences built with the activity, separate from the prefs field, for the theme
     * colors.
     */
    private void setupActionBar() {
        AppPreferences prefs = new AppPreferences(this);
        setSupportActionBar(this.toolbar);
        actionBar = getSupportActionBar();
        this.dataManager.applyActionBarTheme(this, this.actionBar);
        int primaryColor = prefs.getThemeColor(0);
        this.collapsingToolbar.setContentScrimColor(primaryColor);
        this.dataManager.setToolbarTint(this.toolbar, -1);
        // Reads back the color left on the toolbar after the theme and tint calls; the background
        // must be a ColorDrawable at this point for the cast.
        this.toolbarColor = ((ColorDrawable) this.toolbar.getBackground()).getColor();
        this.accentColor = new AppPreferences(this).getThemeColor(1);
        ColorDrawable backgroundc = new ColorDrawable(primaryColor);
        this.appBarLayout.setBackground(backgroundc);
    }

    /**
     * Needs prefs set first, because the three header colors are read from it. The theme icon
     * shows the sun while dark and the moon while light, matching applyThemeMode.
     */
    private void bindViews() {
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.navigationView = (NavigationView) findViewById(R.id.nav_view);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.parallaxImage = (ImageView) findViewById(R.id.ivParallax);
        this.appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        this.collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        this.contentLayout = (RelativeLayout) findViewById(R.id.rl_content_main);
        for (int i = 1; i <= 3; i++) {
            this.toolbarColors.add(this.prefs.getThemeColorPref(this, i, 7));
        }
        ImageView iv_change_theme = (ImageView) this.navigationView.getHeaderView(0).findViewById(R.id.iv_change_theme);
        if (this.prefs.isThemeDark(this.context)) {
            iv_change_theme.setImageResource(R.drawable.ic_sun);
        } else {
            iv_change_theme.setImageResource(R.drawable.ic_moon);
        }
        // false keeps the layout's own colors for slots that were never customized.
        applyHeaderColors(false);
    }

    /**
     * API 29 and above add background location to the same request. Code 100 is matched in
     * onRequestPermissionsResult.
     */
    private void requestPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= 29) {
            permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.READ_PHONE_STATE"};
        } else {
            permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE"};
        }
        ActivityCompat.requestPermissions(this, permissions, 100);
    }

    /**
     * Shows chat only when option 24 has the form flag|... with flag 1. The item is hidden first
     * so a later call can hide it again.
     */
    private void updateChatMenu() {
        navigationView.getMenu().findItem(R.id.nav_chat).setVisible(false);
        String textChat = this.prefs.getPlayerOption(this.context, 24);
        if (!TextUtils.isEmpty(textChat) &&
                textChat.contains("|") && Integer.parseInt(textChat.split("\\|")[0]) == 1) {
            navigationView.getMenu().findItem(R.id.nav_chat).setVisible(true);
        }
    }

    /**
     * Refreshes the header and session items from the session record: index 0 nonzero means signed
     * in, and index 2 is shown as the mail. Premium users also get the pro label and the support
     * title. The report title is reset first, so every other state shows the recommendations
     * title.
     */
    private void updateNavHeader() {
        try {
            ArrayList<String> sessionInfo = this.prefs.getSessionInfo(this.context);
            if (this.navigationView != null) {
                Menu menu = this.navigationView.getMenu();
                MenuItem sessionOption = menu.findItem(R.id.nav_session);
                MenuItem reportOption = menu.findItem(R.id.nav_send);
                View navigationView = this.navigationView.getHeaderView(0);
                TextView tv_mail = (TextView) navigationView.findViewById(R.id.tvUserMail);
                TextView tv_mode = (TextView) navigationView.findViewById(R.id.tvAccountMode);
                ImageView iv_settings = (ImageView) navigationView.findViewById(R.id.iv_settings);
                ImageView iv_change_theme = (ImageView) navigationView.findViewById(R.id.iv_change_theme);
                ImageView iv_help = (ImageView) navigationView.findViewById(R.id.iv_help);
                // Listeners are set on every refresh; each call replaces the previous listener, so
                // repeated calls add nothing.
                iv_settings.setOnClickListener(this);
                iv_change_theme.setOnClickListener(this);
                iv_help.setOnClickListener(this);
                reportOption.setTitle(getString(R.string.option_recommendations));
                tv_mode.setText("");

                if (Integer.parseInt((String) sessionInfo.get(0)) != 0) {
                    tv_mail.setText((CharSequence) sessionInfo.get(2));
                    sessionOption.setTitle(getString(R.string.close_session));
                    if (adManager.hasValidLicense()) {
                        tv_mode.setVisibility(View.VISIBLE);
                        tv_mode.setText(" " + getResources().getString(R.string.pro));
                        reportOption.setTitle(getString(R.string.support));
                    } else {
                        tv_mode.setVisibility(View.GONE);
                    }
                } else {
                    tv_mail.setText("");
                    sessionOption.setTitle(getString(R.string.start_session));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes the section current and chooses the toolbar title: from nav_options at that index when
     * it exists, "Lista de Episodios" for 97 and above beyond the array, and the app name
     * otherwise. Section 99 keeps the existing title. A negative section passes the length test
     * and then fails on indexing.
     */
    public void updateSection(int section) {
        // The prefs field is replaced with a fresh no-argument instance each time a section is
        // set.
        this.prefs = new AppPreferences();

        // Must run before setPage below: the comparison needs the previous page.
        this.canReplaceFragment = prefs.getPage(this.context) != section;
        this.prefs.setPage(this.context, section);
        if (section != 99) {
            if (getResources().getStringArray(R.array.nav_options).length > section) {
                title = getResources().getStringArray(R.array.nav_options)[section];
            } else if (section >= 97) {
                title = "Lista de Episodios";
            } else {
                title = "Legión Anime";
            }
        }
        // Restores the full toolbar color, undoing any fadeToolbar.
        this.toolbar.setBackgroundColor(toolbarColor);
        this.toolbar.setTitle(title);
        this.collapsingToolbar.setTitle(title);
    }

    /**
     * Null or empty titles are ignored. The action bar call is wrapped because getSupportActionBar
     * may be null, and the toolbar title is set anyway.
     */
    public void setActionTitle(String newTitle) {
        if (!TextUtils.isEmpty(newTitle)) {
            this.title = newTitle;
            this.collapsingToolbar.setTitle(newTitle);
            try {
                getSupportActionBar().setTitle(this.title);
            } catch (Exception e) {
            }
            this.toolbar.setTitle(this.title);
        }
    }

    /**
     * Built from the stored toolbarColor, not the current background, so repeated calls do not
     * compound. Example: 0xFF3F51B5 becomes 0x403F51B5.
     */
    public void fadeToolbar() {
        // keep the RGB of the toolbar color with a 25% alpha
        int toolbarColor = this.toolbarColor & 0x00FFFFFF | 0x40000000;
        this.toolbar.setBackgroundColor(toolbarColor);
    }

    /**
     * Asks for data-sharing consent. Agreeing requests the location and phone-state permissions
     * and stores true; declining stops the Bravovia SDK and stores false.
     */
    public void requestConsent() {
        Bravovia.Consent.request(this, true, agreed -> {
            AppPreferences prefs = new AppPreferences();
            if (agreed) {
                requestPermissions();
                prefs.setMonDialog(this.context, true);
            } else {
                Bravovia.stop(this);
                prefs.setMonDialog(this.context, false);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Plain-toolbar mode: scroll flags 0 pin the bar, the parallax image is hidden, the collapsing
     * title is disabled so the toolbar title shows, and the bar height drops to toolbar_height.
     * Ads are made visible.
     */
    public void collapseToolbar() {
        this.adManager.setAdsVisible(true);
        this.appBarLayout.setActivated(false);
        this.parallaxImage.setVisibility(View.GONE);
        this.collapsingToolbar.setTitleEnabled(false);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.collapsingToolbar.getLayoutParams();
        params.setScrollFlags(0);
        this.collapsingToolbar.setLayoutParams(params);
        this.collapsingToolbar.setActivated(false);
        ((CoordinatorLayout.LayoutParams) this.appBarLayout.getLayoutParams()).height = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        this.appBarLayout.requestLayout();
        this.toolbar.setTitle(this.title);
    }

    /**
     * Header mode, the reverse of collapseToolbar: the parallax image and collapsing title are
     * shown, nonzero scroll flags let the header collapse with the content, and the height becomes
     * toolbar_expanded_height.
     */
    public void expandToolbar() {
        this.adManager.setAdsVisible(true);
        this.appBarLayout.setActivated(true);
        this.collapsingToolbar.setActivated(true);
        this.parallaxImage.setVisibility(View.VISIBLE);
        this.collapsingToolbar.setTitleEnabled(true);
        this.collapsingToolbar.setTitle(this.title);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.collapsingToolbar.getLayoutParams();
        params.setScrollFlags(3);
        this.collapsingToolbar.setLayoutParams(params);
        ((CoordinatorLayout.LayoutParams) this.appBarLayout.getLayoutParams()).height = getResources().getDimensionPixelSize(R.dimen.toolbar_expanded_height);
        this.appBarLayout.requestLayout();
        this.toolbar.setTitle(this.title);
    }

    /**
     * Same ad setup as onCreate and logout, for callers outside this class.
     */
    public void loadAds() {
        adManager.initAds((AdView) findViewById(R.id.adView), (RelativeLayout) findViewById(R.id.inmobi_container));
    }

    /**
     * Back first closes an open drawer. Pages 1 to 94 return to Recents. Pages 95 and above return
     * to the stored previous page, except that an origin above -1 sends them to section 3 unless
     * the previous page is 95. Only page 0 or below exits, and only on a second press within 2000
     * ms.
     */
    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(8388611)) {
            this.drawerLayout.closeDrawer(8388611);
            return;
        }
        int position = this.prefs.getPage(this.context);
        if (position > 0 && position < 95) {
            openSection(0);
        } else if (position >= 95) {
            int prevPage = this.prefs.getPrevPage(this.context);
            // Example: page 98 with previous page 2 and origin -1 goes to openSection(2); with
            // origin 0 it goes to openSection(3) instead.
            openSection(this.prefs.getPrevOrigin(this.context) > -1 && prevPage != 95 ? 3 : prevPage);
        } else if (MainActivity.lastBackPressTime + 2000 > System.currentTimeMillis()) {
            // The origin is reset before leaving so the next launch does not inherit it.
            this.prefs.setPrevOrigin(this.context, -1);
            finish();
            try {
                finishAffinity();
            } catch (Exception e) {
            }
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Presionar otra vez para salir de la app", Toast.LENGTH_SHORT).show();
            MainActivity.lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Handles the three header icons: the theme icon opens the theme dialog, help opens
     * SettingsActivity at section 10, settings opens it at section 0. Any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_theme:
                this.navigationHelper.showThemeDialog();
                break;
            case R.id.iv_help:
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("section", 10);
                startActivity(intent);
                break;
            case R.id.iv_settings:
                intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("section", 0);
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_main);
        this.appInitializer = new StorageInfo();
        // prefs, dataManager, adManager and navigationHelper must exist before the view setup
        // below: bindViews reads prefs, setupActionBar uses dataManager, collapseToolbar uses
        // adManager, and the resume dialog in handleIntent uses navigationHelper.
        this.prefs = new AppPreferences();
        this.dataManager = new AppUtils(this.context);
        themeScheduler = new DateChecker(context);
        this.adManager = new AdManager(this.context);
        // Marks this as a normal start; openSection sets the same flag to 1.
        this.prefs.setIsReturn(this.context, 0);
        try {
            // Dark themes also darken the system navigation bar on API 21 and above.
            if (Build.VERSION.SDK_INT >= 21) {
                if (this.prefs.isThemeDark(this.context)) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorBlack));
                }
            }
        } catch (Exception e) {
        }
        // The jump option is forced off for users who are not premium.
        if (!this.adManager.hasValidLicense()) {
            this.prefs.setDoJump(this.context, false);
        }
        navigationHelper = new DialogHelper(this, this);
        this.appInitializer.checkStorage(this.context);
        bindViews();
        setupActionBar();
        setupNavigation();
        adManager.initAds((AdView) findViewById(R.id.adView), (RelativeLayout) findViewById(R.id.inmobi_container));
        // A recreated activity takes its title from the saved state written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            this.title = getTitle();
        } else {
            this.title = savedInstanceState.getString("title");
            getSupportActionBar().setTitle(this.title);
        }
        // Receives the saved state so handleIntent can tell a fresh launch from a recreation.
        handleIntent(savedInstanceState);
        updateNavHeader();
        // Runs last so the automatic theme acts on fully built views.
        autoSwitchTheme();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        // A failure to set up the cast button is swallowed, and the menu is still shown.
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Routes a drawer selection. Items that open another activity, a dialog or an external page
     * set canReplace to false, which skips updateSection and leaves showFragment doing nothing, so
     * the drawer stays open. Items with canReplace true but no fragment still get a title update
     * and a closed drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment = null;
        prefs = new AppPreferences();

        a.a();
        a.b();
        a.a("imageRequestTag");
        // Resets the saved favorite and recent list positions so the chosen list starts at the
        // top.
        this.prefs.setCanFanImg(this.context, false);
        this.prefs.setLastPositionFavorite(this.context, 0);
        this.prefs.setPrevPositionRecent(this.context, 0);
        // The item's order, not its id, becomes the section number passed to updateSection, so
        // nav_options must follow the menu order.
        int id = item.getOrder();
        boolean canReplace = true;
        int homeSelected = item.getItemId();
        // 0 takes the last branch of setScreenOrientation, which shows ads and clears any
        // orientation lock left by the player.
        setScreenOrientation(0);
        autoSwitchTheme();
        if (homeSelected == R.id.nav_home) {
            fragment = new RecentsFragment();
            collapseToolbar();
        } else if (homeSelected == R.id.nav_directory) {
            this.prefs.clearFilters(this.context);
            fragment = new DirectoryFragment();
            collapseToolbar();
        } else if (homeSelected == R.id.nav_slideshow) {
            fragment = new EmissionFragment();
            collapseToolbar();
        } else if (homeSelected == R.id.nav_favorites) {
            fragment = new FavoritesFragment();
            collapseToolbar();
        } else if (homeSelected == R.id.nav_my_videos) {
            fragment = new VideoListFragment();
            collapseToolbar();
        } else if (homeSelected == R.id.nav_notification) {
            fragment = new NotificationsFragment();
            collapseToolbar();
        } else if (homeSelected == R.id.nav_music) {
            // Int option 7 equal to 1 shows the music dialog; any other value opens a random
            // opening directly.
            if (this.prefs.getIntOption(this.context, 7) == 1) {
                this.navigationHelper.showMusicDialog();
            } else {
                openRandomOpenings();
            }
            canReplace = false;
        } else if (homeSelected == R.id.nav_older) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://drive.google.com/open?id=1NX-sihpk_n4JOVEFgdDMBKZ6gD3dHt2u")));
            canReplace = false;
        } else if (homeSelected == R.id.nav_news || homeSelected == R.id.nav_store || homeSelected == R.id.nav_foro) {
            int option = 0;
            if (homeSelected == R.id.nav_news) {
                option = 0;
            } else if (homeSelected == R.id.nav_store) {
                option = 11;
            } else if (homeSelected == R.id.nav_foro) {
                option = 12;
            }
            String news_mode = this.prefs.getPlayerOption(this.context, 8);
            // Option 8 equal to "1" enables the in-app store; otherwise the store item opens an
            // external page.
            boolean isProfessionalFan = (TextUtils.isEmpty(news_mode) || !news_mode.equals("1")) ? false : true;
            Intent intent;
            if (option == 11 && !isProfessionalFan) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://portal.example/tienda")));
                canReplace = false;
            } else if (option == 0) {
                fragment = new NewsWebFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("section", option);
                fragment.setArguments(bundle);
                collapseToolbar();
                this.adManager.setAdsVisible(false);
            } else {
                // The store (11) and forum (12) open StoreForoActivity on API 23 and above; older
                // versions open an external page instead.
                if (Build.VERSION.SDK_INT >= 23) {
                    intent = new Intent(this, StoreForoActivity.class);
                    intent.putExtra("section", option);
                } else {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("https://portal.example/dashboard"));
                }
                startActivity(intent);
                canReplace = false;
            }
        } else if (homeSelected == R.id.nav_chat) {
            startActivity(new Intent(this, ChatActivity.class));
            collapseToolbar();
            this.adManager.showInterstitial(1);
            canReplace = false;
        } else if (homeSelected == R.id.nav_manga) {
            startActivity(new Intent(this, MangaActivity.class));
            collapseToolbar();
            this.adManager.showInterstitial(1);
            canReplace = false;
        } else if (homeSelected == R.id.nav_domain) {
            ArrayList<String> domains = getDomainList();
            if (domains.size() > 0) {
                CharSequence[] dialogList = domains.toArray(new CharSequence[domains.size()]);
                // A one-element array lets the lambdas change the chosen index. It starts at -1
                // and is turned into 0 on accept, matching the row checked by default.
                int[] selected = new int[]{-1};
                AlertDialog.Builder builder = DialogFactory.createDialogBuilder(this.context);
                builder.setSingleChoiceItems(dialogList, 0, (dialog, which) -> selected[0] = which);
                builder.setTitle("Seleccione una fuente:");
                builder.setPositiveButton("Aceptar", (dialog, which) -> {
                    if (selected[0] == -1) {
                        selected[0] = 0;
                    }
                    Intent intent1 = new Intent(MainActivity.this, DomainActivity.class);
                    intent1.putExtra("option", selected[0]);
                    MainActivity.this.startActivity(intent1);
                    MainActivity.this.collapseToolbar();
                    MainActivity.this.adManager.showInterstitial(1);
                    dialog.cancel();
                });
                builder.setNegativeButton("Cancelar", (dialog, participantNumber) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.show();
            }
            canReplace = false;
        } else if (homeSelected == R.id.nav_session) {
            int session_code = Integer.parseInt((String) this.prefs.getSessionInfo(this.context).get(0));
            // Session code 0 means no session: the login screen opens and this activity finishes.
            // Any other code asks for logout confirmation and passes the code along as the login
            // mode.
            if (session_code == 0) {
                startActivity(new Intent(this, LoginActivity.class));
                collapseToolbar();
                finish();
            } else {
                confirmLogout(session_code, item);
                canReplace = false;
            }
        } else {
            if (homeSelected == R.id.nav_fan_group) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.prefs.getApiBase(this.context))));
                collapseToolbar();
            } else if (homeSelected == R.id.nav_help_us) {
                requestConsent();
            } else if (homeSelected == R.id.nav_share) {
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.SUBJECT", "Legión Anime (Usa Google Play Store para descargar la aplicación.)");
                sendIntent.putExtra("android.intent.extra.TEXT", "Prueba app Legión Anime para estar al día de tus series favoritas. https://play.google.com/store/apps/details?id=YOUR_APP_ID");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            } else if (homeSelected == R.id.nav_privacy_politic) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://portal.example/politica")));
                fragment = new PrivacyPolicyFragment();
                collapseToolbar();
            } else if (homeSelected == R.id.nav_send) {
                fragment = new ContactFragment();
                collapseToolbar();
            } else if (homeSelected == R.id.nav_rate_us) {
                this.dataManager.openMarketForApp(this.context);
                collapseToolbar();
            } else if (homeSelected == R.id.nav_other_apps) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/collection/cluster?clp=igNEChkKEzc0NjgyNTkzOTkzNjkyMjYwNDQQCBgDEiUKH2FwbGljYWNpb25lcy5wYWxldGEubGVnaW9uYW5pbWUQARgDGAE%3D:S:ANO1ljI1iMk&gsr=CkeKA0QKGQoTNzQ2ODI1OTM5OTM2OTIyNjA0NBAIGAMSJQofYXBsaWNhY2lvbmVzLnBhbGV0YS5sZWdpb25hbmltZRABGAMYAQ%3D%3D:S:ANO1ljJM2O8")));
                collapseToolbar();
            } else {
                // Any item not matched above shows OtherAppsFragment.
                fragment = new OtherAppsFragment();
                this.canReplaceFragment = true;
            }
        }
        // updateSection uses the item order as the section, so selecting the item already shown
        // makes canReplaceFragment false and keeps the current fragment.
        if (canReplace) {
            updateSection(id);
        }
        showFragment(canReplace, fragment, fragment != null, item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled; Bravovia starts whatever the grant results were.
        if (requestCode == 100) {
            Bravovia.start(this);
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so colors changed elsewhere, such as in settings, are
        // redrawn; passing false redraws only what changed.
        applyColors(false);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // String.valueOf turns a null title into the text "null", which onCreate would then
        // restore as the title.
        outState.putString("title", String.valueOf(this.title));
    }

    /**
     * 1 sets orientation 0 and leaves ads as they are; 2 and every other value make ads visible
     * first and then set orientation 1 or -1.
     */
    public void setScreenOrientation(int setLandscape) {
        if (setLandscape == 1) {
            setRequestedOrientation(0);
        } else if (setLandscape == 2) {
            this.adManager.setAdsVisible(true);
            setRequestedOrientation(1);
        } else {
            this.adManager.setAdsVisible(true);
            setRequestedOrientation(-1);
        }
    }

    /**
     * A null bitmap falls back to the folder icon, so the header never shows a stale image.
     */
    public void setParallaxImage(Bitmap parallax) {
        if (parallax != null) {
            this.parallaxImage.setImageBitmap(parallax);
        } else {
            this.parallaxImage.setImageResource(R.drawable.anime_folder_icon);
        }
    }

    /**
     * Ads load only when the ad manager reports that this action should trigger them.
     */
    public void showAdsIfNeeded(int adOrigin) {
        if (this.adManager.showInterstitial(adOrigin)) {
            loadAds();
        }
    }

    /**
     * With isNewTitle false nothing happens. Otherwise the fragment replaces content only when one
     * exists and canReplaceFragment is true. The title taken from the item is then overwritten by
     * this.title, so the final title is the one updateSection chose, and the drawer is closed.
     */
    private void showFragment(boolean isNewTitle, Fragment fragment, boolean isInstance, MenuItem item) {
        if (isNewTitle) {
            if (isInstance && this.canReplaceFragment) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                if (item != null) {
                    item.setChecked(true);
                    getSupportActionBar().setTitle(item.getTitle());
                }
            }
            getSupportActionBar().setTitle(this.title);
            this.drawerLayout.closeDrawer(8388611);
        }
    }

    /**
     * Asks before signing out; cancelling does nothing.
     */
    private void confirmLogout(int loginMode, MenuItem item) {
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(this);
        builder.setMessage(R.string.are_you_sure_close_session);
        builder.setTitle(R.string.warning);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // Mode 2 also logs out through the Facebook login manager, and its failures are
            // ignored so the local session is still cleared.
            if (loginMode == 2) {
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                }
            }
            this.prefs.clearSession(this.context);
            updateNavHeader();
            Toast.makeText(this.context, "Cerrando sesión", Toast.LENGTH_SHORT).show();
            collapseToolbar();
            // Forced true so showFragment below always replaces the screen with Recents, whatever
            // page was showing.
            canReplaceFragment = true;
            Toast.makeText(context, "Ha cerrado su sesión", Toast.LENGTH_SHORT).show();
            // Ads are set up again because the signed-out user no longer has premium status.
            adManager.initAds((AdView) findViewById(R.id.adView), (RelativeLayout) findViewById(R.id.inmobi_container));
            Fragment fragment = new RecentsFragment();
            collapseToolbar();
            showFragment(true, fragment, true, item);
            this.toolbar.setTitle(getResources().getString(R.string.app_comercial_name));
            this.collapsingToolbar.setTitle(getResources().getString(R.string.app_comercial_name));
        }).setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Syncs the cached colors with preferences and redraws what changed. Header colors come from
     * the prefs field, while theme colors come from a new instance built with the activity.
     * forDefault forces every part to redraw. Any exception, such as an empty toolbarColors, skips
     * the rest silently.
     */
    private void applyColors(boolean forDefault) {
        try {
            AppPreferences prefs = new AppPreferences(this);
            boolean hasColorChanged = false;
            // Copies each of the three stored header colors into the cache when it differs,
            // flagging that header defaults must be reapplied.
            for (int i = 1; i <= 3; i++) {
                if (this.toolbarColors.get(i - 1) != this.prefs.getThemeColorPref(this.context, i, 7)) {
                    this.toolbarColors.set(i - 1, this.prefs.getThemeColorPref(this.context, i, 7));
                    if (i - 1 <= 2) {
                        hasColorChanged = true;
                    }
                }
            }
            if (forDefault) {
                hasColorChanged = true;
            }
            int primaryColor = prefs.getThemeColor(0);
            int secondaryColor = prefs.getThemeColor(1);
            // The primary color drives the action bar theme, toolbar, content scrim and app bar
            // background, and is cached in toolbarColor.
            if (primaryColor != this.toolbarColor || forDefault) {
                this.dataManager.applyActionBarTheme(this, this.actionBar);
                this.toolbarColor = primaryColor;
                this.collapsingToolbar.setContentScrimColor(primaryColor);
                this.toolbar.setBackgroundColor(this.toolbarColor);
                ColorDrawable backgroundc = new ColorDrawable(primaryColor);
                this.appBarLayout.setBackground(backgroundc);
            }
            // The accent color only triggers a toolbar theme refresh and is cached in accentColor.
            if (secondaryColor != this.accentColor || forDefault) {
                this.dataManager.applyToolbarTheme(this.toolbar);
                this.accentColor = secondaryColor;
            }
            // The flag is passed as applyDefault, so uncustomized slots are reset to defaults only
            // when some color changed or a redraw was forced.
            applyHeaderColors(hasColorChanged);
        } catch (Exception e) {
        }
    }

    /**
     * Only code 1 is acted on: "changeTheme" runs the manual toggle, "goToLastVideo" opens the
     * player, and "aboutMusic" opens a random opening.
     */
    @Override
    public void onResult(int code, String message) {
        if (code == 1) {
            if (message.equals("changeTheme")) {
                applyThemeMode(0);
            } else if (message.equals("goToLastVideo") && this.lastWatched != null) {
                a.a();
                Fragment fragment = new EpisodePlayerFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("resume_content", true);
                bundle.putInt("id", Integer.parseInt((String) this.lastWatched.get(1)));
                bundle.putInt("anime_id", Integer.parseInt((String) this.lastWatched.get(2)));
                if (Integer.parseInt((String) this.lastWatched.get(3)) == 1) {
                    bundle.putBoolean("seen", true);
                } else {
                    bundle.putBoolean("seen", false);
                }
                fragment.setArguments(bundle);
                // Unlike handleIntent, this adds the player to the back stack, so the fragment
                // manager can pop back to the previous screen.
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                } catch (Exception e) {
                }
            } else if (message.equals("aboutMusic")) {
                openRandomOpenings();
            }
        }
    }
}
