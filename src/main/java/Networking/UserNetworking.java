package Networking;

import Utils.CherryAPI;
import Utils.VolleySingleton;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in, current user and log out. Success replies are passed on as the raw body.
 */
public class UserNetworking extends Networking_2 {

    public UserNetworking(Activity activity) {
        super(activity);
    }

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
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        iNet.onNetworkFinish(LOGIN, response.toString());
                    }
                }, errorListener(BAD_CREDENTIALS));

        VolleySingleton.getInstance(activity).getRequestQueue().add(jsObjRequest);
    }

    public void getCurrentUser(final String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.USER;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        iNet.onNetworkFinish(GET_CURRENT_USER, response.toString());
                    }
                }, errorListener(FAILED_REQ))
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(AUTH_HEADER, auth_token);
                return headers;
            }
        };

        VolleySingleton.getInstance(activity).getRequestQueue().add(jsObjRequest);
    }

    /**
     * Ends the token on the server.
     */
    public void logout(final String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.AUTH;
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                iNet.onNetworkFinish(LOGOUT, response);
            }
        }, errorListener(FAILED_REQ)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(AUTH_HEADER, auth_token);
                return headers;
            }
        };
        VolleySingleton.getInstance(activity).getRequestQueue().add(stringRequest);
    }

    /**
     * A 401 gives unauthorized_code, every other failure FAILED_REQ.
     */
    private Response.ErrorListener errorListener(final int unauthorized_code) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null)
                    statusCode = error.networkResponse.statusCode;
                handleGenericError(error);
                switch (statusCode) {
                    case UNAUTHORIZED:
                        iNet.onNetworkFinish(unauthorized_code,error.getMessage());
                        break;
                    default:
                        iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                        break;
                }
            }
        };
    }
}
