package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

/**
 * Hands a file to the system download manager, into the public Downloads folder.
 */
public class DownloadHelper {

    /**
     * Returns the download's id, or -1 when the download manager is missing.
     */
    public static long startDownload(Context context, String url, String mimeType) {
        return enqueue(context, url, mimeType, URLUtil.guessFileName(url, null, mimeType));
    }

    /**
     * The file is named after the title, with the extension added when it lacks it.
     */
    public static void startDownload(Context context, String url, String extension, String title) {
        enqueue(context, url, null, title.endsWith(extension) ? title : title + extension);
    }

    private static long enqueue(Context context, String url, String mimeType, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager == null ? -1 : manager.enqueue(request);
    }
}
