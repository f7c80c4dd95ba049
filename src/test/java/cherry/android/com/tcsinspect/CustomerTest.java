/*
 * Drives FindCustomerActivity through Robolectric against the stub server, reaching it the way a
 * user does: log in, open a new inspection of procedure 1, then tap its customer-info button.
 * CustomerScreen supplies those steps plus field helpers. leave() sets a field and fires its
 * focus-lost listener, which triggers the VIN checks and lookups. Lookups reply asynchronously, so
 * tests wait on toasts or field values before asserting. Errors from a customer save show up as
 * toasts on the inspection screen once the inspection is updated.
 */
package cherry.android.com.tcsinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Models.Inspection;
import Models.User;

import Utils.CherryAPI;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Customer and vehicle on FindCustomerActivity, opened from the inspection's "customer info". */
public class CustomerTest extends CustomerScreen {

    @Test
    public void leavingVinFillsVehicleAndSavedCustomerAndSaveWritesInspection() throws Exception {
        FindCustomerActivity screen = openCustomer(startInspection());
        // Posts a customer with one vehicle for VIN straight to the server, so the VIN lookup has
        // a saved customer to find.
        String saved = http("POST", "/v1/customers", AppController.getCurrentUser().getAuth_token(),
                "{\"full_name\":\"Jane Roe\",\"country\":\"USA\",\"state\":\"UT - Utah\",\"license\":\"XYZ999\","
                        + "\"license_plate_state\":\"UT\",\"store_id\":1,\"vehicles_attributes\":[{\"vin\":\"" + VIN
                        + "\",\"make\":\"Honda\",\"model\":\"Accord\",\"year\":2003,\"description\":\"3.0L V6\"}]}");
        // Pulls N out of a reply shaped 200 {"id":N,...}. If the shape differs, replaceAll leaves
        // the whole reply and the later id check fails.
        String customerId = saved.replaceAll("^200 \\{\"id\":(\\d+),.*", "$1");

        // Lower-case input checks that the field comes back in upper case.
        leave(screen, R.id.vin, VIN.toLowerCase());
        waitFor(() -> text(screen, R.id.fullName).equals("Jane Roe"));
        assertTrue(ShadowToast.showedToast("Vehicle data found"));
        assertEquals(VIN, text(screen, R.id.vin));
        assertEquals("Honda Accord 2003 3.0L V6", text(screen, R.id.make) + " " + text(screen, R.id.model)
                + " " + text(screen, R.id.year) + " " + text(screen, R.id.description));
        assertEquals("XYZ999", text(screen, R.id.license));
        assertEquals("UT - Utah", text(screen, R.id.selected_state));

        Spinner country = screen.findViewById(R.id.customerCountry);
        Spinner state = screen.findViewById(R.id.customerState);
        // Position 0 of the country adapter is a null prompt row, so USA is at 1 and CANADA at 2.
        assertNull(country.getAdapter().getItem(0));
        assertEquals("USA", country.getSelectedItem());
        assertEquals("UT - Utah", state.getSelectedItem());
        // CANADA reloads the state list asynchronously, so the test waits for Alberta at position
        // 1 before picking position 2, British Columbia.
        country.setSelection(2);
        waitFor(() -> "AB - Alberta".equals(state.getAdapter().getItem(1)));
        state.setSelection(2);
        ((EditText) screen.findViewById(R.id.mileage)).setText("120000");

        shadowOf(screen).clickMenuItem(R.id.action_save);
        // After the save, the plate state stays UT - Utah, while the customer's country and state
        // follow the spinners.
        assertTrue(screen.isFinishing());
        Inspection inspection = AppController.getSelectedInspection();
        assertEquals(customerId, inspection.getCustomer().getId());
        assertEquals("Jane Roe", inspection.getCustomer().getFullName());
        assertEquals("CANADA", inspection.getCustomer().getCountry());
        assertEquals("BC - British Columbia", inspection.getCustomer().getState());
        assertEquals(VIN + " XYZ999 UT - Utah Accord 2003 120000", inspection.getVehicle().getVin() + " "
                + inspection.getVehicle().getLicense() + " " + inspection.getVehicle().getLicenseState() + " "
                + inspection.getVehicle().getModel() + " " + inspection.getVehicle().getYear() + " "
                + inspection.getVehicle().getMileage());
    }

