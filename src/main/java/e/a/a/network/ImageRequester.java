/*
 * Requests one bitmap per loadImage call and reports each stage to a Callback, keyed by a row and
 * a column. Before each request it picks server 0 or 1 from the success and failure counters kept
 * in the preferences, and sends that choice in a JSON header. After the response it feeds the
 * outcome back into the same counters. session and deviceInfoProvider are created inside
 * loadImage, so canUseServer, buildJsonParams and updateCounters work only once loadImage has
 * begun.
 */
package e.a.a.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DateChecker;

import i.a.b.e_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ImageRequester {
    private final Context context;
    /**
     * A positive value gives MEDIUM priority and a custom client that uses this many seconds for
     * each timeout. Zero or less keeps HIGH priority and no custom client.
     */
    private int timeoutSeconds = 5;
    private final Callback callback;
    /**
     * The response listener reads row and column when the answer arrives, so they match the
     * request only while one request per instance is in flight.
     */
    private int row = 0;
    private int column = 0;
    private e_2 priority;
    private String imageUrl = "";
    private String tag = "";
    private int counterIndex = 0;

    private AppPreferences session;
    private AppUtils deviceInfoProvider;

    public ImageRequester(Callback cb, Context context, int timeoutSeconds) {
        this.priority = e_2.HIGH;
        this.context = context.getApplicationContext();
        this.callback = cb;
        this.timeoutSeconds = timeoutSeconds;
    }

    // Checks the stored success and failure counters of a server
    private boolean canUseServer(int server) {
        int successCount = this.session.getCounterValue(this.context, server, true, 0);
        int failureCount = this.session.getCounterValue(this.context, server, false, 0);
        // Server 1 is refused once it has 5 or more successes. Apart from that, a server is usable
        // while its failure count is below 20, and the successCount >= 20 term adds no other case.
        // For example, server 0 with 30 successes and 19 failures is usable, but with 20 failures
        // it is not.
        return successCount < 5 || server != 1 ? successCount >= 20 && failureCount < 20 || failureCount < 20 : false;
    }

    private String encodeTitle() {
        try {
            return URLEncoder.encode("\u672c\u7269", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Picks the server to request from
    private int counterValue() {
        // Server 0 is chosen only when server 1 is refused and server 0 is usable. For example,
        // server 1 at 6 successes and server 0 at 3 failures gives 0. If both are refused, the
        // choice stays 1.
        return !canUseServer(1) && canUseServer(0) ? 0 : 1;
    }

    private String buildJsonParams() {
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap();
        params.put("token", Locale.getDefault().getLanguage());
        // loadImage sets counterIndex just before this header is built, so the header names the
        // server picked for this request.
        params.put("server", counterIndex);
        ArrayList<String> sessionData = this.session.getSessionInfo(this.context);
        if (!TextUtils.isEmpty(sessionData.get(1))) {
            params.put("token_session", sessionData.get(1));
        }
        String fnewsValue = this.session.getFieldF(this.context);
        if (!TextUtils.isEmpty(fnewsValue) && fnewsValue.equals("1")) {
            params.put("fnews", fnewsValue);
        }
        params.putAll(this.deviceInfoProvider.getDeviceInfo());
        return gson.toJson(params);
    }

    private void updateCounters(boolean success) {
        int successCount = this.session.getCounterValue(this.context, this.counterIndex, true, 0);
        int failureCount = this.session.getCounterValue(this.context, this.counterIndex, false, 0);
        if (success) {
            // At exactly 20 successes, the opposite counter is first passed 0, and then the
            // success counter is passed its current count. A failure mirrors this with the two
            // roles swapped.
            if (successCount == 20) {
                this.session.incrementCounter(this.context, this.counterIndex, false, 0, 0);
            }
            this.session.incrementCounter(this.context, this.counterIndex, true, 0, successCount);
        } else {
            if (failureCount == 20) {
                this.session.incrementCounter(this.context, this.counterIndex, true, 0, 0);
            }
            this.session.incrementCounter(this.context, this.counterIndex, false, 0, failureCount);
        }
    }

    public void loadImage(int row, int column, String imagePath) {
        this.session = new AppPreferences();
        this.deviceInfoProvider = new AppUtils(this.context);
        new DateChecker(this.context);
        // When canFanImg is false, nothing is requested and onCancelled reports the row and column
        // stored by the previous call, which are 0 and 0 on a new instance.
        if (this.session.canFanImg(this.context)) {
            this.counterIndex = counterValue();
            this.row = row;
            this.column = column;
            this.callback.onLoadStarted(row, column);
            // A row of -1 means imagePath is used as the URL directly; any other row resolves it
            // through the preferences.
            if (row == -1) {
                this.imageUrl = imagePath;
            } else {
                this.imageUrl = this.session.resolveUrl(this.context, imagePath, 5);
            }
            this.tag = "imageRequestTag";
            this.priority = e_2.HIGH;
            if (this.timeoutSeconds > 0) {
                this.priority = e_2.MEDIUM;
            }
            i.a.b.a.j_2 request = new i.a.b.a.j_2<>(this.imageUrl);
            if (this.timeoutSeconds > 0) {
                request.a(buildClient(this.timeoutSeconds));
            }
            request.a(userAgentPrefix() + encodeTitle());
            request.a("json", buildJsonParams());
            request.a((Object) this.tag);
            request.a(this.priority);
            request.a(Bitmap.Config.ARGB_8888);
            request.a().a(new i.a.f.b() {
                @Override
                public void a(Bitmap bitmap) {
                    updateCounters(true);
                    callback.onImageReady(bitmap, ImageRequester.this.row, ImageRequester.this.column);
                }

                @Override
                public void a(i.a.d.a error) {
                    updateCounters(false);
                    // A non-zero error.a() is shown as a code, for example "Error #7 - " followed
                    // by error.b(), while zero leaves the code out.
                    if (error.a() != 0) {
                        callback.onFailed("Error #" + error.a() + " - " + error.b(), ImageRequester.this.row, ImageRequester.this.column);
                    } else {
                        callback.onFailed("Error - " + error.b(), ImageRequester.this.row, ImageRequester.this.column);
                    }
                }
            });
            return;
        }
        this.callback.onCancelled("Cancelando Imagen", this.row, this.column);
    }

    private OkHttpClient buildClient(int seconds) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.connectTimeout(seconds, TimeUnit.SECONDS);
        clientBuilder.readTimeout(seconds, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(seconds, TimeUnit.SECONDS);
        return clientBuilder.build();
    }

    private String userAgentPrefix() {
        return "android l3gi0n4N1mE ";
    }

    public interface Callback {
        void onLoadStarted(int i, int i2);

        void onImageReady(Bitmap bitmap, int i, int i2);

        void onCancelled(final String canceledMessage, final int row, final int column);

        void onFailed(String failedMessage, int i, int i2);
    }

}
