/*
 * Lets the user subscribe to a notification channel by name and password. onClick checks the
 * connection and that both trimmed fields have text, then addChannel sends them through Retrofit
 * together with the username stored in Hawk. When the server accepts, the channel is appended to
 * the Hawk "channelList" and an empty notification list is stored under the channel name. Only
 * after both writes does the name go to the push library's tag call and the host get told through
 * OnAddChannelListener. The host activity must implement that listener, as onAttach enforces.
 */
package cl.melteno.siropcl.ui.home.channels.add;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Channel;
import cl.melteno.siropcl.network.RestClient;
import cl.melteno.siropcl.network.response.AddChannelResponse;
import cl.melteno.siropcl.utils.BaseFragment;

import com.orhanobut.hawk.Hawk;
import com.lansavio.push.Lansavio;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * fragmento para agregar un canal de notificaciones a partir de su nombre y clave
 *
 */

public class AddChannelFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach. The network callbacks check it for null, so a reply
     * that arrives after detach stores nothing and shows no message.
     */
    private OnAddChannelListener onAddChannelListener;
    /**
     * Anchor view for every snackbar this fragment shows.
     */
    private View viewContainer;
    private EditText channelNameEditText;
    private EditText channelPasswordEditText;
    private Button addChannelButton;
    private Button cancelChannelButton;

    public AddChannelFragment() {
    }

    public static AddChannelFragment newInstance() {
        return new AddChannelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        updateToolbarTitle(R.id.action_add_channel);
    }

    /**
     * Both buttons share this fragment as click listener, and onClick tells them apart by
     * comparing view references.
     */
    private void initViews(View view) {
        viewContainer = view.findViewById(R.id.container);
        channelNameEditText = view.findViewById(R.id.channel_name_edt);
        channelPasswordEditText = view.findViewById(R.id.channel_password_edt);
        addChannelButton = view.findViewById(R.id.add_channel_btn);
        cancelChannelButton = view.findViewById(R.id.cancel_btn);

        addChannelButton.setOnClickListener(this);
        cancelChannelButton.setOnClickListener(this);
    }

    /**
     * respuesta al ingreso del nombre y clave del canal, valida la respuesta para agregar de forma correcta
     * @param channelName nombre del canal
     * @param password clave del canal
     *
     */
    private void addChannel(final String channelName, final String password) {
        // The username is read from Hawk under "userUsernameString" at the moment of the call, so
        // whatever value is stored there then is sent with the name and password.
        Call<AddChannelResponse> call = RestClient.get().addChannels(channelName,
                Hawk.get("userUsernameString"), password);

        // The dialog opens before the request is queued and both callbacks dismiss it first, so
        // every reply or failure closes it.
        showDialog();

        call.enqueue(new Callback<AddChannelResponse>() {
            @Override
            public void onResponse(Call<AddChannelResponse> call, Response<AddChannelResponse> response) {
                dismissDialog();

                if (response.isSuccessful()) {

                    // a false status means the server refused the name and password, so nothing is
                    // stored; the refusal is shown only while the fragment is still attached.
                    if (response.body().getAddChannelStatus()) {
                        if (onAddChannelListener != null) {
                            Channel channel = new Channel(response.body());

                            // The channel name is also the Hawk key of its notification list, so
                            // an existing key means the channel was added before: nothing is
                            // written and the host gets onCancel. For example, adding "news" a
                            // second time finds the empty list stored under "news" the first time.
                            if (!Hawk.contains(channel.getChannelName())) {
                                // Hawk.put returns false when a write fails. The channel list is
                                // written first and the empty list second, and either failure
                                // shows the saving error and skips tagging and onSuccess.
                                if (Hawk.put("channelList", setAndGetChannelList(channel))) {
                                    if (Hawk.put(channel.getChannelName(), new ArrayList<>())) {
                                        Lansavio.tag(channel.getChannelName());
                                        onAddChannelListener.onSuccess();
                                    } else {
                                        showSnackbarMsgLong(viewContainer, getString(R.string.add_channel_saving_error));
                                    }
                                } else
                                    showSnackbarMsgLong(viewContainer, getString(R.string.add_channel_saving_error));

                            } else
                                onAddChannelListener.onCancel();
                        }
                    } else if (onAddChannelListener != null)
                        showSnackbarMsgLong(viewContainer, getString(R.string.add_channel_error));
                } else
                    Log.d("AddChannelFragment:", response.errorBody().toString());
            }

            @Override
            public void onFailure(Call<AddChannelResponse> call, Throwable t) {
                dismissDialog();

                // A network failure is only logged after the dialog closes.
                Log.d("AddChannelFragment:", t.toString());
            }
        });
    }

    /**
     * Returns the stored channel list, or a new empty one when the key is absent, with the given
     * channel appended. It writes nothing, so the caller must save the result. With [a] stored,
     * adding b returns [a, b].
     */
    private List<Channel> setAndGetChannelList(Channel channel) {
        List<Channel> channelList = new ArrayList<>();

        if (Hawk.contains("channelList"))
            channelList = Hawk.get("channelList");

        channelList.add(channel);

        return channelList;
    }

    @Override
    public void onClick(View view) {
        if (view == addChannelButton) {
            // With no connection no request is made and only the no-internet snackbar is shown.
            if (getMerlinsBeard().isConnected()) {
                // Values are trimmed, so a field holding only spaces counts as empty.
                String channelName = channelNameEditText.getText().toString().trim();
                String channelPassword = channelPasswordEditText.getText().toString().trim();

                // Each field is checked on its own, so both can show an error at once. The request
                // goes out only when both have text.
                if (channelName.length() == 0)
                    channelNameEditText.setError(getString(R.string.empty_channel_name));

                if (channelPassword.length() == 0)
                    channelPasswordEditText.setError(getString(R.string.empty_channel_password));

                if (channelName.length() > 0 && channelPassword.length() > 0)
                    addChannel(channelName, channelPassword);
            } else
                showSnackbarMsgLong(viewContainer, getString(R.string.no_internet));
        }

        // Cancel goes straight to the host without touching storage.
        if (view == cancelChannelButton)
            onAddChannelListener.onCancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the listener makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnAddChannelListener) {
            onAddChannelListener = (OnAddChannelListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAddChannelListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onAddChannelListener = null;
    }

    /**
     * Host callbacks: onSuccess after the channel is stored and tagged, and onCancel on the cancel
     * button or when the channel was already stored.
     */
    public interface OnAddChannelListener {

        void onSuccess();
        void onCancel();
    }
}
