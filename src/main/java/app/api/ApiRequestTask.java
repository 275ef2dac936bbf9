/*
 * Sends one request to a remote API per task instance and reports its start, success, retry and
 * failure to a Callback2 listener. doInBackground calls runRequest, which picks a host index from
 * success and failure counters kept in AppPreferences, then setEndpoint fixes the URL, tag,
 * priority and request kind for the numeric request type, and the call goes out as a GET, a JSON
 * POST or a raw request. Failure handlers either call handleFailure, which sets a new timeout in
 * retryMode, advances attempt and calls runRequest again, or report the error. The fields attempt,
 * hostIndex, retryMode and requestKind carry state from one attempt to the next, so each retry
 * reuses and changes them.
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DateChecker;

import i.a.b.e_2;
import i.a.f.g_2;
import i.a.f.p_2;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;

/**
 * The background result is always null; the request outcome reaches the caller only through
 * Callback2, and onPostExecute only turns the fan image preference back on.
 */
public class ApiRequestTask extends AsyncTask<Void, Void, ArrayList<Object>> {

    /**
     * asyncRequestStarted is called from onPreExecute, completed and error from the response
     * handlers, and asyncRequestTryAgain only when handleFailure retries on an odd attempt,
     * passing the host index in use at that moment.
     */
    public interface Callback2 {

        void asyncRequestStarted(int type, int requestId);
        void asyncRequestCompleted(JSONObject response, int type, int requestId);
        void asyncRequestWithError(String servletResponse, int type, int requestId);
        void asyncRequestTryAgain(int requestType, int requestId, int hostIndex);

    }

    private AppUtils appInfo;
    private Callback2 callback;
    private WeakReference<Context> contextRef;
    private AppPreferences settings;
    private AdManager connectionInfo;
    /**
     * HIGH is the default, so the branches in setEndpoint that set HIGH again change nothing for a
     * fresh task.
     */
    private e_2 priority = e_2.HIGH;
    private String url = "";
    private String tag = "";
    private int requestType;
    private int requestId;
    /**
     * Serves both as a retry switch and as a timeout in seconds: any positive value makes the
     * senders build a client with that timeout, and the failure handlers only retry when it is 15,
     * 65, 10, or 120 on attempt 3.
     */
    private int retryMode;
    /**
     * runRequest also sends value 3 to sendRawRequest; setEndpoint only ever changes it to 1 and
     * never back, so a POST type stays a POST on every retry.
     */
    private int requestKind = 0; // 0 is GET and 1 is POST
    /**
     * Values 0 to 2 come from selectHost or the rotation in advanceHost; 3 is forced by
     * presetHost. It also chooses which host's counters recordResult updates.
     */
    private int hostIndex = 0;
    /**
     * Starts at 1 and rises through recordResult(false) and the odd branch of handleFailure; once
     * it reaches 7 the failure handlers stop retrying.
     */
    private int attempt = 1;
    /**
     * True only when player option 2 is non-empty and the license check passes; setEndpoint then
     * asks resolveUrl for auth mode 2 instead of 0.
     */
    private boolean hasSession = false;
    private ArrayList<String> params;
    /**
     * Non-zero only for request types 21 and 25; setEndpoint copies it into hostIndex before
     * building the URL.
     */
    private int presetHost = 0;
    private DateChecker loginChecker;


    /**
     * With no type given, requestType is 0, which setEndpoint maps to a GET of v1/recents.
     */
    public ApiRequestTask(Callback2 callback, Context context, int retryMode) {
        init(callback, context, retryMode, 0, 0, null);
    }

    public ApiRequestTask(Callback2 callback, Context context, int retryMode, int requestType) {
        init(callback, context, retryMode, requestType, 0, null);
    }

    public ApiRequestTask(Callback2 callback, Context context, int retryMode, int requestType, int requestId) {
        init(callback, context, retryMode, requestType, requestId, null);
    }

    public ApiRequestTask(Callback2 callback, Context context, int retryMode, int requestType, int requestId, ArrayList<String> parameters) {
        init(callback, context, retryMode, requestType, requestId, parameters);
    }

