/*
 * Shows the signed-in user's name and email from Hawk and handles logout. Logout first untags
 * every channel in the stored channel list, then wipes all Hawk data. Only if that wipe reports
 * success does it remove the push alias and send the user to the login screen; otherwise a
 * snackbar reports the error and the alias is kept.
 */
package cl.melteno.siropcl.ui.home.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Channel;
import cl.melteno.siropcl.utils.BaseActivity;
import cl.melteno.siropcl.utils.BaseFragment;

import com.orhanobut.hawk.Hawk;
import com.lansavio.push.Lansavio;

import java.util.List;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private Button logoutButton;
    private View viewContainer;

    public SettingsFragment() {}

    public static SettingsFragment newInstance() { return new SettingsFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title is reset on every resume, so returning to this fragment restores it.
        updateToolbarTitle(R.id.action_settings);
    }

    private void initViews(View view) {
        TextView userNameTextView = view.findViewById(R.id.user_name_txv);
        TextView userEmailTextView = view.findViewById(R.id.user_email_txv);
        viewContainer = view.findViewById(R.id.container);
        logoutButton = view.findViewById(R.id.logout_btn);
        logoutButton.setOnClickListener(this);

        // These keys are written by RegisterActivity.saveUserData; a missing key leaves the
        // layout's default text.
        if (Hawk.contains("userNameString")){
            userNameTextView.setText((String) Hawk.get("userNameString"));
        }

        if (Hawk.contains("userEmailString")){
            userEmailTextView.setText((String) Hawk.get("userEmailString"));
        }
    }

    private boolean deleteUserData(){
        // Untagging must come first: Hawk.deleteAll also removes "channelList", after which the
        // channels to untag could no longer be found.
        untagChannels();
        return Hawk.deleteAll();
    }

    private void untagChannels() {
        if (Hawk.contains("channelList")){
            List<Channel> channelList = Hawk.get("channelList");
            for (Channel currentChannel : channelList){
                Lansavio.untag(currentChannel.getChannelName());
            }
        }
    }

    private void logout() {
        boolean userDataDeleted = deleteUserData();
        if (userDataDeleted) {
            Lansavio.removeAlias();
            // showLogin is reached only when the host is a BaseActivity; any other host leaves the
            // user on this screen with the data already deleted.
            if (getActivity() instanceof BaseActivity){
                ((BaseActivity)getActivity()).showLogin(getContext());
            }
        }else{
            showSnackbarMsgLong(viewContainer, getString(R.string.logout_error));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == logoutButton) {
            logout();
        }
    }
}
