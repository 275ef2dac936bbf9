/*
 * Fetches one bitmap in an AsyncTask and reports it to an ImageCallback, tagged with the caller's
 * item and group indexes. loadImage runs in the background. It checks the canFanImg preference,
 * which ListLoadTask switches off while a list loads, then picks server 0 or 1 from success and
 * failure counters kept in AppPreferences, builds a JSON body and request settings, and registers
 * callbacks for the outcome. The chosen server is kept in the server field, so buildRequestJson
 * and recordResult (run on each success or failure) refer to the same server. Results travel only
 * through the listener; the task's own return value is null and unused.
 */
package app.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.util.AppUtils;
import app.util.AppPreferences;
import app.util.DateChecker;

import i.a.b.e_2;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ImageLoadTask extends AsyncTask<Void, Void, ArrayList<Object>> {
    private WeakReference<Context> contextRef;
    private ImageLoadTask.ImageCallback listener;
    private int itemIndex;
    private int groupIndex;
    private AppPreferences prefs;
    private AppUtils api;
    /**
     * init replaces this 65 with 120. The same value then both selects the request priority and
     * sets the timeout, in seconds, of the client built by buildClient.
     */
    private int imageSize = 65;
    /**
     * Written by chooseServer at the start of each loadImage. It is read afterwards by
     * buildRequestJson and by recordResult, so the counters updated are those of the server this
     * request went to.
     */
    private int server = 0;
    private String url = "";

    public ImageLoadTask(ImageLoadTask.ImageCallback listener, Context context, int type, int itemIndex, int groupIndex, String url) {
        this.init(listener, context, type, itemIndex, groupIndex, url);
    }

    /**
     * Every callback carries the itemIndex and groupIndex given to the constructor, so one
     * listener can serve many tasks and still match each result to its slot.
     */
    public interface ImageCallback {
        void onStart2(int itemIndex, int groupIndex);

        void onSuccess2(Bitmap result, int itemIndex, int groupIndex);

        void onMessage(String msg, int itemIndex, int groupIndex);

        void onError2(String err, int itemIndex, int groupIndex);
    }


    @Override
    public void onPreExecute() {
        // AsyncTask runs this on the UI thread before doInBackground, so onStart2 always precedes
        // any success, error or message callback.
        this.listener.onStart2(this.itemIndex, this.groupIndex);
    }

    @Override
    protected ArrayList<Object> doInBackground(Void... params) {
        // loadImage only starts the request and registers callbacks; the bitmap or error arrives
        // later through the listener, which is why null is returned and onPostExecute is empty.
        this.loadImage();
        return null;
    }


    @Override
    protected void onPostExecute(ArrayList<Object> data) {
    }

    private void init(ImageLoadTask.ImageCallback listener, Context context, int type, int itemIndex, int groupIndex, String url) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.imageSize = 120;
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.itemIndex = itemIndex;
        this.groupIndex = groupIndex;
        this.prefs = new AppPreferences();
        this.api = new AppUtils(this.contextRef.get());
        new DateChecker(this.contextRef.get());
        this.url = url;
    }

    private String encodeKeyword() {
        String keyword = "本物";
        String encodeKeyword = "";
        try {
            encodeKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeKeyword;
    }


    private void loadImage() {
        // While a ListLoadTask is running, the flag is false (it is set in its onPreExecute and
        // restored in its onPostExecute), so an image requested then is answered with onMessage
        // instead of a request.
        boolean canFanImg = this.prefs.canFanImg(this.contextRef.get());
        if (canFanImg) {
            // Must run before buildRequestJson, which writes this.server into the body.
            this.server = this.chooseServer();
            String imgServer = this.prefs.resolveUrl(this.contextRef.get(), this.url, 5);
            e_2 priority = e_2.HIGH;
            // With imageSize at 120 from init, priority becomes MEDIUM and a client with
            // 120-second connect, read and write timeouts is passed below.
            if (this.imageSize > 0) {
                priority = e_2.MEDIUM;
            }
            i.a.b.a.j_2 anr = new i.a.b.a.j_2(imgServer);
            if (this.imageSize > 0) {
                anr.a(this.buildClient(this.imageSize));
            }
            String userAgent = this.getUserAgent();
            String keyword = this.encodeKeyword();
            // getUserAgent ends in a space, so the URL-encoded keyword is appended as a separate
            // token.
            userAgent += keyword;
            anr.a(userAgent);
            anr.a("json", this.buildRequestJson());
            anr.a((Object) "imageRequestTag");
            anr.a(priority);
            anr.a(Bitmap.Config.ARGB_8888);
            // The Bitmap overload records a success before forwarding the image; the error
            // overload records a failure before reporting text. This keeps the server counters in
            // step with every completed request.
            anr.a().a(new i.a.f.b() {
                @Override
                public void a(final Bitmap response) {
                    recordResult(true);
                    ImageLoadTask.this.listener.onSuccess2(response, ImageLoadTask.this.itemIndex, ImageLoadTask.this.groupIndex);
                }

                @Override
                public void a(i.a.d.a anError) {
                    recordResult(false);
                    // A nonzero anError.a() is shown as "Error #<value> - <text>"; zero gives just
                    // "Error - <text>".
                    if (anError.a() != 0) {
                        ImageLoadTask.this.listener.onError2("Error #" + anError.a() + " - " + anError.b(), ImageLoadTask.this.itemIndex, ImageLoadTask.this.groupIndex);
                    } else {
                        ImageLoadTask.this.listener.onError2("Error - " + anError.b(), ImageLoadTask.this.itemIndex, ImageLoadTask.this.groupIndex);
                    }
                }

            });
        } else {
            this.listener.onMessage("Cancelando Imagen", this.itemIndex, this.groupIndex);
        }
    }

    /**
     * Applies one timeout, in seconds, to all three phases. For example, 120 lets connecting,
     * reading and writing each take up to 120 seconds.
     */
    private OkHttpClient buildClient(int timeout) {
        OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();
        okHttpClient.connectTimeout(timeout, TimeUnit.SECONDS);
        okHttpClient.readTimeout(timeout, TimeUnit.SECONDS);
        okHttpClient.writeTimeout(timeout, TimeUnit.SECONDS);
        return okHttpClient.build();
    }

    private String getUserAgent() {
        return "android l3gi0n4N1mE ";
    }

    private int chooseServer() {
        // Returns 0 only when isServerBlocked(1) is false and isServerBlocked(0) is true. For
        // example, server 1 with 6 successes and server 0 with 2 failures gives 0; any other
        // combination gives 1.
        if (!this.isServerBlocked(1) && this.isServerBlocked(0)) {
            return 0;
        } else {
            return 1;
        }
    }

    private void recordResult(boolean successful) {
        int activeServer = this.server;
        int type = 0;
        // Both counters of the active server are read before either is changed, so the comparisons
        // below use the values from before this result.
        int successCount = this.prefs.getCounterValue(this.contextRef.get(), activeServer, true, type);
        int failureCount = this.prefs.getCounterValue(this.contextRef.get(), activeServer, false, type);
        // once a counter reaches 20 the opposite counter is reset
        if (successful) {
            // The test is equality, so the opposite-counter call fires only when the value read is
            // exactly 20, not above it.
            if (successCount == 20) {
                this.prefs.incrementCounter(this.contextRef.get(), activeServer, false, type, 0);
            }
            this.prefs.incrementCounter(this.contextRef.get(), activeServer, true, type, successCount);
        } else {
            if (failureCount == 20) {
                this.prefs.incrementCounter(this.contextRef.get(), activeServer, true, type, 0);
            }
            this.prefs.incrementCounter(this.contextRef.get(), activeServer, false, type, failureCount);
        }
    }

    private boolean isServerBlocked(int server) {
        int t = 0;
        int successCount = this.prefs.getCounterValue(this.contextRef.get(), server, true, t);
        int failureCount = this.prefs.getCounterValue(this.contextRef.get(), server, false, t);
        boolean is = false;
        // Server 1 with 5 or more successes gives false. In every other case the result is
        // failureCount < 20; for example, 3 failures give true and 20 give false.
        if (successCount >= 5 && server == 1) {
            is = false;
        } else if (successCount >= 20 && failureCount < 20) {
            is = true;
        } else {
            is = failureCount < 20;
        }
        return is;
    }

    private String buildRequestJson() {
        Gson gson = new Gson();
        Map<String, Object> requestMap = new HashMap<>();
        // The language code of the device's default Locale, such as "es".
        requestMap.put("token", Locale.getDefault().getLanguage());
        ArrayList<String> userData = this.prefs.getSessionInfo(this.contextRef.get());
        // getSessionInfo must return at least two elements, or get(1) throws.
        if (!TextUtils.isEmpty(userData.get(1))) {
            requestMap.put("token_session", userData.get(1));
        }
        String fField = this.prefs.getFieldF(this.contextRef.get());
        // Only the exact value "1" is sent; any other value leaves the key out.
        if (!TextUtils.isEmpty(fField) && fField.equals("1")) {
            requestMap.put("fnews", fField);
        }
        requestMap.put("server", this.server);
        requestMap.put("tries", 1);
        Map<String, Object> device = this.api.getDeviceInfo();
        // Device entries are merged last, so a device key with the same name as an entry above
        // replaces it.
        requestMap.putAll(device);
        return gson.toJson(requestMap);
    }
}
