/*
 * Exercises the Test screen against the stub server through the screen's own buttons, reading its
 * private fields by reflection where the screen shows nothing. press clicks a button and blocks
 * until the expected toast appears, and that is how each server round trip is awaited. Other
 * server state is checked with direct http calls made under a token the test gets for itself.
 */
package cherry.android.com.tcsinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Models.User;
import Models.Vehicle;

import Networking.CustomerNetworking;

import Utils.VolleySingleton;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Test screen, opened from the login screen in test mode. */
public class TestScreenTest extends AppTestBase {

    /**
     * getDeclaredField only sees fields declared on the runtime class itself, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void press(Activity screen, int button, String reply) throws Exception {
        screen.findViewById(button).performClick();
        waitForToast(reply);
    }

    @Test
    public void buttonsCallTheServerAndLogoutEndsTheToken() throws Exception {
        // With isTest set, the login screen starts the Test screen, and its intent is then used to
        // launch that screen.
        AppController.isTest = true;
        grantPermissions();
        installHostApp("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        Intent started = waitForStarted(login);
        Activity screen = launch(cherry.android.com.tcsinspect.Tests.Test.class, started);

        press(screen, R.id.loginButton, "Logged in successfully");
        screen.findViewById(R.id.btnTakePicture).performClick();
        Intent camera = waitForStarted(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries the picture as a Bitmap in the data extra, as
        // ACTION_IMAGE_CAPTURE does when no output file is given.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertNotNull(field(screen, "base64Image"));
        press(screen, R.id.getStoresButton, "Retrieved Stores");
        press(screen, R.id.getProceduresButton, "Retrieved Procedure");
        press(screen, R.id.getServicesButton, "Retrieved Services");
        // Four, the same as the four presses above that waited for a server toast.
        assertEquals(4, ShadowLog.getLogsForTag("NETWORK_TESTS").size());

        // A separate log-in gives the test its own token, so it can read server state without
        // touching the screen's session.
        String token = logIn(USER).getAuth_token();
        screen.findViewById(R.id.btnCreateInspection).performClick();
        // The created inspection does not show up at once, so the server's list is polled until it
        // lists vehicle 1.
        waitFor(() -> http("GET", "/v1/inspections?store_id=1", token, null).contains("\"vehicle_id\":1,"));
        String held = http("GET", "/v1/inspections?store_id=1", token, null);
        assertTrue(held, held.contains("\"service_id\":1,\"service_name\":\"Engine oil\",\"item_type\":\"rec\""));

        String screenToken = ((User) field(screen, "user")).getAuth_token();
        // A procedure with a single service: that one is tagged "rec".
        JSONObject reply = new JSONObject(http("GET", "/v1/procedures/1?store_id=1", screenToken, null).substring(4));
        // The http reply begins with its status, as in "200 {...}", which substring(4) stripped.
        // Here the services are cut to the first one, and the reply is then passed straight to the
        // screen's network callback without any request.
        reply.put("procedure_services", new JSONArray().put(reply.getJSONArray("procedure_services").get(0)));
        ((cherry.android.com.tcsinspect.Tests.Test) screen).onNetworkFinish(9, reply.toString());
        assertEquals("rec", ((User) field(screen, "user")).getSelectedStore().getSelectedProcedure().getServices().get(0).getItemType());
        // A one-element array lets the lambda record the logout; the listener flags a finished
        // DELETE request.
        boolean[] loggedOut = {false};
        RequestQueue.RequestEventListener listener = (request, event) -> loggedOut[0] |=
                request.getMethod() == Request.Method.DELETE && event == RequestQueue.RequestEvent.REQUEST_FINISHED;
        RequestQueue queue = VolleySingleton.getInstance(app).getRequestQueue();
        queue.addRequestEventListener(listener);
        // Clearing toasts first means the count below covers only what logout shows, which must be
        // none.
        ShadowToast.reset();
        screen.findViewById(R.id.logoutButton).performClick();
        waitFor(() -> loggedOut[0]);
        queue.removeRequestEventListener(listener);
        // The stub drops the token on DELETE auth, so the screen's token is now refused with 401.
        assertTrue(http("GET", "/v1/user", screenToken, null).startsWith("401 "));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** The vehicle lookup by plate, with a space in the plate and in the state's name. */
    @Test
    public void vehicleLookupFindsAPlateWithSpaces() throws Exception {
        String token = logIn(USER).getAuth_token();
        http("POST", "/v1/customers", token, "{\"full_name\":\"Ann Lee\",\"store_id\":1,\"vehicles_attributes\":"
                + "[{\"vin\":\"2T1BR32E54C123456\",\"license\":\"XYZ 999\",\"license_plate_state\":\"NM\"}]}");
        Activity screen = launch(cherry.android.com.tcsinspect.Tests.Test.class, new Intent());
        Vehicle plate = new Vehicle();
        // An empty VIN leaves only the plate and state to match on.
        plate.setVin("");
        plate.setLicense("XYZ 999");
        plate.setLicenseState("NM - New Mexico");
        ((CustomerNetworking) field(screen, "customerNet")).getVehicle(token, plate);
        waitForToast("Retrieved Customer");
    }
}
