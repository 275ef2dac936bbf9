package app.util;

import android.content.Context;
import android.text.TextUtils;

import aplicaciones.paleta.legionanime.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimeTitles {

    // ── Tip list loaders ──────────────────────────────────────────────────────

    private static String[] loadTipList(Context context) {
        AppPreferences appPreferences = new AppPreferences();
        String str = appPreferences.getRecomendBr(context);

        if (!TextUtils.isEmpty(str)) {
            return str.split(",");
        }

        return getTitles();
    }

    private static String[] loadHelpTipList(Context ctx) {
        AppPreferences prefs = new AppPreferences();
        String rawTips = prefs.getTipBr(ctx);

        if (!TextUtils.isEmpty(rawTips)) {
            // Help tips are separated by ",," so single commas can appear inside a tip body.
            return rawTips.split(",,");
        }

        return faqEntries();
    }

    public static String[] loadDefaultTips(Context context) {
        AppPreferences appPreferences = new AppPreferences();
        String data = appPreferences.getRecentsTip(context);

        if (!TextUtils.isEmpty(data)) {
            return data.split(",");
        }

        return defaultTitles();
    }

    public static ArrayList<String> pickRandomTips(Context context) {
        String[] tipList = loadTipList(context);
        int resultLength = tipList.length;
        String[] bodies = new String[resultLength];
        String[] titles = new String[tipList.length];
        int validCount = 0;

        for (int i = 0; i < tipList.length; i++) {
            String[] parts = tipList[i].split("--");
            if (parts.length == 2) {
                // Entries without exactly one "--" are skipped, so only the first validCount slots
                // are filled; picked indices still range over the full length and can land on null
                // slots.
                bodies[validCount] = parts[1];
                titles[validCount] = parts[0];
                validCount++;
            }
        }

        // nextInt(resultLength - 1) picks from 0..length-2, so the last entry is never chosen
        // here; a list of one entry makes the bound 0 and nextInt throws.
        int idx1 = new Random().nextInt(resultLength - 1);
        ArrayList<String> result = new ArrayList<>();
        result.add(titles[idx1]);
        result.add(bodies[idx1]);

        int idx2 = pickDifferentIndex(resultLength, idx1, 0);
        result.add(titles[idx2]);
        result.add(bodies[idx2]);

        return result;
    }

    public static ArrayList<String> buildDailyTips(Context context) {
        DateChecker dateChecker = new DateChecker(context);
        ArrayList<String> result = new ArrayList<>();
        AppPreferences appPreferences = new AppPreferences();

        // Default: "Tip del Día" with the update message
        result.add("Tip del Día");
        result.add(context.getString(R.string.about_update_message));

        // Result slots: 0 title, 1 body, 2 kind (advice, help or tip), 3 mode, 4 shown flag "1" or
        // "0".
        result.add("advice");
        result.add("0");
        result.add("1");

        int mode = appPreferences.getTipMode(context);
        boolean flagShown = false;
        int updateFrequencyDays = 0;
        boolean shouldShow;

        if (mode == 1) {
            updateFrequencyDays = 1;
        } else if (mode == 2) {
            updateFrequencyDays = 7;
        }

        // A stored time of 1L counts as "never set", so the tip is shown and the clock is reset;
        // otherwise it is hidden only while the interval for the mode has not passed (1 day for
        // mode 1, 7 for mode 2).
        if (mode != 0 && appPreferences.getUpdateTime(context, 7) != 1L
                && dateChecker.isDue(
                        appPreferences.getUpdateTime(context, 7),
                        updateFrequencyDays, "dias")) {
            shouldShow = false;
        } else {
            appPreferences.setUpdateTime(context, 7);
            shouldShow = true;
        }
        // Mode 3 always shows, whatever the timer says.
        if (mode == 3) {
            shouldShow = true;
        }

        if (!shouldShow || appPreferences.isReadAdvice(context)
                || TextUtils.isEmpty(appPreferences.getAdvice(context)))
        {
            // In mode 3 an already read advice skips this branch, so slots 0-2 keep their
            // defaults.
            if (mode != 3 || !appPreferences.isReadAdvice(context)) {
                if (mode < 3) {

                    String[] titles = loadHelpTipList(context);

                    int resultLength = titles.length;
                    String[] bodies = new String[resultLength];
                    String[] tips = new String[titles.length];
                    int k = 0;

                    for (int p = 0; p < titles.length; p++) {
                        String[] parts = titles[p].split("--");
                        if (parts.length == 2) {
                            bodies[k] = parts[1];
                            tips[k] = parts[0];
                            k++;
                        }
                    }

                    new Random();

                    int lastIdx = appPreferences.getLastReadTip(context);
                    int pickedIdx = (lastIdx >= 0)
                            ? pickDifferentIndex(resultLength, lastIdx, 0)
                            : 0;

                    // Index 0 is the "help" entry; while isFirstTip holds it is swapped for entry
                    // 1.
                    if (pickedIdx == 0 && appPreferences.isFirstTip(context)) {
                        pickedIdx = 1;
                    }

                    // Must run before the result is filled so the next call can avoid this index
                    // through getLastReadTip.
                    appPreferences.updateTipCount(context, pickedIdx, resultLength);

                    result.set(0, tips[pickedIdx]);
                    result.set(1, bodies[pickedIdx]);

                    if (pickedIdx == 0) {
                        result.set(2, "help");
                    } else {
                        result.set(2, "tip");
                    }
                }
                flagShown = shouldShow;
            }
        } else {

            JSONObject advisoryJson;
            String advisoryRaw = appPreferences.getAdvice(context);

            if (!TextUtils.isEmpty(advisoryRaw)) {
                try {
                    advisoryJson = new JSONObject(advisoryRaw);
                    JSONObject element = new JSONObject(advisoryJson.get("aviso").toString());
                    result.set(0, element.getString("title"));
                    result.set(1, element.getString("body"));
                    result.set(2, "advice");

                    // Mode 3 never marks the advice read, so it keeps being shown.
                    if (!(mode == 3)) {
                        appPreferences.setReadAdvice(context, true);
                    }
                } catch (JSONException jsonException) {
                }
            }
            flagShown = shouldShow;
        }

        result.set(3, String.valueOf(mode));

        if (flagShown) {
            result.set(4, "1");
        } else {
            result.set(4, "0");
        }

        return result;
    }

    /**
     * Tries up to four random draws in [0, bound-2]; if all hit excluded, falls back to 1 when
     * excluded is 0, otherwise 0. With bound 2 the draw is always 0, so excluded 0 always ends at
     * the fallback 1.
     */
    private static int pickDifferentIndex(int bound, int excluded, int attempt) {
        Random random = new Random();
        int candidate = random.nextInt(bound - 1);
        if (candidate == excluded) {
            return (attempt < 3) ? pickDifferentIndex(bound, excluded, attempt + 1) : (excluded == 0 ? 1 : 0);
        }
        return candidate;
    }
}
