/*
 * Supplies display text built from "left--right" string pairs: two random catalogue entries, a
 * list of fallback titles, and a five-slot daily card. Each list is first read as one delimited
 * string from AppPreferences and split; the built-in arrays are used only when that stored string
 * is null or empty. Pair lists are parsed into parallel arrays in which only the first count of
 * well-formed pairs is filled, and random indices are drawn from that filled prefix.
 * buildDailyTips also reads and writes AppPreferences state (the update time used with argument 7,
 * the read-advice flag and the last tip index), so the result of one call depends on earlier
 * calls.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import aplicaciones.paleta.legionanime.R;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no fields; every persistent value goes through an
 * AppPreferences instance created inside the calling method.
 */
public class AnimeTitles {

    // ── Tip list loaders ──────────────────────────────────────────────────────

    private static String[] loadTipList(Context context) {
        AppPreferences appPreferences = new AppPreferences();
        // The downloaded list is one comma-separated string. TextUtils.isEmpty is true for both
        // null and "", so either one falls back to getTitles, whose entries keep the "--" pairs
        // that getRandomAnimes needs.
        String str = appPreferences.getRecomendBr(context);

        if (!TextUtils.isEmpty(str)) {
            // String.split drops trailing empty strings, so a trailing comma adds no entry. A
            // doubled comma in the middle gives an empty entry, which getRandomAnimes skips
            // because "" splits into one part.
            return str.split(",");
        }

        return getTitles();
    }

    private static String[] loadHelpTipList(Context ctx) {
        AppPreferences prefs = new AppPreferences();
        // Help entries are split on ",," rather than "," so that single commas inside an answer
        // stay in it; the built-in answers in faqEntries contain many single commas.
        String rawTips = prefs.getTipBr(ctx);

        if (!TextUtils.isEmpty(rawTips)) {
            return rawTips.split(",,");
        }

        // The fallback entries are "title--answer" pairs and are parsed by buildDailyTips exactly
        // like downloaded ones.
        return faqEntries();
    }

    public static String[] loadDefaultTips(Context context) {
        AppPreferences appPreferences = new AppPreferences();
        // Unlike the other two loaders, this result is not split on "--" afterwards, and the
        // fallback from defaultTitles has the part before "--" already removed, e.g. "One Piece"
        // rather than "53--One Piece".
        String data = appPreferences.getGeneralData(context);

        if (!TextUtils.isEmpty(data)) {
            return data.split(",");
        }

        return defaultTitles();
    }

    public static ArrayList<String> getRandomAnimes(Context context) {
        // Returns four strings: the left and right parts of a first random pair, then the left and
        // right parts of a second pair. With the built-in list, a pick of "53--One Piece" adds
        // "53" and then "One Piece".
        String[] tipList = loadTipList(context);
        int resultLength = tipList.length;
        String[] bodies = new String[resultLength];
        String[] titles = new String[tipList.length];
        // validCount must end above zero: Random.nextInt throws IllegalArgumentException for a
        // bound of 0, which happens when no entry splits into exactly two parts.
        int validCount = 0;

        for (int i = 0; i < tipList.length; i++) {
            // Example: "a--b" gives two parts and is kept; "a--b--c" gives three and "a--" gives
            // one (the trailing empty part is dropped), so both are skipped.
            String[] parts = tipList[i].split("--");
            if (parts.length == 2) {
                // Entries without exactly one "--" are skipped, so only the first validCount slots
                // are filled; picked indices range over those filled slots only.
                bodies[validCount] = parts[1];
                titles[validCount] = parts[0];
                validCount++;
            }
        }

        // nextInt(validCount) picks from any of the filled entries.
        int idx1 = new Random().nextInt(validCount);
        ArrayList<String> result = new ArrayList<>();
        result.add(titles[idx1]);
        result.add(bodies[idx1]);

        // The second pick avoids idx1 when it can. With two valid entries and idx1 0,
        // pickDifferentIndex always returns 1, either from a draw or from its fallback; with one
        // valid entry both picks are index 0 and the same pair appears twice.
        int idx2 = pickDifferentIndex(validCount, idx1, 0);
        result.add(titles[idx2]);
        result.add(bodies[idx2]);

        return result;
    }

