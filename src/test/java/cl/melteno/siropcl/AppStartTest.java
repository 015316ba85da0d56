/*
 * Checks start-up. The first test lets the application be created lazily, checks that Hawk is
 * built and that push registration reached the service, then prints the visible view tree of the
 * login screen and saves a PNG of it. The second test shows that a stored logged-in flag skips
 * login. Native graphics mode makes draw produce real pixels.
 */
package cl.melteno.siropcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cl.melteno.siropcl.ui.MainActivity;
import cl.melteno.siropcl.ui.home.HomeActivity;

import com.orhanobut.hawk.Hawk;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The start: README's start command runs this class, which prints the login screen and saves it as target/login-screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends SiropTest {

    // The app is created at its first use here, so that its push registration finds the stand-in that @Before starts.
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Test
    public void startShowsLoginAndRegistersForPush() throws Exception {
        // The application class sirop must exist and have built Hawk before any screen opens.
        assertTrue(RuntimeEnvironment.getApplication() instanceof sirop);
        assertTrue(Hawk.isBuilt());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Waits until the background image has a drawable, so the saved picture includes it.
        waitFor(() -> ((ImageView) main.findViewById(R.id.background_image)).getDrawable() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_btn).getVisibility());
        // Any device record matches. Its provider shows registration took the GCM path.
        assertEquals("GCM", device(device -> true).provider);

        View screen = main.getWindow().getDecorView();
        print(screen, "");
        // PNG is lossless and ignores the quality argument, so the 100 only satisfies the
        // signature.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/login-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void loggedInUserGoesStraightHome() {
        // With this flag stored, MainActivity starts HomeActivity during setup and finishes
        // itself.
        Hawk.put("loginStatusBoolean", true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Prints depth-first, two spaces deeper per level. A hidden view is skipped together with its
     * whole subtree. An empty EditText prints its hint in brackets; other views only pass the walk
     * on to their children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() == 0 && view instanceof EditText ? "[" + text.getHint() + "]" : text.getText()));
        } else if (view instanceof ImageView) {
            System.out.println(indent + "ImageView: " + ((ImageView) view).getDrawable());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
