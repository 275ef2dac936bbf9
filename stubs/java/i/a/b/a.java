package i.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * ANRequest of the Fast Android Networking replacement (the library is not served): a GET or POST
 * built by j_2 / k_2, run once over OkHttp on a background executor (higher priority first). Its
 * reply reaches the listener set last by a(listener), on the main thread, parsed for that listener:
 * a JSONObject, a String or a Bitmap. A reply that is not 2xx gives an error with the HTTP status;
 * no reply, or one that doesn't parse, gives code 0 with the cause.
 */
public class a {
    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();
    private static final AtomicLong ORDER = new AtomicLong();
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "networking");
                thread.setDaemon(true);
                return thread;
            });
    private static final Set<a> LIVE = new HashSet<>();
    private static Handler mainHandler;

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private final Builder spec;
    private final long order = ORDER.getAndIncrement();
    private Object listener;
    private boolean started;
    private boolean cancelled;
    private Call call;

    a(Builder spec) {
        this.spec = spec;
    }

    /** getAsJSONObject(listener) */
    public void a(i.a.f.g_2 listener) {
        start(listener);
    }

    /** getAsBitmap(listener) */
    public void a(i.a.f.b listener) {
        start(listener);
    }

    /** getAsString(listener) */
    public void a(i.a.f.p_2 listener) {
        start(listener);
    }

    /** Cancels the live requests with this tag, or all of them when tag is null. */
    public static void cancelMatching(Object tag) {
        List<a> matching = new ArrayList<>();
        synchronized (LIVE) {
            for (a request : LIVE) {
                if (tag == null || tag.equals(request.spec.tag)) {
                    matching.add(request);
                }
            }
            LIVE.removeAll(matching);
        }
        for (a request : matching) {
            Call running;
            synchronized (request) {
                request.cancelled = true;
                running = request.call;
            }
            if (running != null) {
                running.cancel();
            }
        }
    }

    private void start(Object listener) {
        synchronized (this) {
            this.listener = listener;
            if (started) {
                return;
            }
            started = true;
        }
        synchronized (LIVE) {
            LIVE.add(this);
        }
        EXECUTOR.execute(new Task());
    }

    private class Task implements Runnable, Comparable<Task> {
        @Override
        public int compareTo(Task other) {
            int byPriority = other.owner().spec.priority.compareTo(spec.priority);
            return byPriority != 0 ? byPriority : Long.compare(order, other.owner().order);
        }

        a owner() {
            return a.this;
        }

        @Override
        public void run() {
            fetch();
        }
    }

    private void fetch() {
        int code = 0;
        String message = null;
        byte[] bytes = null;
        Charset charset = StandardCharsets.UTF_8;
        Exception failure = null;
        try {
            Call current;
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                call = current = spec.client.newCall(spec.toRequest());
            }
            try (Response response = current.execute()) {
                code = response.code();
                message = response.message();
                ResponseBody body = response.body();
                if (body != null) {
                    MediaType type = body.contentType();
                    if (type != null) {
                        charset = type.charset(charset);
                    }
                    bytes = body.bytes();
                }
            }
        } catch (IOException | RuntimeException e) {
            failure = e;
        }
        final int status = code;
        final String reason = message;
        final byte[] content = bytes == null ? new byte[0] : bytes;
        final Charset encoding = charset;
        final Exception cause = failure;
        main().post(() -> deliver(status, reason, content, encoding, cause));
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void deliver(int code, String message, byte[] content, Charset charset, Exception failure) {
        Object target;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            target = listener;
        }
        synchronized (LIVE) {
            LIVE.remove(this);
        }
        i.a.d.a error = null;
        Object result = null;
        if (failure != null) {
            error = new i.a.d.a(0, failure.getMessage() != null ? failure.getMessage() : failure.toString(), failure);
        } else if (code < 200 || code > 299) {
            error = new i.a.d.a(code, message == null || message.isEmpty() ? "HTTP " + code : message, null);
        } else if (target instanceof i.a.f.b) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (spec.bitmapConfig != null) {
                options.inPreferredConfig = spec.bitmapConfig;
            }
            result = BitmapFactory.decodeByteArray(content, 0, content.length, options);
            if (result == null) {
                error = new i.a.d.a(0, "the reply is not an image", null);
            }
        } else if (target instanceof i.a.f.g_2) {
            try {
                result = new JSONObject(new String(content, charset));
            } catch (JSONException e) {
                error = new i.a.d.a(0, e.getMessage(), e);
            }
        } else {
            result = new String(content, charset);
        }
        if (target instanceof i.a.f.g_2) {
            if (error != null) ((i.a.f.g_2) target).a(error); else ((i.a.f.g_2) target).a((JSONObject) result);
        } else if (target instanceof i.a.f.b) {
            if (error != null) ((i.a.f.b) target).a(error); else ((i.a.f.b) target).a((Bitmap) result);
        } else if (target instanceof i.a.f.p_2) {
            if (error != null) ((i.a.f.p_2) target).a(error); else ((i.a.f.p_2) target).a((String) result);
        }
    }

    /** What a builder collects; toRequest() makes the OkHttp request of it. */
    static class Builder {
        final String url;
        final boolean post;
        Call.Factory client = DEFAULT_CLIENT;
        String userAgent;
        Object tag;
        e_2 priority = e_2.MEDIUM;
        Bitmap.Config bitmapConfig;
        final List<String[]> headers = new ArrayList<>();
        final List<String[]> query = new ArrayList<>();
        final List<String[]> body = new ArrayList<>();

        Builder(String url, boolean post) {
            this.url = url;
            this.post = post;
        }

        Request toRequest() {
            HttpUrl.Builder target = HttpUrl.get(url).newBuilder();
            for (String[] pair : query) {
                target.addQueryParameter(pair[0], pair[1]);
            }
            Request.Builder request = new Request.Builder().url(target.build());
            for (String[] pair : headers) {
                if (pair[1] != null) {
                    request.addHeader(pair[0], pair[1]);
                }
            }
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                for (String[] pair : body) {
                    form.add(pair[0], pair[1] == null ? "" : pair[1]);
                }
                request.post(form.build());
            }
            return request.build();
        }
    }

    /** GetRequestBuilder */
    public static class j_2<T extends j_2> {
        private final Builder spec;

        public j_2(String url) {
            spec = new Builder(url, false);
        }

        /** setOkHttpClient */
        public T a(OkHttpClient client) {
            spec.client = client;
            return self();
        }

        /** setUserAgent */
        public T a(String userAgent) {
            spec.userAgent = userAgent;
            return self();
        }

        /** addHeaders(name, value) */
        public T a(String name, String value) {
            spec.headers.add(new String[]{name, value});
            return self();
        }

        /** addQueryParameter(name, value) */
        public T b(String name, String value) {
            spec.query.add(new String[]{name, value});
            return self();
        }

        /** setTag */
        public T a(Object tag) {
            spec.tag = tag;
            return self();
        }

        /** setPriority */
        public T a(e_2 priority) {
            spec.priority = priority;
            return self();
        }

        /** setBitmapConfig */
        public T a(Bitmap.Config config) {
            spec.bitmapConfig = config;
            return self();
        }

        /** build() */
        public a a() {
            return new a(spec);
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }
    }

    /** PostRequestBuilder */
    public static class k_2<T extends k_2> {
        private final Builder spec;

        public k_2(String url) {
            spec = new Builder(url, true);
        }

        /** setOkHttpClient */
        public T a(OkHttpClient client) {
            spec.client = client;
            return self();
        }

        /** setUserAgent */
        public T a(String userAgent) {
            spec.userAgent = userAgent;
            return self();
        }

        /** addHeaders(name, value) */
        public T b(String name, String value) {
            spec.headers.add(new String[]{name, value});
            return self();
        }

        /** addBodyParameter(name, value) */
        public T a(String name, String value) {
            spec.body.add(new String[]{name, value});
            return self();
        }

        /** setTag */
        public T a(Object tag) {
            spec.tag = tag;
            return self();
        }

        /** setPriority */
        public T a(e_2 priority) {
            spec.priority = priority;
            return self();
        }

        /** build() */
        public a a() {
            return new a(spec);
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }
    }
}
