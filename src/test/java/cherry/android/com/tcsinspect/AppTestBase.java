/*
 * Gives each screen test a fresh stub server and a Robolectric Application, plus helpers to drive
 * activities and call the server directly. startServer runs before every test. It starts the
 * server on a free port, points CherryAPI.DEBUG_URL at it and clears AppController's static
 * inspection list, because those statics outlive a single test; stopServer shuts the server down
 * afterwards. waitFor is the shared wait loop that waitForToast and waitForStarted build on: it
 * idles the main looper, checks a condition and sleeps, and fails after ten seconds. http()
 * returns the status code and the body as one string, which callers cut with substring(4) or at
 * the first space.
 */
package cherry.android.com.tcsinspect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import Models.User;

import Utils.CherryAPI;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * Shared set-up for the screen tests: the stub server runs in-process on a free port and the app is
 * pointed at it through its own debug switch; state the app keeps in static fields is reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Emails used with logIn; both log in with PASSWORD.
     */
    protected static final String ADMIN = "admin@mail.example";
    protected static final String USER = "demo.user@mail.example";
    protected static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for a free port, and server.port() reads back the one chosen.
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // These flags and DEBUG_URL form the app's debug switch, which routes the app's requests
        // and http()'s to the stub server.
        AppController.debug_live = true;
        AppController.isTest = false;
        CherryAPI.DEBUG_URL = "http://localhost:" + server.port();
        // AppController keeps inspections in static fields, so a list left by an earlier test is
        // replaced before index 0 is selected.
        AppController.setInspections(new ArrayList<Models.Inspection>());
        AppController.setSelectedInspection(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Idles the main looper until the condition holds, while replies arrive from the server. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; the 20 ms sleep between checks gives the server's threads time to
        // reply.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper so far; without this, posted work would
            // never run while this thread loops.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent waitForStarted(final Activity activity) throws Exception {
        // The one-slot array lets the anonymous Callable hand the intent out.
        // getNextStartedActivity consumes the intent, so it is kept as soon as it is found.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through the server and keeps the user the way LoginActivity does. */
    protected User logIn(String email) throws Exception {
        // The reply is "<status> <body>", so the text after the first space builds the User. That
        // user becomes current with store 0 selected, which the procedure calls rely on.
        String reply = http("POST", "/v1/auth", null,
                "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}");
        User user = new User(reply.substring(reply.indexOf(' ') + 1), app);
        AppController.setCurrentUser(user, app);
        user.setSelectedStore(0);
        return user;
    }

    /** A plain call to the stub server, to check what it now holds. */
    protected String http(String method, String path, String token, String body) throws Exception {
        // Builds the URL with the app's own builder, so these requests reach the same server as
        // the app's.
        HttpURLConnection connection = (HttpURLConnection) new URL(CherryAPI.getApiUrl(app) + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null)
            connection.setRequestProperty("Authorization", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // For statuses of 400 and up, HttpURLConnection gives the body on the error stream and
        // getInputStream would throw.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        return connection.getResponseCode() + " " + bytes.toString("UTF-8");
    }

    /** Host stand-in: registers a device app for the action with Robolectric's package manager. */
    protected void installHostApp(String packageName, String action) {
        // The component is named after the package. The filter carries CATEGORY_DEFAULT because
        // implicit activity intents include that category, so intents for the action resolve to
        // this component.
        ComponentName component = new ComponentName(packageName, packageName + ".HostActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
