/*
 * Stores and reads the app's saved state through two SharedPreferences stores. The private
 * "MyPreference" file holds runtime state such as the session, the last video, saved filters,
 * counters, one-shot flags and source options. The default preferences, keyed by string resources,
 * hold the user's settings. Almost every method takes a Context and opens the store afresh, so an
 * instance keeps no state except what getThemeColor needs. Some source options are saved as hex
 * BlowfishCipher ciphertext: setPlayerOption encrypts them, and resolveUrl decrypts them to pick a
 * prefix for a relative url.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import aplicaciones.paleta.legionanime.R;

import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * A key must be read from the store it was written to. For example, the dark-theme flag lives in
 * MyPreference, while the palette it switches lives in the default store. The no-argument
 * constructor leaves appContext and defaultPrefs null, so an instance built that way must only be
 * used with methods that take a Context.
 */
public class AppPreferences {

    /**
     * Keys for getPlayerOption and setPlayerOption, indexed by their kind argument, so valid kinds
     * are 0 to 25. Positions are part of the stored format: kinds 0 to 4 and 20 are saved
     * encrypted, and resolveUrl reads kinds 2, 3, 4, 5, 10, 15, 16 and 20 by number. Reordering
     * this array changes which value each caller gets.
     */
    private static final String[] sourceKeys = new String[]{"mip", "sip", "pip", "iip", "cip", "con_to", "fro", "tda", "wv_tda", "flv", "ptg", "pbl", "moe", "sai", "eio", "eip", "cod", "ovh", "ovm", "hop", "aip", "mal", "ovd", "oir", "cha", "him"};
    /**
     * Indexed by the instructionType argument of setInstructionShown and isInstructionEnabled, so
     * only 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] instructionKeys = new String[]{"show_instructions", "show_music_instructions"};
    /**
     * The four styleKeys arrays are indexed by counterKind 0 to 2. getCounterKey picks A or C for
     * new items and B or D otherwise, taking the first of each pair when counterIndex is 0.
     */
    private static final String[] styleKeysA = new String[]{"b1a", "b2a", "b3a"};
    private static final String[] styleKeysB = new String[]{"b1e", "b2e", "b3e"};
    private static final String[] styleKeysC = new String[]{"b1ia", "b2ia", "b3ia"};
    private static final String[] styleKeysD = new String[]{"b1ie", "b2ie", "b3ie"};
    /**
     * Counter keys for getCounter and setCounter, indexed by kind 0 to 6. Kind 2 wraps above 6 and
     * drives the rotation in resolveUrl; kind 6 wraps above 50 and names the current slot of the
     * search history.
     */
    private static final String[] timesKeys = new String[]{"times", "times_chat", "times_img", "times_moe", "times_search", "times_oped", "count_search"};
    /**
     * One-shot flags indexed by firstTimeType 0 to 10. Each reads 1 until consumeFirstTimeFlag
     * stores 0, and index 10 is the tip flag read by isFirstTip.
     */
    private static final String[] firstTimeKeys = new String[]{"is_first_time_news", "is_first_time_seen", "is_first_beta", "is_first_ram", "is_first_cloud", "is_first_mega", "is_first_theme", "is_first_moe", "is_first_manga", "is_first_fav_and_more", "is_first_tip"};
    /**
     * All 45 theme keys of the default store. applyDarkThemeColors assigns colors by index band
     * (0-10, 11-27, 28-33, 34-37, 38-44), so inserting or moving an entry changes the color that
     * key receives. removeThemeColors clears every entry whatever the order.
     */
    int[] themeResIds = {
            R.string.pref_key_theme,
            R.string.key_background_color_recents,
            R.string.key_seen_color_directories,
            R.string.key_background_color_emission,
            R.string.key_background_color_videos,
            R.string.key_background_color_favorites,
            R.string.key_background_color_navigation,
            R.string.key_background_color_synopsis,
            R.string.key_background_color_directories,
            R.string.key_background_color_my_videos,
            R.string.key_background_color_notifications,
            R.string.key_text_color_recents,
            R.string.key_icon_color_recents,
            R.string.pref_key_subtheme,
            R.string.key_text_color_directories,
            R.string.key_text_color_emission,
            R.string.key_text_color_videos,
            R.string.key_text_color_synopsis,
            R.string.key_icon_color_synopsis,
            R.string.key_text_color_favorites,
            R.string.key_text_color_navigation,
            R.string.key_icon_color_navigation,
            R.string.key_icon_color_my_videos,
            R.string.key_text_color_my_videos,
            R.string.key_text_color_notifications,
            R.string.key_fab_color_videos,
            R.string.key_icon_color_notifications,
            R.string.key_text_color_autocompletes,
            R.string.key_cardview_color_emission,
            R.string.key_cardview_color_recents,
            R.string.key_cardview_color_directories,
            R.string.key_cardview_color_synopsis,
            R.string.key_cardview_color_favorites,
            R.string.key_cardview_color_notifications,
            R.string.key_background_color_autocompletes,
            R.string.key_cardview_color_videos,
            R.string.key_seen_color_recents,
            R.string.key_seen_color_videos,
            R.string.key_seen_color_synopsis,
            R.string.key_fab_color_recents,
            R.string.key_fab_color_directories,
            R.string.key_fab_color_emission,
            R.string.key_tab_color_synopsis,
            R.string.key_seen_color_favorites,
            R.string.key_fab_color_notifications};
    /**
     * Index 0 is the theme key and index 1 the subtheme key, as used by setThemeColorInt and
     * getThemeColor; each index pairs with the same index of themeColorIds.
     */
    int[] themeResIdPair = {R.string.pref_key_theme, R.string.pref_key_subtheme};
    /**
     * Fallback colors that getThemeColor returns when the matching themeResIdPair key holds no
     * value: index 0 for the theme, index 1 for the subtheme.
     */
    int[] themeColorIds = {R.color.colorPurpleHeart, R.color.colorWhite};
    /**
     * Set only by the Context constructor and read only by getThemeColorStored, so getThemeColor
     * needs an instance built with a Context.
     */
    private Context appContext;
    private SharedPreferences defaultPrefs;

    public AppPreferences(){

    }

    /**
     * Keeps the Context and its default preferences for the theme-color lookups, which take no
     * Context argument of their own.
     */
    public AppPreferences(Context context){
        appContext = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Removes every key of themeResIds in one batch. The section keys then read -999999 in
     * getThemeColorPref, and the theme pair falls back to themeColorIds in getThemeColor.
     */
    private void removeThemeColors(Context context){
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for(int i = 0; i < themeResIds.length; i++){
            preferencesEditor.remove(context.getString(themeResIds[i]));
        }
        preferencesEditor.apply();
    }

    /**
     * Returns true only when the installed package carries FLAG_DEBUGGABLE; a
     * NameNotFoundException leaves the result false.
     */
    private boolean isDebuggable(Context context){
        PackageManager packageManager = context.getPackageManager();
        boolean debuggable = false;
        try {
            if((packageManager.getApplicationInfo(context.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
                debuggable = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return debuggable;
    }

    /**
     * Writes a fixed color for each of the 45 theme keys in one batch, replacing any custom
     * colors; setThemeDark calls it when dark mode is switched on.
     */
    private void applyDarkThemeColors(Context context){
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // themeResIds is grouped: backgrounds, texts and icons, cardviews, seen colors, then fabs and tabs
        for(int i = 0; i < themeResIds.length; i++){
            // Bands by index: i = 5 gets black, i = 11 is the first white entry, i = 28 the first
            // MineShaft, i = 34 the first Onion, and 38 to 44 get SanguineBrown.
            if(i < 11){
                preferencesEditor.putInt(context.getString(themeResIds[i]), context.getResources().getColor(R.color.colorBlack));
            } else if(i < 28){
                preferencesEditor.putInt(context.getString(themeResIds[i]), context.getResources().getColor(R.color.colorWhite));
            } else if(i < 34){
                preferencesEditor.putInt(context.getString(themeResIds[i]), context.getResources().getColor(R.color.colorMineShaft));
            } else if(i < 38){
                preferencesEditor.putInt(context.getString(themeResIds[i]), context.getResources().getColor(R.color.colorOnion));
            } else {
                preferencesEditor.putInt(context.getString(themeResIds[i]), context.getResources().getColor(R.color.colorSanguineBrown));
            }
        }
        preferencesEditor.apply();
    }

    /**
     * Stores the id under "iam". getUserId returns 0 until this runs, and resetPreferences sets it
     * to 1.
     */
    private void saveUserId(Context context, int userId){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("iam", userId);
        preferencesEditor.apply();
    }

    /**
     * Reads as true until the user changes the setting.
     */
    public boolean isGoToLastVideo(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_go_to_last_video), true);
    }

    public int getUserId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("iam", 0);
    }

    public String getLastImage(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("last_img", null);
    }

    /**
     * Absent means true; resetPreferences stores false.
     */
    public boolean isImageShown(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_image_show), true);
    }

