/*
 * Queues video downloads through DownloadManager, sending the WebView cookies for the URL and the
 * caller's user agent. One method saves to the public Downloads folder, and the other targets an
 * SD card. File names join the anime and video names without a separator, strip ; / : * ? " < > |
 * & and ', turn spaces and hyphens into underscores, and add the given format or mp4. The
 * notification title uses an underscore separator and always ends in .mp4.
 */
package app.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;

public class VideoDownloader {

    private DownloadManager downloadManager;

    /**
     * "One Piece" and "Ep-1" joined as "One Piece_Ep-1" give "One_Piece_Ep_1.mp4". The backslash
     * is not removed.
     */
    private String toFileName(String videoName) {
        return videoName.replaceAll("[;\\/:*?\"<>|&\']", "")
                .replace(" ", "_")
                .replace("-", "_") + ".mp4";
    }

    /**
     * For "Naruto" and "Ep-5" with an empty format, the file is "NarutoEp_5.mp4" and the title
     * "Naruto_Ep_5.mp4"; with format "mkv", the file is "NarutoEp_5.mkv".
     */
    public void downloadToInternalStorage(Activity mainActivity, Context context, String userAgent, String url, String choosedAnime, String videoName, String format) {
        String typeFormat = String.format("%s%s", choosedAnime, videoName);
        String filename;

        if (TextUtils.isEmpty(format)) {
            filename = typeFormat.replaceAll("[;\\/:*?\"<>|&\']", "")
                    .replace(" ", "_")
                    .replace("-", "_") + ".mp4";
        } else {
            filename = typeFormat.replaceAll("[;\\/:*?\"<>|&\']", "")
                    .replace(" ", "_")
                    .replace("-", "_") + "." + format;
        }

        String title = this.toFileName(String.format("%s_%s", choosedAnime, videoName));
        try {
            Toast.makeText(context, "Iniciando proceso de descarga.", Toast.LENGTH_LONG).show();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType("video/mp4");
            CookieManager cookieManager = CookieManager.getInstance();
            // Sends the cookies the WebView holds for this URL, so the server sees the same
            // session as the page.
            request.addRequestHeader("cookie", cookieManager.getCookie(url));
            request.addRequestHeader("User-Agent", userAgent);
            request.setDescription("Descargando " + videoName + "...");
            request.setTitle(title);

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            Toast.makeText(context, "Video se guardará en carpeta Downloads o Descargas", Toast.LENGTH_LONG).show();
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            // The request is queued only if the service exists; the success toasts appear either
            // way.
            DownloadManager manager = (DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager != null) {
                manager.enqueue(request);
            }

            Toast.makeText(context, "Descargando archivo", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Toast.makeText(context, "Error desconocido al descargar archivo", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finding no fat mount shows an error but still queues the request, with no destination set.
     * With a mount and a second external files dir, it saves under Descargas/ at that volume's
     * root. With only one dir, it hands off to DownloadHelper and skips DownloadManager.
     */
    public void downloadToSdCard(Activity mainActivity, Context context, String userAgent, String url, String choosedAnime, String videoName, String format) {
        boolean downloadSuccess = false;
        String typeFormat = String.format("%s%s", choosedAnime, videoName);
        String filename;

        if (TextUtils.isEmpty(format)) {
            filename = typeFormat.replaceAll("[;\\/:*?\"<>|&\']", "")
                    .replace(" ", "_")
                    .replace("-", "_") + ".mp4";
        } else {
            filename = typeFormat.replaceAll("[;\\/:*?\"<>|&\']", "")
                    .replace(" ", "_")
                    .replace("-", "_") + "." + format;
        }

        String title = this.toFileName(String.format("%s_%s", choosedAnime, videoName));
        String mount = new StorageInfo().readMountPoints();
        try {
            Toast.makeText(context, "Iniciando proceso de descarga.", Toast.LENGTH_LONG).show();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType("video/mp4");
            CookieManager cookieManager = CookieManager.getInstance();
            request.addRequestHeader("cookie", cookieManager.getCookie(url));
            request.addRequestHeader("User-Agent", userAgent);
            request.setDescription("Descargando " + videoName + "...");
            request.setTitle(title);

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            if (!TextUtils.isEmpty(mount)) {
                File[] dirs = ContextCompat.getExternalFilesDirs(context, null);

                if (dirs.length > 1) {
                    // Cutting the app-specific suffix leaves the volume root:
                    // "/storage/1234-5678/Android/data/aplicaciones.paleta.legionanime/files"
                    // becomes "/storage/1234-5678/".
                    String pathExt = dirs[1].toString().replace("Android/data/aplicaciones.paleta.legionanime/files", "");
                    request.setDestinationUri(Uri.withAppendedPath(Uri.parse("file://" + pathExt + "Descargas/"), filename));
                    Toast.makeText(context, "Video se guardará en SD/Descargas/", Toast.LENGTH_LONG).show();

                } else {
                    if (this.downloadManager == null) {
                        this.downloadManager = (DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                    }
                    String extension = TextUtils.isEmpty(format) ? ".mp4" : "." + format;
                    // Since the title always ends in ".mp4", dropping 4 characters removes it:
                    // "Naruto_Ep_5.mp4" with format "mkv" becomes "Naruto_Ep_5.mkv".
                    DownloadHelper.startDownload(context, url, extension, title.substring(0, title.length() - 4) + extension);
                    downloadSuccess = true;
                }
            } else {
                Toast.makeText(context, "Error al descargar en SD, No se encontró ruta valida.", Toast.LENGTH_LONG).show();
            }

            if (!downloadSuccess) {
                DownloadManager manager = (DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                if (manager != null) {
                    manager.enqueue(request);
                }
            }

        } catch (Exception e) {
            Toast.makeText(context, "Error desconocido al descargar archivo", Toast.LENGTH_LONG).show();
        }
    }

}
