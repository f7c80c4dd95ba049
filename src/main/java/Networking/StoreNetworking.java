package Networking;

import Utils.CherryAPI;
import Utils.VolleySingleton;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores, a store's procedures and a procedure's services. Replies are passed on as the raw body;
 * every failure gives FAILED_REQ.
 */
public class StoreNetworking extends Networking_2 {

    public StoreNetworking(Activity activity) {
        super(activity);
    }

    public final static int GET_STORES = 7;
    public final static int GET_PROCEDURES = 8;
    public final static int GET_PROCEDURE_SERVICES = 9;

    public void getStores(String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.GET_STORES;
        getString(url, GET_STORES, auth_token);
    }

    public void getProcedures(String auth_token, String store_id){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.PROCEDURES+"?store_id="+store_id;
        getString(url, GET_PROCEDURES, auth_token);
    }

    public void getProcedureServices(String auth_token, String procedure_id, String store_id){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.PROCEDURES+"/"+procedure_id+"?store_id="+store_id;
        getString(url, GET_PROCEDURE_SERVICES, auth_token);
    }

    // A StringRequest because some replies are JSON arrays.
    private void getString(String url, final int RETURN_CODE, final String auth_token){
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                iNet.onNetworkFinish(RETURN_CODE, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null)
                    statusCode = error.networkResponse.statusCode;
                handleGenericError(error);
                iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(AUTH_HEADER, auth_token);
                return headers;
            }
        };
        VolleySingleton.getInstance(activity).getRequestQueue().add(stringRequest);
    }
}