    /**
     * Returns five slots: [0] title, [1] body, [2] kind ("advice", "help" or "tip"), [3] the mode
     * as text and [4] "1" or "0" for whether the card counts as shown.
     */
    public static ArrayList<String> buildDailyTips(Context context) {
        DateChecker dateChecker = new DateChecker(context);
        ArrayList<String> result = new ArrayList<>();
        AppPreferences appPreferences = new AppPreferences();

        // Default: "Tip del Día" with the update message
        result.add("Tip del Día");
        // These default texts stay in the result whenever no branch below overwrites slots 0 and
        // 1, e.g. mode 3 with the advice already read, or an advisory whose JSON fails to parse.
        result.add(context.getString(R.string.about_update_message));

        result.add("advice");
        result.add("0");
        // Slot 4 is always overwritten near the end from flagShown, so this initial "1" never
        // reaches the caller.
        result.add("1");

        int mode = appPreferences.getRecentsTip(context);
        boolean flagShown = false;
        int updateFrequencyDays = 0;
        boolean shouldShow;

        // Modes map to a period length passed with the unit "dias": mode 1 gives 1, mode 2 gives
        // 7, and every other mode, including 3, gives 0.
        if (mode == 1) {
            updateFrequencyDays = 1;
        } else if (mode == 2) {
            updateFrequencyDays = 7;
        }

        // Mode 0 never takes this branch, so it resets the stored time and shows on every call.
        // For other modes, a stored time equal to 1 also goes to the else branch. Otherwise the
        // decision rests on isWithinPeriod: when it returns true, nothing is shown and the stored
        // time is left unchanged.
        if (mode != 0 && appPreferences.getUpdateTime(context, 7) != 1L
                && dateChecker.isWithinPeriod(
                        appPreferences.getUpdateTime(context, 7),
                        updateFrequencyDays, "dias")) {
            shouldShow = false;
        } else {
            // The stored time is reset only here, so the period for later calls is measured from
            // the call that last showed the card.
            appPreferences.setUpdateTime(context, 7);
            shouldShow = true;
        }
        // Mode 3 is forced to show after the time check, so the else branch above may still have
        // refreshed the stored time; the mode only changes which content is chosen.
        if (mode == 3) {
            shouldShow = true;
        }

        // The else branch (the JSON advisory) is taken only when the card is due, the advice is
        // unread, and the stored advice text is non-empty. Every other case comes here to pick a
        // help entry or to leave the defaults.
        if (!shouldShow || appPreferences.isReadAdvice(context)
                || TextUtils.isEmpty(appPreferences.getAdvice(context)))
        {
            // Mode 3 with advice already read skips everything: flagShown stays false, the
            // defaults remain and slot 4 becomes "0".
            if (mode != 3 || !appPreferences.isReadAdvice(context)) {
                // Only modes below 3 pick a help entry. Mode 3 reaches this line only with unread
                // advice, which here means the advice text is empty; the defaults are kept but
                // flagShown becomes true.
                if (mode < 3) {

                    String[] titles = loadHelpTipList(context);

                    int resultLength = titles.length;
                    String[] bodies = new String[resultLength];
                    String[] tips = new String[titles.length];
                    int k = 0;

                    // Same parsing as getRandomAnimes: k counts the well-formed pairs and only
                    // tips[0..k-1] and bodies[0..k-1] are filled. pickDifferentIndex calls
                    // nextInt(k), so k must be at least 1 whenever lastIdx is not negative.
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
                    // A negative stored index selects entry 0 directly. Otherwise a different
                    // entry is drawn; e.g. with k 20 and lastIdx 5, four draws that all hit 5 fall
                    // back to 0.
                    int pickedIdx = (lastIdx >= 0)
                            ? pickDifferentIndex(k, lastIdx, 0)
                            : 0;

                    // While isFirstTip holds, entry 0 is replaced by entry 1 whenever at least two
                    // entries exist, so the first entry of the list is not the one picked in that
                    // state.
                    if (pickedIdx == 0 && k > 1 && appPreferences.isFirstTip(context)) {
                        pickedIdx = 1;
                    }

                    // Receives the raw entry count (resultLength), not k, so skipped malformed
                    // entries are still counted in the value passed.
                    appPreferences.updateTipCount(context, pickedIdx, resultLength);

                    result.set(0, tips[pickedIdx]);
                    result.set(1, bodies[pickedIdx]);

                    // Position in the list decides the label: entry 0 is reported as "help" and
                    // any other entry as "tip". With the built-in list, entry 0 is the "Apóyanos"
                    // pair.
                    if (pickedIdx == 0) {
                        result.set(2, "help");
                    } else {
                        result.set(2, "tip");
                    }
                }
                // Records whether the card was due, including the mode-above-3 path where no entry
                // was picked and the defaults are kept.
                flagShown = shouldShow;
            }
        } else {

            JSONObject advisoryJson;
            // The stored advice must be a JSON object whose "aviso" member holds the card. Calling
            // toString on that member and parsing again accepts both a nested object, e.g.
            // {"aviso":{"title":"T","body":"B"}}, and a string that itself contains such an
            // object.
            String advisoryRaw = appPreferences.getAdvice(context);

            if (!TextUtils.isEmpty(advisoryRaw)) {
                try {
                    advisoryJson = new JSONObject(advisoryRaw);
                    JSONObject element = new JSONObject(advisoryJson.get("aviso").toString());
                    result.set(0, element.getString("title"));
                    result.set(1, element.getString("body"));
                    result.set(2, "advice");

                    // Mode 3 never marks the advisory read, so it keeps coming back on every call
                    // in that mode. Other modes show it once, and later calls then fall through to
                    // help entries.
                    if (!(mode == 3)) {
                        appPreferences.setReadAdvice(context, true);
                    }
                } catch (JSONException jsonException) {
                }
            }
            // When parsing fails, a missing "aviso", "title" or "body" key included, the
            // JSONException is caught, slots 0 and 1 keep the default texts, slot 2 keeps
            // "advice", and the card is still marked shown.
            flagShown = shouldShow;
        }

        // Slot 3 echoes the raw mode read at the start, including values outside 0 to 3.
        result.set(3, String.valueOf(mode));

        // Only flagShown decides slot 4. It is false unless one of the two assignments above ran,
        // so the early mode-3 exit always reports "0".
        if (flagShown) {
            result.set(4, "1");
        } else {
            result.set(4, "0");
        }

        return result;
    }

