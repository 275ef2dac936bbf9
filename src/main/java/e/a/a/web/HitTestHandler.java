/*
 * Turns browser events into calls on a BrowserView, which carries out every visible effect.
 * navigate normalizes typed input before loading it, and handleBack and updateButtons decide which
 * navigation controls apply. showPage and showContextMenu fill the title, the address and the
 * long-press dialogs, and launchIntent starts activities through the context. The class keeps no
 * browser state beyond the context and the view.
 */
package e.a.a.web;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import aplicaciones.paleta.legionanime.R;

import app.util.DialogFactory;
import app.webutil.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

public class HitTestHandler {
    private final Context context;
    private final BrowserView view;

    public HitTestHandler(Context context, BrowserView view) {
        this.context = context;
        this.view = view;
    }

    private Toast makeToast(CharSequence message) {
        // Duration 1 is Toast.LENGTH_LONG.
        return Toast.makeText(this.context, message, 1);
    }

    public void navigate(String urlInput) {
        String url;
        String host;
        if (URLUtil.isValidUrl(urlInput)) {
            this.view.loadUrl(urlInput);
        } else if (!TextUtils.isEmpty(urlInput)) {
            if (URLUtil.isHttpUrl(urlInput) || URLUtil.isHttpsUrl(urlInput)) {
                url = urlInput;
            } else {
                url = "http://" + urlInput;
            }
            try {
                host = UrlUtils.getHost2(url);
            } catch (MalformedURLException e) {
                host = "";
                this.view.setUrl(this.context.getString(R.string.loading));
            }
            if (URLUtil.isValidUrl(url)) {
                this.view.loadUrl(url);
                this.view.setTitle2(host);
                return;
            }
            // Input that is still not a valid URL is URL-encoded as UTF-8 into a search query. An
            // encoding failure shows the invalid-URL toast and closes the view.
            try {
                String searchUrl = "http://www.google.com/search?q=" + URLEncoder.encode(urlInput, "UTF-8");
                try {
                    searchUrl = UrlUtils.getHost2(searchUrl);
                    this.view.loadUrl(searchUrl);
                    this.view.setTitle2(searchUrl);
                } catch (MalformedURLException e2) {
                    this.view.setUrl(this.context.getString(R.string.loading));
                }
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                this.view.showToast(makeToast(this.context.getString(R.string.message_invalid_url)));
                this.view.close();
            }
        } else {
            this.view.showToast(makeToast(this.context.getString(R.string.message_invalid_url)));
            this.view.close();
        }
    }

    public void handleBack(PopupWindow popupWindow, WebView webView) {
        // Order matters here: an open menu is dismissed first, then page history is used, and the
        // browser closes only when neither applies.
        if (popupWindow.isShowing()) {
            this.view.hideMenu();
        } else if (webView.canGoBack()) {
            this.view.goBack();
        } else {
            this.view.close();
        }
    }

    public void showPage(String title, String url) {
        this.view.setTitle2(title);
        try {
            // The address bar shows only the host of the page URL, or the loading text when the
            // URL cannot be parsed.
            url = UrlUtils.getHost2(url);
            this.view.setUrl(url);
        } catch (MalformedURLException e) {
            this.view.setUrl(this.context.getString(R.string.loading));
        }
    }

    public void handleDismiss(int reason, String message, PopupWindow menuPopup) {
        // The reason, message and popup arguments are ignored, so every dismissal just hides the
        // menu.
        this.view.hideMenu();
    }

    public void updateButtons(boolean canGoBack, boolean canGoForward) {
        // With no history in either direction, all controls are hidden. Otherwise the buttons are
        // reset, and then each one is shown or hidden by its own flag.
        if (canGoBack || canGoForward) {
            this.view.resetButtons();
            if (canGoBack) {
                this.view.showBackButton();
            } else {
                this.view.hideBackButton();
            }

            if (canGoForward) {
                this.view.showForwardButton();
            } else {
                this.view.hideForwardButton();
            }
        } else {
            view.hideAllControls();
        }
    }