    @Test
    public void plateStateFromPickerSearchesByLicense() throws Exception {
        FindCustomerActivity screen = openCustomer(startInspection());
        ((EditText) screen.findViewById(R.id.license)).setText("ABC123");
        EditText plateState = screen.findViewById(R.id.selected_state);
        // Fires the focus-gained listener directly, which starts the state picker; follow() then
        // opens it.
        plateState.getOnFocusChangeListener().onFocusChange(plateState, true);
        SearchStateActivity picker = follow(screen);

        ListView list = picker.findViewById(R.id.list_states);
        // The list interleaves country headers with state rows; the "Utah" query leaves one row
        // under USA and empty CANADA and MEXICO sections.
        ListAdapter sections = list.getAdapter();
        assertEquals("USA", sections.getItem(0));
        picker.onQueryTextChange("Utah");
        List<Object> rows = new ArrayList<>();
        waitFor(() -> sections.getCount() == 4);
        for (int i = 0; i < 4; i++)
            rows.add(sections.getItem(i));
        assertEquals(List.of("USA", "UT - Utah", "CANADA", "MEXICO"), rows);

        // Picking row 1 fills the plate state, and with license ABC123 the lookups run: no
        // customer is found, but vehicle data comes back for VIN.
        shadowOf(list).performItemClick(1);
        assertEquals("UT - Utah", plateState.getText().toString());
        waitForToast("No customer found");
        assertTrue(ShadowToast.showedToast("Vehicle data found"));
        assertEquals("Honda", text(screen, R.id.make));
        assertEquals(VIN, text(screen, R.id.vin));
    }

