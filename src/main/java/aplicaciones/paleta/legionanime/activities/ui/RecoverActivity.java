/*
 * Password reset form where the user enters an email, a token and a new password twice. After
 * local validation it sends email, password and token through an ApiRequestTask while a progress
 * view replaces the form. The reply is read with AppUtils.parseResponse. On success it shows the
 * message, clears the saved page and opens LoginActivity. On failure it counts attempts, warns
 * after the first and closes after the third. Back always leads to LoginActivity.
 */
package aplicaciones.paleta.legionanime.activities.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import aplicaciones.paleta.legionanime.R;

import com.google.android.material.textfield.TextInputLayout;

import app.api.ApiRequestTask;
import app.util.AppUtils;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * A screen to reset the account password.
 */
public class RecoverActivity extends AppCompatActivity implements  View.OnClickListener, ApiRequestTask.Callback2{

    // UI references.
    private Context context = this;
    private EditText emailField, passwordField, passwordRepeatField, tokenField;
    private TextInputLayout emailLayout, passwordLayout, tokenLayout, passwordRepeatLayout;
    private View formView, progressView;
    private Button signInButton;
    private ImageView logoImage;
    private ApiRequestTask recoverTask;
    private TextView infoText;
    /**
     * Overwritten with the field's text on each attempt.
     */
    private String email="";
    /**
     * Counts failed server replies for this instance only; transport errors in
     * asyncRequestWithError do not add to it.
     */
    private int attempts = 0;