    /**
     * The context is held weakly, so the helpers built here take it while it is still reachable;
     * later calls to contextRef.get() can return null once the caller is gone.
     */
    private void init(Callback2 callback, Context context, int retryMode, int requestType, int requestId, ArrayList<String> params) {
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
        // A mode of 5 is stored as 10, one of the values the failure handlers accept for a retry,
        // so such a task retries with 10-second timeouts.
        this.retryMode = retryMode == 5 ? 10 : retryMode;
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
        this.params = params;
        this.requestType = requestType;
        this.requestId = requestId;
        this.settings = new AppPreferences();
        this.connectionInfo = new AdManager(contextRef.get());
        this.loginChecker = new DateChecker(contextRef.get());
        // Both checks must pass for the session flag; an empty player option leaves hasSession
        // false even with a valid license.
        if (!TextUtils.isEmpty(settings.getPlayerOption(contextRef.get(), 2))) {
            if (connectionInfo.hasValidLicense()) {
                this.hasSession = true;
            }
        }
        this.appInfo = new AppUtils(contextRef.get());
        // Runs during construction, before any request, so the provider install is started as
        // early as possible on old devices.
        installSecurityProvider();
        // Types 21 and 25 are bound to host 3 from the start, and runRequest skips host selection
        // for them.
        if (this.requestType == 21 || this.requestType == 25) {
            this.presetHost = 3;
        }
    }

    /**
     * Called once from doInBackground and again by retryRequest on each retry, so host choice, URL
     * and request kind are all worked out fresh for every attempt.
     */
    private void runRequest() {
        if (requestType != 21
                && requestType != 25) {
            // A type 0 GET with a cached recents value keeps its current host while loginChecker
            // reports up to date; for a new task that host is 0, since hostIndex starts there.
            if (requestKind == 0 && requestType == 0 && !TextUtils.isEmpty(settings.getLastRecent(contextRef.get()))) {
                if (!loginChecker.isUpToDate()) {
                    advanceHost();
                }
            } else {
                advanceHost();
            }
        }
        // Must follow host selection because setEndpoint overwrites hostIndex with presetHost and
        // types 21 and 25 pass hostIndex to resolveUrl.
        setEndpoint(requestType, params);
        // requestKind is set inside setEndpoint, so this choice is only correct after that call.
        if (requestKind == 1) {
            postJsonRequest(params);
        } else if (requestKind == 3) {
            sendRawRequest(params);
        } else {
            sendGetRequest(params);
        }
    }

    // Picks the host for the current attempt: first by counters, later by rotation
    private void advanceHost() {
        if (attempt == 1 && requestType != 21 && requestType != 25) {
            hostIndex = selectHost();
        } else if (attempt == 3 || attempt == 5
                || attempt == 6 || attempt == 7) {
            // Attempts 5 and 6 switch between hosts 0 and 1 (host 2 goes to 1); attempts 3 and 7
            // rotate 0 to 1 to 2 to 0; attempts 2 and 4 keep the host. From host 0, attempt 3
            // gives 1, attempt 5 gives 0, attempt 6 gives 1 and attempt 7 gives 2.
            if (attempt == 5 || attempt == 6) {
                if (hostIndex == 1) {
                    hostIndex = 0;
                } else {
                    hostIndex = 1;
                }
            } else {
                if (hostIndex == 1) {
                    hostIndex = 2;
                } else if (hostIndex == 0) {
                    hostIndex = 1;
                } else {
                    hostIndex = 0;
                }
            }
        }
    }

    /**
     * Updates the counters of whichever host hostIndex names at call time. When the counter being
     * raised is already exactly 20, the opposite counter is first written with 0, so a host that
     * reaches 20 successes has its failure count cleared.
     */
    private void recordResult(boolean success) {
        int counterHost = hostIndex;
        int successCount = settings.getCounterValue(contextRef.get(), counterHost, true, 0);
        int failCount = settings.getCounterValue(contextRef.get(), counterHost, false, 0);
        if (success) {
            if (successCount == 20) {
                settings.incrementCounter(contextRef.get(), counterHost, false, 0, 0);
            }
            settings.incrementCounter(contextRef.get(), counterHost, true, 0, successCount);
        } else {
            // A recorded failure also moves attempt forward, which changes how advanceHost and
            // handleFailure act on the next try.
            attempt++;
            if (failCount == 20) {
                settings.incrementCounter(contextRef.get(), counterHost, true, 0, 0);
            }
            settings.incrementCounter(contextRef.get(), counterHost, false, 0, failCount);
        }
    }

