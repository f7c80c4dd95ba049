/*
 * Sends log in, current-user and log out requests and reports each result to the listener under
 * one of the codes below. Log in posts the email and password with no token. The other two calls
 * pass a token to the base class helpers, so failures there always arrive as FAILED_REQ.
 */
package Networking;

import Utils.CherryAPI;
import Utils.VolleySingleton;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in, current user and log out. Success replies are passed on as the raw body.
 */
public class UserNetworking extends Networking {

    public UserNetworking(Activity activity) {
        super(activity);
    }

    /**
     * Codes 1 to 4 clash neither with the base failure codes nor with the other helpers' codes.
     */
    public final static int BAD_CREDENTIALS = 1;
    public final static int LOGIN = 2;
    public final static int LOGOUT = 3;
    public final static int GET_CURRENT_USER = 4;

    /**
     * The only call sent without a token. A 401 means BAD_CREDENTIALS.
     */
    public void loginJSON(String email, String password){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("email", email);
            jsonBody.put("password", password);
        } catch (JSONException e) {
            Log.e("loginError", e.getMessage(), e);
        }
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.AUTH;
        // With no getHeaders override, no Authorization header is sent. On a timeout the listener
        // first gets TIMEOUT from handleGenericError, then FAILED_REQ from this error listener,
        // because the status code is 0.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        iNet.onNetworkFinish(LOGIN, response.toString());
                    }
                }, errorListener(BAD_CREDENTIALS));

        VolleySingleton.getInstance(activity).getRequestQueue().add(jsObjRequest);
    }

    /**
     * sendJSON parses the reply as a JSON object, so a reply of any other shape ends as
     * FAILED_REQ.
     */
    public void getCurrentUser(final String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.USER;
        sendJSON(Request.Method.GET, url, null, GET_CURRENT_USER, auth_token);
    }

    /**
     * Ends the token on the server.
     */
    public void logout(final String auth_token){
        // A DELETE on the same path that log in posts to. A string request accepts an empty reply
        // body, which a JSON object request would fail to parse.
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.AUTH;
        sendString(Request.Method.DELETE, url, LOGOUT, auth_token);
    }
}
