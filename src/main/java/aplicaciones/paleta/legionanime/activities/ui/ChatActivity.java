/*
 * Shows a chat page inside a WebView by loading an inline HTML page whose only content is an
 * iframe pointing at baseUrl plus boxTag. The iframe height comes from the stored zoom choice.
 * boxTag is read from stored player option 24, and the zoom menu item flips the height, saves the
 * choice and rebuilds the page. ChatWebChromeClient turns page alert and confirm calls into
 * dialogs, and turns file inputs into an image picker whose answer comes back through
 * onActivityResult. Ads are set up on create, and a download broadcast receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import aplicaciones.paleta.legionanime.R;

import com.google.android.gms.ads.AdView;

import app.util.AppUtils;
import app.util.AppPreferences;
import app.util.AdManager;

public class ChatActivity extends AppCompatActivity implements DownloadListener {
    private AppUtils appHelper;
    private AdManager adManager;
    private AppPreferences preferences;
    private Context context;
    private WebView webView;
    /**
     * These callbacks wait for a picker result. uploadMessage answers request code 0 with one Uri,
     * and filePathCallback answers request code 1 with an array. Each is cleared once it has been
     * answered.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;
    public class ChatWebChromeClient extends WebChromeClient {



        /**
         * Returning true tells the WebView that the app shows the alert itself. The script stays
         * blocked until the dialog calls result.confirm or result.cancel.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            final int ok = R.string.yes;
            final Dialog builder = new AlertDialog.Builder(context)
                    .setMessage(message).setPositiveButton(ok, (dialog, which) -> result.confirm())
                    .setOnCancelListener(dialog -> result.cancel()).create();
            // Touching outside cannot close the dialog, so the JsResult is settled through the
            // buttons or the back key.
            builder.setCanceledOnTouchOutside(false);
            builder.show();
            return true;
        }

        /**
         * Follows the same pattern as onJsAlert with a second button. The yes button confirms,
         * while the no button or the back key cancel, so the page's confirm call gets true or
         * false.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            final int ok = R.string.yes;
            final int cancel = R.string.no;

            final Dialog builder = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(ok, (dialog, which) -> result.confirm())
                    .setNegativeButton(cancel, (dialog, which) -> result.cancel())
                    .setOnCancelListener(dialog -> result.cancel()).create();
            builder.setCanceledOnTouchOutside(false);
            builder.show();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }




        @Override
        public boolean onShowFileChooser(WebView webView,
                                         final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // An earlier callback still waiting is answered with null, which the WebView reads as
            // no file, before the new one replaces it.
            if (ChatActivity.this.filePathCallback != null) {
                ChatActivity.this.filePathCallback.onReceiveValue(null);
                ChatActivity.this.filePathCallback = null;
            }

            ChatActivity.this.filePathCallback = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            // Request code 1 routes the picked image back to filePathCallback in onActivityResult.
            // Returning true commits the app to calling that callback.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1);
            return true;
        }

    }

    /**
     * Iframe height inserted into the HTML: "450" normally and "100%" when zoomed. onCreate sets
     * it from the saved zoom choice.
     */
    String frameHeight = "450";
    boolean zoomed = false;
    private String baseUrl = "https://www4.cbox.ws/box/?boxid=YOUR_BOX_ID&boxtag=";
    /**
     * Appended to baseUrl. It stays empty unless stored option 24 contains a "|".
     */
    private String boxTag = "";

    @Override
    public void finish() {
        webView.onPause();

        super.finish();
    }

    /**
     * The title is set by appHelper with mode 7, so appHelper must exist first. Failures while
     * installing the toolbar as the action bar or enabling its up arrow are swallowed, so the
     * screen still opens.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        int mode = 7;
        appHelper.setToolbarTitle(toolbar,mode);
        try {
            setSupportActionBar(toolbar);
        } catch (Exception ignore) {
        }
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK enters the switch; any other result goes to the else branches below.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    if (null == filePathCallback)
                        return;

                    Uri data = null;
                    // Below Lollipop nothing is delivered, but the callback is still cleared. A
                    // picker that returns no data gives an empty array rather than null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        data = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();

                        if (data != null)
                            filePathCallback.onReceiveValue(new Uri[]{data});
                        else
                            filePathCallback.onReceiveValue(new Uri[]{});
                    }

                    filePathCallback = null;
                    break;

                case 0:
                    if (null == uploadMessage)
                        return;

                    Uri result =
                            intent == null ? null : intent.getData();
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                    break;

                default:
                    break;
            }
        }


        else if (requestCode == 1 && filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        else if (requestCode == 2)
            Toast.makeText(this, R.string.write_permission_denied_message, Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // appHelper is created before setupToolbar because that method uses it. context is set
        // further down, before the chrome client that builds its dialogs with it is attached.
        appHelper = new AppUtils(this);
        setupToolbar();
        adManager = new AdManager(this);
        adManager.initAds((AdView)findViewById(R.id.adView),(RelativeLayout)findViewById(R.id.inmobi_container));
        preferences = new AppPreferences();
        zoomed = preferences.isChatZoom(this);
        frameHeight = zoomed ? "100%" : "450";
        context = this;
        // The receiver is registered for both download broadcasts but acts only on notification
        // clicks.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(downloadReceiver, filter);

        String stored = preferences.getPlayerOption(context, 24);

        // Example: a stored value "a|b" gives boxTag "b". An empty value, or one without "|",
        // leaves boxTag empty.
        if(!TextUtils.isEmpty(stored)) {
            if(stored.contains("|"))
                boxTag = stored.split("\\|")[1];
        }

        webView = (WebView)findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
       webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // The same iframe markup is rebuilt in onOptionsItemSelected, so any change to this string
        // must be made in both places. loadData is given a null encoding.
        String source = "<html><body><iframe class=\"pk_video\" src=\"" + baseUrl+ boxTag + "\" width=\"100%\" height=\"" + frameHeight + "\" allowtransparency=\"yes\" allow=\"autoplay\" frameborder=\"0\" marginheight=\"0\" marginwidth=\"0\" scrolling=\"auto\"></iframe>\t"
                + "</body></html>";
        webView.setBackgroundColor(Color.BLACK);
        webView.loadData(source, "text/html", null);
        adManager.applyTopMargin(webView,5,false);

        // Every URL gets true back, so the WebView itself never follows a link in the top page.
        // tel, sms, smsto, mms and mmsto links open in an outside app in a new task, and any other
        // URL is simply not loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") ||
                        url.startsWith("mms:") || url.startsWith("mmsto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                }
                else {

                    return true;
                }

                return true;
            }
        });
        webView.setWebChromeClient(new ChatWebChromeClient());
        webView.setDownloadListener(this);
        webView.setOnCreateContextMenuListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chat, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(downloadReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, and the method still goes on to the zoom check and the
        // superclass call.
        if (item.getItemId() == android.R.id.home)
            finish();
        if (item.getItemId() == R.id.zoom) {
            // The new height is chosen from the old zoomed value before the flag flips. From
            // unzoomed, the height becomes "100%" and zoomed becomes true; that value is then
            // saved and the page is reloaded.
            frameHeight = zoomed ? "450" : "100%";
            zoomed = !zoomed;
            preferences.setChatZoom(this, zoomed);
            String source = "<html><body><iframe class=\"pk_video\" src=\"" +  baseUrl + boxTag + "\" width=\"100%\" height=\"" + frameHeight + "\" allowtransparency=\"yes\" allow=\"autoplay\" frameborder=\"0\" marginheight=\"0\" marginwidth=\"0\" scrolling=\"auto\"></iframe>\t"
                    + "</body></html>";
            webView.setBackgroundColor(Color.BLACK);
            webView.loadData(source, "text/html", null);
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a click on a download notification is handled, by opening the system downloads
            // list in a new task. ACTION_DOWNLOAD_COMPLETE is received but ignored.
            if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                Intent downloadManager = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                downloadManager.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(downloadManager);
            }

        }
    };
}