    /**
     * Reads a host's counters and decides whether it may be chosen; the check also writes
     * preferences, so calling it is not free of side effects.
     */
    private boolean canUseHost(int index) {
        AppPreferences prefs = settings;
        Context ctx = contextRef.get();
        int successCount = prefs.getCounterValue(ctx, index, true, 0);
        int failCount = settings.getCounterValue(contextRef.get(), index, false, 0);
        // Works out to true exactly when fewer than 20 failures are recorded for the host; the
        // success count does not change the result here.
        boolean allowedByFailures = (successCount >= 20 && failCount < 20) || failCount < 20;
        // Fallback hosts are given up after a few uses and the first host's failures are reset
        if (index == 1 && successCount >= 5) {
            settings.incrementCounter(contextRef.get(), 0, false, 0, 0);
            allowedByFailures = false;
        }
        if (index == 2 && successCount >= 3) {
            settings.incrementCounter(contextRef.get(), 0, false, 0, 0);
            allowedByFailures = false;
        }
        return allowedByFailures;
    }

    /**
     * Maps request types 0 to 29 to a path, tag, priority and request kind. A type with no branch
     * leaves url as it was, which is the empty string on the first run. Types 6, 7, 9 and 29 need
     * params.get(0), and type 26 also needs params.get(1), so those types require a non-null list
     * of that size.
     */
    private void setEndpoint(int type, ArrayList<String> params) {
        if (presetHost > 0) {
            hostIndex = presetHost;
        }
        // Types 21 and 25 ignore this value and pass hostIndex, which is 3 for them, to resolveUrl
        // instead.
        int authMode = !hasSession ? 0 : 2;
        if (type == 0) {
            url = settings.resolveUrl(contextRef.get(), "v1/recents", authMode);
            tag = "recents";
            this.priority = e_2.HIGH;
        } else if (type == 1) {
            url = settings.resolveUrl(contextRef.get(), "v1/directories", authMode);
            tag = "directories";
        } else if (type == 2) {
            url = settings.resolveUrl(contextRef.get(), "v1/emissions", authMode);
            tag = "emissions";
        } else if (type == 3) {
            url = settings.resolveUrl(contextRef.get(), "v1/my_anime", authMode);
            tag = "my_anime";
            this.priority = e_2.HIGH;
            requestKind = 1;
        } else if (type == 4) {
            url = settings.resolveUrl(contextRef.get(), "v1/notifications_device", authMode);
            tag = "notifications";
            requestKind = 1;
        } else if (type == 5) {
            url = settings.resolveUrl(contextRef.get(), "v1/recents", authMode);
            tag = "recents";
            this.priority = e_2.HIGH;
            requestKind = 1;
        } else if (type == 6) {
            url = settings.resolveUrl(contextRef.get(), "v1/episode_links/" + params.get(0) + "/4/0", authMode);
            tag = "player";
            this.priority = e_2.HIGH;
        } else if (type == 7) {
            url = settings.resolveUrl(contextRef.get(), "v1/episode_links_fast/" + params.get(0) + "/4/0", authMode);
            tag = "player_fast";
            this.priority = e_2.HIGH;
        } else if (type == 8) {
            url = settings.resolveUrl(contextRef.get(), "v1/recent_updates", authMode);
            tag = "splash";
            this.priority = e_2.HIGH;
        } else if (type == 9) {
            url = settings.resolveUrl(contextRef.get(), "v1/episodes/" + params.get(0), authMode);
            tag = "episodes";
            this.priority = e_2.HIGH;
        } else if (type == 10) {
            url = settings.resolveUrl(contextRef.get(), "v1/suggestions", authMode);
            tag = "suggestions";
            this.priority = e_2.HIGH;
            requestKind = 1;
        } else if (type == 11) {
            // A six-element list (email, password, token, provider, name, full name) selects
            // v1/login; any other size selects v2/login.
            String version = params.size() == 6 ? "1" : "2";
            url = settings.resolveUrl(contextRef.get(), "v" + version + "/login", authMode);
            tag = "login";
            this.priority = e_2.HIGH;
            requestKind = 1;
        } else if (type == 12) {
            url = settings.resolveUrl(contextRef.get(), "v1/my_episode", authMode);
            tag = "my_episode";
            requestKind = 1;
        } else if (type == 13) {
            url = settings.resolveUrl(contextRef.get(), "v1/my_full_episode", authMode);
            tag = "my_full_episode";
            requestKind = 1;
        } else if (type == 14) {
            url = settings.resolveUrl(contextRef.get(), "v1/my_anime_data/2", authMode);
            tag = "my_anime_data";
        } else if (type == 15) {
            url = settings.resolveUrl(contextRef.get(), "v1/my_sync", authMode);
            tag = "my_sync";
            requestKind = 1;
        } else if (type == 16) {
            url = settings.resolveUrl(contextRef.get(), "v1/password/recovery", authMode);
            tag = "my_recovery";
            requestKind = 1;
        } else if (type == 17) {
            url = settings.resolveUrl(contextRef.get(), "v1/password/change", authMode);
            tag = "my_recovery";
            requestKind = 1;
        } else if (type == 18) {
            url = settings.resolveUrl(contextRef.get(), "v1/my_episode_data/2", authMode);
            tag = "my_episode_data";
        } else if (type == 19) {
            url = settings.resolveUrl(contextRef.get(), "v1/d1r3ct0r135/3", authMode);
            tag = "directories";
        } else if (type == 20) {
            url = settings.resolveUrl(contextRef.get(), "v1/rating", authMode);
            tag = "directories";
            requestKind = 1;
        } else if (type == 21) {
            url = settings.resolveUrl(contextRef.get(), "user/suscription", hostIndex);
            tag = "suscription";
            requestKind = 1;
            presetHost = 3;
        } else if (type == 22) {
            url = settings.resolveUrl(contextRef.get(), "v2/sign_up", authMode);
            tag = "signUp";
            this.priority = e_2.HIGH;
            requestKind = 1;
        } else if (type == 23) {
            url = settings.resolveUrl(contextRef.get(), "v1/reevaluate_provider", authMode);
            tag = "provider";
            this.priority = e_2.HIGH;
            requestKind = 1;
        } else if (type == 24) {
            url = settings.resolveUrl(contextRef.get(), "v1/condition_provider", authMode);
            tag = "provider";
            this.priority = e_2.HIGH;
            requestKind = 1;
        } else if (type == 25) {
            url = settings.resolveUrl(contextRef.get(), "avisos/ultimo", hostIndex);
            tag = "advice";
            presetHost = 3;
        } else if (type == 26) {
            url = settings.resolveUrl(contextRef.get(), "v1/episode_links_lang/" + params.get(0) + "/" + params.get(1) + "/4", authMode);
            tag = "player";
            this.priority = e_2.HIGH;
        } else if (type == 27) {
            url = settings.resolveUrl(contextRef.get(), "v1/notif_new_anime", authMode);
            tag = "notif_new_anime";
            requestKind = 1;
        } else if (type == 28) {
            url = settings.resolveUrl(contextRef.get(), "v1/search_my_anime_data", authMode);
            tag = "search_my_anime_data";
        } else if (type == 29) {
            url = settings.resolveUrl(contextRef.get(), "v1/openings/" + params.get(0), authMode);
            tag = "openings";
            priority = e_2.HIGH;
        }
    }

