/*
 * Covers RegisterActivity. A valid form registers the user at the local server, stores the
 * username in Hawk, enables the push device under that alias and opens HomeActivity, whose
 * settings show the name. Empty or bad fields get EditText errors, and a username that is already
 * taken gives a snackbar. The web register button opens WebViewActivity and finishes the register
 * screen. fill types every field with the same fixed phone number and then presses register.
 */
package cl.melteno.siropcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;
import android.widget.TextView;

import cl.melteno.siropcl.network.RestClient;
import cl.melteno.siropcl.ui.WebViewActivity;
import cl.melteno.siropcl.ui.home.HomeActivity;
import cl.melteno.siropcl.ui.register.RegisterActivity;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends SiropTest {

    private static void fill(RegisterActivity activity, String username, String name, String email, String password, String repeat) {
        type(activity, R.id.username_edt, username);
        type(activity, R.id.name_edt, name);
        // No case here asserts a phone error, so one fixed value serves every submission.
        type(activity, R.id.phoneNumber_edt, "452000000");
        type(activity, R.id.email_edt, email);
        type(activity, R.id.password_edt, password);
        type(activity, R.id.repeat_password_edt, repeat);
        activity.findViewById(R.id.register_btn).performClick();
    }

    private static String error(RegisterActivity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Null when the field has no error set.
        return error == null ? null : error.toString();
    }

    @Test
    public void registrationStoresUserUnderUsernameAndOpensHome() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        fill(register, "ana", "Ana Perez", "ana@bomberos.cl", "secreta", "secreta");
        // Registration completes asynchronously, so the test polls for a recorded start. peek
        // leaves it in place for the get on the next line.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent home = shadowOf(register).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("ana", Hawk.get("userUsernameString"));
        // A direct login through RestClient proves the server kept the password entered in the
        // form.
        assertTrue(RestClient.get().login("ana", "secreta").execute().body().getLoginStatus());
        // device() polls the push registry until this install's token maps to a device with that
        // alias, and the test then requires it to be enabled.
        assertTrue(device(d -> "ana".equals(d.alias)).enabled);

        // HomeActivity is built from the intent the register screen started, so it opens as the
        // app would after registering.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ((BottomNavigationView) homeActivity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_settings);
        // The settings view exists only once the fragment transaction has run, hence the wait.
        waitFor(() -> homeActivity.findViewById(R.id.user_name_txv) != null);
        assertEquals("Ana Perez", ((TextView) homeActivity.findViewById(R.id.user_name_txv)).getText().toString());
    }

    @Test
    public void fieldErrorsAndRefusal() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // A single space as username must still raise empty_username, so blank text counts as
        // empty.
        fill(register, " ", "", "", "", "");
        assertEquals(register.getString(R.string.empty_username), error(register, R.id.username_edt));
        assertEquals(register.getString(R.string.empty_name), error(register, R.id.name_edt));
        assertEquals(register.getString(R.string.empty_email), error(register, R.id.email_edt));
        assertEquals(register.getString(R.string.empty_password), error(register, R.id.password_edt));

        // Name and password are valid here, but the email is cut short and the repeat is empty, so
        // each of those two fields shows its own error.
        fill(register, "ana", "Ana Perez", "ana@", "secreta", "");
        assertEquals(register.getString(R.string.not_a_valid_email), error(register, R.id.email_edt));
        assertEquals(register.getString(R.string.passwords_not_equals), error(register, R.id.repeat_password_edt));

        // Registers the same username first with other data, so the form's submission is refused
        // and wrong_credentials appears in a snackbar.
        RestClient.get().registerlogin("ana", "x", "x", "a@b.cl", "Otra Ana", "1").execute();
        fill(register, "ana", "Ana Perez", "ana@bomberos.cl", "secreta", "secreta");
        waitFor(() -> snackbar(register) != null);
        assertEquals(register.getString(R.string.wrong_credentials), snackbar(register));
    }

    @Test
    public void webRegisterOpensRegistrationPageInWebView() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        register.findViewById(R.id.web_register_btn).performClick();
        Intent web = shadowOf(register).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(WebViewActivity.URL).endsWith("registroapp.php"));
        // The register screen finishes when it hands over to the web view.
        assertTrue(register.isFinishing());
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(register.getString(R.string.register_title), webView.getSupportActionBar().getTitle());
        // Clicking the up item must finish the web view.
        shadowOf(webView).clickMenuItem(android.R.id.home);
        assertTrue(webView.isFinishing());
    }
}
