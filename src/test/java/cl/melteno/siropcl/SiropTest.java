/*
 * Base class for the Robolectric tests. Before each test it copies the sample data to a temp file
 * and starts a SiropServer on BASE_URL's port. After each test it stops that server and deletes
 * the copy. Subclasses log in through logIn and poll asynchronous results with waitFor, which runs
 * the main looper between checks. snackbar, type and device read or set views and the push
 * registry.
 */
package cl.melteno.siropcl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cl.melteno.siropcl.network.RestClient;
import cl.melteno.siropcl.ui.MainActivity;
import cl.melteno.siropcl.ui.home.HomeActivity;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.PushService;
import standin.SiropServer;

/** Starts the backend and push stand-in on the app's own setting, with a copy of the sample data. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiropTest {

    /**
     * Reassigned by startServer, so a test that stops and restarts the server keeps working
     * through this field.
     */
    protected SiropServer server;
    /**
     * Tests may rewrite this file while the server runs, as NotificationsTest does to serve broken
     * and extended data.
     */
    protected File data;

    @Before
    public void startStandIn() throws Exception {
        // The snackbar queue is static and would still wait on the last test's snackbar, whose timeout went with its looper.
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
        // A fresh copy per test keeps one test's edits from reaching the next.
        data = File.createTempFile("sirop-data", ".json");
        Files.copy(Paths.get("stubs/sirop-data.json"), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        startServer();
    }

    protected void startServer() throws Exception {
        // The port is taken from BASE_URL, so the app's RestClient reaches this server unchanged.
        server = SiropServer.start(data, URI.create(RestClient.BASE_URL).getPort());
    }

    @After
    public void stopStandIn() {
        server.stop();
        data.delete();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms. Each round idles the main looper and sleeps 10 ms, so
        // callbacks that background work posts to the main thread get run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once 10 s pass and the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** This install's device at the push stand-in, once it holds the state that the check wants. */
    protected PushService.Device device(java.util.function.Predicate<PushService.Device> check) {
        // The token is read again on each poll, so a token saved after this call starts is still
        // found.
        SharedPreferences lansavio = RuntimeEnvironment.getApplication().getSharedPreferences("lansavio", Context.MODE_PRIVATE);
        waitFor(() -> server.push.devices().containsKey(lansavio.getString("token", ""))
                && check.test(server.push.devices().get(lansavio.getString("token", ""))));
        return server.push.devices().get(lansavio.getString("token", ""));
    }

    /** Registers ana at the stand-in, subscribes her to the channels (name and key pairs) and logs in through the login screen. */
    protected HomeActivity logIn(String... channelsAndKeys) throws Exception {
        // execute() runs the request synchronously, so the user and the channel subscriptions
        // exist on the server before the login screen is used.
        RestClient.get().registerlogin("ana", "secreta", "secreta", "ana@bomberos.cl", "Ana Perez", "452000000").execute();
        // Arguments come in channel-then-key pairs. With an odd count, reading the last key throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < channelsAndKeys.length; i += 2) {
            RestClient.get().addChannels(channelsAndKeys[i], "ana", channelsAndKeys[i + 1]).execute();
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        type(main, R.id.username_edt, "ana");
        type(main, R.id.password_edt, "secreta");
        main.findViewById(R.id.login_btn).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric records the start without launching it, so HomeActivity is built here from
        // the intent the login screen started.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