    /**
     * withDelay only decides whether asyncRequestTryAgain is called before the new attempt; the
     * request itself is resent at once either way. An exception thrown while building or sending
     * is reported as an error prefixed with "Error - ".
     */
    private void retryRequest(boolean withDelay) {
        if (withDelay) {
            callback.asyncRequestTryAgain(requestType, requestId, hostIndex);
        }
        try {
            runRequest();
        } catch (Exception ex) {
            callback.asyncRequestWithError("Error - " + ex.toString(), requestType, requestId);
        }
    }

    /**
     * Sets retryMode as the timeout in seconds for the next attempt: 15 after attempts 1 and 3,
     * 120 after 2, 15 on host 2 or else 65 after 4 and 5, 10 after 6, unchanged otherwise. For
     * example, a first failure sets 15, moves attempt to 2 and notifies the listener; a second
     * failure sets 120 and records the failure, which moves attempt to 3.
     */
    private void handleFailure() {
        switch (attempt) {
            case 1:
            case 3:
                retryMode = 15;
                break;
            case 2:
                retryMode = 120;
                break;
            case 4:
            case 5:
                retryMode = hostIndex == 2 ? 15 : 65;
                break;
            case 6:
                retryMode = 10;
                break;
        }
        // On even attempts the counted failure raises attempt itself, except for types 21 and 25,
        // which skip the counters; on odd attempts attempt is raised here and the listener is told
        // a retry is starting.
        if (attempt % 2 == 0) {
            if (requestType != 21
                    && requestType != 25) {
                recordResult(false);
            }
            retryRequest(false);
        } else if (attempt % 2 != 0) {
            attempt++;
            retryRequest(true);
        }
    }

