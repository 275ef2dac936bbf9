package aplicaciones.paleta.legionanime.activities.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.controllers.AnimeRepository;

import com.google.android.material.textfield.TextInputLayout;

import app.api.ApiRequestTask;
import app.dialog.DialogHelper;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.NetworkChecker;

import e.a.a.listener.ImageCallback;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Sign in (request 11) and sign up (request 22) with mail and password. The session the server
 * answers is kept with AppPreferences.saveSession; the user is then offered to send the local
 * library to the account (request 15) and MainActivity opens again. The forgotten password link
 * asks for a recovery code (request 16) and opens RecoverActivity.
 */
public class LoginActivity extends AppCompatActivity implements ApiRequestTask.Callback2, ImageCallback {

    // Provider 1 is the app's own account; MainActivity logs out of Facebook for provider 2.
    private static final String PROVIDER_MAIL = "1";

    private Context context = this;
    private EditText emailField, passwordField, nameField, fullNameField;
    private TextInputLayout emailLayout, passwordLayout, nameLayout;
    private View formView, progressView, signUpFields;
    private ApiRequestTask loginTask;

    private boolean isValidEmail(String email) {
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    private boolean isValidPassword(String password) {
        return password.length() > 7;
    }

    private void bindViews() {
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        nameField = (EditText) findViewById(R.id.et_name);
        fullNameField = (EditText) findViewById(R.id.et_full_name);
        emailLayout = (TextInputLayout) findViewById(R.id.float_label_email);
        passwordLayout = (TextInputLayout) findViewById(R.id.float_label_password);
        nameLayout = (TextInputLayout) findViewById(R.id.float_label_name);
        signUpFields = findViewById(R.id.ll_sign_up_fields);
        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);
    }

    private void setupListeners() {
        Button signInButton = (Button) findViewById(R.id.email_sign_in_button);
        Button signUpButton = (Button) findViewById(R.id.btn_sign_up);
        TextView forgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        signInButton.setOnClickListener(view -> attemptLogin(false));
        // The first press shows the name fields, the next one signs up.
        signUpButton.setOnClickListener(view -> {
            if (signUpFields.getVisibility() != View.VISIBLE) {
                signUpFields.setVisibility(View.VISIBLE);
            } else {
                attemptLogin(true);
            }
        });
        forgotPassword.setOnClickListener(view -> requestRecoveryCode());
    }

    private boolean checkEmail(String email) {
        emailLayout.setError(null);
        if (TextUtils.isEmpty(email)) {
            emailLayout.setError(getString(R.string.error_field_required));
        } else if (!isValidEmail(email)) {
            emailLayout.setError(getString(R.string.error_invalid_email));
        } else {
            return true;
        }
        emailLayout.requestFocus();
        return false;
    }

    private void attemptLogin(boolean signUp) {
        passwordLayout.setError(null);
        nameLayout.setError(null);
        View focusView = null;
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String name = nameField.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            passwordLayout.setError(getString(R.string.error_field_required));
            focusView = passwordLayout;
        } else if (signUp && !isValidPassword(password)) {
            passwordLayout.setError(getString(R.string.error_invalid_password));
            focusView = passwordLayout;
        }
        if (signUp && TextUtils.isEmpty(name)) {
            nameLayout.setError(getString(R.string.error_field_required));
            focusView = nameLayout;
        }

        if (!checkEmail(email)) {
            return;
        }
        if (focusView != null) {
            focusView.requestFocus();
        } else if (!new NetworkChecker().isConnected(context)) {
            Toast.makeText(context, getString(R.string.error_network), Toast.LENGTH_LONG).show();
        } else {
            showProgress(true);
            ArrayList<String> params = new ArrayList<>(Arrays.asList(email, password, "", PROVIDER_MAIL));
            if (signUp) {
                params.add(name);
                params.add(fullNameField.getText().toString().trim());
            }
            loginTask = new ApiRequestTask(this, context, 7, signUp ? 22 : 11, 1, params);
            loginTask.execute();
        }
    }

    private void requestRecoveryCode() {
        String email = emailField.getText().toString().trim();
        if (checkEmail(email)) {
            showProgress(true);
            loginTask = new ApiRequestTask(this, context, 7, 16, 1, new ArrayList<>(Arrays.asList(email)));
            loginTask.execute();
        }
    }

    private void goToMain() {
        new AppPreferences().clearPage(context);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void asyncRequestStarted(int request, int idSwitch) {
    }

    @Override
    public void asyncRequestCompleted(JSONObject result, int request, int idSwitch) {
        ArrayList<Object> responseData = new AppUtils(context).parseResponse(String.valueOf(result), 0, "Error");
        showProgress(false);
        if (!(boolean) responseData.get(0)) {
            Toast.makeText(context, responseData.get(1).toString(), Toast.LENGTH_LONG).show();
            if (request == 15) {
                goToMain();
            }
            return;
        }
        if (request == 16) {
            Toast.makeText(context, responseData.get(1).toString(), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, RecoverActivity.class));
            finish();
        } else if (request == 15) {
            Toast.makeText(context, responseData.get(1).toString(), Toast.LENGTH_LONG).show();
            goToMain();
        } else {
            try {
                JSONObject session = new JSONObject(responseData.get(1).toString());
                new AppPreferences().saveSession(context, session.getString("token"),
                        session.getString("email"), session.getInt("kind"));
                Toast.makeText(context, "Bienvenido " + session.optString("name"), Toast.LENGTH_LONG).show();
                new DialogHelper(this, this).confirmSynchronize();
            } catch (Exception ex) {
                Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void asyncRequestWithError(String error, int request, int idSwitch) {
        showProgress(false);
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        if (request == 15) {
            goToMain();
        }
    }

    @Override
    public void asyncRequestTryAgain(int request, int idSwitch, int objId) {
    }

    /**
     * Answer of the synchronize dialog shown after signing in.
     */
    @Override
    public void onResult(int code, String message) {
        if (message.equals("wantSynchronize")) {
            if (code == 1) {
                showProgress(true);
                String library = new AnimeRepository(context).buildLibraryJson();
                loginTask = new ApiRequestTask(this, context, 7, 15, 1, new ArrayList<>(Arrays.asList(library)));
                loginTask.execute();
            } else {
                goToMain();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity finished when it opened this screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bindViews();
        setupListeners();
    }

    private void showProgress(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
