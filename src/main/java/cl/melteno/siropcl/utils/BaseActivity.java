/*
 * Gives every activity the plumbing it shares, and fragments reach the same helpers through
 * BaseFragment. onCreate must run before merlinsBeard is read, because it is created there. The
 * progress dialog is built on the first show and reused, and each showDialog needs a later
 * dismissDialog. Backend arrays come back as org.json JSONArray values, and listFromJsonArray
 * turns them into typed lists.
 */
package cl.melteno.siropcl.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Channel;
import cl.melteno.siropcl.network.API;
import cl.melteno.siropcl.network.RestClient;
import cl.melteno.siropcl.network.response.AddChannelResponse;
import cl.melteno.siropcl.ui.MainActivity;
import cl.melteno.siropcl.ui.WebViewActivity;
import cl.melteno.siropcl.ui.home.HomeActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.novoda.merlin.MerlinsBeard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Shared by every activity: connectivity, progress dialog, snackbars, navigation between the main
 * screens and the API clients.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until super.onCreate has run. BaseFragment reads it through its host activity.
     */
    protected MerlinsBeard merlinsBeard;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        merlinsBeard = MerlinsBeard.from(this);
    }

    public void showHome(Context context) {
        startActivity(new Intent(context, HomeActivity.class));
        // Finishing keeps the current screen off the back stack, so back from home does not return
        // here.
        finish();
    }

    public void showLogin(Context context) {
        Intent loginIntent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so back cannot reach screens
        // opened before login was shown.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    public void showWebView(String url, String title) {
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra(WebViewActivity.URL, url);
        webViewIntent.putExtra(WebViewActivity.TITLE, title);
        startActivity(webViewIntent);
    }

    public void showDialog() {
        // Created once and reused. It cannot be cancelled by the user, so only dismissDialog hides
        // it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismissDialog() {
        // Does nothing if the dialog was never built or is already hidden, so a late or second
        // dismissal has no effect.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showSnackbarMsgLong(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public void shareTextAction(String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    public boolean isAValidEmail(String email) {
        // Matches against the platform's e-mail pattern. A null argument throws from matcher.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public API getUserChannelsListAPIClient() {
        return RestClient.get();
    }

    /**
     * Each element has the fields of an add-channel answer and becomes a new Channel.
     */
    public List<Channel> getChannelsListFromJsonArray(JSONArray jsonArray) {
        List<Channel> channels = new ArrayList<>();
        // Parses the array into AddChannelResponse objects, then wraps each in a Channel in the
        // same order. An empty array gives an empty list.
        for (AddChannelResponse channel : listFromJsonArray(jsonArray, AddChannelResponse.class)) {
            channels.add(new Channel(channel));
        }
        return channels;
    }

    static <T> List<T> listFromJsonArray(JSONArray jsonArray, Class<T> type) {
        // Gson cannot read an org.json array directly, so the array is written back to text and
        // parsed again. getParameterized builds List<T> at run time; with a raw List, Gson would
        // produce maps instead of T.
        return new Gson().fromJson(jsonArray.toString(), TypeToken.getParameterized(List.class, type).getType());
    }
}
