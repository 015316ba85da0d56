/*
 * Hosts the home screen: a toolbar, a bottom navigation bar and one container whose fragment is
 * swapped as the user moves between channels, settings, a channel's notifications, a
 * notification's detail and the add-channel form. Bottom-bar taps go through onTabSelected, which
 * resets the back stack to a single tab entry. Toolbar taps and fragment callbacks go through
 * setViewContent, which stacks further screens on top. Each screen change calls updateMenu to
 * toggle the first two toolbar menu items, and onBackPressed reads the back-stack depth and
 * fragment tags to restore the menu and up arrow before popping.
 */
package cl.melteno.siropcl.ui.home;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Notification;
import cl.melteno.siropcl.ui.home.channels.ChannelsFragment;
import cl.melteno.siropcl.ui.home.channels.add.AddChannelFragment;
import cl.melteno.siropcl.ui.home.notifications.NotificationsFragment;
import cl.melteno.siropcl.ui.home.notifications.detail.NotificationDetailFragment;
import cl.melteno.siropcl.ui.home.settings.SettingsFragment;
import cl.melteno.siropcl.utils.BaseActivity;

import com.orhanobut.hawk.Hawk;

public class HomeActivity extends BaseActivity implements
        BottomNavigationView.OnNavigationItemSelectedListener,
        AddChannelFragment.OnAddChannelListener,
        ChannelsFragment.OnChannelListInteractionListener,
        NotificationsFragment.OnNotificationListInteractionListener {

    private BottomNavigationView bottomNavigationView;
    /**
     * Kept from onCreateOptionsMenu so updateMenu can change item visibility; it is null until the
     * options menu is first created, and updateMenu does nothing while it is null.
     */
    private Menu menu;

    /*****************LIFE-CYCLE*********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initToolbar();
        initViews();
        // Opens the channels tab as the first screen; the options menu may not be built yet, so
        // this call can leave menu visibility to the menu resource.
        onTabSelected(R.id.action_channels);
    }

    /**********************************************/

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        getMenuInflater().inflate(R.menu.main_menu_items, menu);
        return true;
    }

    /**
     * Every toolbar item, including the up arrow (android.R.id.home), is routed to setViewContent,
     * which shows the back arrow before handling the id.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        setViewContent(menuItem.getItemId());
        return super.onOptionsItemSelected(menuItem);
    }

    public boolean onNavigationItemSelected(MenuItem menuItem) {
        onTabSelected(menuItem.getItemId());
        return true;
    }

    public void onBackPressed() {

        // Depth guide: the channels tab is 1 entry, the notifications list 2 and the notification
        // detail 3. Leaving the detail at depth 3 while the list tagged "0" exists hides both menu
        // items before the pop.
        if (getSupportFragmentManager().getBackStackEntryCount() < 4 &&
                getSupportFragmentManager().findFragmentByTag(String.valueOf(0)) != null) {
            updateMenu(0);
        }
        // At depth 2 or less the pop lands on the tab's own screen, so the arrow is hidden and,
        // for the channels tab, item 0 is shown again; this runs after the check above, so the
        // channels menu wins when both apply.
        if ((getSupportFragmentManager().getBackStackEntryCount() < 3)) {
            showBackArrow(false);
            if (getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.action_channels)) != null) {
                updateMenu(R.id.action_channels);
            }
        }
        // The tab entry itself is never popped: pressing back at depth 1 closes the activity
        // instead of leaving an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            supportFinishAfterTransition();
        }
    }

    public void onTabSelected(int id) {
        updateMenu(id);
        showBackArrow(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping the named entry inclusively clears the current tab and everything stacked over
        // it, so a switch to channels or settings leaves one entry named onTabSelected.
        fragmentManager.popBackStack("onTabSelected", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        switch (id) {
            case R.id.action_channels:
                // The fragment tag is the menu id as text, which onBackPressed later looks up.
                fragmentManager.beginTransaction().replace(R.id.container, ChannelsFragment.newInstance(), String.valueOf(id)).addToBackStack("onTabSelected").commit();
                break;
            case R.id.action_settings:
                fragmentManager.beginTransaction().replace(R.id.container, SettingsFragment.newInstance(), String.valueOf(id)).addToBackStack("onTabSelected").commit();
                break;
        }
    }

    /**
     * Stacks screens on top of the current tab. Ids 0 and 1 are not resource ids and stand for the
     * notifications list and the detail. Unnamed back-stack entries let onBackPressed unwind them
     * one at a time.
     */
    private void setViewContent(int id) {
        updateMenu(id);
        showBackArrow(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_add_channel : {
                // Without a connection the form is not opened, so the arrow just shown is hidden
                // again and a snackbar says why.
                if (merlinsBeard.isConnected()) {
                    fragmentManager.beginTransaction().replace(R.id.container, AddChannelFragment.newInstance(), String.valueOf(id)).addToBackStack(null).commit();
                } else {
                    showBackArrow(false);
                    showSnackbarMsgLong(bottomNavigationView, getString(R.string.no_internet));
                }
                break;
            }
            case R.id.action_share_notification: {
                if (merlinsBeard.isConnected()) {
                    // Shares the text of the notification stored under clickedNotification;
                    // updateMenu shows this item only when that text is non-empty.
                    shareTextAction(((Notification) Hawk.get("clickedNotification")).getTextToShare());
                } else {
                    showSnackbarMsgLong(bottomNavigationView, getString(R.string.no_internet));
                }
                break;
            }
            case 1 :
                fragmentManager.beginTransaction().replace(R.id.container, NotificationDetailFragment.newInstance(),String.valueOf(id)).addToBackStack(null).commit();
                break;
            case 0 :
                fragmentManager.beginTransaction().replace(R.id.container, NotificationsFragment.newInstance(),String.valueOf(id)).addToBackStack(null).commit();
                break;
        }
    }

    private void showBackArrow(boolean flag) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(flag);
            actionBar.setDisplayShowHomeEnabled(flag);
        }
    }

    /**
     * Items are addressed by position in main_menu_items. For example, channels shows item 0 and
     * hides item 1, settings and the notifications list (0) hide both, and the detail (1) only
     * reveals item 1, leaving item 0 as it was.
     */
    private void updateMenu(int id) {
        if (this.menu != null) {
            switch (id) {
                case R.id.action_add_channel: {
                    // Item 0 is hidden only when the form will actually open, matching the
                    // connection check in setViewContent.
                    if (merlinsBeard.isConnected()) {
                        this.menu.getItem(0).setVisible(false);
                    }
                    break;
                }
                case R.id.action_settings: {
                    this.menu.getItem(0).setVisible(false);
                    this.menu.getItem(1).setVisible(false);
                    break;
                }
                case R.id.action_channels: {
                    this.menu.getItem(0).setVisible(true);
                    this.menu.getItem(1).setVisible(false);
                    break;
                }
                case 1: {
                    if (Hawk.contains("clickedNotification")) {
                        Notification notification = Hawk.get("clickedNotification");
                        if (notification.getTextToShare() != null && !notification.getTextToShare().isEmpty()) {
                            this.menu.getItem(1).setVisible(true);
                        }
                    }
                    break;
                }
                case 0: {
                    this.menu.getItem(0).setVisible(false);
                    this.menu.getItem(1).setVisible(false);
                    break;
                }
            }
        }
    }

    /**********Listener****************/

    //AddChannelFragment
    public void onSuccess() {
        // Both outcomes of the add-channel form go back through onBackPressed, which restores the
        // menu and arrow.
        onBackPressed();
    }

    public void onCancel() {
        onBackPressed();
    }

    //ChannelsFragment
    public void onChannelClicked() {
        // Opens the notifications list for the channel whose details ChannelsAdapter stored in
        // Hawk just before this call.
        setViewContent(0);
    }

    public void onEmptyChannelList() {
        // Rebuilds the channels tab, replacing the fragment whose list just became empty with a
        // fresh instance.
        onTabSelected(R.id.action_channels);
    }

    //NotificationsFragment
    public void onNotificationClicked(Notification notification) {
        // The notification argument is not used; the detail opens by id 1, and updateMenu reads
        // the clicked notification from Hawk.
        setViewContent(1);
    }
}
