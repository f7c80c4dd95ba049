/*
 * Robolectric tests of the dashboard's two local lists. Before each test a user logs in and the
 * dashboard is shown with both procedure rows loaded. answerAndSaveOnBack opens a new inspection,
 * writes answers straight into the selected inspection's model and saves it through back and Yes.
 * The server id it is given sorts the saved copy into Incomplete when null and into Recent
 * otherwise. openList taps a dashboard container, checks the list type put in the started intent
 * and launches LatestInspectionsActivity. setSavedMinutesAgo rewrites a saved row's time in SQLite
 * to test the Recent countdown.
 */
package cherry.android.com.tcsinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Models.Service.Light;
import Models.Service.LightService;
import Models.Service.Service;

import Utils.SqlHelper;
import Utils.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dashboard's Recent and Incomplete lists of the inspections kept on the device. */
@Config(qualifiers = "w411dp-h891dp")
public class LocalListsTest extends AppTestBase {

    private DashboardActivity dashboard;

    @Before
    public void openDashboard() throws Exception {
        logIn(USER);
        dashboard = launch(DashboardActivity.class, new Intent());
        RecyclerView procedures = (RecyclerView) dashboard.findViewById(R.id.listInspecitonTypes);
        // Waiting for both procedure rows ensures the dashboard can be tapped into an inspection.
        waitFor(() -> procedures.getChildCount() == 2);
    }

    /**
     * Opens a new inspection of the first procedure from the dashboard, answers Engine oil "att"
     * with 2 and the front lights "att" with the driver's corner light, then saves it on back.
     */
    private void answerAndSaveOnBack(String serverId) throws Exception {
        RecyclerView procedures = (RecyclerView) dashboard.findViewById(R.id.listInspecitonTypes);
        // Tapping the first procedure row starts the inspection screen, which is launched from
        // that intent.
        procedures.getChildAt(0).performClick();
        InspectionActivity screen = launch(InspectionActivity.class, waitForStarted(dashboard));
        // Services load asynchronously, so the test waits until the procedure's list exists before
        // changing it.
        waitFor(() -> AppController.getSelectedInspection().getCustomer().getProcedure().getServices() != null);
        ArrayList<Service> services = AppController.getSelectedInspection().getCustomer().getProcedure().getServices();
        services.get(0).setItemType("att");
        services.get(0).setQty("2");
        // A light with service id 127 is marked pressed and saved under "att". This gives the same
        // state as pressing the driver's corner light in the front dialog.
        Light corner = new Light("127", app);
        corner.setPressed(true);
        HashMap<Integer, Light> lights = new HashMap<>();
        lights.put(R.id.cornerDriveFrontButton, corner);
        services.get(4).setItemType("att");
        ((LightService) services.get(4)).saveLights(lights, "att");
        // Null leaves the saved copy in Incomplete; a server id such as "77" puts it in Recent.
        AppController.getSelectedInspection().setId(serverId);
        screen.onBackPressed();
        // Yes on the save dialog keeps the inspection on the device before the screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }

    /** Taps a dashboard container and opens the list it starts. */
    private LatestInspectionsActivity openList(int container, Utilities.StatusType type) throws Exception {
        dashboard.findViewById(container).performClick();
        Intent started = waitForStarted(dashboard);
        assertEquals(type, started.getSerializableExtra("type"));
        return launch(LatestInspectionsActivity.class, started);
    }

    private static TableLayout table(Activity list) {
        return (TableLayout) list.findViewById(R.id.table_latest_inspections);
    }

    private void setSavedMinutesAgo(int inspectionId, double minutes) {
        // Stores now minus the given minutes in ms; 29.5 minutes is 1,770,000 ms earlier. The
        // inspection_id matched is the server id passed to answerAndSaveOnBack.
        new SqlHelper(app).getWritableDatabase().execSQL("update Inspections set date = ? where inspection_id = ?",
                new Object[] {System.currentTimeMillis() - (long) (minutes * 60000), inspectionId});
    }

    @Test
    public void incompleteRowReopensWithItsAnswersAndLightsAndLongPressDeletesIt() throws Exception {
        answerAndSaveOnBack(null);
        LatestInspectionsActivity list = openList(R.id.inspectionsContainer, Utilities.StatusType.Incomplete);
        assertEquals(1, table(list).getChildCount());
        View row = table(list).getChildAt(0);
        // No customer was saved, so the row shows the placeholder name.
        assertEquals("Unsaved customer", ((TextView) row.findViewById(R.id.custom_customer_name)).getText().toString());
        row.performClick();
        Intent reopened = waitForStarted(list);
        assertEquals(InspectionActivity.class.getName(), reopened.getComponent().getClassName());
        ArrayList<Service> services = AppController.getSelectedInspection().getCustomer().getProcedure().getServices();
        // Reopening restores row 0 as service 1 with "att" and quantity 2 from local storage.
        assertEquals("1 att 2", services.get(0).getService_id() + " " + services.get(0).getItemType() + " " + services.get(0).getQty());
        Light light = ((LightService) services.get(4)).getLights().get("att").get(0);
        assertEquals("127", light.getService_id());
        assertTrue(light.isPressed());

        // The list is launched again after the reopen, so the table shown is read fresh from
        // storage.
        list = launch(LatestInspectionsActivity.class, new Intent().putExtra("type", Utilities.StatusType.Incomplete));
        // The long press is consumed, so lifting the finger does not click the row too.
        assertTrue(table(list).getChildAt(0).performLongClick());
        // Yes on the delete dialog removes the stored inspection. The table then empties and the
        // empty-table text shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LatestInspectionsActivity shown = list;
        waitFor(() -> table(shown).getChildCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_table_text).getVisibility());
    }

    @Test
    public void recentRowsCountDownThirtyMinutesAndHideAfterTwentyNine() throws Exception {
        answerAndSaveOnBack("77");
        answerAndSaveOnBack("78");
        // 29.5 minutes leaves half a minute of the thirty, shown as "1 Min left". At 30.5 minutes
        // the 78 row is no longer listed, so one row remains.
        setSavedMinutesAgo(77, 29.5);
        setSavedMinutesAgo(78, 30.5);
        LatestInspectionsActivity list = openList(R.id.latestInspectionsContainer, Utilities.StatusType.Recent);
        assertEquals(1, table(list).getChildCount());
        View row = table(list).getChildAt(0);
        assertEquals("1 Min left", ((TextView) row.findViewById(R.id.custom_timeleft)).getText().toString());
        row.performClick();
        waitForStarted(list);
        // Tapping the remaining row selects the inspection with server id 77.
        assertEquals("77", AppController.getSelectedInspection().getId());
    }
}
