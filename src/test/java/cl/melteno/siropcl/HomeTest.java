/*
 * Walks the home screen's navigation: the toolbar menu, the up arrow, the bottom tabs with their
 * titles, and the back button. Each check first runs the main looper's pending work, so the
 * fragment in the container is the one just requested.
 */
package cl.melteno.siropcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import cl.melteno.siropcl.ui.home.HomeActivity;
import cl.melteno.siropcl.ui.home.channels.ChannelsFragment;
import cl.melteno.siropcl.ui.home.channels.add.AddChannelFragment;
import cl.melteno.siropcl.ui.home.settings.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends SiropTest {

    private static Object shown(HomeActivity home) {
        // Fragment transactions commit on the main looper. Idling it applies them before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static boolean backArrow(HomeActivity home) {
        // The up arrow shows only while the DISPLAY_HOME_AS_UP bit is set in the action bar's
        // options.
        return (home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void tabsToolbarMenuBackArrowAndBackStack() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertTrue(shown(home) instanceof ChannelsFragment);
        assertEquals(home.getString(R.string.channels_title), home.getSupportActionBar().getTitle());
        assertTrue(menu.findItem(R.id.action_add_channel).isVisible());
        // On the list, only the add action is offered and share stays hidden.
        assertFalse(menu.findItem(R.id.action_share_notification).isVisible());

        shadowOf(home).clickMenuItem(R.id.action_add_channel);
        assertTrue(shown(home) instanceof AddChannelFragment);
        assertFalse(menu.findItem(R.id.action_add_channel).isVisible());
        assertTrue(backArrow(home));

        // The up arrow pops the add screen, restoring the list, its add action and no arrow.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertTrue(shown(home) instanceof ChannelsFragment);
        assertTrue(menu.findItem(R.id.action_add_channel).isVisible());
        assertFalse(backArrow(home));

        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_settings);
        assertTrue(shown(home) instanceof SettingsFragment);
        assertEquals(home.getString(R.string.settings_title), home.getSupportActionBar().getTitle());
        assertFalse(menu.findItem(R.id.action_add_channel).isVisible());
        // The tab switch leaves one back-stack entry. Even so, back from the tab finishes the
        // activity instead of popping to the list.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
