/*
 * Robolectric tests of PendingInspectionsActivity, which lists the store's inspections from the
 * server. createInspection logs in and posts a customer owning vehicle 1 and then an inspection of
 * that vehicle. It returns the reply's JSON body. open starts the screen with the IS_INCOMPLETE
 * flag and waits for one row. The tests check the complete list's row and the inspection its tap
 * selects, and that the incomplete list does not show that inspection.
 */
package cherry.android.com.tcsinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

/** The store's inspections from the server, listed as complete or incomplete; a tap opens one. */
public class PendingInspectionsTest extends AppTestBase {

    /** Logs in and has the server hold an inspection of vehicle 1, whose owner is "Pat Doe". */
    private JSONObject createInspection() throws Exception {
        String token = logIn(USER).getAuth_token();
        // The customer owning vehicle 1 is created first, so the listed inspection has a customer
        // name.
        http("POST", "/v1/customers", token,
                "{\"full_name\":\"Pat Doe\",\"store_id\":1,\"vehicles_attributes\":[{\"id\":1}]}");
        String reply = http("POST", "/v1/inspections", token, "{\"store_id\":1,\"vehicle_id\":1,\"procedure_id\":1,"
                + "\"mileage\":\"1200\",\"inspections_services_attributes\":[{\"service_id\":1,\"item_type\":\"att\","
                + "\"qty\":2,\"comment\":\"Oil is dirty\"}]}");
        // Drops the three-digit status and its space from the http helper's reply, leaving the
        // created inspection's JSON.
        return new JSONObject(reply.substring(4));
    }

    /** Starts the screen and waits for its one row (the server's inspection). */
    private static PendingInspectionsActivity open(boolean incomplete) throws Exception {
        PendingInspectionsActivity screen = launch(PendingInspectionsActivity.class,
                new Intent().putExtra(PendingInspectionsActivity.IS_INCOMPLETE, incomplete));
        // Rows come from the server, so the test polls until the list has laid out one child.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.pendingCustomerList)).getChildCount() == 1);
        return screen;
    }

    private static View row(PendingInspectionsActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.pendingCustomerList)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void completeListShowsTheServersInspectionsAndATapOpensOne() throws Exception {
        JSONObject created = createInspection();
        PendingInspectionsActivity screen = open(false);
        View row = row(screen);
        assertEquals("Pat Doe", text(row, R.id.customerNamePendingInspectionsTextView));
        // The date column shows the first ten characters of created_at.
        assertEquals(created.getString("created_at").substring(0, 10), text(row, R.id.customerDateTextView));
        row.performClick();
        Intent started = waitForStarted(screen);
        assertEquals(InspectionActivity.class.getName(), started.getComponent().getClassName());
        // Tapping the row selects the server's inspection as the app's current one before the
        // inspection screen starts.
        assertEquals(created.getString("id"), AppController.getSelectedInspection().getId());
        // the server's row has no photo: its image_url is null
        assertNull(AppController.getSelectedInspection().getCustomer().getProcedure().getServices().get(0).getPhoto_url());
        InspectionActivity inspection = launch(InspectionActivity.class, started);
        assertEquals("Pat Doe", ((TextView) inspection.findViewById(R.id.headerTextView)).getText().toString());
    }

    @Test
    public void incompleteListHidesTheServersCompletedInspections() throws Exception {
        createInspection();
        // In the incomplete list the single row has no customer name view, so the completed server
        // inspection is not listed there.
        assertNull(row(open(true)).findViewById(R.id.customerNamePendingInspectionsTextView));
    }
}
