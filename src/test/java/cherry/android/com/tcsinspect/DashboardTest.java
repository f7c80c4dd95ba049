/*
 * Robolectric tests of the dashboard screen. Each test logs in, launches DashboardActivity and
 * waits on its views. The shared Volley queue's listener is added before each test and removed
 * after it. Between those points it keeps a count of queued minus finished requests. settle uses
 * that count to wait until every reply is handled and the store spinner is laid out. The tests
 * check the procedures shown for the selected store, that an admin's spinner is refilled from the
 * server and a new pick reloads its procedures, and that logout opens the login screen and the
 * server stops accepting the old token.
 */
package cherry.android.com.tcsinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Models.User;

import Utils.VolleySingleton;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The dashboard's stores and procedures, and logging out. */
@Config(qualifiers = "w411dp-h891dp")
public class DashboardTest extends AppTestBase {

    /** Counts the app's requests still open. */
    private final AtomicInteger open = new AtomicInteger();
    /**
     * Adds one on REQUEST_QUEUED and takes one off on REQUEST_FINISHED, so the count is zero
     * exactly when every counted request has finished. Other queue events leave the count alone.
     */
    private final RequestQueue.RequestEventListener counter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
            open.incrementAndGet();
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED)
            open.decrementAndGet();
    };

    /**
     * Runs before the test body launches any activity, so the dashboard's first requests are
     * counted from their queueing on.
     */
    @Before
    public void countRequests() {
        VolleySingleton.getInstance(app).getRequestQueue().addRequestEventListener(counter);
    }

    /**
     * Detaches the same listener instance that countRequests added, since the queue is fetched
     * from VolleySingleton again.
     */
    @After
    public void stopCounting() {
        VolleySingleton.getInstance(app).getRequestQueue().removeRequestEventListener(counter);
    }

    /** Idles until the store spinner is laid out and every reply is handled, as before a user's next tap. */
    private void settle(DashboardActivity dashboard) throws Exception {
        Spinner stores = (Spinner) dashboard.findViewById(R.id.storeSpinner);
        // Both conditions must hold together. The count can reach zero while a reply that just
        // refilled the spinner has still left it waiting for a layout pass.
        waitFor(() -> !stores.isLayoutRequested() && open.get() == 0);
    }

    /** The procedure names the dashboard's list shows. */
    private static List<String> procedureNames(DashboardActivity dashboard) {
        // Reads only rows the RecyclerView has laid out as children, so a row off screen would be
        // missing. The tall screen set in @Config leaves room for every row.
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.listInspecitonTypes);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.inspectionTypeName)).getText().toString());
        return names;
    }

    @Test
    public void userSeesTheSelectedStoresProcedures() throws Exception {
        logIn(USER);
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent());
        // Procedures arrive from the server after launch, so the test polls until both rows are
        // bound before reading the names.
        waitFor(() -> procedureNames(dashboard).size() == 2);
        assertEquals("[Full inspection, Quick check]", procedureNames(dashboard).toString());
        // A regular user's spinner holds a single store.
        assertEquals(1, ((Spinner) dashboard.findViewById(R.id.storeSpinner)).getCount());
    }

    @Test
    public void adminGetsEveryStoreAndPickingOneReloadsItsProcedures() throws Exception {
        // The admin's saved list is cut to store 1 before launch. A spinner count of 2 after
        // settle therefore shows the store list was fetched again from the server.
        User admin = logIn(ADMIN);
        // Only the server's store list can bring store 2 back into the spinner.
        admin.setStores(new JSONArray("[{\"id\":1,\"name\":\"Main Street Service\"}]"));
        admin.setSelectedStore(0);
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent());
        Spinner stores = (Spinner) dashboard.findViewById(R.id.storeSpinner);
        settle(dashboard);
        assertEquals(2, stores.getCount());
        assertEquals("Airport Road Service", stores.getItemAtPosition(1));
        // Picking position 1 goes through the spinner's listener. The test expects that to load
        // store 2's procedures and to record store 2 as the current user's selected store.
        stores.setSelection(1);
        waitFor(() -> procedureNames(dashboard).contains("Lights check"));
        assertEquals("[Full inspection, Lights check]", procedureNames(dashboard).toString());
        assertEquals("2", AppController.getCurrentUser().getSelectedStore().getId());
    }

    @Test
    public void logOutEndsTheTokenAndOpensLogin() throws Exception {
        String token = logIn(USER).getAuth_token();
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent());
        settle(dashboard);
        // A store picked just before logging out: its procedures arrive after the logout.
        Spinner stores = (Spinner) dashboard.findViewById(R.id.storeSpinner);
        // Calls the selection listener directly so a procedure request is still open when logout
        // is clicked.
        stores.getOnItemSelectedListener().onItemSelected(stores, null, 0, 0);
        dashboard.findViewById(R.id.buttonLogout).performClick();
        Intent started = waitForStarted(dashboard);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The locally kept token is cleared as soon as the login screen is started.
        assertNull(AppController.getAuth_token(app));
        // Server-side logout completes asynchronously, so the test polls until the old token is
        // answered with 401.
        waitFor(() -> http("GET", "/v1/user", token, null).startsWith("401 "));
        // The procedure request begun before logout must still finish, leaving no request open.
        waitFor(() -> open.get() == 0);
        assertTrue(dashboard.isFinishing());
    }
}
