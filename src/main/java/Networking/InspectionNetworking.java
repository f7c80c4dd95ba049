package Networking;

import Utils.CherryAPI;
import Utils.VolleySingleton;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Inspection create, update and the store's recent inspections. Replies are passed on as the raw
 * body; every failure gives FAILED_REQ.
 */
public class InspectionNetworking extends Networking_2 {

    public InspectionNetworking(Activity activity) {
        super(activity);
    }

    public final static int CREATE_INSPECTION = 16;
    public final static int UPDATE_INSPECTION = 17;
    public final static int GET_RECENT_INSPECTIONS = 18;

    public void createInspection(JSONObject inspection_json, String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.INSPECTIONS;
        sendInspection(Request.Method.POST, url, inspection_json, CREATE_INSPECTION, auth_token);
    }

    public void updateInspection(JSONObject inspection_json, String inspection_id, String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.INSPECTIONS+"/"+inspection_id;
        sendInspection(Request.Method.PUT, url, inspection_json, UPDATE_INSPECTION, auth_token);
    }

    /**
     * The reply is a JSON array, hence a StringRequest.
     */
    public void getRecentInspections(String store_id, final String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.INSPECTIONS+"?store_id="+store_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                iNet.onNetworkFinish(GET_RECENT_INSPECTIONS, response);
            }
        }, errorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(AUTH_HEADER, auth_token);
                return headers;
            }
        };
        VolleySingleton.getInstance(activity).getRequestQueue().add(stringRequest);
    }

    private void sendInspection(int method, String url, JSONObject inspection_json, final int RETURN_CODE, final String auth_token){
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (method, url, inspection_json, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        iNet.onNetworkFinish(RETURN_CODE, response.toString());
                    }
                }, errorListener())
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

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null)
                    statusCode = error.networkResponse.statusCode;
                handleGenericError(error);
                iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
            }
        };
    }
}
