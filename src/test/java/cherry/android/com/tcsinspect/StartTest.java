package cherry.android.com.tcsinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Models.User;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher asks for its permissions, then shows the login form; logging in through
 * it against the stub server opens the dashboard; "remember" skips the form on the next start.
 */
public class StartTest extends AppTestBase {

    @Test
    public void withoutPermissionsAsksForThem() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        assertTrue(login.getApplication() instanceof AppController);
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertNull(login.findViewById(R.id.loginButton));
    }

    @Test
    public void withPermissionsShowsTheLoginForm() {
        grantPermissions();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        assertNotNull(login.findViewById(R.id.loginButton));
        assertNotNull(login.findViewById(R.id.login_emailIdEditText));
    }

    /** Types the credentials into the form and presses the login button. */
    private LoginActivity submit(String email, String password, boolean remember) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_emailIdEditText)).setText(email);
        ((EditText) login.findViewById(R.id.login_passwordEditText)).setText(password);
        ((CheckBox) login.findViewById(R.id.remember)).setChecked(remember);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void logInOpensTheDashboard() throws Exception {
        grantPermissions();
        LoginActivity login = submit(" Demo.User@mail.example ", PASSWORD, false);
        Intent started = waitForStarted(login);
        assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
        String token = AppController.getAuth_token(app);
        assertTrue(http("GET", "/v1/user", token, null).startsWith("200 "));
        // Not remembered: the next start shows the form again.
        assertNotNull(launch(LoginActivity.class, new Intent()).findViewById(R.id.loginButton));
    }

    @Test
    public void logInRejectsEmptyFieldsAndBadCredentials() throws Exception {
        grantPermissions();
        LoginActivity login = submit(USER, " ", false);
        assertEquals("Enter both Email and Password.", ShadowToast.getTextOfLatestToast());
        login = submit(USER, "wrong-password", false);
        waitForToast("Enter valid credentials");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(AppController.getAuth_token(app));
    }

    @Test
    public void rememberedUserSkipsTheForm() throws Exception {
        grantPermissions();
        waitForStarted(submit(USER, PASSWORD, true));
        User first = AppController.getCurrentUser();
        LoginActivity again = launch(LoginActivity.class, new Intent());
        assertNull(again.findViewById(R.id.loginButton));
        Intent started = waitForStarted(again);
        assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
        // The user came back from the server's GET user reply, with the stored token.
        assertNotSame(first, AppController.getCurrentUser());
        assertEquals(first.getAuth_token(), AppController.getCurrentUser().getAuth_token());

        // Once the server has ended the token, the auto-login fails and the form is shown.
        http("DELETE", "/v1/auth", first.getAuth_token(), null);
        LoginActivity expired = launch(LoginActivity.class, new Intent());
        waitForToast("Server Error.Try again later.");
        assertNotNull(expired.findViewById(R.id.loginButton));
    }
}
