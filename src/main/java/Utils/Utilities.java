/*
 * Collects static helpers used across the app: bitmap scaling and encoding, conversions between
 * booleans or dates and stored numbers, toasts for network errors, scan-result parsing, and
 * reading values through AppTheme style attributes. isConnected shows the connectivity toast
 * itself, and processScanResult branches on isHttpResult.
 */
package Utils;

import Models.Service.LightService;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import cherry.android.com.tcsinspect.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Utilities {

    public enum StatusType {
        Incomplete,
        Recent,
        Hide
    }

    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Scales the longer side to maxSize and keeps the aspect ratio. For example, 4000x3000
        // with maxSize 1000 gives a ratio of 1.333 and a result of 1000x750, while 3000x4000 gives
        // 750x1000. Square images take the else branch, and images smaller than maxSize are
        // enlarged.
        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static int get_int_From_bolean(boolean value)
    {
        return value == false ? 0 : 1;
    }

    public static String get_service_status(LightService light_service)
    {
        // Returns the first key found in the order att, rec, na, ok. A map holding ok and rec
        // yields "rec"; a map with none of these keys yields null.
        return light_service.getLights().containsKey("att") ? "att" :
                light_service.getLights().containsKey("rec") ? "rec" :
                        light_service.getLights().containsKey("na") ? "na" :
                                light_service.getLights().containsKey("ok") ? "ok" : null;
    }

    public static boolean get_bool_from_int(int value)
    {
        // Only 1 maps to true, so 2 or -1 give false.
        return value == 1 ? true : false;
    }

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit)
    {
        // Positive when date2 is after date1; convert truncates, so 90 minutes in HOURS gives 1.
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }

    public static Long persistDate(Date date) {
        return date != null ? date.getTime() : null;
    }

    public static void serverError(Context context) {
        Toast.makeText(context, "Server Error.Try again later.", Toast.LENGTH_SHORT).show();
    }

    public static void internetConnectionError(Context activity){
        Toast.makeText(activity, "Check Internet Connectivity.", Toast.LENGTH_SHORT).show();
    }

    public static boolean isNullEmptyOrWhiteSpace(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static Bitmap getBitmapFromByteArray(byte[] bytes) {
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bmp;
    }

    public static Bitmap getBitmapFromStringBase64(String string) {
        byte[] decodedString = Base64.decode(string, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bmp){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    public static boolean isConnected(Context context) {
        // When offline, this shows the connectivity toast before returning false, so a false
        // result has already been reported to the user.
        if (Connectivity.isConnected(context))
            return true;
        else
                internetConnectionError(context);
        return false;
    }

    public static boolean isHttpResult(String resultText) {
        return resultText != null && resultText.contains("http");
    }

    public static String getNameFromState(String fullname, int i){
        // Splits on "-" and trims part i; "TX - Texas" with i = 1 gives "Texas". Text with fewer
        // than i + 1 parts throws ArrayIndexOutOfBoundsException.
        String arr[] = fullname.split("-");
        return arr[i].trim();
    }

    public static String processScanResult(String result) {
        String returnString = "";

        if (result == null)
            result = "";

        if (Utilities.isHttpResult(result)) {

            // For URL results, takes the 17 characters right after the first "=", or "" if fewer
            // remain. Without any "=", indexOf gives -1, so the cut starts at index 0.
            int start_index = result.indexOf("=");
            if (result.length() < (start_index + 18))
                returnString = "";
            else
                returnString = result.substring(start_index + 1, (start_index + 18));
        }
        else{
            // A bare 18-character code loses its first character and leaves 17; codes of any other
            // length pass through unchanged.
            if (result.length() == 18) {
                result = result.substring(1);
                returnString = result;
            } else {
                returnString = result;
            }
        }

        return returnString;
    }

    @Deprecated
    public static String pathToDrawable(String path){
        if(path != null) {
            int pos = path.lastIndexOf("/");
            // Lowercasing runs before ".png" is stripped, so "img/Front-Light.PNG" becomes
            // "front_light".
            path = path.substring(pos+1, path.length());
            if(path.contains("-")){
                path = path.replace("-","_");
            }
            path = path.toLowerCase();
            path = path.replace(".png","");
        }
        return path;
    }

    public static String encodeImage(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Base64.DEFAULT inserts line breaks into the output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encImage;
    }

    public static Bitmap getBitmapFromUriString(Context context, String filePath){
        Bitmap bitmap = null;
        try {
            // On IOException the stack trace is printed and null is returned.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(new File(filePath)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void openWeb(Context context, String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public static String getStringAttr(Context context, int attr){
        // Resolves attr against the AppTheme style rather than the context's current theme, and
        // expects it to point at a string resource. If AppTheme doesn't define it, getResourceId
        // yields 0 and getString throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[] { attr });
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        return context.getString(attributeResourceId);
    }

    public static int getAttrId(Context context, int attr){
        TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[] { attr });
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        // Returns 0 when AppTheme doesn't define attr.
        return attributeResourceId;
    }
}
