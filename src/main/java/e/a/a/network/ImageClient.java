/*
 * Builds a Picasso instance whose downloads go through an OkHttp client that stamps headers on
 * each request. The interceptor calls userAgentPrefix, encodeTitle and buildJsonParams for every
 * request, so session and preference changes apply to the next download without rebuilding the
 * client. resolveUrl is separate from Picasso and only maps an image path to the URL to load.
 */
package e.a.a.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DateChecker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageClient {
    private final Context context;
    Picasso picasso;
    OkHttpClient httpClient;
    private AppPreferences settings;
    private AppUtils tokenStore;
    private String resolvedUrl = "";

    public ImageClient(Context context) {
        // The parameter is swapped for the application context before it is stored, so the
        // long-lived client does not hold on to the caller's activity.
        context = context.getApplicationContext();
        this.context = context;
        this.settings = new AppPreferences();
        this.tokenStore = new AppUtils(context);
        new DateChecker(context);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                requestBuilder.header("User-Agent", userAgentPrefix() + encodeTitle());
                // The JSON header is rebuilt for each request rather than cached.
                requestBuilder.header("json", buildJsonParams());
                return chain.proceed(requestBuilder.build());
            }
        });
        httpClient = clientBuilder.build();
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new OkHttp3Downloader(httpClient));
        picasso = builder.build();
    }

    private String encodeTitle() {
        try {
            return URLEncoder.encode("\u672c\u7269", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String buildJsonParams() {
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap();
        // The "token" key carries the device language code, for example "es" on a Spanish locale.
        params.put("token", Locale.getDefault().getLanguage());
        ArrayList<String> sessionInfo = this.settings.getSessionInfo(this.context);
        // getSessionInfo must return at least two entries. Index 1 is sent as token_session only
        // when it is non-empty.
        if (!TextUtils.isEmpty(sessionInfo.get(1))) {
            params.put("token_session", sessionInfo.get(1));
        }
        String fnews = this.settings.getFieldF(this.context);
        // fnews is sent only when the stored value is exactly "1".
        if (!TextUtils.isEmpty(fnews) && fnews.equals("1")) {
            params.put("fnews", fnews);
        }
        // Device info is added last, so any of its keys replace token, token_session or fnews.
        params.putAll(this.tokenStore.getDeviceInfo());
        return gson.toJson(params);
    }

    public Picasso getPicasso() {
        return this.picasso;
    }

    public String resolveUrl(String url, boolean original) {
        // When original is true, the url comes back unchanged. Otherwise it is resolved through
        // the preferences with the argument 5. Either way the result is also kept in resolvedUrl.
        if (original) {
            this.resolvedUrl = url;
        } else {
            this.resolvedUrl = settings.resolveUrl(context, url, 5);
        }
        return this.resolvedUrl;
    }

    private String userAgentPrefix() {
        return "android l3gi0n4N1mE ";
    }
}
