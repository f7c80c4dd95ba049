/*
 * Checks and requests the camera, phone-state and storage-write permissions as one bundle.
 * askForPermission prompts only when hasPermissions finds at least one of the three missing. The
 * user's answer arrives later in the activity's onRequestPermissionsResult under request code
 * PERMISSION_REQUEST.
 */
package Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cherry.android.com.tcsinspect.AppController;

public class Permissions
{
    public static final int PERMISSION_REQUEST = 1001;

    /**
     * Asks Device User For Permission To Use Device Services
     */
    public static void askForPermission(Activity activity)
    {
        AppController.functionReport();
        if (!Permissions.hasPermissions(activity))
        {
            // All three permissions are requested together, even ones already granted. The call
            // returns at once, and the user's answer comes back asynchronously.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST);
        }
    }

    /**
     * App Requires Multiple Permissions To Effectively Take Photo, Store Them
     */
    public static boolean hasPermissions(Context aContext)
    {
        AppController.functionReport();
        int requestCameraPermissionResult = ContextCompat.checkSelfPermission(aContext, Manifest.permission.CAMERA);
        int requestPhoneStatePermissionResult = ContextCompat.checkSelfPermission(aContext, Manifest.permission.READ_PHONE_STATE);
        int requestWriteStoragePermissionResult = ContextCompat.checkSelfPermission(aContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // True only when all three are granted; a single denial makes the whole check fail.
        return requestCameraPermissionResult == PackageManager.PERMISSION_GRANTED &&
                requestPhoneStatePermissionResult == PackageManager.PERMISSION_GRANTED &&
                requestWriteStoragePermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Callback When Permissions Are Setup By User
     */
    public interface PermissionsResult
    {
        void appHasPermissions();
    }
}
