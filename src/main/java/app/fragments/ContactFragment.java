/*
 * Contact form that sends a mail address, country and comment to the server. onCreateView prefills
 * the comment from the message argument and the mail from an active session. onClick then checks
 * the three fields and fills a blank country from the device locale, and only after that copies
 * them into the mail, comment and country fields that sendRequest reads. The reply comes back
 * through the ApiRequestTask.Callback2 methods, which show a dialog on success or a snackbar on
 * failure, and onDestroy cancels any request still running.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import aplicaciones.paleta.legionanime.R;

import com.facebook.FacebookSdk;
import com.google.android.material.snackbar.Snackbar;

import app.api.ApiRequestTask;
import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ContactFragment extends Fragment implements View.OnClickListener, ApiRequestTask.Callback2 {

    private Button sendButton;

    private EditText emailField;
    private EditText commentField;
    private EditText countryField;
    /**
     * Copied from the form only after all checks pass; sendRequest reads these fields, not the
     * EditTexts.
     */
    private String mail;
    private String comment;
    private String country;

    private ApiRequestTask requestTask;
    private Context context;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    private void initViews(View view) {

        AppPreferences settingsHelper = new AppPreferences();

        emailField = view.findViewById(R.id.etMail);
        countryField = view.findViewById(R.id.etCountry);
        commentField = view.findViewById(R.id.etComentario);

        sendButton = view.findViewById(R.id.btn_enviar);

        NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollView);
        LinearLayout ll_general = view.findViewById(R.id.ll_bg);

        TableRow tr_mail = view.findViewById(R.id.tr_mail);
        TableRow tr_country = view.findViewById(R.id.tr_country);
        TableRow tr_comment = view.findViewById(R.id.tr_comment);

        TextView textView_title = view.findViewById(R.id.contact_form_title);


        // Needs context, so initViews must run after onCreateView has stored it.
        AdManager adManager = new AdManager(context);
        adManager.applyTopMargin(nestedScrollView, 2, false);

        boolean isDarkTheme;

        isDarkTheme = settingsHelper.isThemeDark(context);

        // Only the dark theme recolors the views; otherwise the layout's own colors stay.
        if (isDarkTheme) {
            nestedScrollView.setBackgroundColor(this.getResources().getColor(R.color.colorMineShaft));
            ll_general.setBackgroundColor(this.getResources().getColor(R.color.colorMineShaft));
            textView_title.setTextColor(this.getResources().getColor(R.color.colorWhite));

            emailField.setBackgroundColor(this.getResources().getColor(R.color.colorOnion));
            countryField.setBackgroundColor(this.getResources().getColor(R.color.colorOnion));
            commentField.setBackgroundColor(this.getResources().getColor(R.color.colorOnion));

            sendButton.setBackgroundColor(this.getResources().getColor(R.color.colorSanguineBrown));


            tr_mail.setBackgroundColor(this.getResources().getColor(R.color.colorOnion));
            tr_country.setBackgroundColor(this.getResources().getColor(R.color.colorOnion));
            tr_comment.setBackgroundColor(this.getResources().getColor(R.color.colorOnion));

            emailField.setTextColor(this.getResources().getColor(R.color.colorWhite));
            countryField.setTextColor(this.getResources().getColor(R.color.colorWhite));
            commentField.setTextColor(this.getResources().getColor(R.color.colorWhite));

            emailField.setHintTextColor(this.getResources().getColor(R.color.colorSanguineBrown));
            countryField.setHintTextColor(this.getResources().getColor(R.color.colorSanguineBrown));
            commentField.setHintTextColor(this.getResources().getColor(R.color.colorSanguineBrown));
        }

    }

    private void setListeners() {
        sendButton.setOnClickListener(this);
    }

    private void sendRequest() {
        AdManager adManager = new AdManager(context);
        boolean isPremium = adManager.hasValidLicense();

        // The order is part of the request: mail, comment, country, then 1 for a valid license or
        // 0 otherwise.
        ArrayList<String> data = new ArrayList<>(Arrays.asList(mail,
                comment, country, isPremium ? "1" : "0"));


        requestTask = new ApiRequestTask(this, context,
                7,
                10,
                1, data);
        requestTask.execute();
    }

    private void cancelRequest() {
        try {
            // requestTask is null until the first send; any failure while cancelling is ignored.
            if(requestTask != null) requestTask.cancel(true);
        } catch (Exception ignore) {}
    }

    @Override
    public void asyncRequestCompleted(JSONObject response, int typeFeed, int typeData) {
        AppUtils responseHelper = new AppUtils(context);
        // Index 0 of the parsed list is the success flag, and index 1 is the text shown in either
        // case.
        ArrayList<Object> resData = responseHelper.parseResponse(String.valueOf(response), 0, "No fue posible enviar " +
                "sugerencia. " +
                "Intente nuevamente");

        boolean status = (Boolean) resData.get(0);

        // Success shows the dialog with the returned message. On failure the message is shown in
        // a snackbar, only while rootView is set.
        if (status) {
            showSuccessDialog(resData.get(1).toString());
        } else
        if(rootView != null) {
            Snackbar.make(rootView, resData.get(1).toString(), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void asyncRequestStarted(int typeFeed, int typeData) {

    }

    @Override
    public void asyncRequestWithError(String errorMessage, int typeFeed, int typeData) {

        // A transport error only shows a toast; the form keeps what was typed, so the user can
        // press send again.
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void asyncRequestTryAgain(int typeFeed, int typeData, int attemps) {

    }

    @Override
    public void onClick(View view) {

        String country = countryField.getText().toString();
        String comentario = commentField.getText().toString();
        String mail = emailField.getText().toString();

        // A blank country is filled from the device locale's display country and written back into
        // the field, so the country check below fails only if that name is empty too.
        if (TextUtils.isEmpty(country)) {
            country = FacebookSdk.getApplicationContext().getResources()
                    .getConfiguration().locale.getDisplayCountry();

            countryField.setText(country);
        }

        // Checks run in the order mail, country, comment, and only the first empty one is
        // reported, so a form missing both mail and comment shows just the mail message.
        if (TextUtils.isEmpty(emailField.getText().toString())) {
            Snackbar.make(rootView, "Favor de proporcionar mail", Snackbar.LENGTH_LONG)
                    .show();
        } else {

            if (TextUtils.isEmpty(countryField.getText().toString())) {
                Snackbar.make(rootView, "Favor de proporcionar su país.", Snackbar.LENGTH_LONG)
                        .show();
            } else {

                if (TextUtils.isEmpty(commentField.getText().toString())) {
                    Snackbar.make(rootView, "Favor de proporcionar un comentario.", Snackbar.LENGTH_LONG)
                            .show();
                } else {

                    // The locals are stored only now, so a rejected form leaves the previously
                    // sent values in place.
                    this.mail = mail;
                    this.comment = comentario;
                    this.country = country;

                    sendRequest();
                }

            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        rootView = view;

        context = getContext();

        AppPreferences settingsHelper = new AppPreferences();
        AppUtils responseHelper = new AppUtils(context);

        initViews(view);
        setListeners();

        // A message argument is placed into the comment box, replacing the layout's text.
        if (getArguments() != null) {
            String message = getArguments().getString("message");
            commentField.setText(message);
        }

        // Index 0 is parsed as a number, where non-zero means a session; index 2 then holds its
        // mail.
        ArrayList<String> sessionDetails = settingsHelper.getSessionInfo(context);

        // Prefill the mail field when a session is active
        if (Integer.parseInt(sessionDetails.get(0)) != 0) {
            emailField.setText(sessionDetails.get(2));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The request is cancelled at destroy.
        cancelRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop () {
        super.onStop ();
    }

    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);

        builder.setTitle("Gracias por su comunicado")
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.cancel());

        // Not cancelable, so only the OK button, which cancels the dialog, closes it.
        builder.setCancelable(false);
        builder.create().show();
    }
}