    public void showContextMenu(WebView.HitTestResult result) {
        AlertDialog.Builder builder;
        ((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate((long) this.context.getResources().getInteger(R.integer.vibrator_duration));
        int type = result.getType();
        final String url = result.getExtra();
        // Types follow WebView.HitTestResult: 2 and 7 are PHONE_TYPE and SRC_ANCHOR_TYPE, 4 is
        // EMAIL_TYPE, and 5 and 8 are IMAGE_TYPE and SRC_IMAGE_ANCHOR_TYPE. Any other type shows
        // no dialog.
        switch (type) {
            case 2:
            case 7:
                final CharSequence[] items = {this.context.getString(R.string.copy_link), this.context.getString(R.string.copy_link_text), this.context.getString(R.string.save_link)};
                builder = DialogFactory.createDialogBuilder(this.context);
                // The dialog title is the hit's extra string, and the final url is captured so
                // each choice acts on that same string.
                builder.setTitle(url).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            BrowserView browserView = view;
                            browserView.copyLink(url);
                            browserView = view;
                            browserView.showToast(makeToast(context.getString(R.string.message_copy_to_clipboard)));
                        } else if (which == 1) {
                            BrowserView browserView = view;
                            browserView.copyLink(url);
                            browserView = view;
                            browserView.showToast(makeToast(context.getString(R.string.message_copy_to_clipboard)));
                        } else if (which == 2) {
                            BrowserView browserView = view;
                            browserView.saveLink(url);
                        }
                    }
                }).create();
                builder.show();
                return;
            case 4:
                // Email hits offer send, copy address and copy text. Both copy choices copy the
                // same string and show the clipboard toast.
                final CharSequence[] emailItems = {this.context.getString(R.string.send_email), this.context.getString(R.string.copy_email), this.context.getString(R.string.copy_link_text)};
                builder = DialogFactory.createDialogBuilder(this.context);
                builder.setTitle(url).setItems(emailItems, (dialog, which) -> {
                    if (which == 0) {
                        view.sendEmail(url);
                    } else if (which == 1 || which == 2) {
                        view.copyLink(url);
                        view.showToast(makeToast(context.getString(R.string.message_copy_to_clipboard)));
                    }
                }).create();
                builder.show();
                return;
            case 5:
            case 8:
                // Image hits offer copy link, save link, save image and open image, which the
                // listener receives as indexes 0 to 3.
                final CharSequence[] imageItems = {this.context.getString(R.string.copy_link), this.context.getString(R.string.save_link), this.context.getString(R.string.save_image), this.context.getString(R.string.open_image)};
                builder = DialogFactory.createDialogBuilder(this.context);
                builder.setTitle(url).setItems(imageItems, (dialog, which) -> {
                    if (which == 0) {
                        view.copyLink(url);
                        view.showToast(makeToast(context.getString(R.string.message_copy_to_clipboard)));
                    } else if (which == 1) {
                        view.saveLink(url);
                    } else if (which == 2) {
                        view.saveLink(url);
                    } else if (which == 3) {
                        view.openImage(url);
                    }
                }).create();
                builder.show();
                return;
            default:
        }
    }

    public void launchIntent(Intent intent) {
        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            this.view.showToast(makeToast(this.context.getString(R.string.message_activity_not_found)));
        }
    }

    public interface BrowserView {
        void close();

        void loadUrl(String url);

        void goBack();

        void hideAllControls();

        void resetButtons();

        void hideBackButton();

        void showBackButton();

        void hideForwardButton();

        void showForwardButton();

        void setUrl(String url);

        void setTitle2(String title);

        void showToast(Toast toast);

        void hideMenu();

        void sendEmail(String url);

        void copyLink(String url);

        void saveLink(String url);

        void openImage(String url);
    }
}