    /**
     * The titles of the catalogue, the suggestions offered before any were downloaded.
     */
    private static String[] defaultTitles() {
        // getTitles builds a new array on each call, so the mapped array shares no elements array
        // with it.
        String[] entries = getTitles();
        String[] titles = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // A limit of 2 keeps any later "--" inside the title part, e.g. "53--One Piece"
            // becomes "One Piece". An entry with no "--" would leave index 1 out of range, so the
            // built-in entries must all contain it.
            titles[i] = entries[i].split("--", 2)[1];
        }
        return titles;
    }

    /**
     * Tries up to four random draws in [0, bound-1]; if all hit excluded, falls back to 1 when
     * excluded is 0 and bound exceeds 1, otherwise 0. With bound 1 the result is always 0.
     */
    private static int pickDifferentIndex(int bound, int excluded, int attempt) {
        // A new Random is created for each draw, including recursive ones. nextInt needs bound to
        // be at least 1.
        Random random = new Random();
        int candidate = random.nextInt(bound);
        if (candidate == excluded) {
            // Attempts run 0, 1, 2 and 3, so there are at most four draws before the fallback.
            // Example with bound 2 and excluded 1: each draw hits 1 half of the time, and after
            // four such hits the fallback returns 0, which differs. An excluded value outside
            // 0..bound-1 is never drawn, so the first draw is returned.
            return (attempt < 3) ? pickDifferentIndex(bound, excluded, attempt + 1) : (excluded == 0 && bound > 1 ? 1 : 0);
        }
        return candidate;
    }

    // Anime titles, each entry written as an id and a title joined by "--".

    private static String[] getTitles() {
        // Order matters to callers: getRandomAnimes indexes into the filled prefix of this list,
        // and defaultTitles keeps the same order. Each entry here is split by getRandomAnimes into
        // the part before "--" and the part after it.
        return new String[]{
                "53--One Piece",
                "2--Naruto Shippuden",
                "34--Black Clover (TV)",
                "1--Boruto",
                "3436--Kimetsu no Yaiba",
                "543--Dragon Ball Super Latino",
                "2667--Boku no Hero Academia 3rd Season",
                "1273--Hunter x Hunter (2011)",
                "65--Boku no Hero Academia 2nd Season",
                "3303--Tate no Yuusha no Nariagari",
                "2717--Naruto latino",
                "3721--Nanatsu no Taizai Kamigami no Gekirin",
                "3573--Dr. Stone",
                "3459--One Punch Man Season 2",
                "3717--Boku no Hero Academia 4th Season",
                "2058--Bleach",
                "1542--Fairy Tail",
                "3059--Fairy Tail: Final Series",
                "2757--Nanatsu no Taizai Latino",
                "64--Boku no Hero Academia",
                "3055--Sword Art Online: Alicization",
                "2514--Dragon Ball Z Latino",
                "3200--Nanatsu no Taizai Latino Imashime no Fukkatsu",
                "27--Nanatsu no Taizai: Imashime no Fukkatsu",
                "2905--Shingeki no Kyojin Season 3",
                "3464--Shingeki no Kyojin Season 3 Part 2",
                "3335--Dororo",
                "2554--Fairy Tail (2014)",
                "2763--Naruto Shippuden Latino",
                "2697--Bleach Latino",
                "3585--Enen no Shouboutai",
                "3010--Tensei shitara Slime Datta Ken",
                "979--Shingeki no Kyojin",
                "2199--Naruto",
                "3580--Arifureta Shokugyou de Sekai Saikyou",
                "51--Darling in the FranXX",
                "2810--Dragon Ball Heroes",
                "3003--Tokyo Ghoul:re 2nd Season",
                "3502--Nande Koko ni Sensei ga!?",
                "20--Dragon Ball Super",
                "3586--Dungeon ni Deai wo Motomeru no wa Machigatteiru Darou ka II",
                "3718--Sword Art Online Alicization - War of Underworld",
                "2647--Tokyo Ghoul:re",
                "3032--JoJo no Kimyou na Bouken: Ougon no Kaze",
                "807--Tokyo Ghoul",
                "2539--Dragon Ball Latino",
                "2557--Shingeki no Kyojin Season 2",
                "3462--Kenja no Mago",
                "3581--Vinland Saga",
                "3054--Goblin Slayer",
                "2312--Yu-Gi-Oh! Duel Monsters Latino",
                "729--Nanatsu no Taizai",
                "368--Re:Zero kara Hajimeru Isekai Seikatsu",
                "1153--Sword Art Online",
                "2494--Sailor Moon ( Latino )",
                "3300--Mob Psycho 100 S2",
                "3338--Yakusoku no Neverland",
                "2873--Overlord III",
                "2828--Isekai Maou to Shoukan Shoujo no Dorei Majutsu",
                "1100--JoJo's Bizarre Adventure The Animation",
                "2515--Ranma ½ ( latino )",
                "2431--Detective Conan",
                "2295--Inuyasha ( Semi-Latino )",
                "713--Parasyte",
                "2817--Baki (2018)",
                "661--Tokyo Ghoul √A",
                "3734--Ore wo Suki nano wa Omae dake ka yo",
                "42--Pokemon Sun & Moon",
                "377--JoJo's Bizarre Adventure: Diamond Is Unbreakable",
                "619--Shokugeki no Souma",
                "804--Sword Art Online II",
                "2401--Pokemon ( Latino )",
                "2643--Captain Tsubasa (2018)",
                "789--Akame ga Kill!",
                "3026--Seishun Buta Yarou wa Bunny Girl Senpai no Yume wo Minai",
                "3759--Mairimashita! Iruma-kun",
                "3440--Bokutachi wa Benkyou ga Dekinai",
                "360--Sousei no Onmyouji",
                "3501--Sword Art Online Latino",
                "3331--Gotoubun no Hanayome",
                "536--Overlord",
                "2623--High School DxD",
                "3732--Shinchou Yuusha Kono Yuusha ga Ore Tueee Kuse ni Shinchou Sugiru",
                "2787--Fairy Tail Castellano",
                "3--Overlord II",
                "3336--Kaguya-sama wa Kokurasetai: Tensai-tachi no Renai Zunousen",
                "2684--High School DxD Hero",
                "3733--Beastars",
                "3333--Domestic na Kanojo",
                "60--Haikyuu!!",
                "2473--Slam Dunk Latino",
                "1261--Mirai Nikki",
                "18--Mahoutsukai no Yome",
                "2644--Mahouka Koukou no Rettousei",
                "3594--Kawaikereba Hentai demo Suki ni Natte Kuremasu ka?",
                "2532--Saint Seiya Latino",
                "2628--JoJo's Bizarre Adventure: Stardust Crusaders",
                "394--Kono Subarashii Sekai ni Shukufuku wo!",
                "130--Isekai wa Smartphone to Tomo ni.",
                "1868--Katekyo Hitman Reborn!",
                "4003--Digimon Adventure 2020",
                "4--Sora yori mo Tooi Basho",
                "5--Ramen Daisuki Koizumi-san",
                "6--Yuru Camp△",
                "138--Jikan no Shihaisha",
                "8--Emiya-san Chi no Kyou no Gohan",
                "9--Toji no Miko",
                "10--Ito Junji: Collection",
                "11--Grancrest Senki",
                "12--Sanrio Danshi",
                "13--Citrus",
                "122--Jigoku Shoujo: Yoi no Togi",
                "15--Slow Start",
                "16--3-gatsu no Lion 2nd Season",
                "125--Hajimete no Gal",
                "19--IDOLiSH7",
                "21--Cardcaptor Sakura: Clear Card-hen",
                "105--Osake wa Fuufu ni Natte kara",
                "23--Gakuen Babysitters",
                "24--Mitsuboshi Colors",
                "25--Kokkoku",
                "26--Gintama. Gin no Tamashii-hen",
                "29--Ryuuou no Oshigoto!",
                "30--Karakai Jouzu no Takagi-san",
                "134--Tenshi no 3P!",
                "32--Osomatsu-san 2",
                "33--Yowamushi Pedal: Glory Line",
                "114--Omiai Aite wa Oshiego Tsuyokina Mondaiji.",
                "36--Yu☆Gi☆Oh! VRAINS",
                "37--Violet Evergarden",
                "113--Gintama. Porori-hen",
                "39--Death March kara Hajimaru Isekai Kyousoukyoku",
                "111--Sengoku Night Blood",
                "41--Miira no Kaikata",
                "118--Owarimonogatari 2nd Season",
                "43--Dagashi Kashi 2",
                "124--Clione no Akari",
                "45--Hakata Tonkotsu Ramens",
                "117--Dream Festival! R",
                "47--Garo: Vanishing Line",
                "48--Hakyuu Houshin Engi",
                "132--Mahoujin Guru Guru (2017)",
                "50--Gin no Guardian 2nd Season",
                "52--Beatless",
                "55--Zoku Touken Ranbu: Hanamaru",
                "137--Princess Principal",
                "135--Ballroom e Youkoso",
                "58--Mahouka Koukou no Rettousei Movie: Hoshi wo Yobu Shoujo",
                "129--Teekyuu 9",
                "61--Haikyuu!! Second Season",
                "62--Haikyuu!!: vs. Akaten",
                "63--Haikyuu!! Third Season",
                "66--Fate/Apocrypha",
                "67--Natsume Yuujinchou Roku",
                "68--No Game No Life",
                "69--No Game No Life Specials",
                "112--Cinderella Girls Gekijou 2nd Season",
                "71--Nekopara OVA",
                "72--Shingeki no Kyojin: Lost Girls",
                "73--Yuuki Yuuna wa Yuusha de Aru: Yuusha no Shou",
                "74--Itsudatte Bokura no Koi wa 10 cm Datta.",
                "75--Haiyore! Nyaruko-san: Yasashii Teki no Shitome-kata",
                "76--Dies Irae",
                "77--Inuyashiki",
                "78--Boku no Kanojo ga Majimesugiru Sho-bitch na Ken",
                "109--UQ Holder!: Mahou Sensei Negima! 2",
                "82--Net-juu no Susume",
                "121--Pokemon: Kimi ni Kimeta! ( Latino )",
                "84--Blend S",
                "116--One Piece: Episodio del East Blue",
                "86--Kekkai Sensen & Beyond",
                "87--Hoozuki no Reitetsu 2nd Season",
                "123--Gamers!",
                "89--Imouto sae Ireba Ii.",
                "90--Himouto! Umaru-chan R",
                "91--Kujira no Kora wa Sajou ni Utau",
                "92--Yuuki Yuuna wa Yuusha de Aru: Washio Sumi no Shou",
                "93--The iDOLM@STER Side M",
                "94--Code:Realize: Sousei no Himegimi",
                "95--Love Live! Sunshine!! 2nd Season",
                "96--Houseki no Kuni (TV)",
                "97--Kino no Tabi: The Beautiful World - The Animated Series",
                "115--Sakura Card Captor: Clear Card-hen - Prologue Sakura to Futatsu no Kuma",
                "99--Shoujo Shuumatsu Ryokou",
                "108--Tsukipro The Animation",
                "131--New Game!!",
                "126--Youkoso Jitsuryoku Shijou Shugi no Kyoushitsu e (TV)",
                "107--Konohana Kitan",
                "3457--Shingeki no Kyojin (Castellano)",
                "2696--Death Note Latino",
                "2724--Nisekoi",
                "1607--Fullmetal Alchemist: Brotherhood",
                "611--High School DxD BorN",
                "3432--Fruits Basket (2019)",
                "3414--Kono Yo no Hate de Koi wo Utau Shoujo YU-NO",
                "2695--Fullmetal Alchemist: Brotherhood Latino",
                "1343--Ao no Exorcist",
                "2561--Rokudenashi Majutsu Koushi to Akashic Records",
                "2678--Shokugeki no Souma: San no Sara - Toutsuki Ressha-hen",
                "3461--Sewayaki Kitsune no Senko-san",
                "2699--Shijou Saikyou no Deshi Kenichi Latino",
                "188--Busou Shoujo Machiavellianism",
                "2427--Dragon Ball GT Latino",
                "3454--Isekai Quartet",
                "2690--Wotaku ni Koi wa Muzukashii",
                "1500--Kaichou wa maid sama!",
                "1196--Kuroko no Basuke",
                "2786--Eyeshield 21 Latino",
                "3434--Midara na Ao-chan wa Benkyou ga Dekinai",
                "2681--Kakuriyo no Yadomeshi",
                "3643--Shingeki no Kyojin Season 2 (Castellano)",
                "2651--3D Kanojo: Real Girl",
                "1940--Gintama",
                "3420--Diamond no Ace: Act II",
                "171--Eromanga-sensei",
                "2348--Digimon Adventure Latino",
                "2701--Neon Genesis Evangelion Latino",
                "2622--Date a Live II",
                "2806--Avatar La leyenda de Korra ( Latino )",
                "2662--Akkun to Kanojo",
                "988--Yahari Ore no Seishun Love Come wa Machigatteiru",
                "3582--Quanzhi Gaoshou",
                "1894--Pokemon Diamond & Pearl ( Latino )",
                "2633--Gegege no Kitarou (2018)",
                "3435--Nobunaga-sensei no Osanazuma",
                "362--Super Lovers",
                "1494--KissxSis",
                "3439--Gunjou no Magmel",
                "2671--Sword Art Online Alternative: Gun Gale Online",
                "3433--Hitoribocchi no ○○ Seikatsu",
                "2673--Devils Line",
                "3438--Kono Oto Tomare!",
                "624--Yahari Ore no Seishun Love Comedy wa Machigatteiru. Zoku",
                "967--Hentai Ouji to Warawanai Neko",
                "3463--Carole & Tuesday",
                "2369--Sakura Card Captor Latino",
                "3465--Bungou Stray Dogs 3rd Season",
                "356--Bungou Stray Dogs",
                "182--Renai Boukun",
                "1185--Hyouka",
                "2687--Steins;Gate 0",
                "351--Koutetsujou no Kabaneri",
                "2581--Super Lovers 2",
                "165--Dungeon ni Deai wo Motomeru no wa Machigatteiru Darou ka Gaiden: Sword Oratoria",
                "2624--Zero no Tsukaima: Final",
                "3453--Fairy Gone",
                "1221--Saint Seiya Omega",
                "2665--Mahou Shoujo Site",
                "415--Boku dake ga Inai Machi",
                "2666--Soredemo Sekai wa Utsukushii",
                "3553--Miru Tights",
                "1722--Code Geass: R2",
                "1366--Steins;Gate",
                "2279--Digimon Tamers Latino",
                "1342--Deadman Wonderland",
                "3424--Senryuu Shoujo",
                "2693--Mangaka-san to Assistant-san to The Animation",
                "2672--Persona 5 the Animation",
                "1728--Itazura na Kiss",
                "2703--Saint Seiya: The Hades Chapter - Sanctuary ( Latino )",
                "3588--Isekai Cheat Magician",
                "3598--Tejina-senpai",
                "3596--Maou-sama Retry!",
                "2838--Hataraku Saibou (TV)",
                "288--Mob Psycho 100",
                "2833--Satsuriku no Tenshi",
                "538--Charlotte",
                "921--High School DxD New",
                "614--Dungeon ni Deai wo Motomeru no wa Machigatteiru Darou ka",
                "984--Date A Live",
                "3590--Tsuujou Kougeki ga Zentai Kougeki de Ni-kai Kougeki no Okaasan wa Suki Desu ka?",
                "3612--Given",
                "3601--Uchi no Ko no Tame naraba Ore wa Moshikashitara Maou mo Taoseru kamo Shirenai.",
                "2830--Banana Fish",
                "322--Shokugeki no Souma: Ni no Sara",
                "3589--Dumbbell Nan Kilo Moteru?",
                "2883--Yuragi-sou no Yuuna-san",
                "3616--Araburu Kisetsu no Otome-domo yo.",
                "3583--Karakai Jouzu no Takagi-san 2",
                "3620--Sounan Desu ka?",
                "2959--Pokemon Sol y Luna Latino",
                "558--Okusama ga Seito Kaichou!",
                "3618--Katsute Kami Datta Kemono-tachi e",
                "2839--Hyakuren no haou to seiyaku no valkyria",
                "544--Gate: Jieitai Kanochi nite Kaku Tatakaeri",
                "3456--Sword Art Online ( Castellano )",
                "1805--Zero no Tsukaima: Futatsuki no Kishi",
                "1471--Highschool of the Dead",
                "1910--Zero no Tsukaima",
                "152--Tsurezure Children",
                "3529--Sword Art Online II (Castellano)",
                "2882--Grand Blue",
                "3644--Danmachi Latino",
                "3646--Tokyo Ghoul Castellano",
                "3671--Kengan Ashura Latino",
                "3686--Shingeki no Kyojin Season 3 (Castellano)",
                "585--Nisekoi 2",
                "3575--Toaru Kagaku no Accelerator",
                "2853--Nanatsu no Taizai: Seisen no Shirushi ( Latino )",
                "1698--Zero no Tsukaima: Princess no Rondo",
                "526--Himouto! Umaru-chan",
                "3669--Kengan Ashura",
                "936--Danganronpa The Animation",
                "2858--Asobi Asobase",
                "3201--Mo Dao Zu Shi",
                "149--Koi to Uso",
                "3390--Boku no Hero Academia the Movie: Futari no Hero",
                "162--Kakegurui",
                "3617--Cop Craft",
                "2979--Elfen Lied Latino",
                "1478--Kuroshitsuji II",
                "1158--Campione!",
                "525--Junjou Romantica 3",
                "3599--Nakanohito Genome [Jikkyouchuu]",
                "321--ReLIFE",
                "2832--Sunoharasou no Kanrinin-san",
                "2737--Saiki Kusuo no Ψ-nan",
                "1587--Saint Seiya: The Lost Canvas ( Latino )",
                "143--Made in Abyss",
                "3802--Hawk Trouble Consultation Room",
                "530--Akagami no Shirayuki-hime",
                "3351--Nanatsu no Taizai Movie Latino: Tenkuu no Torawarebito",
                "3607--Kanata no Astra",
                "275--Nanatsu no Taizai: Seisen no Shirushi",
                "2892--High Score Girl",
                "3587--Lord El-Melloi II Sei no Jikenbo: Rail Zeppelin Grace Note",
                "290--Tales of Zestiria the X",
                "2076--Elfen Lied",
                "1581--Bakemonogatari",
                "3715--Akame ga Kill Castellano",
                "1162--Dakara Boku wa H ga Dekinai",
                "2887--Ani ni Tsukeru Kusuri wa Nai! 2",
                "2829--Shichisei no Subaru",
                "1307--Blood-C",
                "1577--Princess Lover!",
                "915--Watamote!",
                "3649--Tales of Zestiria the X Latino",
                "3603--Bem",
                "3724--Bokutachi wa Benkyou ga Dekinai 2",
                "3730--Assassins Pride",
                "2738--One Punch Man Latino",
                "875--Golden Time",
                "3042--Dakaretai Otoko 1-i ni Odosarete Imasu.",
                "707--Shigatsu wa Kimi no Uso",
                "3742--Choujin Koukousei-tachi wa Isekai demo Yoyuu de Ikinuku you desu!",
                "3719--Shokugeki no Souma Shin no Sara",
                "3740--Ahiru no Sora",
                "2297--Hajime no Ippo Latino",
                "485--Rakudai Kishi no Cavalry",
                "3049--Radiant",
                "2694--Fullmetal Alchemist Latino",
                "3044--Kishuku Gakkou no Juliet",
                "104--Shokugeki no Souma: San no Sara",
                "469--One Punch Man",
                "3178--Karakuri Circus",
                "879--Strike the Blood",
                "716--Trinity Seven",
                "3820--Pokemon (2019)",
                "2248--The Prince of Tennis",
                "3030--Zombieland Saga",
                "3212--Sailor Moon Crystal ( Latino)",
                "3077--Ore ga Suki nano wa Imouto dakedo Imouto ja Nai",
                "861--Kuroko no Basuke 2",
                "448--Shinmai Maou no Testament Burst",
                "3765--Val x Love",
                "3046--Inazuma Eleven: Orion no Kokuin",
                "1719--Soul Eater",
                "3752--Hataage! Kemono Michi",
                "2485--Yu Yu Hakusho: Ghost Files ( Latino )",
                "2136--Fullmetal Alchemist",
                "2189--Pokemon Advanced ( Latino )",
                "728--Grisaia no Kajitsu",
                "251--Okusama ga Seitokaichou!+!",
                "3738--Radiant 2nd Season",
                "1669--To aru Majutsu no Index",
                "3037--Toaru Majutsu no Index III",
                "3079--Conception",
                "863--Diamond no Ace",
                "1872--Code Geass",
                "3040--Hinomaruzumou",
                "3650--Strike the Blood Latino",
                "458--Ore ga Ojousama Gakkou ni \"Shomin Sample\" Toshite Gets♥Sareta Ken",
                "848--Tokyo Ravens",
                "889--Diabolik Lovers",
                "3815--One Punch Man 2nd Season Specials",
                "3739--Honzuki no Gekokujou Shisho ni Naru Tame ni wa Shudan wo Erandeiraremasen",
                "3722--Fate/Grand Order: Zettai Majuu Sensen Babylonia",
                "873--Log Horizon",
                "3751--Watashi Nouryoku wa Heikinchi de tte Itta yo ne!",
                "1110--Chuunibyou demo Koi ga Shitai!",
                "1115--Kamisama Hajimemashita",
                "3795--Mugen no Juunin Immortal",
                "730--Ookami Shoujo to Kuro Ouji",
                "874--Kill La Kill",
                "1784--Clannad",
                "3038--Yagate Kimi ni Naru",
                "3831--Iya na Kao sare nagara Opantsu Misete Moraitai 2",
                "3750--No Guns Life",
                "1255--Guilty Crown",
                "3294--Baki Latino",
                "3062--Ulysses: Jehanne Darc to Renkin no Kishi",
                "3045--Irozuku Sekai no Ashita kara",
                "3737--Kono Oto Tomare! 2nd Season",
                "3302--Date A Live Ⅲ",
                "654--Ansatsu Kyoushitsu (TV)",
                "416--Ansatsu Kyoushitsu (TV) 2nd Season",
                "659--Jojo's Bizarre Adventure: Stardust Crusaders 2nd Season",
                "2579--Kono Subarashii Sekai ni Shukufuku wo! 2",
                "666--Shinmai Maou no Testament",
                "3301--Kakegurui××",
                "2324--Hunter x Hunter ( Latino )",
                "2608--Youjo Senki",
                "49--Killing Bites",
                "2618--Noragami",
                "3325--Ueno-san wa Bukiyou",
                "3839--Plunderer",
                "2055--Yu-Gi-Oh! GX (Latino)",
                "2626--Another",
                "651--Kuroko no Basket 3",
                "3334--3D Kanojo: Real Girl 2nd Season",
                "2578--Kobayashi-san Chi no Maid Dragon",
                "1405--Infinite Stratos",
                "1399--Beelzebub",
                "3810--Douluo Dalu Season 1 y 2",
                "3872--Murenase! Seton Gakuen",
                "2266--Shaman King Latino",
                "2861--Samurai X ( Latino )",
                "3307--Watashi ni Tenshi ga Maiorita!",
                "56--Nanatsu no Bitoku",
                "3647--Tokyo Ghoul √A Castellano",
                "3327--Doukyonin wa Hiza Tokidoki Atama no Ue",
                "2759--Chuunibyou demo Koi ga Shitai! Ren",
                "3305--Strike the Blood III",
                "3897--Itai no wa Iya nano de Bougyoryoku ni Kyokufuri Shitai to Omoimasu.",
                "3855--Ishuzoku Reviewers",
                "54--Hitori no Shita: The Outcast 2nd Season",
                "3884--Re:Zero kara Hajimeru Isekai Seikatsu: Shin Henshuu-ban",
                "1735--Yu-Gi-Oh! 5D's",
                "2577--Kuzu no Honkai",
                "645--Saenai Heroine no Sodatekata",
                "3848--Kyokou Suiri",
                "2893--Fate Stay Night",
                "3850--Darwin's Game",
                "3832--Haikyuu!!: To the Top",
                "1019--Mondaiji-tachi ga Isekai kara Kuru Sou Desu yo?",
                "2708--Avatar: La leyenda de Aang - Libro Fuego ( Latino )",
                "2783--Saiki Kusuo no Ψ-nan 2nd Season",
                "35--Koi wa Ameagari no You ni",
                "2729--Inu x Boku SS",
                "2603--Ao no Exorcist: Kyoto Fujouou-hen",
                "3853--Jibaku Shounen Hanako-kun",
                "3330--Mahou Shoujo Tokushusen Asuka",
                "1667--Inazuma Eleven Latino",
                "2594--Demi-chan wa Kataritai",
                "670--Kamisama Hajimemashita◎",
                "2015--Eyeshield 21",
                "2716--Rosario + Vampire",
                "2776--Musaigen no Phantom World",
                "3311--Meiji Tokyo Renka",
                "2168--Konjiki no Gash Bell!!",
                "2811--Witch Craft Works",
                "2549--Captain Tsubasa (Super Campeones Latino)",
                "3304--Girly Air Force",
                "2468--Marmalade Boy ( latino )",
                "2332--Zoids Latino",
                "395--Akagami no Shirayuki-hime 2nd Season",
                "3877--Isekai Quartet 2nd Season",
                "2607--Fuuka",
                "1608--Dragon Ball Kai",
                "2779--Captain Tsubasa (2018) Latino",
                "3265--Saint Seiya: Saintia Shou",
                "3021--Kaze ga Tsuyoku Fuiteiru",
                "3041--Uchi no Maid ga Uzasugiru!",
                "2807--Kakuchou shoujo-kei trinary",
                "2659--Megalo Box",
                "2881--Happy Sugar Life",
                "3828--Darling in the FranXX Castellano",
                "2913--Iya na Kao sare nagara Opantsu Misete Moraitai",
                "2715--Inazuma Eleven: Ares no Tenbin",
                "2879--Tenrou: Sirius The Jaeger",
                "3179--Beelzebub-jou no Okinimesu mama.",
                "2646--Tachibanakan Triangle",
                "3525--Boku no Hero Academia the Movie: Futari no Hero (Latino)",
                "2616--Spiritpact 2",
                "2656--Tada-kun wa Koi wo Shinai",
                "2919--Overlord: Ple Ple Pleiades 3",
                "3199--Kitsune no Koe",
                "3350--Nanatsu no Taizai Movie: Tenkuu no Torawarebito",
                "2728--Violet Evergarden Latino",
                "2923--Cardfight!! Vanguard (2018)",
                "2865--Monster Strike Temporada 3"
        };
    }


    // Frequently asked questions, each written as "title--answer".
    private static String[] faqEntries(){
        // Index 0 is the entry buildDailyTips labels "help", and index 1 is the one it substitutes
        // while isFirstTip holds, so reordering the first two entries changes which card each case
        // shows.
        String[] list={
                "Apóyanos--Si da clic y acepta los siguientes permisos. Recolectaremos datos de forma anónima para mejora del servicio. Puede desactivarlo en todo momento.",
                "Ayuda--Si gusta puede apoyarnos compartiendo la app así como leer el apartado de preguntas frecuentes ubicado en icono de ayuda del menú lateral izquierdo.",
                "¿Sabías qué..?--Naruto Shippuden en doblaje latino solamente llego hasta el 112 y ninguna productora se interesó en continuarlo.",
                "Cambia el diseño--Desde el icono de pincel puedes cambiar formas y colores para cada sección",
                "Audio Latino--En Directorio filtrando por género encontrarás Latino y Castellano",
                "Guarda tu información--Si inicia sesión y acepta la sincronización podrá mantener tus Favoritos y más respaldados.",
                "Cambio de calidad--F3, Frive , FCloud y los FHD- te permitirán el cambio.",
                "Los Top o Mejores--Si vas a Directorio y filtrar por Orden -> Mejor Calificado o Más Visito podrás hacer tus tops, recuerda que también lo puedes combinar con otros filtros como año, temporada, género, etc.",
                "Categorías--Están en el apartado de Directorio debajo del botón de Ocultar Filtros verá una etiqueta que dice Género",
                "Notificaciones--En la sección Mis Notificaciones podrá ver las notificaciones generales que llegan a la app así como las que recibe por episodios de anime Favorito.",
                "¿No llegan notificaciones de Favoritos?--Intentar re-instalar actualizaciones de google play services luego reiniciar dispositivo posteriormente volver a marcar el favorito del cual desea ser notificado.",
                "¿Cuándo sale x película?--Es necesario para la comunidad tener el dvd el cual tarda aproximadamente hasta 6 meses o más en salir.",
                "¿Problemas con descargas?--Revisar no tener activado modo ahorrador de batería o limitador pues este puede bloquear descargas, en caso de usar con advanced downloader manager verificar aceptar permisos de almacenamiento en esa app. Otro caso pudiera ser el proveedor seleccionado , lo que puede hacer es intentar otro como F0 mega, Fhd-embed ,etc.",
                "Transmitir a T.V--Dentro de los proveedores una vez detectado el enlace o reproduciendo vídeo saldrá el icono de una televisión , este le pedirá instalar una app externa que hará toda la magia para ver en tv dlna, xbox one, roku y otros.",
                "Series Prohibidas--Algunas series no pueden estar en el cátalogo informativo ya sea por normas de la tienda o requisiciones de esta u otras entidades.",
                "¿La app se cierra inmeditamente?--Pruebe cambiando el Tipo de Optimizado (imagen) desde configuraciones (icono engrane del menú lateral izquierdo).",
                "¿Sabías qué (comentarios)...?--Puede comentar tanto por serie como episodio, en el icono que parece un mensaje de conversación.",
                "¿Problemas con vídeo?--=== Recomendaciones ===\n" +
                        "Puede hacer alguna de las siguientes operaciones:\n" +
                        "\n" +
                        "Revisar tener la app en versión 1.1.4.4 o superior\n" +
                        "Usar los dns de Google (son mejores para vídeos)\n" +
                        "Usar app de vídeo externa por medio del icono de play morado de la parte superior.\n" +
                        "Intentar con otro proveedor de vídeo como FHD-Embed,FJK,F0 (mega) etc.\n" +
                        "Bajar la calidad al vídeo ya sea 480,360 o 144p (Leer pregunta #2 del apartado de preguntas frecuentes)\n" +
                        "Actualizar la app Chrome así como también borrar temporales de la misma y reiniciar el teléfono.\n" +
                        "Variar entre el reproductor nativo, el del proveedor y con app externa.\n" +
                        "Borrar temporales de su dispositivo android y borrar cache de la app.\n" +
                        "Revisar que su dispositivo no esté en modo limitador (ahorro de batería) o que tenga suficiente batería ya que ciertos dispositivos android a veces limita los vídeos cuando se presentan esas condiciones.\n" +
                        "En caso de los que incian con \"FHD-\" o \"F1A\" intentar nuevamente con el icono de refrescar morado ubicado en parter superior dentro del proveedor.\n" +
                        "Si el problema persiste revise su conexión a red que no hayan usuarios haciendo operaciones que afecten la visualización de vídeos como son múltiples descargas o pesadas, servicios de streaming alto,etc.\n" +
                        "\n" +
                        "Recuerde que hay un icono de banderita para informarnos si un proveedor marca algún mensaje de no existente o similar.\n" +
                        "\n" +
                        "Nota: En caso de que le salga un T1 en vez de FHD-Embed, F3, etc favor de contactar directamente al mail contacto@correo.example para darle seguimiento, por tienda no es posible dar un seguimiento correcto.",
                "Fechas de próximos episodios--Estás son aproximadas, normalmente se basa en que sale 1 vez por semana en Japón pero por factores externos como ciclones, virus, programas especiales pueden retrasar o cambiar su fecha.",

        };
        // The trailing comma in the initializer adds no empty element, so list.length equals the
        // number of written entries, and each entry splits into exactly two parts on "--".
        return list;
    }
}