    /**
     * Returns 0 while host 0 has fewer than 20 failures; otherwise it tries host 1, then host 2,
     * and falls back to 0. canUseHost(0) is checked again after canUseHost(1) because that call
     * may have written host 0's failure counter.
     */
    private int selectHost() {
        if (!canUseHost(0)) {
            if (canUseHost(1)) {
                return 1;
            }
            if (!canUseHost(0) && canUseHost(2)) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Types 1 and 28 need at least 12 list entries, read by index as page, limit, order, genre,
     * year, type, status, letter, search, season, excluded genres and studio.
     */
    private void sendGetRequest(ArrayList<String> requestParams) {
        final i.a.b.a.j_2 request = new i.a.b.a.j_2<>(url);
        if (retryMode > 0) {
            request.a(buildClient(retryMode));
        }
        request.a(getUserAgentPrefix() + encodeKeyword()).a("json", buildJsonParams());
        if (requestType == 1 || requestType == 28) {
            request.b("page", requestParams.get(0)).b("limit", requestParams.get(1))
                    .b("orderBy", requestParams.get(2)).b("genre", requestParams.get(3))
                    .b("year", requestParams.get(4)).b("type", requestParams.get(5))
                    .b("status", requestParams.get(6)).b("letter", requestParams.get(7))
                    .b("search", requestParams.get(8)).b("season", requestParams.get(9));
            // Writes back into the caller's list: an empty excluded-genre entry becomes
            // "10,23,27,28,30,40", and "5" becomes "5,10,23,27,28,30,40".
            if (settings.isFamilyFriendly(contextRef.get())) {
                if (!TextUtils.isEmpty(requestParams.get(10))) {
                    requestParams.set(10, requestParams.get(10) + ",10,23,27,28,30,40");
                } else {
                    requestParams.set(10, "10,23,27,28,30,40");
                }
            }
            request.b("not_genre", requestParams.get(10)).b("studio", requestParams.get(11));
        } else if (requestType == 2) {
            request.b("search", requestParams.get(0));
        }
        request.a((Object) tag).a(priority);

        // The handler with a JSONObject receives the success; the one with the error argument
        // receives the failure.
        request.a().a(new g_2() {

            @Override
            public void a(JSONObject result) {
                // Types 21 and 25 use the fixed host 3, so they never touch the per-host counters.
                if (requestType != 21
                        && requestType != 25) {
                    recordResult(true);
                }
                // Only the first directory page with a limit of 24 is cached, and only when the
                // first element of parseResponse's result is true.
                if (requestType == 1
                        && !TextUtils.isEmpty(requestParams.get(1))
                        && !TextUtils.isEmpty(requestParams.get(0))
                        && requestParams.get(1).equals("24")
                        && requestParams.get(0).equals("0")) {
                    boolean complete = (boolean) new AppUtils(contextRef.get()).parseResponse(String.valueOf(result), 1, "Ya no hay más directorios por cargar.").get(0);
                    if (complete) {
                        // The cache key is built from all 12 filter values, with the search text
                        // lowercased, so the same filters typed with different case share one
                        // entry.
                        String filterKey = "pg_" + requestParams.get(0) + "_lim_" + requestParams.get(1) + "_ord_"
                                + requestParams.get(2) + "_gen_" + requestParams.get(3) + "_yr_"
                                + requestParams.get(4) + "_typ_" + requestParams.get(5) + "_stat_"
                                + requestParams.get(6) + "_let_" + requestParams.get(7) + "_srch_"
                                + (!TextUtils.isEmpty(requestParams.get(8)) ? (requestParams.get(8).toLowerCase()) : "") + "_seas_"
                                + requestParams.get(9) + "_notg_" + requestParams.get(10) + "_stu_" + requestParams.get(11);
                        settings.saveSearchFilter(contextRef.get(), String.valueOf(result), filterKey);
                    }
                }
                callback.asyncRequestCompleted(result, requestType, requestId);
            }

            @Override
            public void a(i.a.d.a error) {
                // Retries unless the type is a player lookup (6, 7 or 26), attempt has reached 7,
                // or retryMode is outside the retry set. A type 0 GET is also not retried when
                // cached recents exist and loginChecker is up to date. A task created with
                // retryMode 0 reports its first error straight away.
                if ((requestType != 6 && requestType != 7
                        && requestType != 26) && attempt != 7
                        && (retryMode == 15 || retryMode == 65 || retryMode == 10 || (retryMode == 120 && attempt == 3))
                        && (requestKind != 0 || requestType != 0 || TextUtils.isEmpty(settings.getLastRecent(contextRef.get())) || !loginChecker.isUpToDate())) {
                    handleFailure();
                } else {
                    if (requestType != 21
                            && requestType != 25) {
                        recordResult(false);
                    }
                    String errorMessage = error.a() != 0 ?
                            "Error #" + error.a() + " - " + error.b() : "Error - " + error.b();
                    errorMessage.contains("502");
                    // The listener gets "Error - " plus the error text, without the numeric code.
                    callback.asyncRequestWithError("Error - " + error.b(), requestType, requestId);
                }
            }
        });
    }

    /**
     * Sends a POST whose form fields depend on the request type; each type reads its fixed indices
     * from requestParams, so the list must have at least that many entries.
     */
    private void postJsonRequest(ArrayList<String> requestParams) {
        final i.a.b.a.k_2 request = new i.a.b.a.k_2<>(url);
        if (retryMode > 0) {
            request.a(buildClient(retryMode));
        }
        request.a(getUserAgentPrefix() + encodeKeyword())
                .b("json", buildJsonParams());
        if (requestType == 3) {
            request.a("anime_id", requestParams.get(0))
                    .a("status", requestParams.get(1))
                    .a("kind", requestParams.get(2));
            if (settings.isSourceEnabled(contextRef.get(), 4)) {
                request.a("notify_by_follow", "1");
            }
        } else if (requestType == 4) {
            request.a("anime_id", requestParams.get(0)).a("notify", requestParams.get(1));
        } else if (requestType == 5) {
            request.a("anime_ids", requestParams.get(0));
        } else if (requestType == 10) {
            request.a("email", requestParams.get(0))
                    .a("comment", requestParams.get(1))
                    .a("country", requestParams.get(2))
                    .a("other", requestParams.get(3))
                    .a("version_report", appInfo.getAppVersionName())
                    .a("device_country", FacebookSdk.getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry());
        } else if (requestType == 11 || requestType == 22) {
            request.a("email", requestParams.get(0))
                    .a("password", requestParams.get(1));
            // An empty token outside the six-element sign-up list is replaced with a fixed value,
            // written back into the caller's list so later retries send the same token.
            if (TextUtils.isEmpty(requestParams.get(2)) && requestParams.size() != 6) {
                requestParams.set(2, "jdaisjd8912jkajkneqnwelkjj1b2y8asd");
            }
            request.a("token", requestParams.get(2));
            request.a("provider_id", requestParams.get(3));
            if (requestParams.size() == 6) {
                request.a("name", requestParams.get(4))
                        .a("full_name", requestParams.get(5));
            }
            if (settings.isNotifEnabledNew(contextRef.get(), 1)) {
                request.a("notify_all_new_animes", "1");
            }
        } else if (requestType == 12) {
            request.a("episode_id", requestParams.get(0))
                    .a("status", requestParams.get(1));
        } else if (requestType == 13) {
            request.a("anime_id", requestParams.get(0))
                    .a("seen", requestParams.get(1));
        } else if (requestType == 15) {
            request.a("json_sync", requestParams.get(0));
            if (settings.isSourceEnabled(contextRef.get(), 4)) {
                request.a("notify_by_follow", "1");
            }
            if (settings.isNotifEnabledNew(contextRef.get(), 1)) {
                request.a("notify_all_new_animes", "1");
            }
        } else if (requestType == 16) {
            request.a("email", requestParams.get(0));
        } else if (requestType == 17) {
            request.a("email", requestParams.get(0))
                    .a("password", requestParams.get(1))
                    .a("token", requestParams.get(2));
        } else if (requestType == 20) {
            request.a("anime_id", requestParams.get(0))
                    .a("score", requestParams.get(1));
        } else if (requestType == 21) {
            request.a("user_email", requestParams.get(0));
        } else if (requestType == 23) {
            request.a("episode_id", requestParams.get(0));
            request.a("anime_id", requestParams.get(1));
        } else if (requestType == 24) {
            request.a("anime_id", requestParams.get(0));
            request.a("episode_id", requestParams.get(1));
            request.a("player", requestParams.get(2));
            request.a("video_url", requestParams.get(3));
        } else if (requestType == 27) {
            if (settings.isNotifEnabledNew(contextRef.get(), 1)) {
                request.a("notify_all_new_animes", "1");
            } else {
                request.a("notify_all_new_animes", "0");
            }
        }
        request.a((Object) tag).a(priority);
        request.a().a(new g_2() {

            @Override
            public void a(JSONObject result) {
                if (requestType != 21 && requestType != 25) {
                    recordResult(true);
                }
                callback.asyncRequestCompleted(result, requestType, requestId);
            }

            @Override
            public void a(i.a.d.a error) {
                // Same retry limits as the GET path, but types 23, 24 and 27 are never retried and
                // there is no exception for cached recents.
                if ((requestType != 23 && requestType != 24
                        && requestType != 27)
                        && attempt != 7
                        && (retryMode == 15 || retryMode == 65 || retryMode == 10 || (retryMode == 120 && attempt == 3))) {
                    handleFailure();
                } else {
                    if (requestType != 21
                            && requestType != 25) {
                        recordResult(false);
                    }
                    String errorMessage = error.a() != 0 ?
                            "Error #" + error.a() + " - " + error.b() : "Error - " + error.b();
                    errorMessage.contains("502");
                    callback.asyncRequestWithError("Error - " + error.b(), requestType, requestId);
                }
            }
        });
    }

    /**
     * Reports success with a fixed JSON object whatever the response body is, and reports failure
     * as the string "403" or "normal" instead of an error text.
     */
    private void sendRawRequest(ArrayList<String> requestParams) {
        final i.a.b.a.j_2 request = new i.a.b.a.j_2<>(url);
        if (retryMode > 0) {
            request.a(buildClient(retryMode));
        }
        // A 3-second client is always passed after the retryMode one, whatever retryMode holds.
        request.a(buildClient(3));
        request.a((Object) tag).a(priority);
        i.a.b.a call = request.a();
        call.a(new i.a.f.b() {

            @Override
            public void a(Bitmap response) {
                JSONObject json = null;
                try {
                    // The literal is well-formed JSON, so the catch is not expected to run; if it
                    // did, the listener would get null.
                    json = new JSONObject("{\"success\":\"1\",\"response\":\"ok\"}");
                } catch (JSONException ignored) {
                }
                callback.asyncRequestCompleted(json, requestType, requestId);
            }

            @Override
            public void a(i.a.d.a error) {
                String error403 = "normal";
                if (error.a() == 403) {
                    error403 = "403";
                }
                callback.asyncRequestWithError(error403, requestType, requestId);
            }
        });
        // A second handler is registered, this one receiving a String response; its success and
        // error reporting match the first handler's.
        call.a(new p_2() {

            @Override
            public void a(String response) {
                JSONObject json = null;
                try {
                    json = new JSONObject("{\"success\":\"1\",\"response\":\"ok\"}");
                } catch (JSONException ignored) {
                }
                callback.asyncRequestCompleted(json, requestType, requestId);
            }

            @Override
            public void a(i.a.d.a error) {
                String error403 = "normal";
                if (error.a() == 403) {
                    error403 = "403";
                }
                callback.asyncRequestWithError(error403, requestType, requestId);
            }
        });
    }

    /**
     * The single value is used for connect, read and write, so retryMode 120 gives each phase up
     * to 120 seconds.
     */
    private OkHttpClient buildClient(int timeout) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(timeout, TimeUnit.SECONDS);
        builder.readTimeout(timeout, TimeUnit.SECONDS);
        builder.writeTimeout(timeout, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * The trailing space separates this fixed prefix from the encoded keyword appended by the
     * senders.
     */
    private String getUserAgentPrefix() {
        return "android l3gi0n4N1mE ";
    }

    /**
     * Percent-encodes a fixed string as UTF-8; if that charset were unsupported, the method would
     * return the empty string.
     */
    private String encodeKeyword() {
        String encoded = "";
        try {
            encoded = URLEncoder.encode("本物", "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return encoded;
    }

    /**
     * Serializes a map with Gson into the "json" parameter sent on GET and POST requests.
     * getSessionInfo must return at least two elements, because index 1 is read for the session
     * token.
     */
    private String buildJsonParams() {
        Gson gson = new Gson();
        Map<String, Object> info = new HashMap<>();
        info.put("token", Locale.getDefault().getLanguage());
        ArrayList<String> session = settings.getSessionInfo(contextRef.get());
        if (!TextUtils.isEmpty(session.get(1))) {
            info.put("token_session", session.get(1));
        }
        String fnews = settings.getFieldF(contextRef.get());
        // The field is sent only when its stored value is exactly "1".
        if (!TextUtils.isEmpty(fnews) && fnews.equals("1")) {
            info.put("fnews", fnews);
        }
        info.put("orp", connectionInfo.hasValidLicense());
        // Device info is merged last, so any key it shares with the entries above replaces them.
        info.putAll(appInfo.getDeviceInfo());
        return gson.toJson(info);
    }

    /**
     * Runs before the request on the thread that called execute; every type except 1 turns off the
     * fan image preference until onPostExecute turns it back on.
     */
    @Override
    public void onPreExecute() {
        callback.asyncRequestStarted(requestType, requestId);
        if (requestType != 1) {
            settings.setCanFanImg(contextRef.get(), false);
        }
    }

    @Override
    protected ArrayList<Object> doInBackground(Void... params) {
        runRequest();
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Object> result) {
        settings.setCanFanImg(contextRef.get(), true);
    }

    /**
     * Only runs below Lollipop. If the asynchronous install fails, a synchronous install is tried;
     * a repairable error shows a long toast asking the user to install or update Google Play
     * Services and restart, and an unavailable-services error is only printed.
     */
    private void installSecurityProvider() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(contextRef.get(), new ProviderInstaller.ProviderInstallListener() {

                    @Override
                    public void onProviderInstalled() {
                    }

                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                        try {
                            ProviderInstaller.installIfNeeded(contextRef.get());
                        } catch (GooglePlayServicesRepairableException e) {
                            GoogleApiAvailability.getInstance();
                            Toast.makeText(contextRef.get(), "Favor de instalar o re-actualizar app Google Play Services y reiniciar el dispositivo, pues está app depende de dichos servicios", Toast.LENGTH_LONG).show();
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
