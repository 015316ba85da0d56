/*
 * Serves as the login screen and the start-up router. If Hawk already holds a true login flag,
 * home opens at once; otherwise the form is shown. A valid submit calls the login endpoint, saves
 * the flag and profile, and sets the push alias. It then fetches the user's channel list and
 * stores and tags it before home opens. The progress dialog is shown before login and dismissed
 * when the login reply arrives, before the channel fetch starts.
 */
package cl.melteno.siropcl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Channel;
import cl.melteno.siropcl.network.RestClient;
import cl.melteno.siropcl.network.response.LoginResponse;
import cl.melteno.siropcl.ui.register.RegisterActivity;
import cl.melteno.siropcl.utils.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.orhanobut.hawk.Hawk;
import com.lansavio.push.Lansavio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameEditText, passwordEditText;
    private Button loginButton, registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any view is inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // contains is checked first so that a fresh install with no stored key reads as logged
        // out. The key is written only by the login callback.
        boolean isUserLoggedIn = Hawk.contains("loginStatusBoolean") && (boolean) Hawk.get("loginStatusBoolean");
        if (isUserLoggedIn) {
            // No layout is set on this path, so initViews is skipped and the view fields stay
            // null.
            showHome(MainActivity.this);
        }
        else {
            setContentView(R.layout.activity_main);
            initViews();
        }
    }

    private void initViews() {
        ImageView logoImageView = findViewById(R.id.background_image);
        Glide
                .with(MainActivity.this)
                .load(R.drawable.splash)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(logoImageView);

        // Text inputs
        usernameEditText = findViewById(R.id.username_edt);
        passwordEditText = findViewById(R.id.password_edt);

        // Login Button
        loginButton = findViewById(R.id.login_btn);

        // Register button
        registerButton = findViewById(R.id.register_btn);

        // Listeners
        loginButton.setOnClickListener(MainActivity.this);
        // Both buttons share this activity as their listener; onClick tells them apart by
        // reference.
        registerButton.setOnClickListener(MainActivity.this);
    }

    /**
     * Runs asynchronously. Retrofit on Android delivers the callbacks on the main thread, so the
     * dialog, toast and snackbar calls inside them are made there.
     */
    private void login(final String username, final String password) {
        showDialog();
        RestClient
                .get()
                .login(username, password)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        dismissDialog();
                        if(response.isSuccessful()) {
                            // The flag is stored even when false, so a rejected attempt overwrites
                            // any earlier true value.
                            boolean isUserLoggedIn = response.body().getLoginStatus();
                            Hawk.put("loginStatusBoolean", isUserLoggedIn);
                            if (isUserLoggedIn) {
                                Lansavio.setAlias(username);
                                saveUserData(username,
                                             response.body().getName(),
                                             response.body().getEmail(),
                                             response.body().getPhoneNumber());
                                // Home opens only from the channel-fetch callback. The login flag
                                // is already saved at this point, so if that fetch fails, the next
                                // launch still goes home through onCreate.
                                restoreChannelsListAndShowHome(username);
                            }
                            else {
                                showSnackbarMsgLong(findViewById(R.id.container),
                                        getString(R.string.wrong_credentials));
                            }
                        }
                        else {
                            // A non-2xx HTTP reply leaves the stored login flag unchanged.
                            Toast.makeText(getApplicationContext(), "Error de acceso", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), "Error en la llamada", Toast.LENGTH_LONG).show();
                        dismissDialog();
                    }
                });
    }

    /**
     * Uses the inherited getUserChannelsListAPIClient rather than RestClient.get(). Home opens
     * only when the reply succeeds with a non-null body.
     */
    private void restoreChannelsListAndShowHome(String userAlias) {
        getUserChannelsListAPIClient()
                .checkChannels(userAlias)
                .enqueue(new Callback<JSONArray>() {
                    @Override
                    public void onResponse(Call<JSONArray> call, Response<JSONArray> response) {
                        dismissDialog();
                        if(response.isSuccessful()){
                            if(response.body() != null) {
                                List<Channel> channelsList = getChannelsListFromJsonArray(response.body());
                                if(!channelsList.isEmpty()){
                                    // Hawk.put reports whether the write succeeded. If it fails,
                                    // nothing is tagged and home does not open, which leaves the
                                    // user on the login form.
                                    if(Hawk.put("channelList", channelsList)) {

                                        addChannelListToLansavio(channelsList);

                                        showHome(MainActivity.this);
                                    }
                                }
                                else{ // No channels to restore
                                    // An empty list skips storage and tagging, so any channelList
                                    // already in Hawk is left as it was.
                                    showHome(MainActivity.this);
                                }
                            }
                        }
                        else {
                            Log.d("MainActivity:", response.errorBody().toString());
                        }
                    }
                    @Override
                    public void onFailure(Call<JSONArray> call, Throwable t) {
                        dismissDialog();
                        Log.d("onFailure", t.toString());
                    }
                });
    }

    /**
     * For each channel, stores an empty notification list keyed by the channel name. Only if that
     * write succeeds is the push client tagged with the same name. Restoring replaces any list
     * already stored under that key.
     */
    private void addChannelListToLansavio(List<Channel> channelsList) {
        for (Channel channel : channelsList){
            List<String> notifications = new ArrayList<>();
            if (Hawk.put(channel.getChannelName(), notifications)) {
                Lansavio.tag(channel.getChannelName());
            }
        }
    }

    /**
     * Each value is written under its own fixed key, and a null field from the login reply is
     * handed to Hawk as is.
     */
    private void saveUserData(String username, String name, String email, String phone) {
        Hawk.put("userUsernameString", username);
        Hawk.put("userNameString", name);
        Hawk.put("userEmailString", email);
        Hawk.put("userPhoneNumberString", phone);
    }

    @Override
    public void onClick(View v) {
        // merlinsBeard is inherited. When it reports no connection, neither button does anything
        // beyond showing the no-internet message.
        if (merlinsBeard.isConnected()){
            if(v == loginButton) {
                String usernameInput = usernameEditText.getText().toString().trim();
                String passwordInput = passwordEditText.getText().toString().trim();

                // Both fields are checked independently, so both errors can show at once. The
                // inputs are trimmed, so whitespace-only entries count as empty, and the trimmed
                // password is the one sent.
                if (usernameInput.length() == 0) {
                    usernameEditText.setError(getString(R.string.empty_username));
                }
                if (passwordInput.length() == 0) {
                    passwordEditText.setError(getString(R.string.empty_password));
                }
                if (usernameInput.length() > 0 && passwordInput.length() > 0) {
                    login(usernameInput, passwordInput);
                }
            }
            if(v == registerButton){
                Intent registerIntent = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
            }
        }
        else {
            showSnackbarMsgLong(findViewById(R.id.container),getString(R.string.no_internet));
        }
    }
}
