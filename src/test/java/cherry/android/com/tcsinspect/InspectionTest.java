/*
 * Robolectric tests of the inspection screen. openInspection reaches it the way a user does: log
 * in, tap the first procedure on the dashboard, then build InspectionActivity from the intent the
 * dashboard started. The helpers lay the list out by hand, tap buttons on rows and idle the main
 * looper so posted work and dialog fragments appear. They find dialogs by fragment tag and read
 * answers from AppController's selected inspection model. The tests cover status buttons, quantity
 * and comment dialogs, light dialogs, photos, validation and submitting to and updating on the
 * server. They also cover saving on back into the local Recent and Incomplete lists.
 */
package cherry.android.com.tcsinspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Models.Inspection;
import Models.LastestInspections;
import Models.Service.Light;
import Models.Service.LightService;
import Models.Service.Service;

import Utils.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A new inspection opened from the dashboard, answered and submitted. */
public class InspectionTest extends AppTestBase {

    /**
     * The controller, activity and services list of the screen being tested. show sets all three;
     * after recreate the light test refreshes the last two by hand, because they still point at
     * the old instances.
     */
    private ActivityController<InspectionActivity> controller;
    private InspectionActivity inspection;
    private RecyclerView list;

    /** Logs in, taps the dashboard's first procedure and opens the inspection screen it starts. */
    private void openInspection() throws Exception {
        grantPermissions();
        logIn(USER);
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent());
        RecyclerView procedures = dashboard.findViewById(R.id.listInspecitonTypes);
        // Procedures load from the server, so the test polls, laying the list out each time, until
        // at least one row exists to tap.
        waitFor(() -> rows(procedures) > 0);
        procedures.getChildAt(0).findViewById(R.id.relativeLayoutInspecitonType).performClick();
        show(waitForStarted(dashboard));
        // The first procedure gives six rows. Rows 4 and 5 are the front and back light services
        // used by the light tests.
        waitFor(() -> rows(list) == 6);
    }

    private void show(Intent intent) {
        assertEquals(InspectionActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        controller = Robolectric.buildActivity(InspectionActivity.class, intent).setup();
        inspection = controller.get();
        list = inspection.findViewById(R.id.servicesList);
    }

    private static int rows(RecyclerView view) {
        // A RecyclerView only makes children during layout, so it is measured and laid out by hand
        // at 480 by 6000 px. The 6000 px height lets all six rows be laid out at once, whatever
        // the configured screen size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 6000);
        return view.getChildCount();
    }

    private View row(int position) {
        rows(list);
        // findViewHolderForAdapterPosition finds nothing for a position without a laid-out holder,
        // so the layout pass in rows runs first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        // Click handlers can post work, such as showing a dialog fragment. Idling the main looper
        // runs that work before the test inspects the result.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Service service(int position) {
        // Answers are read from the selected inspection's model rather than from the views, the
        // same place the upload JSON is built from.
        return AppController.getSelectedInspection().getCustomer().getProcedure().getServices().get(position);
    }

    private android.support.v7.app.AlertDialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) inspection.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment with that tag was added, which lets a test assert that a
        // dialog never opened.
        return fragment == null ? null : (android.support.v7.app.AlertDialog) fragment.getDialog();
    }

    private static void save(android.support.v7.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers the front lights "att" in their dialog, with these light buttons pressed. */
    private void frontLightsAtt(int... lights) {
        // "att" on row 4, the front lights, opens the dialog tagged front_lights. The given light
        // buttons are pressed there before saving.
        tap(4, R.id.attention);
        android.support.v7.app.AlertDialog front = dialog("front_lights");
        for (int light : lights)
            front.findViewById(light).performClick();
        save(front);
    }

    /** The procedure's services are loaded from the server, a row each with name and icon. */
    @Test
    public void showsTheProceduresServicesWithNameAndIcon() throws Exception {
        openInspection();
        String[] names = {"Engine oil", "Tires", "Brakes", "Wiper blades", "Front lights", "Back lights"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(i).findViewById(R.id.serviceName)).getText().toString());
        }
        // The row's placeholder icon is 48 px wide, the server's icon 16 px.
        for (int i = 0; i < names.length; i++) {
            ImageView icon = row(i).findViewById(R.id.serviceIcon);
            // Icons load asynchronously, so the test polls until the bitmap is the server's 16 px
            // one.
            waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 16);
        }
    }

    /** Status buttons, "rec" with quantity 1, the quantity dialog and the comments dialog. */
    @Test
    public void answersARegularService() throws Exception {
        openInspection();
        int[] buttons = {R.id.ok, R.id.attention, R.id.notApplicable, R.id.recommended};
        String[] types = {"ok", "att", "na", "rec"};
        // Taps each status button on row 0 in turn. After each tap the model's item type must be
        // the matching code, ending on "rec".
        for (int i = 0; i < buttons.length; i++) {
            tap(0, buttons[i]);
            assertEquals(types[i], service(0).getItemType());
        }
        // Choosing "rec" set the quantity to "1".
        assertEquals("1", service(0).getQty());

        tap(0, R.id.quantity);
        android.support.v7.app.AlertDialog quantity = dialog("quantity");
        NumberPicker picker = quantity.findViewById(R.id.quantityPicker);
        // The picker tops out at 10. Picking 7 and saving stores the string "7".
        assertEquals(10, picker.getMaxValue());
        picker.setValue(7);
        save(quantity);
        assertEquals("7", service(0).getQty());

        tap(0, R.id.comment);
        android.support.v7.app.AlertDialog comments = dialog("comments");
        // Clicking a preset comment and saving makes its text the chosen comment.
        comments.findViewById(R.id.commentText6).performClick();
        save(comments);
        assertEquals("Safety Concern", service(0).getChosenComment());

        tap(0, R.id.comment);
        comments = dialog("comments");
        ((EditText) comments.findViewById(R.id.customComment)).setText("Filter housing cracked");
        save(comments);
        assertEquals("Filter housing cracked", service(0).getChosenComment());
    }

    /** Photo, quantity and comment are refused until a status is chosen. */
    @Test
    public void refusesPhotoQuantityAndCommentBeforeAStatus() throws Exception {
        // A camera activity is installed so a photo tap that got through would record a started
        // activity. The final null check then shows the tap was refused, not that no camera could
        // be found.
        installHostApp("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE);
        openInspection();
        for (int id : new int[] {R.id.takePhoto, R.id.quantity, R.id.comment}) {
            // Cleared before each tap, so the toast checked is the one that tap raised.
            ShadowToast.reset();
            // Row 1 is never given a status in this test.
            tap(1, id);
            assertEquals("Please, select service status.", ShadowToast.getTextOfLatestToast());
        }
        assertNull(dialog("quantity"));
        assertNull(dialog("comments"));
        assertNull(shadowOf(inspection).getNextStartedActivity());
    }

    /** "att" / "na" on the light services open the front / back dialog; the lights are kept and uploaded. */
    @Test
    public void lightServicesKeepThePressedLightsUnderTheirStatus() throws Exception {
        openInspection();
        frontLightsAtt(R.id.headlightDriveFrontButton, R.id.hoodButton);
        // "na" on row 5, the back lights, opens the dialog tagged back_lights. The activity is
        // rebuilt while that dialog is still open.
        tap(5, R.id.notApplicable);
        // Rotated while the dialog is open: the recreated dialog still saves into its row.
        controller.recreate();
        inspection = controller.get();
        list = inspection.findViewById(R.id.servicesList);
        // Lays the recreated list out so row 5 has a view holder again before the restored dialog
        // saves into it.
        rows(list);
        // Looked up again after recreate, so this is the dialog attached to the new activity.
        android.support.v7.app.AlertDialog back = dialog("back_lights");
        back.findViewById(R.id.highMountButton).performClick();
        save(back);

        // Lights kept under each status are compared by their sorted service ids, so map order
        // does not matter. The two front buttons give 130 and 137; the high-mount back button
        // gives 138.
        assertEquals("[130, 137]", lightIds(((LightService) service(4)).getLights().get("att")));
        assertEquals("[138]", lightIds(((LightService) service(5)).getLights().get("na")));

        // A vehicle id is set before the upload is built. Each kept light must then appear as its
        // own service row with its status.
        AppController.getSelectedInspection().getVehicle().setVehicleId("1");
        JSONArray upload = Inspection.jsonFromInspections(inspection).getJSONArray("inspections_services_attributes");
        assertEquals("[130 att, 137 att, 138 na]", serviceRows(upload));
    }

    /** On a light row drawn again, "ok" unpresses the status chosen before. */
    @Test
    public void okOnARedrawnLightRowUnpressesTheOtherStatus() throws Exception {
        openInspection();
        frontLightsAtt(R.id.hoodButton);
        // Rebinding every row makes row 4 be drawn again from the model, with "att" already
        // chosen, before "ok" is tapped.
        list.getAdapter().notifyDataSetChanged();
        tap(4, R.id.ok);
        assertEquals("ok", service(4).getItemType());
        // The background colours show "ok" now selected and the earlier "att" unselected on the
        // redrawn row.
        assertEquals(app.getColor(R.color.serviceButtonSelected),
                ((ColorDrawable) row(4).findViewById(R.id.ok).getBackground()).getColor());
        assertEquals(app.getColor(R.color.serviceButtonUnselected),
                ((ColorDrawable) row(4).findViewById(R.id.attention).getBackground()).getColor());
    }

    private static String lightIds(List<Light> lights) {
        List<String> ids = new ArrayList<>();
        for (Light light : lights) {
            ids.add(light.getService_id());
        }
        // sort(null) sorts by String's natural order. With ids of equal length, such as "130" and
        // "137", that matches numeric order.
        ids.sort(null);
        return ids.toString();
    }

    /** The camera (host stand-in) takes a photo into the service; the preview shows and retakes it. */
    @Test
    public void takesAPhotoAndPreviewsAndRetakesIt() throws Exception {
        installHostApp("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE);
        openInspection();
        tap(0, R.id.ok);
        // A status is chosen first, because the photo tap is refused without one. With no photo
        // held yet, the tap starts the camera.
        tap(0, R.id.takePhoto);
        camera(inspection);
        Bitmap first = service(0).getLocalPhoto();
        assertNotNull(first);
        // The row's camera button shows pressed once the service holds a photo.
        assertTrue(service(0).camera_button.isPressed());

        // With a photo held, the same button starts PreviewActivity instead of the camera.
        tap(0, R.id.takePhoto);
        Intent intent = shadowOf(inspection).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        PreviewActivity preview = launch(PreviewActivity.class, intent);
        ImageView image = preview.findViewById(R.id.imgPreview);
        // assertSame shows the preview displays the very bitmap object the service holds.
        assertSame(first, ((BitmapDrawable) image.getDrawable()).getBitmap());

        // Retaking from the preview starts the camera from the preview activity. The service gets
        // a new bitmap object and the preview finishes.
        preview.findViewById(R.id.takePhoto).performClick();
        camera(preview);
        assertNotNull(service(0).getLocalPhoto());
        assertNotSame(first, service(0).getLocalPhoto());
        assertTrue(preview.isFinishing());
    }

    /** The camera stand-in: writes a small JPEG where the app asked, then hands back RESULT_OK. */
    private static void camera(Activity activity) throws Exception {
        // Takes the capture intent the activity started for result. It must ask for a file through
        // EXTRA_OUTPUT.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes an 8 by 6 pixel JPEG to AppController.pictureImagePath, the file read after
        // RESULT_OK. The result intent carries no image data.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(AppController.pictureImagePath));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Runs the result handling that loads the photo into the service.
        idle();
    }

    /** Update refuses an inspection without answers, then one without VIN and plate. */
    @Test
    public void updateValidatesServicesThenVehicle() throws Exception {
        openInspection();
        inspection.findViewById(R.id.updateInspection).performClick();
        // With no service answered, update is refused before the vehicle is checked.
        assertEquals("Select at least one service.", ShadowToast.getTextOfLatestToast());
        tap(0, R.id.ok);
        inspection.findViewById(R.id.updateInspection).performClick();
        // With a status chosen but no VIN or plate and state, the vehicle check refuses the
        // update.
        assertEquals("vin or license plate number and state required on customer information",
                ShadowToast.getTextOfLatestToast());
        idle();
        // The store's server list is still empty, so neither refused update sent an inspection.
        // "200 " is the status prefix the http helper puts before the body.
        assertEquals("200 []", http("GET", "/v1/inspections?store_id=1", AppController.getCurrentUser().getAuth_token(), null));

        // Offline, update says so and takes its progress dialog down.
        AppController.getSelectedInspection().getVehicle().setVin("1HGCM82633A004352");
        // Removing the active network info makes the device look offline to the app.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        inspection.findViewById(R.id.updateInspection).performClick();
        assertEquals("Check Internet Connectivity.", ShadowToast.getTextOfLatestToast());
        assertFalse(inspection.progressDialog.isShowing());
    }

    /** Submit saves the customer, creates the inspection, keeps it as Recent; a reopened one is updated. */
    @Test
    public void submitCreatesThenUpdatesTheInspection() throws Exception {
        openInspection();
        tap(0, R.id.ok);
        frontLightsAtt(R.id.hoodButton);
        tap(5, R.id.ok);
        Models.Customer customer = AppController.getSelectedInspection().getCustomer();
        customer.setFullName("Pat Driver");
        customer.setCountry("USA");
        customer.setState("UT");
        Models.Vehicle vehicle = AppController.getSelectedInspection().getVehicle();
        vehicle.setVin("1HGCM82633A004352");
        vehicle.setLicense("ABC123");
        vehicle.setLicenseState("UT - Utah");
        vehicle.setMake("Honda");
        vehicle.setModel("Accord");
        vehicle.setYear("2003");
        vehicle.setMileage("42000");
        String token = AppController.getCurrentUser().getAuth_token();

        // A successful submit starts the dashboard, so waiting for that intent also waits for the
        // server calls.
        inspection.findViewById(R.id.updateInspection).performClick();
        Intent dashboard = waitForStarted(inspection);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // substring(4) drops the three-digit status and its space, leaving the JSON body.
        JSONArray held = new JSONArray(http("GET", "/v1/inspections?store_id=1", token, null).substring(4));
        assertEquals(1, held.length());
        JSONArray rows = held.getJSONObject(0).getJSONArray("inspections_services");
        // Each answered service or kept light is stored as one server row of service id and item
        // type, sorted for comparison.
        assertEquals("[1 ok, 137 att, 153 ok]", serviceRows(rows));
        assertEquals("Pat Driver", held.getJSONObject(0).getJSONObject("vehicle").getString("name"));
        List<Inspection> recent = LastestInspections.get_LatestInspections(app, Utilities.StatusType.Recent);
        assertEquals(1, recent.size());
        // The local Recent copy carries the server's id. A reopened copy is then updated instead
        // of created again.
        assertEquals(held.getJSONObject(0).getString("id"), recent.get(0).getId());

        // Reopened, saved again on back, then reopened and updated: the server rows keep their ids.
        reopenRecent();
        // Back, then Yes, saves the reopened inspection locally again before it is reopened a
        // second time.
        inspection.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        reopenRecent();
        tap(0, R.id.attention);
        inspection.findViewById(R.id.updateInspection).performClick();
        assertEquals(DashboardActivity.class.getName(), waitForStarted(inspection).getComponent().getClassName());
        assertEquals("Successfully Submitted", ShadowToast.getTextOfLatestToast());
        held = new JSONArray(http("GET", "/v1/inspections?store_id=1", token, null).substring(4));
        assertEquals(1, held.length());
        JSONArray updated = held.getJSONObject(0).getJSONArray("inspections_services");
        assertEquals("[1 att, 137 att, 153 ok]", serviceRows(updated));
        // Equal sorted row ids before and after the update show the server rows were changed in
        // place, not replaced.
        assertEquals(ids(rows), ids(updated));
        String owners = http("POST", "/v1/customers/search", token, "{\"vin\":\"1HGCM82633A004352\"}");
        // A VIN search finds one customer, so the second submit did not create another.
        assertEquals(1, new JSONArray(owners.substring(4)).length());
    }

    /**
     * Sets up what a Recent row tap would. It replaces the shared inspections list with the stored
     * copy, loaded by its temp_id, selects index 0 and opens the screen directly.
     */
    private void reopenRecent() throws Exception {
        List<Inspection> recent = LastestInspections.get_LatestInspections(app, Utilities.StatusType.Recent);
        assertEquals(1, recent.size());
        AppController.getInspections().clear();
        AppController.getInspections().add(LastestInspections.get_InspectionById(app, recent.get(0).temp_id));
        AppController.setSelectedInspection(0);
        show(new Intent(app, InspectionActivity.class));
        waitFor(() -> rows(list) == 6);
    }

    private static String serviceRows(JSONArray rows) throws Exception {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            // Builds "service_id item_type" strings, sorted so server row order does not matter.
            found.add(rows.getJSONObject(i).getInt("service_id") + " " + rows.getJSONObject(i).getString("item_type"));
        }
        found.sort(null);
        return found.toString();
    }

    private static String ids(JSONArray rows) throws Exception {
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            found.add(rows.getJSONObject(i).getInt("id"));
        }
        found.sort(null);
        return found.toString();
    }

    /** Back asks to save; Yes keeps it locally as Incomplete, No leaves without saving. */
    @Test
    public void backAsksToSaveLocally() throws Exception {
        openInspection();
        tap(0, R.id.ok);
        inspection.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save inspection", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(inspection.isFinishing());
        List<Inspection> incomplete = LastestInspections.get_LatestInspections(app, Utilities.StatusType.Incomplete);
        assertEquals(1, incomplete.size());
        // Saved locally but never submitted, so the inspection has no server id.
        assertNull(incomplete.get(0).getId());

        // A second inspection is left unanswered and declined with No. The Incomplete count stays
        // 1 from the first.
        openInspection();
        inspection.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(inspection.isFinishing());
        assertEquals(1, LastestInspections.get_LatestInspections(app, Utilities.StatusType.Incomplete).size());
    }
}
