/*
 * Registers a new user from a form and, on success, signs them in. onClick checks connectivity,
 * validates every field, and calls register only when all checks pass. register shows a progress
 * dialog and sends the request asynchronously. The response callback dismisses the dialog and
 * stores the returned status under "loginStatusBoolean". For a successful registration it also
 * sets the push alias, enables notifications, saves the returned profile to Hawk and opens the
 * home screen. A second button leaves this screen for a web registration page instead.
 */
package cl.melteno.siropcl.ui.register;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.network.RestClient;
import cl.melteno.siropcl.network.response.RegisterResponse;
import cl.melteno.siropcl.utils.BaseActivity;

import com.orhanobut.hawk.Hawk;
import com.lansavio.push.Lansavio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameEditText;
    private EditText nameEditText;
    private EditText phoneNumberEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText repeatPasswordEditText;
    private Button registerButton;
    private Button webRegisterButton;
    /**
     * Address of the web registration page opened by webRegisterButton.
     */
    private String webRegisterUrl = "https://registration.example/registroapp.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enables the up arrow, which onOptionsItemSelected handles by finishing the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.register_title));
        }
    }

    private void initViews() {
        usernameEditText = findViewById(R.id.username_edt);
        nameEditText = findViewById(R.id.name_edt);
        phoneNumberEditText = findViewById(R.id.phoneNumber_edt);
        emailEditText = findViewById(R.id.email_edt);
        passwordEditText = findViewById(R.id.password_edt);
        repeatPasswordEditText = findViewById(R.id.repeat_password_edt);
        registerButton = findViewById(R.id.register_btn);
        webRegisterButton = findViewById(R.id.web_register_btn);
        registerButton.setOnClickListener(this);
        webRegisterButton.setOnClickListener(this);
    }

    private void register(final String userUsernameString, final String userNameString, final String userPhoneNumberString, final String userEmailString, final String userPasswordString) {
        // Both callbacks dismiss this dialog, whether the call succeeds, gets an HTTP error or
        // fails on the network.
        showDialog();
        // Arguments follow registerlogin's parameter order: username, password, password again,
        // email, name, phone.
        Call<RegisterResponse> registerResponseCall = RestClient.get().registerlogin(userUsernameString, userPasswordString, userPasswordString, userEmailString, userNameString, userPhoneNumberString);
        registerResponseCall.enqueue(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                dismissDialog();
                if (response.isSuccessful()) {
                    // The body is read only for successful HTTP codes; a false status means the
                    // server refused the registration, which is reported in a snackbar as wrong
                    // credentials.
                    boolean loginStatusBoolean = response.body().getRegisterStatus();
                    // Stored even when false, so the key always holds the result of the last
                    // attempt.
                    Hawk.put("loginStatusBoolean", loginStatusBoolean);
                    if (loginStatusBoolean) {
                        // Only a registered user gets the push alias and notifications.
                        Lansavio.setAlias(response.body().getUsername());
                        Lansavio.sharedInstance().toggleNotifications(true);
                        // The profile values come from the response, not the form;
                        // SettingsFragment later displays the stored name and email.
                        saveUserData(response.body().getUsername(), response.body().getName(), response.body().getEmail(), response.body().getPhoneNumber());
                        showHome(RegisterActivity.this);
                    }else{
                        showSnackbarMsgLong(findViewById(R.id.container), getString(R.string.wrong_credentials));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Error de acceso", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<RegisterResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Error en la llamada", Toast.LENGTH_LONG).show();
                dismissDialog();
            }
        });
    }

    private void saveUserData(String userUsername, String userName, String userEmail, String userPhoneNumber){
        Hawk.put("userUsernameString", userUsername);
        Hawk.put("userNameString", userName);
        Hawk.put("userEmailString", userEmail);
        Hawk.put("userPhoneNumberString", userPhoneNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Without a connection neither button acts; only the no-internet snackbar is shown.
        if (merlinsBeard.isConnected()) {
            if (view == registerButton){
                // All inputs are trimmed, so a password made only of spaces counts as empty.
                final String userUsernameString = usernameEditText.getText().toString().trim();
                final String userNameString = nameEditText.getText().toString().trim();
                final String userPhoneNumberString = phoneNumberEditText.getText().toString().trim();
                final String userEmailString =  emailEditText.getText().toString().trim();
                final String userPasswordString = passwordEditText.getText().toString().trim();
                final String userRepeatPasswordString = repeatPasswordEditText.getText().toString().trim();

                // Each check marks its own field, so one click can flag several fields at once.
                if (userUsernameString.length() == 0) {
                    usernameEditText.setError(getString(R.string.empty_username));
                }

                if (userNameString.length() == 0) {
                    nameEditText.setError(getString(R.string.empty_name));
                }

                if (userPhoneNumberString.length() == 0) {
                    phoneNumberEditText.setError(getString(R.string.empty_phoneNumber));
                }

                if (userEmailString.length() == 0) {
                    emailEditText.setError(getString(R.string.empty_email));
                }else if (!isAValidEmail(userEmailString)) {
                    emailEditText.setError(getString(R.string.not_a_valid_email));
                }

                // The repeat field is checked for emptiness only when the password is filled.
                if (userPasswordString.length() == 0) {
                    passwordEditText.setError(getString(R.string.empty_password));
                }else if (userRepeatPasswordString.length() == 0) {
                    repeatPasswordEditText.setError(getString(R.string.empty_repeat_password));
                }

                // Runs after the emptiness check, so for password "abc" and an empty repeat field
                // the repeat field ends up showing the mismatch message, which replaces the
                // empty-repeat one.
                if (!userPasswordString.equals(userRepeatPasswordString)) {
                    repeatPasswordEditText.setError(getString(R.string.passwords_not_equals));
                }

                // Repeats every condition above so register runs only when no error was set; for
                // example, an empty username alone blocks the request.
                if (userUsernameString.length() > 0 && userNameString.length() > 0 && userPhoneNumberString.length() > 0 && userEmailString.length() > 0 &&
                        isAValidEmail(userEmailString)&& userPasswordString.length() > 0 && userRepeatPasswordString.length() > 0 && userPasswordString.equals(userRepeatPasswordString)) {
                    register(userUsernameString, userNameString, userPhoneNumberString, userEmailString, userPasswordString);
                }
            }

            if (view == webRegisterButton){
                // Finishes this screen and opens the web registration page under the same register
                // title.
                finish();
                showWebView(webRegisterUrl, getString(R.string.register_title));
            }
        }else {
            showSnackbarMsgLong(findViewById(R.id.container), getString(R.string.no_internet));
        }
    }
}