    /**
     * An empty string fails before the pattern is tried.
     */
    private boolean isValidEmail(String email) {
        //Check that the email is not empty and is in format
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }
    /**
     * Needs more than 7 characters: "abcdefgh" (8) passes, "abcdefg" (7) fails.
     */
    private boolean isValidPassword(String password) {
        return password.length() > 7;
    }
    private void setupListeners(){
        //Listeners for the password field, enter/continue on keyboard and on press the Sign in button will try auth
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Enter or the login action triggers an attempt only when online; offline it shows
                // a message and returns false so default key handling still runs.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    if (isNetworkAvailable()) {   attemptRecover(); return true; }
                    else   showMessage(getString(R.string.error_network));
                }
                return false;
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable())
                    attemptRecover();
                else
                    showMessage(getString(R.string.error_network));
            }
        });

    }

    /**
     * Every check runs, and each failure overwrites focusView. Because the email checks come last,
     * an email error takes focus over password errors. Repeat-field and mismatch errors put focus
     * on the first password field.
     */
    private void attemptRecover() {
        // Reset errors.
        emailLayout.setError(null);
        passwordLayout.setError(null);
        passwordRepeatLayout.setError(null);
        tokenLayout.setError(null);
        View focusView = null;
        boolean cancel = false;
        // Store values at the time of the login attempt.
        email = emailField.getText().toString();
        String token = tokenField.getText().toString();
        String password = passwordField.getText().toString();
        String repeatPassword = passwordRepeatField.getText().toString();

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {//Validate empty field
            passwordLayout.setError(getString(R.string.error_field_required));
            focusView = passwordLayout;
            cancel = true;
        } else if (!isValidPassword(password)) {//Validate length of password
            passwordLayout.setError(getString(R.string.error_invalid_password));
            focusView = passwordLayout;
            cancel = true;
        }
        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(repeatPassword)) {//Validate empty field
            passwordRepeatLayout.setError(getString(R.string.error_field_required));
            focusView = passwordLayout;
            cancel = true;
        } else if (!isValidPassword(repeatPassword)) {//Validate length of password
            passwordRepeatLayout.setError(getString(R.string.error_invalid_password));
            focusView = passwordLayout;
            cancel = true;
        }
        //Comprobando que ambas contraseñas sean iguales
        if(!password.equals(repeatPassword)){
            passwordRepeatLayout.setError(getString(R.string.password_should_be_equal));
            focusView = passwordLayout;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {//Validate empty
            emailLayout.setError(getString(R.string.error_field_required));
            focusView = emailLayout;
            cancel = true;
        } else if (!isValidEmail(email)) {//Validate that is in email format
            emailLayout.setError(getString(R.string.error_invalid_email));
            focusView = emailLayout;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, since every failing branch sets both.
        if (cancel)
            focusView.requestFocus();
        else {
            showProgress(true);
            // Start the AsyncTask if there are no errors.
            ArrayList<String> params = new ArrayList<>(Arrays.asList(this.email, password, token));
            recoverTask = new ApiRequestTask(this, context, 7, 17, 1, params);
            recoverTask.execute();
        }
    }
    /**
     * Clears the saved page before opening LoginActivity, and finishes so back does not return to
     * this form.
     */
    private void goToLogin(){
        Toast.makeText(context, "Ya puede inciar sesión con su nueva contraseña", Toast.LENGTH_LONG).show();
        new AppPreferences().clearPage(context);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
    private void bindViews(){
        logoImage = (ImageView) findViewById(R.id.image_logo);
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        passwordRepeatField = (EditText) findViewById(R.id.password_repeat);
        tokenField = (EditText) findViewById(R.id.et_token);
        emailLayout = (TextInputLayout) findViewById(R.id.float_label_email);
        tokenLayout = (TextInputLayout) findViewById(R.id.float_label_token);
        passwordLayout = (TextInputLayout) findViewById(R.id.float_label_password);
        passwordRepeatLayout = (TextInputLayout) findViewById(R.id.float_label_password_repeat);
        signInButton = (Button) findViewById(R.id.email_sign_in_button);
        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);
        infoText = (TextView) findViewById(R.id.info);
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network (null) counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void asyncRequestStarted(int request, int idSwitch) {
    }

    @Override
    public void asyncRequestCompleted(JSONObject result, int request, int idSwitch) {
        ArrayList<Object> responseData;
        // Al completarse la peticion aqui:
        responseData = new AppUtils(context).parseResponse(String.valueOf(result),0, "Error");
        // Quita ruedita de loading.
        showProgress(false);

        if( (boolean)responseData.get(0) == true ){// There was no error
            Toast.makeText(context ,responseData.get(1).toString() , Toast.LENGTH_LONG).show();
            goToLogin();
        }
        else {
            // E.g. the first failure adds a warning toast, the second only shows the server
            // message, and the third closes the screen.
            attempts++;
            Toast.makeText(context, responseData.get(1).toString(), Toast.LENGTH_LONG).show();
            if(attempts == 1){
                Toast.makeText(context ,"Al tercer intento fallido se cerrará la ventana de recuperación." , Toast.LENGTH_LONG).show();
            }else if (attempts == 3){
                finish();
            }
        }
    }

    @Override
    public void asyncRequestWithError(String error, int request, int idSwitch) {
        // The form is restored and the error is shown.
        showProgress(false);
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void asyncRequestTryAgain(int request, int idSwitch, int objId) {
    }
    @Override
    public void onBackPressed() {
        // Back always goes to LoginActivity explicitly and finishes this screen.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover);
        bindViews();
        setupListeners();
    }
    /**
     * Validates only the email, then starts an ApiRequestTask built with the context and the
     * number 7 alone.
     */
    @Override
    public void onClick(View view) {
        emailLayout.setError(null);
        passwordLayout.setError(null);
        View focusView = null;
        boolean cancel = false;
        // Store values at the time of the login attempt.
        email = emailField.getText().toString();

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {//Validate empty
            emailLayout.setError(getString(R.string.error_field_required));
            focusView = emailLayout;
            cancel = true;
        } else if (!isValidEmail(email)) {//Validate that is in email format
            emailLayout.setError(getString(R.string.error_invalid_email));
            focusView = emailLayout;
            cancel = true;
        }

        if (cancel)
            focusView.requestFocus();
        else {
            showProgress(true);
            ArrayList<String> params = new ArrayList<>(Arrays.asList(email));
            recoverTask = new ApiRequestTask(this, context, 7);
            recoverTask.execute();
        }
    }
    /**
     * The progress view and the logo/form are always in opposite visibility states.
     */
    private void showProgress(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        logoImage.setVisibility(show ? View.GONE : View.VISIBLE);
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
    /**
     * Used for the offline message in setupListeners.
     */
    private void showMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }
}
