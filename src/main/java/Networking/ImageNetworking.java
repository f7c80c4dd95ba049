/*
 * Fetches an image with the user's token in the Authorization header and sets the decoded bitmap
 * on the given view when the request completes. The request goes onto the app's shared queue, so
 * the call returns at once and the view changes later. An error only updates statusCode through
 * handleGenericError. On a timeout, that call also shows a toast and sends TIMEOUT to the
 * listener.
 */
package Networking;

import Utils.VolleySingleton;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.Map;

/**
 * Loads images, such as the service icons, straight into an ImageView. A success sends no
 * callback, and on an error the view keeps what it shows.
 */
public class ImageNetworking extends Networking {

    public ImageNetworking(Activity activity) {
        super(activity);
    }

    public void setImageFromUrl(final ImageView imageView, String url, final String auth_token){
        // A max width and height of 0 tell the request not to scale the bitmap down while decoding
        // it.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imageView.setImageBitmap(response);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleGenericError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders(auth_token);
            }
        };
        VolleySingleton.getInstance(activity).getRequestQueue().add(imageRequest);
    }
}