    /**
     * List settings in the default store hold numbers as text, so this parses it: an absent value
     * gives 0, and non-numeric text throws NumberFormatException. setOptimizationShow never writes
     * values below 1, so 0 only means unset.
     */
    public int getOptimizationShow(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(defaultSharedPreferences.getString(context.getString(R.string.key_optimization_show), "0"));
    }

    /**
     * Empty when never set. resetLaCode writes "nothing", which isSourceEnabled matches for no
     * listType and which resolveUrl compares with option 16.
     */
    public String getLaCode(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(context.getString(R.string.key_la_code), "");
    }

    public String getLastEmission(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("last_emission", "");
    }

    public int getLastId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("last_id", 0);
    }

    public int getScrollPosition(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("prev_position_emission", 0);
    }

    public int getLastPositionFavorite(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("last_position_favorite", 0);
    }

    public int getPrevPositionRecent(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("prev_position_recent", 0);
    }

    /**
     * -1 means no tip has been recorded; updateTipCount writes -1 again at the end of each full
     * cycle.
     */
    public int getLastReadTip(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("last_read_tip", -1);
    }

    public String getLastRecent(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("last_recent", "");
    }

    public String getSavedQuery(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("prev_search_emission", "");
    }

    /**
     * Returns four strings in a fixed order: the name, the episode number, the anime id, and "1"
     * or "0" for seen, matching what saveLastVideo wrote. Numbers come back as text, with "0" when
     * nothing was saved.
     */
    public ArrayList<String> getLastVideoInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        ArrayList<String> lastVideo = new ArrayList<>();
        lastVideo.add(sharedPreferences.getString("last_video_msg", ""));
        lastVideo.add(String.valueOf(sharedPreferences.getInt("last_video_ep", 0)));
        lastVideo.add(String.valueOf(sharedPreferences.getInt("last_video_anime", 0)));
        if(sharedPreferences.getBoolean("last_video_seen", false)){
            lastVideo.add("1");
        } else {
            lastVideo.add("0");
        }
        return lastVideo;
    }

    public int getRemoveFavoritesMode(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // the older boolean setting supplies the default of the newer list setting
        int defaultValue = !defaultSharedPreferences.getBoolean(context.getString(R.string.key_remove_favorites_and_more), true) ? 1 : 0;
        // The list value is text, so non-numeric text throws NumberFormatException.
        return Integer.parseInt(defaultSharedPreferences.getString(context.getString(R.string.key_remove_favorites_and_more_new), String.valueOf(defaultValue)));
    }

    /**
     * Returns 0.0f when no time is stored; saveLastVideo writes 0.0f whenever savedStartTime is
     * false.
     */
    public float getLastVideoTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getFloat("last_video_time", 0.0f);
    }

    public boolean isMonDialog(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("mon_dialog", false);
    }

    public String getFieldF(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("f", "");
    }

    public boolean isOrderEpisodes(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_order_episodes), false);
    }

    public boolean isOrderMyVideos(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("order_my_videos", true);
    }

    public boolean isOrderNotif(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("order_notif", true);
    }

    /**
     * Parsed like the other list settings: absent gives 0, and non-numeric text throws.
     */
    public int getOrientationScreen(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(defaultSharedPreferences.getString(context.getString(R.string.key_orientation_screen), "0"));
    }

    /**
     * -1 is also the value setPage writes when moving to a page other than 3 that is below 95.
     */
    public int getPrevOrigin(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("prev_origin", -1);
    }

    /**
     * -99 marks no page. clearPage and clearSession remove the key so it reads -99 again, and
     * getPrevPage uses the same sentinel.
     */
    public int getPage(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("page", -99);
    }

    public String getPlainDirectory(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("plain_directory", "");
    }

    /**
     * instructionType must be 0 or 1, the indexes of instructionKeys.
     */
    public void setInstructionShown(Context context, boolean enabled, int instructionType){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean(instructionKeys[instructionType], enabled);
        preferencesEditor.apply();
    }

    public String getPlayerId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("playerId", "");
    }

    /**
     * Removes page and prev_page in one batch, so both getters return -99 afterwards.
     */
    public void clearPage(Context context){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.remove("page");
        preferencesEditor.remove("prev_page");
        preferencesEditor.apply();
    }

    public String getPrevPlayer(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("prev_player", "");
    }

    public void setChatZoom(Context context, boolean chatZoom){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("chat_zoom", chatZoom);
        preferencesEditor.apply();
    }

    public int getPrevPage(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("prev_page", -99);
    }

    public void setCloseJump(Context context, boolean closeJump){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("close_jump", closeJump);
        preferencesEditor.apply();
    }

    /**
     * Callers read this list by position. It has 13 entries: order, genre, year, type, status,
     * search, offset, position, directory, letter, season, not-genre, studio.
     */
    public ArrayList<String> getPrevFilters(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        ArrayList<String> filters = new ArrayList<>();
        // Numeric filters are stored as ints and turned into text so the whole list is strings;
        // absent ints give "0" and absent strings "".
        filters.add(String.valueOf(sharedPreferences.getInt("prev_order", 0)));
        filters.add(sharedPreferences.getString("prev_genre", ""));
        filters.add(sharedPreferences.getString("prev_year", ""));
        filters.add(sharedPreferences.getString("prev_type", ""));
        filters.add(sharedPreferences.getString("prev_status", ""));
        filters.add(sharedPreferences.getString("prev_search", ""));
        filters.add(String.valueOf(sharedPreferences.getInt("prev_offset", 0)));
        filters.add(String.valueOf(sharedPreferences.getInt("prev_position", 0)));
        // last_directory sits at position 8, although saveFilters takes it as its last argument.
        filters.add(sharedPreferences.getString("last_directory", ""));
        filters.add(String.valueOf(sharedPreferences.getInt("prev_letter", 0)));
        filters.add(sharedPreferences.getString("prev_season", ""));
        filters.add(sharedPreferences.getString("prev_not_genre", ""));
        // prev_studio holds saveFilters' letterB argument, while position 9 holds letterA from
        // prev_letter.
        filters.add(String.valueOf(sharedPreferences.getInt("prev_studio", 0)));
        return filters;
    }

    public void setDoJump(Context context, boolean doJump){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("do_jump", doJump);
        preferencesEditor.apply();
    }

    public boolean isPurpleIcons(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_purple_icons), true);
    }

    /**
     * Returns the stored text as it is. For kinds 0 to 4 and 20 that text is hex ciphertext, which
     * callers pass to decryptValue, as resolveUrl does. kind must be 0 to 25.
     */
    public String getPlayerOption(Context context, int kind){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString(sourceKeys[kind], "");
    }

    public boolean isReadAdvice(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("read_advice", false);
    }

    public void setCanFanImg(Context context, boolean canFanImg){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("can_fan_img", canFanImg);
        preferencesEditor.apply();
    }

    /**
     * The key contains a space and must match the key in setRecommendations exactly.
     */
    public String getRecomendBr(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("recomendt br", "");
    }

    public void setMonDialog(Context context, boolean monDialog){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("mon_dialog", monDialog);
        preferencesEditor.apply();
    }

    public int getIsReturn(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("is_return", 0);
    }

    public void setOrderMyVideos(Context context, boolean order){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("order_my_videos", order);
        preferencesEditor.apply();
    }

    public int getSeparationScreen(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(defaultSharedPreferences.getString(context.getString(R.string.key_separation_screen), "0"));
    }

    public void setOrderNotif(Context context, boolean order){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("order_notif", order);
        preferencesEditor.apply();
    }

    /**
     * Returns kind, token and email in that order, as saveSession stored them; after clearSession
     * the list is "0", "", "".
     */
    public ArrayList<String> getSessionInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        ArrayList<String> session = new ArrayList<>();
        session.add(String.valueOf(sharedPreferences.getInt("kind_s", 0)));
        session.add(sharedPreferences.getString("token_s", ""));
        session.add(sharedPreferences.getString("email_s", ""));
        return session;
    }

    /**
     * Returns the flag's value and, when it was 1, stores 0, so only the first call for each type
     * sees 1. apply updates the in-memory store at once, so a second call in the same process
     * already reads 0. A stored value other than 1 is returned without any write.
     */
    public int consumeFirstTimeFlag(Context context, int firstTimeType){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        int isFirstTime = sharedPreferences.getInt(firstTimeKeys[firstTimeType], 1);
        if(isFirstTime == 1){
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putInt(firstTimeKeys[firstTimeType], 0);
            preferencesEditor.apply();
        }
        return isFirstTime;
    }

    /**
     * Reads the "is_first_tip" flag without using it up; consumeFirstTimeFlag(context, 10) uses it
     * up when the tip is first removed.
     */
    public boolean isFirstTip(Context context){
        return getIntOption(context, 10) == 1;
    }

    /**
     * Reads the first-time flag of that type (an index into firstTimeKeys) without using it up.
     */
    public int getIntOption(Context context, int optionType){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(firstTimeKeys[optionType], 1);
    }

    /**
     * False until setLastVideoSetTime stores true; saveLastVideo resets it when savedStartTime is
     * false.
     */
    public boolean isLastVideoSetTime(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("last_video_set_time", false);
    }

    /**
     * Writes the flag to MyPreference and then rewrites the palette in the default store. false
     * removes all theme colors so the defaults come back; true fills them with the fixed dark
     * palette. Custom colors are discarded either way.
     */
    public void setThemeDark(Context context, boolean isDark){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("is_theme_dark", isDark);
        preferencesEditor.apply();
        if(!isDark){
            removeThemeColors(context);
        } else {
            applyDarkThemeColors(context);
        }
    }

    /**
     * Empty until setCurrentStudios stores a non-empty value; later empty values never overwrite
     * it.
     */
    public String getCurrentStudios(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("current_studios", "");
    }

    /**
     * Stores the text as given; checkPassFamily compares against it with equals.
     */
    public void setPassFamily(Context context, String passFamily){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("pass_family", passFamily);
        preferencesEditor.apply();
    }

    /**
     * Stored as text by setTabSynopsis: absent gives tab 0, and non-numeric text throws.
     */
    public int getTabSynopsis(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(defaultSharedPreferences.getString(context.getString(R.string.key_tab_synopsis), "0"));
    }

    public boolean isAutoThemeEnabled(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_automatic_theme), false);
    }

    /**
     * Lives in MyPreference, while the colors it switches live in the default store.
     */
    public boolean isThemeDark(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_theme_dark", false);
    }

    public void setPlayerId(Context context, String playerId){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("playerId", playerId);
        preferencesEditor.apply();
    }

    /**
     * Absent reads 1, which updateTipCount increments before comparing.
     */
    public int getTimesTip(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("times_tip", 1);
    }

    public void setPrevPlayer(Context context, String prevPlayer){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("prev_player", prevPlayer);
        preferencesEditor.apply();
    }

    public String getTipBr(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("tip_br", "");
    }

    public boolean isChatZoom(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("chat_zoom", false);
    }

    /**
     * Same parsing as the other list settings: absent gives 0, and non-numeric text throws.
     */
    public int getRecentsTip(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(defaultSharedPreferences.getString(context.getString(R.string.key_recents_tip), "0"));
    }

    public boolean isCloseJump(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("close_jump", false);
    }

    /**
     * Returns -1 when setUpdateMode has never run.
     */
    public int getUpdateMode(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("update_mode", -1);
    }

    public void setPrevOrigin(Context context, int prevOrigin){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("prev_origin", prevOrigin);
        preferencesEditor.apply();
    }

    public int getHasSearch(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("has_search", 0);
    }

    /**
     * Writes the page, then in a second batch resets the previous origin to -1, unless the page is
     * 3 or is 95 or above. Trace: page 2 resets the origin, while pages 3 and 97 keep it.
     */
    public void setPage(Context context, int page){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("page", page);
        preferencesEditor.apply();
        if(page != 3 && page < 95){
            setPrevOrigin(context, -1);
        }
    }

    /**
     * "nothing" is non-empty, so getLaCode stops returning its empty default, yet isSourceEnabled
     * matches none of its words against it.
     */
    public void resetLaCode(Context context){
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putString(context.getString(R.string.key_la_code), "nothing");
        preferencesEditor.apply();
    }

    public void setPrevPage(Context context, int prevPage){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("prev_page", prevPage);
        preferencesEditor.apply();
    }

    /**
     * A one-shot flag like consumeFirstTimeFlag: 1 on the first call, 0 after that.
     */
    public int consumeUpdateDetailsShown(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        // Uses its own key, outside firstTimeKeys, so consumeFirstTimeFlag and getIntOption cannot
        // reach it.
        int notShowed = sharedPreferences.getInt("update_details_showed_dwn_dos", 1);
        if(notShowed == 1){
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putInt("update_details_showed_dwn_dos", 0);
            preferencesEditor.apply();
        }
        return notShowed;
    }

    public void setIsReturn(Context context, int isReturn){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("is_return", isReturn);
        preferencesEditor.apply();
    }

    public boolean isFamilyFriendly(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_family_friendly), false);
    }

    /**
     * Maps sourceType 1 to 7 to a key and stamps the current time in milliseconds. getUpdateTime
     * uses the same mapping, including the exact type 5 key.
     */
    public void setUpdateTime(Context context, int sourceType){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        String updateTime = "";
        if(sourceType == 1) updateTime = "time_update_mode";
        if(sourceType == 2) updateTime = "time_update_favorite";
        if(sourceType == 3) updateTime = "time_update_notif";
        if(sourceType == 4) updateTime = "time_update_recents";
        if(sourceType == 5) updateTime = "time_upddate_uac";
        if(sourceType == 6) updateTime = "time_update_account";
        if(sourceType == 7) updateTime = "time_update_tips";
        preferencesEditor.putLong(updateTime, System.currentTimeMillis());
        preferencesEditor.apply();
    }

    public boolean canFanImg(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("can_fan_img", false);
    }

    public void setGeneralImg(Context context, String generalImg){
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putString(context.getString(R.string.key_general_img), generalImg);
        preferencesEditor.apply();
    }

    /**
     * Values below 1 are ignored, leaving the stored setting unchanged.
     */
    public void setOptimizationShow(Context context, int optimization){
        if(optimization >= 1){
            SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            preferencesEditor.putString(context.getString(R.string.key_optimization_show), String.valueOf(optimization));
            preferencesEditor.apply();
        }
    }

    public void setRecommendations(Context context, String recommendBr){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("recomendt br", recommendBr);
        preferencesEditor.apply();
    }

    public void setPrevPositionRecent(Context context, int prevPositionRecent){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("prev_position_recent", prevPositionRecent);
        preferencesEditor.apply();
    }

    public void setTabSynopsis(Context context, int tab){
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stored as text because the default store keeps this list setting as a string, which
        // getTabSynopsis parses.
        preferencesEditor.putString(context.getString(R.string.key_tab_synopsis), String.valueOf(tab));
        preferencesEditor.apply();
    }

    public void setUpdateMode(Context context, int updateMode){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("update_mode", updateMode);
        preferencesEditor.apply();
    }

    /**
     * Appends a search to a 50-slot ring under keys search_1 to search_50, and ignores an empty or
     * null search. The slot counter is counter kind 6, which reads 1 when unset, so the first save
     * goes to search_2 and search_1 is first used after wrapping.
     */
    public void saveSearchFilter(Context context, String prevSearch, String searchFilter){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        if(!TextUtils.isEmpty(prevSearch)){
            prevSearch = prevSearch.trim();
            // Trace: counter 50 gives 51, which wraps to 1, so slot search_1 is overwritten next.
            // setCounter applies the same wrap for kind 6.
            int newSearch = getCounter(context, 6) + 1;
            if(newSearch > 50){
                newSearch = 1;
            }
            setCounter(context, newSearch, 6);
            // Stored as the filter text, the separator |_filter_| and the trimmed search;
            // findSearchEntry returns this whole string.
            preferencesEditor.putString("search_" + newSearch, searchFilter + "|_filter_|" + prevSearch);
            preferencesEditor.apply();
        }
    }

    /**
     * Wraps the value before storing it: kind 2 goes back to 1 above 6, kind 6 goes back to 1
     * above 50, and any kind goes back to 1 at exactly 101. Trace: kind 2 with 7 stores 1, and
     * kind 0 with 101 stores 1, but kind 0 with 102 stores 102.
     */
    public void setCounter(Context context, int counter, int kind){
        if(kind == 2 && counter > 6){
            counter = 1;
        }
        if(kind == 6 && counter > 50){
            counter = 1;
        }
        if(counter == 101){
            counter = 1;
        }
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt(timesKeys[kind], counter );
        preferencesEditor.apply();
    }

    /**
     * Instructions are enabled until setInstructionShown stores false.
     */
    public boolean isInstructionEnabled(Context context, int instructionType){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(instructionKeys[instructionType], true);
    }

    /**
     * Resets values in both stores: field f to "0", option 6 ("fro") to "0", option 12 ("moe") to
     * empty, the user id to 1, and isImageShown to false. Options 6 and 12 are outside the
     * encrypted kinds, so they are stored as plain text.
     */
    public void resetPreferences(Context context){
        setFieldF(context, "0");
        setPlayerOption(context, "0", 6);
        setPlayerOption(context, "", 12);
        saveUserId(context, 1);
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putBoolean(context.getString(R.string.key_image_show), false);
        preferencesEditor.apply();
    }

    /**
     * Type 0 reads the general key and every other type the favorites key; an absent key counts as
     * enabled.
     */
    public boolean isNotificationKindEnabled(Context context, int instructionType){
        int stringId;
        if(instructionType == 0){
            stringId = R.string.key_enable_notif_general;
        } else {
            stringId = R.string.key_enable_notif_favorites;

        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(stringId), true);

    }

    /**
     * Type 0 reads the general key and any other type the all-new key. Here an absent key counts
     * as disabled, so for type 0 an unset general setting gives false here but true in
     * isNotificationKindEnabled.
     */
    public boolean isNotifEnabledNew(Context context, int instructionType){
        int stringId;
        if(instructionType == 0){
            stringId = R.string.key_enable_notif_general;
        } else {
            stringId = R.string.key_enable_notif_all_new;

        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(stringId), false);

    }

    /**
     * Returns the stored time in milliseconds, or 1 when that type was never stamped.
     */
    public long getUpdateTime(Context context, int sourceType){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        String updateTime = "";
        if(sourceType == 1) updateTime = "time_update_mode";
        if(sourceType == 2) updateTime = "time_update_favorite";
        if(sourceType == 3) updateTime = "time_update_notif";
        if(sourceType == 4) updateTime = "time_update_recents";
        // Type 5 is stamped on its first read: if it still holds 1, setUpdateTime writes the
        // current time. Because apply updates memory at once, the getLong below already returns
        // that time instead of 1.
        if(sourceType == 5) {
            if(sharedPreferences.getLong("time_upddate_uac", 1) == 1) {
                setUpdateTime(context, 5);
            }
            updateTime = "time_upddate_uac";
        }
        if(sourceType == 6) updateTime = "time_update_account";
        if(sourceType == 7) updateTime = "time_update_tips";
        return sharedPreferences.getLong(updateTime, 1);
    }

    /**
     * Counters read 1 when unset.
     */
    public int getCounter(Context context, int kind){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(timesKeys[kind], 1);
    }

    public boolean isAutomaticSeen(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_automatic_seen), false);
    }

    public void setLastId(Context context, int last_id){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("last_id", last_id);
        preferencesEditor.apply();
    }

    /**
     * Parses the text written by setGeneralImg as a number: absent gives 0, and non-numeric text
     * throws.
     */
    public int getGeneralImg(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(defaultSharedPreferences.getString(context.getString(R.string.key_general_img), "0"));
    }

    public boolean isCloud(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_cloud), false);
    }

    /**
     * Returns five strings in the order manufacturer, market name, model, codename and device
     * name, matching saveDeviceInfo's parameters; each is empty when unset.
     */
    public String[] getDeviceInfo(Context context){
        String[] deviceInfo = new String[]{"", "", "", "", ""};
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        deviceInfo[0] = sharedPreferences.getString("manufacturer", "");
        deviceInfo[1] = sharedPreferences.getString("marketname", "");
        deviceInfo[2] = sharedPreferences.getString("model", "");
        deviceInfo[3] = sharedPreferences.getString("codename", "");
        deviceInfo[4] = sharedPreferences.getString("devicename", "");
        return deviceInfo;
    }

    public boolean isDoJump(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("do_jump", false);
    }

    /**
     * Decrypts a fixed constant with decryptValue's key; a decryption error yields an empty
     * string.
     */
    public String getApiBase(Context context){
        return decryptValue(context, "0b04f01c809f43f1d3508199711cf870aa4b30c8263795fc881b27f85074d4eed6f2a9935c938cb2a4b668fb26987dff");
    }

    /**
     * Maps the stored index to an entry of the options array. Index 0 or an absent setting returns
     * an empty string, so entry 0 is never returned. An index past the end of the array throws,
     * and non-numeric text throws NumberFormatException.
     */
    public String getFavoriteVideoOption(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int rewardsEntry = Integer.parseInt(defaultSharedPreferences.getString(context.getString(R.string.key_favorite_video_option_show), "0"));
        String[] rewardsEntries = context.getResources().getStringArray(R.array.pref_favorite_video_option_entries);
        String option = "";
        if(rewardsEntry > 0){
            option = rewardsEntries[rewardsEntry];
        }
        return option;
    }

    /**
     * Passes the hex text through BlowfishCipher.fromHex and decrypts it with the long fixed key
     * that encryptValue also uses. On GeneralSecurityException it logs the trace and returns an
     * empty string.
     */
    private String decryptValue(Context context, String value) {
        String decoded = "";
        try {
            decoded = new BlowfishCipher().decrypt("e4d624b33999896ca67a2c9ba3b672d7", BlowfishCipher.fromHex(value));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * Scans slots 1 to 50 in slot order, not by recency, and returns the first entry whose whole
     * text, filter part included, contains search. It returns an empty string when nothing
     * matches. An empty search matches the first non-empty slot.
     */
    public String findSearchEntry(Context context, String search){
        String fullSearch = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        for(int i = 1; i <= 50; i++) {
            String search_i = sharedPreferences.getString("search_" + i, "");
            if (!TextUtils.isEmpty(search_i)) {
                if (search_i.contains(search)) {
                    fullSearch = search_i;
                    break;
                }
            }
        }
        return fullSearch;
    }

    /**
     * Returns -1 when no player is stored; setDefaultPlayer writes the index as text.
     */
    public int getDefaultPlayer(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(defaultSharedPreferences.getString(context.getString(R.string.key_always_video_option_show), "-1"));
    }

    /**
     * typeColor 0 sets the theme key and 1 the subtheme key; a negative value writes nothing, and
     * a value above 1 throws. color must be decimal integer text, which is negative for opaque
     * ARGB colors.
     */
    public void setThemeColorInt(Context context, String color, int typeColor){
        if(typeColor >= 0){
            SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            preferencesEditor.putInt(context.getString(themeResIdPair[typeColor]), Integer.parseInt(color));
            preferencesEditor.apply();
        }
    }

    public void setFamilyFriendly(Context context, boolean familyFriendly){
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putBoolean(context.getString(R.string.key_family_friendly), familyFriendly);
        preferencesEditor.apply();
    }

    /**
     * Uses commit rather than apply, so the value is written to disk before the method returns.
     */
    public void setCustomImage(Context context, String lastImg){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("last_img", lastImg);
        preferencesEditor.commit();

    }

    public boolean isAdsProblem(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_ads_problem), false);
    }

    public boolean isAlternativePlayer(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_alternative_player), false);
    }

    /**
     * resolveUrl takes its alternative prefix paths only when this value is exactly "1";
     * resetPreferences sets it to "0".
     */
    public void setFieldF(Context context, String f){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("f", f);
        preferencesEditor.apply();
    }

    public void setDefaultPlayer(Context context, int index){
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putString(context.getString(R.string.key_always_video_option_show), String.valueOf(index));
        preferencesEditor.apply();
    }

    public void setPlainDirectory(Context context, String plainDirectory){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("plain_directory", plainDirectory);
        preferencesEditor.apply();
    }

    public void setPrevPositionEmission(Context context, int prev_position_emission){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("prev_position_emission", prev_position_emission);
        preferencesEditor.apply();
    }

    public void setLastPositionFavorite(Context context, int last_position){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("last_position_favorite", last_position);
        preferencesEditor.apply();
    }

    /**
     * Empty or null values are ignored, so the last non-empty list is kept.
     */
    public void setCurrentStudios(Context context, String currentStudios){

        if(!TextUtils.isEmpty(currentStudios)){
            SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
            preferencesEditor.putString("current_studios", currentStudios);
            preferencesEditor.apply();
        }

    }

    public void setTips(Context context, String id){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("tip_br", id);
        preferencesEditor.apply();
    }

    /**
     * The search suggestions of the catalogue request, one comma-separated text, read back by
     * AnimeTitles.loadDefaultTips.
     */
    public void setGeneralData(Context context, String generalData){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("general_data", generalData);
        preferencesEditor.apply();
    }

    public String getGeneralData(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("general_data", "");
    }

    public void setReadAdvice(Context context, boolean value){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("read_advice", value);
        preferencesEditor.apply();
    }

    /**
     * -999999 is the not-set marker that getThemeColor checks, and resId must be 0 or 1. Needs the
     * Context constructor, since it reads defaultPrefs and appContext.
     */
    private int getThemeColorStored(int resId){
        return defaultPrefs.getInt(appContext.getString(themeResIdPair[resId]),  -999999);
    }

    /**
     * playerOption must not be null, since it is trimmed first. For kinds 0 to 4 and 20, a
     * non-empty value is encrypted and stored as hex. Other kinds, and empty values, are stored as
     * plain text, and resolveUrl treats an empty value as unset. Trace: kind 6 with " 0 " stores
     * "0" as is.
     */
    public void setPlayerOption(Context context, String playerOption, int kind){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        playerOption = playerOption.trim();
        if((kind <= 4 || kind == 20) && !TextUtils.isEmpty(playerOption)){
            playerOption = encryptValue(context, playerOption);
        }
        preferencesEditor.putString(sourceKeys[kind].trim(), playerOption);
        preferencesEditor.apply();
    }

    public void saveEmissionList(Context context, String last_emission){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("last_emission", last_emission);
        preferencesEditor.apply();
    }

    public void setLastRecent(Context context, String last_recent){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("last_recent", last_recent);
        preferencesEditor.apply();
    }

    public void setSavedQuery(Context context, String prevSearchEmission){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("prev_search_emission", prevSearchEmission);
        preferencesEditor.apply();
    }

    public boolean isAvoidDoubleSound(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_avoid_double_sound), false);
    }

    /**
     * Decrypts with the short fixed key, as the counterpart of encryptWithKey rather than of
     * encryptValue; errors are logged and give an empty string.
     */
    private String decryptString(String value){
        String decoded = "";
        try {
            decoded = new BlowfishCipher().decrypt("b30594c7", BlowfishCipher.fromHex(value));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    public boolean isCommentsWhere(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_comments_where), false);
    }

    /**
     * Inverse of decryptValue with the same key, returning hex. On failure it logs and returns an
     * empty string, which setPlayerOption then stores, so the option reads as unset.
     */
    private String encryptValue(Context context, String value){
        String encoded = "";
        try {
            encoded = BlowfishCipher.toHex(new BlowfishCipher().encrypt("e4d624b33999896ca67a2c9ba3b672d7", value));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * Stores the new notice and then, in a separate batch, marks it unread.
     */
    public void setNoticeData(Context context, String advice){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("advice", advice);
        preferencesEditor.apply();
        setReadAdvice(context, false);
    }

    public boolean isHardwareAcceleration(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getBoolean(context.getString(R.string.key_aceeleration_hardware), false);
    }

    /**
     * Returns start, end and the derived kapi text in that order; kapi stays empty unless
     * saveRange ran with isAnime true.
     */
    public ArrayList<String> getStartEndKapi(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        ArrayList<String> startEndKapi = new ArrayList<>();
        startEndKapi.add(sharedPreferences.getString("start_a", ""));
        startEndKapi.add(sharedPreferences.getString("end_a", ""));
        startEndKapi.add(sharedPreferences.getString("kapi", ""));
        return startEndKapi;
    }

    /**
     * listType 1, 5, -1 and -5 map to the four list keys; any other value uses the key "-", the
     * same fallback as in getLastFavoriteOrSeen and setLastFavoriteOrSeen. Returns true when the
     * value is absent or empty.
     */
    public boolean isLastFavoriteEmpty(Context context, int listType){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        String preferenceKey = "-";
        if(listType == 1) preferenceKey = "last_favorite";
        if(listType == 5) preferenceKey = "last_seens";
        if(listType == -1) preferenceKey = "resp_last_favorite";
        if(listType == -5) preferenceKey = "resp_last_seens";
        String last_favorite = sharedPreferences.getString(preferenceKey, "");
        return TextUtils.isEmpty(last_favorite);
    }

    /**
     * Written synchronously for the same reason as setCustomImage.
     */
    public void setCustomImageMimeType(Context context, String mime){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("last_mime", mime);
        preferencesEditor.commit();
    }

    /**
     * Saves the last video in one batch. When savedStartTime is false, the stored start time is
     * cleared to 0.0f and its flag to false. When it is true, both are left alone, so a time saved
     * by setLastVideoTime survives.
     */
    public void saveLastVideo(Context context, String animeName, int episode, int idVideo, boolean isSeen, boolean savedStartTime){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("last_video_msg", animeName);
        preferencesEditor.putInt("last_video_ep", episode);
        preferencesEditor.putInt("last_video_anime", idVideo);
        preferencesEditor.putBoolean("last_video_seen", isSeen);
        if(!savedStartTime){
            preferencesEditor.putBoolean("last_video_set_time", false);
            preferencesEditor.putFloat("last_video_time", 0.0f);
        }
        preferencesEditor.apply();
    }

    /**
     * Uses the same listType mapping as isLastFavoriteEmpty and returns an empty string when the
     * value is absent.
     */
    public String getLastFavoriteOrSeen(Context context, int listType){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        String preferenceKey = "-";
        if(listType == 1) preferenceKey = "last_favorite";
        if(listType == 5) preferenceKey = "last_seens";
        if(listType == -1) preferenceKey = "resp_last_favorite";
        if(listType == -5) preferenceKey = "resp_last_seens";
        return sharedPreferences.getString(preferenceKey, "");
    }

    public String getAdvice(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("advice", "");
    }

    public String getUac(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("uac", "");
    }

    public void setAutomaticSeen(Context context, boolean isSeen){
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putBoolean(context.getString(R.string.key_automatic_seen), isSeen);
        preferencesEditor.apply();
    }

    public void setUac(Context context, String uac){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("uac", uac);
        preferencesEditor.apply();
    }

    /**
     * resId is 1-based over six settings: recents, directories, emission, favorites, videos and
     * the my-videos folder, with defaults 0, 4, 4, 4, 2 and 0. A resId outside 1 to 6, or
     * non-numeric stored text, is caught and gives -1. Trace: resId 2 with nothing stored returns
     * 4, and resId 0 returns -1.
     */
    public int getFormatType(Context context, int resId){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String[] keys = new String[]{context.getString(R.string.key_recents_format), context.getString(R.string.key_directories_format), context.getString(R.string.key_emission_format), context.getString(R.string.key_favorites_format), context.getString(R.string.key_videos_format),  context.getString(R.string.key_my_videos_folder)};
        String[] defaultKeys = new String[]{"0", "4", "4", "4", "2", "0"};
        int kind;
        try {
            kind = Integer.parseInt(defaultSharedPreferences.getString(keys[resId - 1], defaultKeys[resId - 1]));
        }catch (Exception error){
            kind = -1;
        }
        return kind;
    }

    /**
     * Removes the session, the page pair and the account update time in one batch, then clearRange
     * removes the date range in a second batch.
     */
    public void clearSession(Context context){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.remove("kind_s");
        preferencesEditor.remove("token_s");
        preferencesEditor.remove("email_s");
        preferencesEditor.remove("page");
        preferencesEditor.remove("prev_page");
        preferencesEditor.remove("time_update_account");
        preferencesEditor.apply();
        clearRange(context);
    }

    /**
     * Compares the stored code with fixed words: listType 0 accepts jump, pip or oped; 1 accepts
     * jump; 2 pip; 3 oped; 4 follow; 5 himitsu or kakushigoto. Any other listType, an empty code,
     * or the "nothing" reset value gives false.
     */
    public boolean isSourceEnabled(Context context, int listType){
        String laCode = getLaCode(context);
        boolean isEnabled = false;
        if(!TextUtils.isEmpty(laCode)){
            if(listType == 0){
                isEnabled = laCode.equals("jump") || laCode.equals("pip") || laCode.equals("oped");
            } else if(listType == 1){
                isEnabled = laCode.equals("jump");
            } else if(listType == 2){
                isEnabled = laCode.equals("pip");
            } else if(listType == 3){
                isEnabled = laCode.equals("oped");
            } else if(listType == 4){
                isEnabled = laCode.equals("follow");
            } else if(listType == 5){
                isEnabled = laCode.equals("himitsu") || laCode.equals("kakushigoto");
            }
        }
        return isEnabled;
    }

    public void setLastVideoSetTime(Context context, boolean startTimeSetted){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("last_video_set_time", startTimeSetted);
        preferencesEditor.apply();
    }

    /**
     * Encrypts with the short key used by decryptString and returns hex, or an empty string after
     * a logged failure; buildUrl uses it for the id and the kind.
     */
    private String encryptWithKey(String key){
        String encoded = "";
        try {
            encoded = BlowfishCipher.toHex(new BlowfishCipher().encrypt("b30594c7", key));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * saveLastVideo with savedStartTime false puts this back to 0.0f.
     */
    public void setLastVideoTime(Context context, float currentTime){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putFloat("last_video_time", currentTime);
        preferencesEditor.apply();
    }

    /**
     * Writes under the same listType mapping as the readers, so an unmapped type writes the shared
     * key "-".
     */
    public void setLastFavoriteOrSeen(Context context, String value, int listType){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        String preferenceKey = "-";
        if(listType == 1) preferenceKey = "last_favorite";
        if(listType == 5) preferenceKey = "last_seens";
        if(listType == -1) preferenceKey = "resp_last_favorite";
        if(listType == -5) preferenceKey = "resp_last_seens";
        preferencesEditor.putString(preferenceKey, value);
        preferencesEditor.apply();
    }

    /**
     * Splits off a two-character prefix and returns the url and an origin code, both as strings.
     * streamUrl must have at least two characters, or substring throws. A prefix that matches no
     * case leaves the whole input unchanged, with origin 0.
     */
    public ArrayList<String> parseStreamUrl(Context context, String streamUrl){
        int origin = 0;
        String preffix = streamUrl.substring(0, 2);
        String content = streamUrl.substring(2);
        // Trace: "2-cba" gives "abc" with origin 1. "1-" does the same reversal and also prepends
        // a decrypted constant, while "3-" prepends a different constant and gives origin 2.
        if(preffix.equals("1-")){
            streamUrl = new StringBuffer(content).reverse().toString();
            streamUrl = decryptValue(context, "a75a110ce744ccd9ef9b8cfca363140317a2133a653f2c650f12234afa5c35a9039b2cbae09dc207") + streamUrl;
            origin = 1;
        } else if(preffix.equals("2-")){
            streamUrl = new StringBuffer(content).reverse().toString();
            origin = 1;
        } else if(preffix.equals("3-")){
            streamUrl = new StringBuffer(content).reverse().toString();
            streamUrl = decryptValue(context, "0b04f01c809f43f16da24e2eb060cacb3e3a2cefaf4888a6fc912912984092ac") + streamUrl;
            origin = 2;
        } else if(preffix.equals("P-")){
            streamUrl = content;
            origin = 4;
        } else if(preffix.equals("F-")){
            streamUrl = content;
            origin = 5;
        } else if(preffix.equals("E-")){
            streamUrl = content;
            origin = 6;
        } else if(preffix.contains("S")){
            streamUrl = content;
            origin = preffix.contains("1") || preffix.contains("2") ? 1 : 2;
        }
        ArrayList<String> parsedStreamUrl = new ArrayList<>();
        parsedStreamUrl.add(streamUrl);
        parsedStreamUrl.add(String.valueOf(origin));
        return parsedStreamUrl;
    }

    /**
     * True when the stored text equals confirmation; a null confirmation gives false.
     */
    public boolean checkPassFamily(Context context, String confirmation){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getString("pass_family", "").equals(confirmation);
    }

    /**
     * Counts tip views in times_tip and records recommendedTip as the last read tip. When the
     * count reaches twice totalTips, it restarts at 0, clears the last tip to -1 and marks the
     * advice unread. Trace: totalTips 5 and times_tip 9 give 10, which is at least 10, so the
     * cycle resets; with totalTips 0, every call resets.
     */
    public void updateTipCount(Context context, int recommendedTip, int totalTips){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        int lastReadTip = recommendedTip;
        int timesTip = getTimesTip(context) + 1;
        if(timesTip >= (totalTips * 2)){
            timesTip = 0;
            lastReadTip = -1;
            setReadAdvice(context, false);
        }
        preferencesEditor.putInt("last_read_tip", lastReadTip);
        preferencesEditor.putInt("times_tip", timesTip);
        preferencesEditor.apply();
    }

    /**
     * section is 1-based over ten screens: recents, directories, emission, videos, synopsis,
     * favorites, navigation, my videos, notifications and autocompletes. resId is 1-based within
     * that screen's list, whose order and length differ per screen. Trace: section 2, resId 3
     * reads the directories seen color, while section 3, resId 3 reads the emission fab color. An
     * unset key gives -999999, and an out-of-range section or resId is caught and gives -1.
     */
    public int getThemeColorPref(Context context, int resId, int section){
        String[] recentsKeys = new String[]{context.getString(R.string.key_background_color_recents), context.getString(R.string.key_cardview_color_recents), context.getString(R.string.key_seen_color_recents), context.getString(R.string.key_text_color_recents), context.getString(R.string.key_icon_color_recents), context.getString(R.string.key_fab_color_recents)};
        String[] directoriesKeys = new String[]{context.getString(R.string.key_background_color_directories), context.getString(R.string.key_cardview_color_directories), context.getString(R.string.key_seen_color_directories), context.getString(R.string.key_text_color_directories), context.getString(R.string.key_fab_color_directories)};
        String[] emissionKeys = new String[]{context.getString(R.string.key_background_color_emission), context.getString(R.string.key_cardview_color_emission), context.getString(R.string.key_fab_color_emission), context.getString(R.string.key_text_color_emission)};
        String[] videosKeys = new String[]{context.getString(R.string.key_background_color_videos), context.getString(R.string.key_cardview_color_videos), context.getString(R.string.key_seen_color_videos), context.getString(R.string.key_text_color_videos), context.getString(R.string.key_fab_color_videos)};
        String[] synopsisKeys = new String[]{context.getString(R.string.key_background_color_synopsis), context.getString(R.string.key_cardview_color_synopsis), context.getString(R.string.key_seen_color_synopsis), context.getString(R.string.key_text_color_synopsis), context.getString(R.string.key_icon_color_synopsis), context.getString(R.string.key_tab_color_synopsis)};
        String[] favoritesKeys = new String[]{context.getString(R.string.key_background_color_favorites), context.getString(R.string.key_cardview_color_favorites), context.getString(R.string.key_seen_color_favorites), context.getString(R.string.key_text_color_favorites)};
        String[] navigationKeys = new String[]{context.getString(R.string.key_background_color_navigation), context.getString(R.string.key_text_color_navigation), context.getString(R.string.key_icon_color_navigation)};
        String[] myVideosKeys = new String[]{context.getString(R.string.key_background_color_my_videos), context.getString(R.string.key_text_color_my_videos), context.getString(R.string.key_icon_color_my_videos)};
        String[] notificationsKeys = new String[]{context.getString(R.string.key_background_color_notifications), context.getString(R.string.key_cardview_color_notifications), context.getString(R.string.key_fab_color_notifications), context.getString(R.string.key_text_color_notifications), context.getString(R.string.key_icon_color_notifications)};
        String[] autoCompletesKeys = new String[]{context.getString(R.string.key_background_color_autocompletes), context.getString(R.string.key_text_color_autocompletes)};
        int color = -999999;
        try {
            ArrayList<String[]> sections = new ArrayList<>();
            sections.add(recentsKeys);
            sections.add(directoriesKeys);
            sections.add(emissionKeys);
            sections.add(videosKeys);
            sections.add(synopsisKeys);
            sections.add(favoritesKeys);
            sections.add(navigationKeys);
            sections.add(myVideosKeys);
            sections.add(notificationsKeys);
            sections.add(autoCompletesKeys);
            String[] sectionKeys = sections.get(section - 1);
            color = PreferenceManager.getDefaultSharedPreferences(context).getInt(sectionKeys[resId - 1], -999999);
        }catch (Exception exception){
            color = -1;
        }
        return color;
    }

    /**
     * Removes most filter keys but writes has_search, offset, position and last directory
     * explicitly, so getHasSearch returns 0 and getPrevFilters returns its defaults either way.
     */
    public void clearFilters(Context context){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.remove("prev_order");
        preferencesEditor.remove("prev_letter");
        preferencesEditor.remove("prev_studio");
        preferencesEditor.remove("prev_genre");
        preferencesEditor.remove("prev_not_genre");
        preferencesEditor.remove("prev_year");
        preferencesEditor.remove("prev_type");
        preferencesEditor.remove("prev_status");
        preferencesEditor.remove("prev_search");
        preferencesEditor.remove("prev_season");
        preferencesEditor.putInt("has_search", 0);
        preferencesEditor.putInt("prev_offset", 0);
        preferencesEditor.putInt("prev_position", 0);
        preferencesEditor.putString("last_directory", "");
        preferencesEditor.apply();
    }

    /**
     * resId must be 0 or 1. Returns the stored color, or the fallback resource color from
     * themeColorIds when the store holds nothing or the -999999 marker.
     */
    public int getThemeColor(int resId){
        if(getThemeColorStored(resId) == -999999){
            return appContext.getResources().getColor(themeColorIds[resId]);
        } else {
            return getThemeColorStored(resId);
        }
    }

    public void saveDeviceInfo(Context context, String manufacturer, String marketName, String model, String codename, String device){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("manufacturer", manufacturer);
        preferencesEditor.putString("marketname", marketName);
        preferencesEditor.putString("model", model);
        preferencesEditor.putString("codename", codename);
        preferencesEditor.putString("devicename", device);
        preferencesEditor.apply();
    }

    /**
     * Builds the query text: preffix, the encrypted id, "&k=" with encryptKey as given, and "&t="
     * with time. kind is used only when encryptKey is "e", and is then appended encrypted after
     * "&v2=". Trace: id 12, kind 3 and key "e" give preffix + encrypted 12 + "&k=e&t=" + time +
     * "&v2=" + encrypted 3.
     */
    public String buildUrl(int id, int kind, String time, String preffix, String encryptKey){
        String ep = "";
        ep = preffix + encryptWithKey(String.valueOf(id)) + "&k=" + encryptKey + "&t=" + time;
        if(encryptKey.equals("e")){
            ep = ep + "&v2=" + encryptWithKey(String.valueOf(kind));
        }
        return ep;
    }

    /**
     * Stores counter + 1 under the style key, wrapping anything above 99 to 21, so 99 becomes 100
     * and is stored as 21. The new value comes from the argument, not the store, so callers pass
     * the current value. counterKind 3 writes nothing, although getCounterValue maps 3 to the keys
     * of kind 1.
     */
    public void incrementCounter(Context context, int counterKind, boolean isNew, int counterIndex, int counter){
        if(counterKind != 3) {
            SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
            String counterName = getCounterKey(counterKind, isNew, counterIndex);
            counter ++;
            if(counter > 99) counter = 21;
            preferencesEditor.putInt(counterName, counter);
            preferencesEditor.apply();
        }
    }

    /**
     * Counters here read 0 when unset, unlike the times counters, which read 1.
     */
    public int getCounterValue(Context context, int counterKind, boolean isNew, int counterIndex){
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        String counterName = getCounterKey(counterKind, isNew, counterIndex);
        return sharedPreferences.getInt(counterName, 0);
    }

    /**
     * counterKind must be 0 to 2, or 3, which is mapped to 1. The pair (isNew, counterIndex) picks
     * one of the four style-key arrays.
     */
    public String getCounterKey(int counterKind, boolean isNew, int counterIndex){
        counterKind = counterKind == 3 ? 1 : counterKind;// kind 3 shares the keys of kind 1
        // Trace: new, index 0, kind 2 gives "b3a"; not new, index 1, kind 0 gives "b1ie".
        return isNew ? (counterIndex == 0 ? styleKeysA[counterKind] : styleKeysC[counterKind]) : (counterIndex == 0 ? styleKeysB[counterKind] : styleKeysD[counterKind]);
    }

    /**
     * kind 0 to 4 picks one of five fixed constants, decrypted with decryptValue's key; any other
     * kind throws ArrayIndexOutOfBoundsException.
     */
    public String getApiUrl(Context context, int kind){
        String[] urls = new String[]{"7726ba1e2b35d0dfe26b422023a8ea4e4e0abbbecb9ce196dfc0a73ace7ac7f727f3fe004e02d8b7", "7726ba1e2b35d0dfe26b422023a8ea4e4e0abbbecb9ce196c1d5d097c00dd911", "629b8bd5cd7788f59e95bc9b42fe9179abce64be8c9772fd1a8fd60bb44d3991252cd2aadec17fc9679fc40d3ada3fb0", "0b04f01c809f43f1182a9565e2fa3b20615092fb829136f3261209b9ed0ed5a6", "0b04f01c809f43f1182a9565e2fa3b203b1bbaed2498750b16508bafe44b3c1c46829829e0a9ade4"};
        return decryptValue(context, urls[kind]);
    }

    /**
     * Prepends a prefix, chosen from stored options, the la code and fixed constants, to url and
     * returns the result. urlKind 0 and 5 first try stored options and set isAppKey when one is
     * used. Otherwise urlKind selects a fixed or decrypted prefix, with kind 5 falling back to 4
     * or 1. A urlKind with no branch leaves url unchanged.
     */
    public String resolveUrl(Context context, String url, int urlKind){
        String urlPrefs = "";
        boolean isAppKey = false;
        if(urlKind == 0) {
            try {
                // Only when field f is "1": option 5 holds an index n, and a non-negative n
                // selects option n, whose text is decrypted into the prefix. An empty option n
                // falls through. Any exception, such as non-numeric text or an n beyond 25, clears
                // the prefix, and the default path below is taken.
                String fValue = getFieldF(context);
                if(!TextUtils.isEmpty(fValue)){
                    if(fValue.equals("1")) {
                        String favOption = getPlayerOption(context, 5);
                        if (!TextUtils.isEmpty(favOption)) {
                            if (Integer.parseInt(favOption) > -1) {
                                favOption = getPlayerOption(context, Integer.parseInt(favOption));
                                if (!TextUtils.isEmpty(favOption)) {
                                    urlPrefs = decryptValue(context, favOption);
                                    isAppKey = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e){
                urlPrefs = "";
            }
        } else if(urlKind == 5){
            // Options 4 and 3 are the two alternatives chosen by frequency below, and option 20 is
            // a comma list used in turn; all three are stored encrypted by setPlayerOption.
            String favOption = getPlayerOption(context, 4);
            String favOption1 = getPlayerOption(context, 3);
            String favOption2 = getPlayerOption(context, 20);
            boolean isFavorite = false;
            int viewTimes = 1;
            int viewTimesFav = 0;
            String fValue = getFieldF(context);
            // These stored options are skipped unless field f is "1" and url does not contain
            // ".web".
            if(!TextUtils.isEmpty(fValue) && fValue.equals("1") && !url.contains(".web")) {
                if (!TextUtils.isEmpty(favOption2)) {
                    favOption2 = decryptValue(context, favOption2);
                    // A value without a comma is ignored here. A value of only "," splits into
                    // zero parts, which the length check skips.
                    if (favOption2.contains(",")) {
                        String[] parts = favOption2.split(",");
                        if (parts.length > 0) {
                            int favoriteCount = getCounter(context, 2);
                            // The rotation uses counter kind 2, which setCounter wraps above 6.
                            // Trace with three parts: counts 1, 2 and 3 pick parts 1 to 3, counts
                            // 4 to 6 pick part 1, and count 7 is stored as 1.
                            if(favoriteCount <= parts.length) {
                                urlPrefs = parts[favoriteCount - 1];
                            } else {
                                urlPrefs = parts[0];
                            }
                            int newCount = favoriteCount + 1;
                            setCounter(context, newCount, 2);
                            isAppKey = true;
                            isFavorite = true;
                        }
                    }
                }
                if(!isFavorite) {
                    // Option 10 is a frequency F and must hold integer text when present, since
                    // this branch catches nothing. A positive F advances counter kind 2 and keeps
                    // the unwrapped new count for the test below.
                    String frequency = getPlayerOption(context, 10);
                    if (!TextUtils.isEmpty(frequency)) {
                        if(Integer.parseInt(frequency) > 0) {
                            viewTimesFav = Integer.parseInt(frequency);
                            int newCount = getCounter(context, 2) + 1;
                            setCounter(context, newCount, 2);
                            viewTimes = newCount;
                        }
                    }
                    // Option 4 is used unless F is positive and the count is a multiple of F; in
                    // that case option 3 is used, as it is whenever option 4 is empty. Trace with
                    // F = 3: count 2 picks option 4, and count 3 picks option 3.
                    if(!TextUtils.isEmpty(favOption) && (viewTimesFav == 0 || (viewTimesFav > 0 && (viewTimes % viewTimesFav) != 0))) {
                        urlPrefs = decryptValue(context, favOption);
                        isAppKey = true;
                    }else if (!TextUtils.isEmpty(favOption1)) {
                        urlPrefs = decryptValue(context, favOption1);
                        isAppKey = true;
                    }
                }
            }
            // With no stored option used, the request falls back to kind 4 under the same f and
            // ".web" test, and otherwise to kind 1.
            if(!isAppKey){
                if (!TextUtils.isEmpty(fValue) && fValue.equals("1") && !url.contains(".web")) {
                    urlKind = 4;
                }else{
                    urlKind = 1;
                }
            }
        }
        if(!isAppKey) {
            if (urlKind == 0) {
                String laCode = getLaCode(context);
                // Option 16 is compared with the la code; when it is empty, a fixed constant is
                // decrypted and used instead.
                String cod = getPlayerOption(context, 16);
                if(TextUtils.isEmpty(cod)){
                    cod = decryptValue(context, "08d4c74f559b89d4bf2412967df5f75cd09ac615a10691e1");
                } else {
                    // "keshite" clears option 16 and resets the la code to "nothing". The local
                    // laCode keeps its old value while cod is now empty, so the match below fails
                    // and the last constant is used.
                    if(cod.equals("keshite")){
                        cod = "";
                        setPlayerOption(context, "", 16);
                        resetLaCode(context);
                    }
                }
                // When the codes match and option 15 is set, option 15 is used as plain text. A
                // match without option 15 uses a fixed constant, and no match uses another.
                if(!TextUtils.isEmpty(laCode) && !TextUtils.isEmpty(cod) && !TextUtils.isEmpty(getPlayerOption(context, 15)) && cod.equals(laCode)){
                    urlPrefs = getPlayerOption(context, 15);
                }else {
                    if (!TextUtils.isEmpty(laCode) && cod.equals(laCode)) {
                        urlPrefs = decryptValue(context, "0fe11e6c813862854c53298b7949427a06d784de66f9f8f0f5ed095a80d530cd");
                    } else {
                        urlPrefs = decryptValue(context, "0b04f01c809f43f1182a9565e2fa3b203b1bbaed2498750b29607914e126fde5");
                    }
                }
            } else if (urlKind == 1){
                // Kind 1 uses the same constant as a matched code in kind 0.
                urlPrefs = decryptValue(context, "0fe11e6c813862854c53298b7949427a06d784de66f9f8f0f5ed095a80d530cd");
            } else if (urlKind == 2){
                // Kind 2 decrypts option 2, which setPlayerOption stored encrypted.
                urlPrefs = decryptValue(context, getPlayerOption(context, 2));
            } else if (urlKind == 3){
                urlPrefs = decryptValue(context, "0b04f01c809f43f1182a9565e2fa3b20615092fb829136f3ec2a682b21a69b4c");
                // When url contains "avi", every "/api" is removed from the prefix.
                if(url.contains("avi")){
                    urlPrefs = urlPrefs.replace("/api", "");
                }
            } else if (urlKind == 4){
                urlPrefs = decryptValue(context, "0b04f01c809f43f18f37076278004a18e005b14f7e162a404b627fa53272dac866577034ef4d0fef58c889f61cd7f8eae6ced4d2dc1b955c");
            }
            isDebuggable(context);

        }
        // An empty prefix leaves url as given.
        url = urlPrefs + url;
        return url;
    }

    /**
     * Decrypts with the short key, reversing encryptWithKey as buildUrl uses it.
     */
    public String getDecoded(String input){
        return decryptString(input);
    }

    /**
     * Saves every filter in one batch and sets has_search to 1; letterA goes to prev_letter and
     * letterB to prev_studio. getPrevFilters reads them back in its own order, and clearFilters
     * undoes them.
     */
    public void saveFilters(Context context, int order, String genre, String notGenre, String season, String year, String type, String status, String search, int offset, int position, int letterA, int letterB, String lastDirectory){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putInt("prev_letter", letterA);
        preferencesEditor.putInt("prev_studio", letterB);
        preferencesEditor.putInt("prev_order", order);
        preferencesEditor.putString("prev_genre", genre);
        preferencesEditor.putString("prev_not_genre", notGenre);
        preferencesEditor.putString("prev_season", season);
        preferencesEditor.putString("prev_year", year);
        preferencesEditor.putString("prev_type", type);
        preferencesEditor.putString("prev_status", status);
        preferencesEditor.putString("prev_search", search);
        preferencesEditor.putInt("has_search", 1);
        preferencesEditor.putInt("prev_offset", offset);
        preferencesEditor.putInt("prev_position", position);
        preferencesEditor.putString("last_directory", lastDirectory);
        preferencesEditor.apply();
    }

    /**
     * Writes the three session fields in one batch; clearSession removes them.
     */
    public void saveSession(Context context, String token, String email, int kind){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.putString("email_s", email);
        preferencesEditor.putString("token_s", token);
        preferencesEditor.putInt("kind_s", kind);
        preferencesEditor.apply();
    }

    /**
     * start_a and end_a always keep the raw text. Only when isAnime is true are both passed to
     * DateChecker.parseDate and joined around a fixed literal into kapi; otherwise the previous
     * kapi is left untouched.
     */
    public void saveRange(Context context, String start, String end, boolean isAnime){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        String kapi = "";
        preferencesEditor.putString("start_a", start);
        preferencesEditor.putString("end_a", end);
        if(isAnime){
            DateChecker dateChecker = new DateChecker(context);
            try {
                // start is reassigned only after end parses, so a ParseException on either one
                // keeps both raw in kapi.
                String parsedStart = String.valueOf(dateChecker.parseDate(start));
                end = String.valueOf(dateChecker.parseDate(end));
                start = parsedStart;
            }catch (ParseException exception){
            }
            kapi = start + "8de21bdb23501e13d094a3eb3b4098746973c13b91cf5efb" + end;
            preferencesEditor.putString("kapi", kapi);
        }
        preferencesEditor.apply();
    }

    /**
     * Removes the three range keys, so getStartEndKapi then returns three empty strings.
     */
    public void clearRange(Context context){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE).edit();
        preferencesEditor.remove("start_a");
        preferencesEditor.remove("end_a");
        preferencesEditor.remove("kapi");
        preferencesEditor.apply();
    }

}