    @Test
    public void badVinAndEmptySearchReplies() throws Exception {
        FindCustomerActivity screen = openCustomer(startInspection());
        // Typed and saved without leaving the field, a short VIN is still refused.
        ((EditText) screen.findViewById(R.id.vin)).setText("1HGCM82633A00435");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("Invalid vin, vin must be 17 characters long or empty", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The refused save leaves the inspection's vehicle untouched, so its VIN is still null.
        assertNull(AppController.getSelectedInspection().getVehicle().getVin());

        // Leaving the field with the same 16 characters gives a different message from the one the
        // save gave.
        leave(screen, R.id.vin, "1HGCM82633A00435");
        assertEquals("vin must be 17 characters long to be valid", ShadowToast.getTextOfLatestToast());

        // A 17-character VIN the stub has no data for: each lookup reports that it found nothing,
        // and make and name stay empty.
        leave(screen, R.id.vin, "00000000000000000");
        waitForToast("No customer found");
        assertTrue(ShadowToast.showedToast("No vehicle found in carfax"));
        assertEquals("", text(screen, R.id.make) + text(screen, R.id.fullName));
    }

    @Test
    public void failedCustomerSaveShowsServerMessage() throws Exception {
        // Only VIN and year are set, so the server refuses the customer for its blank name, and
        // the message appears after the update.
        InspectionActivity inspection = startInspection();
        FindCustomerActivity screen = openCustomer(inspection);
        ((EditText) screen.findViewById(R.id.vin)).setText(VIN);
        ((EditText) screen.findViewById(R.id.year)).setText("2003");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        answerAndUpdate(inspection);
        waitForToast("full_name can't be blank, try again later.");
    }

    /**
     * CustomerNetworking: an error status of the vehicle lookup and a lost connection after it are
     * failures; a timed-out search reports only the timeout and keeps the fields.
     */
    @Test
    public void failedLookupsReportOnceWithTheirOwnCode() throws Exception {
        FindCustomerActivity screen = openCustomer(startInspection());
        String token = AppController.getCurrentUser().getAuth_token();
        // The error status and the refused connection both give the failure message; the timed-out
        // calls give the timeout message.
        String failed = "No vehicle info found for that vin number", timedOut = "Request to server timed out, try again later.";
        CherryAPI.DEBUG_URL += "/moved"; // the stub answers 404 there
        screen.custNet.getVehicle(token, screen.getVehicleParams());
        waitForToast(failed);

        // silent is bound but never accepts, so calls to it time out. closed is bound and released
        // at once, so connections to its port are refused.
        try (ServerSocket silent = new ServerSocket(0)) {
            ServerSocket closed = new ServerSocket(0);
            closed.close();
            CherryAPI.DEBUG_URL = "http://localhost:" + closed.getLocalPort();
            // Counts toasts from this point, so the refused call's toast can be told apart from
            // the identical one shown earlier.
            int shown = ShadowToast.shownToastCount();
            screen.custNet.getCustomerDetails(token, screen.getVehicleParams(), true);
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(failed, ShadowToast.getTextOfLatestToast());

            ((EditText) screen.findViewById(R.id.make)).setText("Honda");
            CherryAPI.DEBUG_URL = "http://localhost:" + silent.getLocalPort();
            screen.custNet.getCustomerDetails(token, screen.getVehicleParams(), true);
            screen.custNet.getVehicleCarfax(token, screen.getVehicleParams(), true);
            waitForToast(timedOut);
            // Three toasts since shown means one from the refused call plus one per timed-out
            // call; the newest must still be the timeout, and "No customer found" must never
            // appear.
            waitFor(() -> ShadowToast.shownToastCount() >= shown + 3);
            assertEquals(timedOut, ShadowToast.getTextOfLatestToast());
            assertEquals("Honda", text(screen, R.id.make));
            assertFalse(ShadowToast.showedToast("No customer found"));
        }
    }

    /** A customer saved with neither VIN nor plate is refused on update. */
    @Test
    public void customerSavedWithoutVinOrPlateIsRefusedOnUpdate() throws Exception {
        InspectionActivity inspection = startInspection();
        FindCustomerActivity screen = openCustomer(inspection);
        ((EditText) screen.findViewById(R.id.fullName)).setText("Pat Driver");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        answerAndUpdate(inspection);
        assertEquals("vin or license plate number and state required on customer information",
                ShadowToast.getTextOfLatestToast());
    }

    /** Back on the inspection screen: answers the first service "ok" and taps update. */
    private static void answerAndUpdate(InspectionActivity inspection) throws Exception {
        ViewGroup services = inspection.findViewById(R.id.servicesList);
        // Service rows appear only once services load, so this waits before clicking the first
        // row's ok button.
        waitFor(() -> services.getChildCount() > 0);
        services.getChildAt(0).findViewById(R.id.ok).performClick();
        inspection.findViewById(R.id.updateInspection).performClick();
    }

    /** CustomerSpinners: an unknown country shows the prompt row; another list keeps the customer's state. */
    @Test
    public void spinnerRules() throws Exception {
        InspectionActivity inspection = startInspection();
        // A country outside the list and a Mexican state are set before the screen opens.
        AppController.getSelectedInspection().getCustomer().setCountry("Narnia");
        AppController.getSelectedInspection().getCustomer().setState("AG - Aguascalientes");
        FindCustomerActivity screen = openCustomer(inspection);
        Spinner country = screen.findViewById(R.id.customerCountry);
        Spinner state = screen.findViewById(R.id.customerState);
        // The unknown country falls back to the prompt at position 0 and reads back as null.
        assertEquals(0, country.getSelectedItemPosition());
        assertNull(screen.customerSpinners.getCustCountry());

        // Position 3 is MEXICO; once its list loads, the stored state exists there and is
        // selected.
        country.setSelection(3);
        waitFor(() -> "AG - Aguascalientes".equals(state.getSelectedItem()));
    }
}

/** Opens FindCustomerActivity the way the app does (also used by ScanTest). */
abstract class CustomerScreen extends AppTestBase {
    /**
     * The stub server returns Honda vehicle data for this VIN, as
     * plateStateFromPickerSearchesByLicense shows.
     */
    static final String VIN = "1HGCM82633A004352";

    /** Logs in, adds an inspection of procedure 1 the way InspectionTypeAdapter does, opens it. */
    InspectionActivity startInspection() throws Exception {
        User user = logIn(USER);
        // substring(4) strips the status prefix; the new inspection is appended and then selected
        // by its index.
        String reply = http("GET", "/v1/procedures?store_id=1", user.getAuth_token(), null);
        user.getSelectedStore().loadProceduresFromString(reply.substring(4));
        AppController.getInspections().add(new Inspection(user.getSelectedStore().getProcedures().get(0)));
        AppController.setSelectedInspection(AppController.getInspections().size() - 1);
        InspectionActivity inspection = launch(InspectionActivity.class, new Intent(app, InspectionActivity.class));
        // Services load asynchronously, so this waits until they are set before tests reach
        // service rows or the customer button.
        waitFor(() -> AppController.getSelectedInspection().getCustomer().getProcedure().getServices() != null);
        return inspection;
    }

    FindCustomerActivity openCustomer(InspectionActivity inspection) throws Exception {
        inspection.findViewById(R.id.customerInfoButton).performClick();
        return follow(inspection);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent started = waitForStarted(from);
        return launch((Class<T>) Class.forName(started.getComponent().getClassName()), started);
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    static void leave(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        // Calls the focus-lost listener directly, as leaving the field would; the field must have
        // a listener set, or this throws.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }
}
