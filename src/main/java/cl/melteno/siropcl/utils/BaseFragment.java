package cl.melteno.siropcl.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Notification;
import cl.melteno.siropcl.network.API;
import cl.melteno.siropcl.network.RestClient;

import com.novoda.merlin.MerlinsBeard;

import java.util.List;

import org.json.JSONArray;

/**
 * Shared by every fragment of the home screen; dialogs, snackbars and connectivity come from the
 * host BaseActivity.
 */
public class BaseFragment extends Fragment {

    // Kept past onDetach, so an answer that arrives after the user left still dismisses the
    // host's progress dialog.
    private BaseActivity baseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }

    /**
     * Titles by the id that opened the screen; 0 is a notification.
     */
    public void updateToolbarTitle(int id) {
        switch (id) {
            case R.id.action_channels:
                updateToolbarTitle(getString(R.string.channels_title));
                break;
            case R.id.action_add_channel:
                updateToolbarTitle(getString(R.string.add_channel_title));
                break;
            case R.id.action_settings:
                updateToolbarTitle(getString(R.string.settings_title));
                break;
            case 0:
                updateToolbarTitle(getString(R.string.notification_title));
                break;
        }
    }

    public void updateToolbarTitle(String title) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public API getNotificationsListAPIClient() {
        return RestClient.get();
    }

    public List<Notification> getNotificationListFromJsonArray(JSONArray jsonArray) {
        return BaseActivity.listFromJsonArray(jsonArray, Notification.class);
    }

    public MerlinsBeard getMerlinsBeard() {
        return baseActivity.merlinsBeard;
    }

    public void showDialog() {
        baseActivity.showDialog();
    }

    public void dismissDialog() {
        baseActivity.dismissDialog();
    }

    public void showSnackbarMsgLong(View view, String message) {
        baseActivity.showSnackbarMsgLong(view, message);
    }

    public void showWebViewActivity(String url, String title) {
        baseActivity.showWebView(url, title);
    }

    public void showWebPage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens Waze (or its web page where the app is missing) navigating to the notification's
     * coordinates.
     */
    public void callWaze(Notification notification) {
        showWebPage("https://waze.com/ul?ll=" + notification.getLatitude() + "," + notification.getLongitude() + "&navigate=yes");
    }
}
