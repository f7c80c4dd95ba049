package cherry.android.com.tcsinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: the launcher asks for its permissions, then shows the login form. */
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
}
