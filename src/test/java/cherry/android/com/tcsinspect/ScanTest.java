/*
 * Drives the customer screen's VIN scan under Robolectric with no real scanner. A click on the
 * scan button, or a fragment's FragmentIntentIntegrator, must start the ZXing SCAN intent. A faked
 * RESULT_OK reply carrying SCAN_RESULT is then handed back to the activity. The scan helper does
 * that start-and-reply pair, so each test only checks what reaches the VIN field and the vehicle
 * details the screen fills in afterwards.
 */
package cherry.android.com.tcsinspect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Utils.FragmentIntentIntegrator;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;

/** The scan button hands off to the barcode scanner; its result becomes the VIN and is searched. */
public class ScanTest extends CustomerScreen {

    private void scan(FindCustomerActivity screen, String result) throws Exception {
        screen.findViewById(R.id.vinScan).performClick();
        Intent started = waitForStarted(screen);
        assertEquals("com.google.zxing.client.android.SCAN", started.getAction());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
    }

    @Test
    public void scannedUrlOrCodeBecomesTheVinAndIsSearched() throws Exception {
        installHostApp("com.google.zxing.client.android", "com.google.zxing.client.android.SCAN");
        FindCustomerActivity screen = openCustomer(startInspection());

        // Only the vin parameter of a scanned URL ends up in the field; the src parameter is
        // dropped.
        scan(screen, "http://x/?vin=" + VIN + "&src=door");
        assertEquals(VIN, text(screen, R.id.vin));
        waitFor(() -> text(screen, R.id.make).equals("Honda"));
        assertEquals("Accord", text(screen, R.id.model));

        scan(screen, "I1FTFW1ET5DFC10312");
        assertEquals("1FTFW1ET5DFC10312", text(screen, R.id.vin));
        waitFor(() -> text(screen, R.id.make).equals("Ford"));
    }

    @Test
    public void scanStartedFromAFragmentFillsTheVin() throws Exception {
        installHostApp("com.google.zxing.client.android", "com.google.zxing.client.android.SCAN");
        FindCustomerActivity screen = openCustomer(startInspection());
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, before the integrator starts an activity from
        // it.
        screen.getSupportFragmentManager().beginTransaction().add(fragment, "scan").commitNow();

        new FragmentIntentIntegrator(fragment).initiateScan();
        Intent started = waitForStarted(screen);
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", VIN));
        waitFor(() -> text(screen, R.id.make).equals("Honda"));
    }
}
