/*
 * Decides whether banner and interstitial ads appear, through which network, and how far content
 * is pushed down to make room for the banner. initAds picks AdMob (the passed AdView plus an
 * InterstitialAd) when no ads problem is stored, or InMobi (a banner added to the given
 * RelativeLayout plus an interstitial) when one is. checkAdsEnabled can switch ads off: it reads a
 * stored optimization level and, for levels 1 or 2, checks a stored start/end/key range with
 * isLicenseValid. handleResponse writes or clears that range from a server JSON reply. The
 * adsEnabled field is shared state: initAds, showInterstitial and applyTopMargin refresh it, while
 * setAdsVisible only reads it.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    /**
     * AdMob interstitial, created once by initAds and reloaded after each close so that a later
     * showInterstitial finds it ready.
     */
    private InterstitialAd interstitialAd;
    /**
     * Banner from the first initAds call that has no ads problem; later calls keep this one and do
     * not replace it.
     */
    private AdView adView;
    //InMobi
    private InMobiBanner inMobiBanner;
    /**
     * Used by showInterstitial only when the ads problem flag is set; created by
     * loadInMobiInterstitial.
     */
    private InMobiInterstitial inMobiInterstitial;
    private Context context;
    private AppPreferences prefs;
    /**
     * Starts true and is reset to true on every checkAdsEnabled, so ads come back once a license
     * stops being valid.
     */
    private boolean adsEnabled = true;

    public AdManager(Context context) {
        this.context = context;
        this.prefs = new AppPreferences();
    }

    /**
     * Gives the InMobi banner a fixed 320x50 dp box pinned to the top centre of its RelativeLayout
     * parent. At density 2.0 that is 640x100 px. It must run after inMobiBanner is created, as
     * initAds does.
     */
    private void setBannerLayout() {
        // Calculate width and convert to px
        int viewWidth = dpToPx(320);

        // Calculate height and convert to px
        int viewHeight = dpToPx(50);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        inMobiBanner.setLayoutParams(params);
    }

    /**
     * Element 0 of the session info must parse as an int; a non-numeric value throws
     * NumberFormatException, which every caller catches. Only levels 1 and 2 let a valid license
     * turn ads off; 0, 3 and above keep them on.
     */
    private void checkAdsEnabled() {
        adsEnabled = true;
        int optimization = Integer.parseInt((String) this.prefs.getSessionInfo(context).get(0));
        if (optimization > 0 && optimization <= 2) {
            if (isLicenseValid()) {
                adsEnabled = false;
            }
        }
    }

    /**
     * Any empty start, end or key gives false without touching storage. Otherwise the dates become
     * milliseconds, and the stored key must equal start millis, the fixed token and end millis
     * joined together; for start 1000 and end 2000 that is "1000" + token + "2000". A range that
     * has not begun or has ended is cleared from storage, so the next call sees empty values.
     */
    private boolean isLicenseValid() {
        boolean isPro = false;
        ArrayList<String> sessionInfo = this.prefs.getStartEndKapi(context);
        String start = sessionInfo.get(0);
        String end = sessionInfo.get(1);
        String kapi = sessionInfo.get(2);
        if (!(TextUtils.isEmpty(start) || TextUtils.isEmpty(end) || TextUtils.isEmpty(kapi))) {
            DateChecker dateChecker = new DateChecker(context);
            String kapis;
            String kapie;
            try {
                long startr = dateChecker.parseDate(start);
                long endr = dateChecker.parseDate(end);
                long currentr = System.currentTimeMillis();
                if (currentr < startr) {
                    this.prefs.clearRange(this.context);
                    return false;
                }
                // Past the end instant, the range still holds while today's date, as DateChecker
                // formats it, equals the stored end string, so the last day counts in full.
                if (currentr > endr && !dateChecker.getCurrentDate().equals(sessionInfo.get(1))) {
                    this.prefs.clearRange(this.context);
                    return false;
                }
                kapis = String.valueOf(startr);
                kapie = String.valueOf(endr);
            } catch (ParseException e) {
                // unparsable dates are compared as stored
                kapis = start;
                kapie = end;
            }
            String tokenKey = "LICENSE_SALT_PLACEHOLDER";
            String uterus = kapis  + tokenKey + kapie;
            if (uterus.equals(kapi)){
                isPro=true;
            }
        }
        return isPro;
    }

    /**
     * The listener sets the close-jump flag and loads a fresh ad on each dismissal, so the next
     * showInterstitial on the InMobi path can find it ready.
     */
    private void loadInMobiInterstitial() {
        inMobiInterstitial = new InMobiInterstitial(context, 1555831464295L,
                new InterstitialAdEventListener() {
                    @Override
                    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                        super.onAdDismissed(inMobiInterstitial);
                        prefs.setCloseJump(context, true);
                        inMobiInterstitial.load();
                    }
                });
        inMobiInterstitial.load();
    }

    /**
     * Only status 1 with isPro true saves the starts_at/ends_at range; any other status or isPro
     * false clears it, and both then set the update time to 6. The details value is read as text
     * and parsed again as an object. Malformed JSON or a missing key throws, and the empty catch
     * skips both saving and setUpdateTime.
     */
    public void handleResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = Integer.parseInt(json.get("status").toString());
            AppPreferences appPreferences = new AppPreferences(context);
            if (status == 1) {
                boolean isPro = Boolean.parseBoolean(json.get("isPro").toString());
                if(isPro){
                    String details = json.get("details").toString();
                    JSONObject detailsObj = new JSONObject(details);
                    String start = detailsObj.get("starts_at").toString();
                    String end = detailsObj.get("ends_at").toString();
                    appPreferences.saveRange(context, start, end, isPro);
                }else{
                    appPreferences.clearRange(context);
                }
            }else{
                appPreferences.clearRange(context);
            }
            appPreferences.setUpdateTime(context,6);
        } catch (Exception e) {
        }
    }

    /**
     * Rounds to the nearest pixel: 50 dp at density 1.5 gives 75 px.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public boolean hasValidLicense() {
        return this.isLicenseValid();
    }

    /**
     * The stored ads problem flag is overridden to false when player option 13 is "0" or source 1
     * is enabled. With ads enabled, no problem loads AdMob, and a problem sets up InMobi. With ads
     * disabled, any existing banner is only hidden. All exceptions are swallowed, so a failure
     * leaves ads partly set up.
     */
    public void initAds(AdView adView, RelativeLayout receta) {
        try {
            AppPreferences appPreferences = new AppPreferences();
            boolean adsProblem = appPreferences.isAdsProblem(this.context);
            String p12Option = appPreferences.getPlayerOption(context, 13);
            if ((!TextUtils.isEmpty(p12Option) && p12Option.equals("0")) || appPreferences.isSourceEnabled(context, 1)) {
                adsProblem = false;
            }
            if (!adsProblem) {
                if(this.adView == null){
                    this.adView = adView;
                }
            }
            // Runs after the AdView is stored, so the disabled branch below can reach it to hide
            // it.
            this.checkAdsEnabled();
            if (adsEnabled) {
                if (!adsProblem) {
                    MobileAds.initialize(context, context.getString(R.string.admob_app_id));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    this.adView.loadAd(adRequest);
                    // The interstitial is built once per AdManager; later initAds calls reuse it.
                    if (interstitialAd == null) {
                        interstitialAd = new InterstitialAd(this.context);
                        interstitialAd.setAdUnitId(this.context.getString(R.string.admob_interstitial_unit_id));
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                appPreferences.setCloseJump(context, true);
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                            }
                        });
                    }
                } else {
                    // On every call that reaches this branch, the SDK is initialised and a new
                    // banner and a new interstitial are created, and the banner is added to
                    // receta.
                    JSONObject consentObject = new JSONObject();
                    // provide consent availability
                    try {
                        consentObject.put("gdpr_consent_available", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    InMobiSdk.init(context, context.getString(R.string.inmobi_id), consentObject);
                    inMobiBanner = new InMobiBanner(context, 1554673300253L); // banner ad size of 320 x 50
                    inMobiBanner.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
                    setBannerLayout();
                    receta.addView(inMobiBanner);
                    inMobiBanner.load();
                    loadInMobiInterstitial();
                }
            } else {
                if (this.adView != null)
                    this.adView.setVisibility(View.INVISIBLE);
                if (inMobiBanner!=null)
                    inMobiBanner.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Unlike dpToPx, this uses the system display density and truncates: 56 dp at density 2.75
     * gives 154 px.
     */
    public int toPixels(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Does nothing while ads are disabled, so banners hidden by initAds stay hidden.
     */
    public void setAdsVisible(boolean show) {
        try {
            if (adsEnabled) {
                if (show) {
                    if (adView != null)
                    adView.setVisibility(View.VISIBLE);
                    if (inMobiBanner!=null)
                    inMobiBanner.setVisibility(View.VISIBLE);
                } else {
                    if (adView != null)
                    adView.setVisibility(View.INVISIBLE);
                    if (inMobiBanner!=null)
                    inMobiBanner.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * A value of 100 for show skips counting and allows the ad. Any other value is a screen kind
     * whose counter is incremented and saved before any decision, so every call counts even when
     * no ad appears. It returns true only when the AdMob interstitial exists but has not finished
     * loading. It returns false when an ad is shown, when ads are off, and on any error.
     */
    public boolean showInterstitial(int show) {
        boolean willShow = false;
        try {
            checkAdsEnabled();
            if (!adsEnabled) {
                return false;
            }
            AppPreferences appPreferences = new AppPreferences();
            boolean adsProblem = appPreferences.isAdsProblem(context);
            // 100 shows the interstitial without counting
            boolean allow = true;
            if (show != 100) {
                int counter = appPreferences.getCounter(context, show) + 1;
                appPreferences.setCounter(context, counter, show);

                // Option 11 is read as five comma-separated intervals for kinds 0, 1, 3, 4 and 5.
                // A value at or above its cap falls back to the default: "2,9,3,60,10" gives 2, 7,
                // 3, 50, 10. Fewer than five fields or a non-number returns false, with the
                // counter already saved.
                String p11Option = appPreferences.getPlayerOption(this.context, 11);
                int intpr = 4;
                int intprMio = 7;
                int pltr = 6;
                int pltrs = 50;
                int ply = 15;
                try {
                    if (!TextUtils.isEmpty(p11Option) && (p11Option.contains(","))) {
                        String[] adsConf = p11Option.split(",");
                        intpr = Integer.parseInt(adsConf[0]);
                        intprMio = Integer.parseInt(adsConf[1]);
                        pltr = Integer.parseInt(adsConf[2]);
                        pltrs = Integer.parseInt(adsConf[3]);
                        ply = Integer.parseInt(adsConf[4]);
                    }
                    intpr = intpr < 5 ? intpr : 4;
                    intprMio = intprMio < 8 ? intprMio : 7;
                    pltr = pltr < 7 ? pltr : 6;
                    pltrs = pltrs < 51 ? pltrs : 50;
                    ply = ply < 26 ? ply : 15;
                } catch (Exception e) {
                    return false;
                }
                // With source 1 enabled, kind 0 allows an ad on every call and AdMob is used even
                // if a problem is stored.
                if (appPreferences.isSourceEnabled(this.context, 1)) {
                    intpr = 1;
                    adsProblem = false;
                }
                allow = false;
                // Kind 2 and any kind not listed never allow an ad. For example, kind 0 at counter
                // 8 with interval 4 is allowed, and at counter 9 it is not. An interval of 0
                // throws ArithmeticException, which the outer catch turns into false.
                if ((show == 0 && counter % intpr == 0) ||
                        (show == 1 && counter % intprMio == 0) ||
                        (show == 3 && counter % pltr == 0) ||
                        (show == 4 && counter % pltrs == 0) ||
                        (show == 5 && counter % ply == 0)
                ) {
                    allow = true;
                }
            }
            try {
                if (!adsProblem) {
                    if ((interstitialAd != null) && !interstitialAd.isLoaded()) {
                        willShow = true;
                    }
                }
                // AdMob shows only if its ad is loaded; InMobi is used only with the problem flag
                // set and an ad ready.
                if (!adsProblem && (interstitialAd != null) && interstitialAd.isLoaded() && allow) {
                    interstitialAd.show();
                } else if (adsProblem && inMobiInterstitial != null && inMobiInterstitial.isReady() && allow) {
                    inMobiInterstitial.show();
                }

            } catch (Exception ignore) {
            }
            return willShow;
        } catch (Exception ignore) {
        }
        return willShow;

    }

    /**
     * With ads disabled, the margin is reset to 0. Otherwise it starts from the banner_separation
     * dimension, and separation settings 1 and 2 replace it with 56 dp and 96 dp. It is applied
     * only when the separation setting is at least 1 or force is set, so force with setting 0 uses
     * the dimension value.
     */
    public void applyTopMargin(Object view, int kind, boolean force) {
        int margin = 0;
        try {
            checkAdsEnabled();
            if (!adsEnabled) {
                setTopMargin(view, kind, margin);
            } else {
                AppPreferences appPrefs = new AppPreferences();
                int screenSep = appPrefs.getSeparationScreen(context);
                margin = (int) (context.getResources().getDimension(R.dimen.banner_separation));
                if (appPrefs.getSeparationScreen(context) >= 1 || force) {
                    if (screenSep == 1) {
                        margin = this.toPixels(56);
                    } else if (screenSep == 2) {
                        margin = this.toPixels(96);
                    }
                    setTopMargin(view, kind, margin);
                }
            }
        } catch (Exception ignore) { }
    }

    /**
     * kind selects the cast: 1 RecyclerView, 2 NestedScrollView, 3 LinearLayout, 4 RelativeLayout,
     * 5 WebView. Any other kind does nothing. A mismatched view throws ClassCastException, which
     * applyTopMargin catches. The left, right and bottom margins are all set to 0.
     */
    private void setTopMargin(Object view, int kind, int margin){
        if (kind == 1){
            RecyclerView constraintLayout = (RecyclerView) view;
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) constraintLayout.getLayoutParams();
            marginParams.setMargins(0, margin, 0, 0);
            constraintLayout.setLayoutParams(marginParams);
        } else if (kind == 2) {
            NestedScrollView constraintLayout = (NestedScrollView) view;
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) constraintLayout.getLayoutParams();
            marginParams.setMargins(0, margin, 0, 0);
            constraintLayout.setLayoutParams(marginParams);
        }else if (kind == 3) {
            LinearLayout constraintLayout = (LinearLayout) view;
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) constraintLayout.getLayoutParams();
            marginParams.setMargins(0, margin, 0, 0);
            constraintLayout.setLayoutParams(marginParams);
        }else if (kind == 4) {
            RelativeLayout constraintLayout = (RelativeLayout) view;
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) constraintLayout.getLayoutParams();
            marginParams.setMargins(0, margin, 0, 0);
            constraintLayout.setLayoutParams(marginParams);
        }else if (kind == 5) {
            WebView constraintLayout = (WebView) view;
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) constraintLayout.getLayoutParams();
            marginParams.setMargins(0, margin, 0, 0);
            constraintLayout.setLayoutParams(marginParams);
        }
    }
}
