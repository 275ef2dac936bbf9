package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import aplicaciones.paleta.legionanime.models.Song;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: server replies, device data, bitmaps, store links, and the window
 * and toolbar state of the video and section screens.
 */
public class AppUtils {

    private static final String WEB_VIDEO_CAST = "com.instantbits.cast.webvideo";
    private static final String MX_PLAYER = "com.mxtech.videoplayer.ad";
    private static final String WEBVIEW = "com.google.android.webview";

    private Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    /**
     * Reads a reply of the form {"success": 1, "response": payload}. Index 0 of the result is the
     * success flag and index 1 the payload, or the message to show when the flag is false: the
     * server's message when it sent one, otherwise emptyMessage. Mode 1 expects a list and gives
     * the JSONArray, and an empty list counts as a failure. Mode 0 gives the payload as it came:
     * an object, a number or a text.
     */
    public ArrayList<Object> parseResponse(String json, int mode, String emptyMessage) {
        ArrayList<Object> result = new ArrayList<>();
        result.add(false);
        result.add(emptyMessage);
        try {
            JSONObject reply = new JSONObject(json);
            Object payload = reply.opt("response");
            boolean hasPayload = payload != null && payload != JSONObject.NULL && !TextUtils.isEmpty(payload.toString());
            if (!"1".equals(reply.optString("success")) && !"true".equals(reply.optString("success"))) {
                // "1", 1 and true all mean success; a refused request carries its message
                if (hasPayload && payload instanceof String) {
                    result.set(1, payload);
                }
            } else if (mode == 1) {
                if (payload instanceof JSONArray && ((JSONArray) payload).length() > 0) {
                    result.set(0, true);
                    result.set(1, payload);
                }
            } else if (hasPayload) {
                result.set(0, true);
                result.set(1, payload);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * The text of one top-level field of a reply, or "" when the reply or the field is missing.
     */
    public String getJsonField(String json, String key) {
        try {
            Object value = new JSONObject(json).opt(key);
            return value == null || value == JSONObject.NULL ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device fields stored by AppPreferences.saveDeviceInfo plus the app version, sent with
     * every request.
     */
    public Map<String, Object> getDeviceInfo() {
        String[] keys = {"manufacturer", "marketname", "model", "codename", "devicename"};
        String[] values = new AppPreferences().getDeviceInfo(context);
        Map<String, Object> info = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            info.put(keys[i], values[i]);
        }
        info.put("version", getAppVersionName());
        return info;
    }

    public String getAppVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decodes a picture stored as text by bitmapToString, such as the custom background.
     */
    public Bitmap decodeBitmap(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap decodeBitmapFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * View counts: 950 stays "950", 1500 gives "1.5K" and 2000000 gives "2M". Text that is not a
     * number comes back as it is.
     */
    public String formatCount(String count) {
        try {
            long value = Long.parseLong(count.trim());
            if (value < 1000) {
                return String.valueOf(value);
            }
            String suffix = value < 1000000 ? "K" : "M";
            double scaled = value < 1000000 ? value / 1000.0 : value / 1000000.0;
            return String.format(Locale.US, "%.1f", scaled).replace(".0", "") + suffix;
        } catch (Exception e) {
            return count;
        }
    }

    public int dpToPx(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void openStoreListing(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void openMarketForApp(Context context) {
        openStoreListing(context, context.getPackageName());
    }

    public void openVideoPlayerInMarket(Context context) {
        openStoreListing(context, MX_PLAYER);
    }

    /**
     * The "tienda" section, as the drawer opens it (StoreForoActivity, section 11).
     */
    public void openStore(Activity activity) {
        Intent intent = new Intent().setClassName(activity, "aplicaciones.paleta.legionanime.activities.ui.StoreForoActivity");
        activity.startActivity(intent.putExtra("section", 11));
    }

    /**
     * Downloads a song's file under the song's name.
     */
    public void openLink(String url, Song song, Activity activity) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        DownloadHelper.startDownload(activity, url, TextUtils.isEmpty(extension) ? "" : "." + extension, song.getName());
    }

    /**
     * Whether the system WebView is installed, which the web players need.
     */
    public boolean isAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEBVIEW, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the video to Web Video Cast, which sends it to the TV; without it, its store listing
     * opens.
     */
    public void openInWebVideoCast(int mode, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*").setPackage(WEB_VIDEO_CAST);
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            openStoreListing(context, WEB_VIDEO_CAST);
        }
    }

    /**
     * mode follows the orientation setting: 0 automatic (either landscape), 1 horizontal, 2
     * vertical.
     */
    public void applyOrientation(int mode, Activity activity) {
        if (mode == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mode == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Vertical turns to horizontal and anything else to vertical. Returns the new mode.
     */
    public int toggleOrientation(int mode, Activity activity) {
        int next = mode == 2 ? 1 : 2;
        applyOrientation(next, activity);
        return next;
    }

    /**
     * onOff 1 hides the status and navigation bars (sticky immersive), 0 shows them again.
     */
    public void setSystemUiMode(Activity activity, int onOff) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (onOff == 1) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public void enterImmersiveMode(Activity activity) {
        setSystemUiMode(activity, 1);
    }

    /**
     * True when back and menu are on-screen keys, which immersive mode hides.
     */
    public boolean hasNoHardwareButtons() {
        return !ViewConfiguration.get(context).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public boolean canToggleSystemUi(Activity activity) {
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    /**
     * Gives a section's toolbar the theme colors: the theme color behind, the subtheme color for
     * the title.
     */
    public void setToolbarTitle(Toolbar toolbar, int section) {
        setToolbarTint(toolbar, -1);
        toolbar.setTitleTextColor(new AppPreferences(context).getThemeColor(1));
    }

    /**
     * color -1 stands for the theme color.
     */
    public void setToolbarTint(Toolbar toolbar, int color) {
        toolbar.setBackground(new ColorDrawable(color == -1 ? new AppPreferences(context).getThemeColor(0) : color));
    }

    public void applyActionBarTheme(Activity activity, ActionBar actionBar) {
        int color = new AppPreferences(activity).getThemeColor(0);
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Title, navigation and overflow icons take the subtheme color.
     */
    public void applyToolbarTheme(Toolbar toolbar) {
        int color = new AppPreferences(context).getThemeColor(1);
        toolbar.setTitleTextColor(color);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public boolean hasStoragePermission(Context context) {
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }
}
