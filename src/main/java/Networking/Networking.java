/*
 * Base class for the request classes. It holds the Activity used for the Volley queue and for
 * toasts, the iNetwork listener that receives every result, and a statusCode field that error
 * handlers write. The constructor casts the Activity or Fragment to iNetwork. Subclasses either
 * build requests themselves or call sendString and sendJSON, whose failures go through
 * errorListener and then handleGenericError. handleGenericError also reports timeouts through
 * handleTimeout.
 */
package Networking;

import Utils.Utilities;
import Utils.VolleySingleton;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Networking {

    // Success-Failure
    public final static int FAILED_REQ = 0;
    public final static int UNAUTHORIZED = 401;
    public final static int NOT_FOUND = 404;
    public final static int SERVER_ERROR = 500;
    /**
     * 408 is the HTTP timeout status, and handleTimeout also sends it for any TimeoutError.
     */
    public final static int TIMEOUT=408;
    public final static int UNPROCESSIBLE_ENTITY=422;

    private final String TAG="Networking";
    /**
     * Last status seen by this object's error handlers, shared by all its requests. It is 0 when
     * an error had no HTTP response, the same value as FAILED_REQ.
     */
    protected int statusCode = 0;
    final static String AUTH_HEADER = "Authorization";
    protected Activity activity;
    protected iNetwork iNet;


    //*********************************************

    public Networking(Activity activity){

        this.activity = activity;
        // The Activity must implement iNetwork, or the cast throws ClassCastException.
        setInterface(activity);

        // Being offline only shows a toast; the object is still built and its requests are still
        // queued.
        if(!Utilities.isConnected(this.activity))
            Utilities.showToast(this.activity,"No internet connections.  App requires network connection to function.");


    }
    public Networking(Fragment frag){
        // getActivity returns null for a detached Fragment, so the Fragment must be attached. The
        // Fragment itself, not its Activity, must implement iNetwork.
        this.activity = frag.getActivity();
        setFragInterface(frag);

        if(!Utilities.isConnected(this.activity))
            Utilities.showToast(this.activity,"No internet connections.  App requires network connection to function.");


    }
    public interface iNetwork {
        public void onNetworkFinish(int return_code, String result);
    }

    private void setInterface(Activity activity){
        this.iNet = (iNetwork) activity;
    }

    private void setFragInterface(Fragment activity){
        this.iNet = (iNetwork) activity;
    }

    /**
     * Records the HTTP status, or 0 when there is none, and reports timeouts to the listener.
     */
    protected void handleGenericError(VolleyError error){
        if(error.networkResponse != null) {
            statusCode = error.networkResponse.statusCode;
        } else {
            statusCode = 0;
        }
        handleTimeout(error);


    }

    /**
     * Decodes the error body as UTF-8 and returns its "message" value. Example:
     * {"message":"Invalid VIN"} gives "Invalid VIN". No body, non-JSON text or no message key
     * gives "".
     */
    protected String getErrorMessage(VolleyError error) {
        String json_temp = "";
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                json_temp = new String( error.networkResponse.data, "UTF-8" );
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String errorMessage = "";
        try{
            JSONObject jsonObj = new JSONObject(json_temp);
            errorMessage = jsonObj.getString("message");
        }catch(JSONException ex){
            Log.d("ERROR MESSAGE",ex.getMessage());
        }
        return errorMessage;
    }

    /**
     * The token as the raw Authorization header.
     */
    protected static Map<String, String> authHeaders(String auth_token) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(AUTH_HEADER, auth_token);
        return headers;
    }

    /**
     * A 401 gives unauthorized_code, every other failure FAILED_REQ.
     */
    protected Response.ErrorListener errorListener(final int unauthorized_code) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs first so statusCode holds this error's status before the check below reads
                // it.
                handleGenericError(error);
                iNet.onNetworkFinish(statusCode == UNAUTHORIZED ? unauthorized_code : FAILED_REQ, error.getMessage());
            }
        };
    }

    /**
     * Sends a request with the token and passes the reply on as the raw body, so JSON arrays
     * pass too. Every failure gives FAILED_REQ.
     */
    protected void sendString(int method, String url, final int RETURN_CODE, final String auth_token) {
        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                iNet.onNetworkFinish(RETURN_CODE, response);
            }
        }, errorListener(FAILED_REQ)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders(auth_token);
            }
        };
        VolleySingleton.getInstance(activity).getRequestQueue().add(stringRequest);
    }

    /**
     * Sends body (or none) as JSON with the token and passes the JSON reply on as a string. Every
     * failure gives FAILED_REQ.
     */
    protected void sendJSON(int method, String url, JSONObject body, final int RETURN_CODE, final String auth_token) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                iNet.onNetworkFinish(RETURN_CODE, response.toString());
            }
        }, errorListener(FAILED_REQ)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders(auth_token);
            }
        };
        VolleySingleton.getInstance(activity).getRequestQueue().add(jsObjRequest);
    }

    private void handleFailedCodes(int failed_code) {
    }
    /**
     * Only a TimeoutError shows the toast and sends TIMEOUT; other errors pass through with no
     * callback from here.
     */
    private void handleTimeout(VolleyError error) {
        if (error instanceof TimeoutError) {
            Utilities.showToast(activity,"Request to server timed out, try again later.");
            iNet.onNetworkFinish(TIMEOUT,error.getMessage());
        }
    }
}
