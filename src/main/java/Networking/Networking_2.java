package Networking;

import Utils.Utilities;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for request helpers. The constructors cast the Activity or Fragment to iNetwork, so it must
 * implement that interface or a ClassCastException is thrown. Having no connection only shows a
 * toast, and requests are still sent.
 */
public class Networking_2 {

    // Success-Failure
    public final static int FAILED_REQ = 0;
    public final static int UNAUTHORIZED = 401;
    public final static int NOT_FOUND = 404;
    public final static int SERVER_ERROR = 500;
    public final static int TIMEOUT=408;
    public final static int UNPROCESSIBLE_ENTITY=422;

    private final String TAG="Networking";
    protected int statusCode = 0;
    final static String AUTH_HEADER = "Authorization";
    protected Activity activity;
    protected iNetwork iNet;


    //*********************************************

    public Networking_2(Activity activity){

        this.activity = activity;
        setInterface(activity);

        if(!Utilities.isConnected(this.activity))
            Utilities.showToast(this.activity,"No internet connections.  App requires network connection to function.");


    }
    public Networking_2(Fragment frag){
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
     * Records the HTTP status when there is one and reports timeouts to the listener.
     */
    protected void handleGenericError(VolleyError error){
        if(error.networkResponse != null) {
            statusCode = error.networkResponse.statusCode;
        }
        handleTimeout(error);


    }

    /**
     * Returns "" when there is no body, the body is not JSON, or it has no "message" key.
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

    private void handleFailedCodes(int failed_code) {
    }
    /**
     * Shows a toast and sends TIMEOUT (408) with the Volley message.
     */
    private void handleTimeout(VolleyError error) {
        if (error instanceof TimeoutError) {
            Utilities.showToast(activity,"Request to server timed out, try again later.");
            iNet.onNetworkFinish(TIMEOUT,error.getMessage());
        }
    }
}
