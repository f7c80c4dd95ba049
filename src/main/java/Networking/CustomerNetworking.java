/*
 * Sends customer and vehicle requests through the shared Volley queue from VolleySingleton and
 * reports results through the iNet listener set up by Networking's constructor. Each method builds
 * a URL from the API base plus a path, adds the token as the Authorization header, queues the
 * request and returns at once; the listeners run later. Each error handler copies the HTTP status
 * into the inherited statusCode, calls handleGenericError, stops on a timeout, and then maps the
 * status to a result code. getVehicle also keeps its Vehicle in the public vehicle field.
 */
package Networking;

import Models.Vehicle;

import Utils.CherryAPI;
import Utils.Utilities;
import Utils.VolleySingleton;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import cherry.android.com.tcsinspect.AppController;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer and vehicle lookups plus customer create and update. Every outcome goes to
 * iNet.onNetworkFinish with a code from this class or from Networking, so new codes must not
 * reuse those values.
 */
public class CustomerNetworking extends Networking {

    /**
     * Set by getVehicle to the vehicle being searched and left there, so the listener can still
     * read it when GET_CUSTOMER or NO_CUSTOMER_FOUND arrives.
     */
    public Vehicle vehicle;
    public CustomerNetworking(Activity activity) {
        super(activity);
    }
    public CustomerNetworking(Fragment frag) {super(frag);}

    /**
     * GET_CUSTOMER through GETCUSTOMER_DETAIL run from 10 to 16, with 27 and 28 apart. None equals
     * a Networking code (0, 401, 404, 408, 422, 500).
     */
    public final static int FAILED_CUSTOMERSAVE = 27;
    public final static int GET_CUSTOMER = 10;
    public final static int NO_CUSTOMER_FOUND = 11;
    public final static int CARFAX_LICENSE_SEARCH =12;
    public final static int CREATE_CUSTOMER = 13;
    public final static int UPDATE_CUSTOMER= 14;
    public final static int CARFAX_NOT_FOUND = 15;
    public final static int GETCUSTOMER_DETAIL = 16;
    public final static int CARFAXV_VIN_SEARCH = 28;


    /**
     * Sends either vin or license, never both, and useVin must be non-null. A body of "[]" or a
     * 404 both mean NO_CUSTOMER_FOUND, a timeout gives TIMEOUT alone, and every other failure
     * gives FAILED_REQ.
     */
    public void getCustomerDetails(final String auth_token, Vehicle vehicle_p,Boolean useVin){
        // Only one key is set: "vin" when useVin is true, "license" otherwise. If put throws, the
        // catch logs and the request still goes out with whatever body was built.
        JSONObject jsonBody= new JSONObject();
        try {
            if(useVin) jsonBody.put("vin",vehicle_p.getVin());
            else jsonBody.put("license",vehicle_p.getLicense());
        } catch (JSONException e) {
            Log.e("getCustomerPutError", e.getMessage(),e);
        }
        // A final copy so the anonymous getBody below can capture it.
        final JSONObject body = jsonBody;
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.CUSTOMERDETAIL_SEARCH;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
        public void onResponse(String response) {
                int RETURN_CODE = GETCUSTOMER_DETAIL;
                // Exact match only: a body of exactly "[]" means no customer. Any other text, "{}"
                // included, is passed on as GETCUSTOMER_DETAIL.
                if (response.equals("[]")) RETURN_CODE = NO_CUSTOMER_FOUND;
                iNet.onNetworkFinish(RETURN_CODE, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // statusCode is a field shared by all requests on this object. handleGenericError
                // sets it to 0 when an error has no network response.
                if (error.networkResponse != null)
                    statusCode = error.networkResponse.statusCode;
                // On a timeout, handleGenericError already sends TIMEOUT, so the switch below is
                // skipped.
                handleGenericError(error);
                if (error instanceof TimeoutError) return;
                switch (statusCode) {
                    case UNAUTHORIZED:
                        iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                        break;
                    case NOT_FOUND:
                        iNet.onNetworkFinish(NO_CUSTOMER_FOUND,error.getMessage());
                        break;
                    case SERVER_ERROR:
                        iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                        break;
                    default:
                        iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                        break;
                }

            }
        }) {
            // The token goes into Authorization as is, with no scheme prefix added.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(AUTH_HEADER, auth_token);
                return headers;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                return body.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Queued to be sent asynchronously; Volley delivers the listener calls on the main thread.
        VolleySingleton.getInstance(activity).getRequestQueue().add(stringRequest);
    }

    /**
     * Searches by query string: vin always, plus license and license_plate_state only when both
     * license and state are non-empty. getLicense and getLicenseState are both called even when
     * the license is empty, because the single & does not short-circuit.
     */
    public void getVehicle(final String auth_token, Vehicle vehicle_p){
        //get vehicles
        this.vehicle = vehicle_p;
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.CUSTOMERS_SEARCH + "?";
        Map<String,String> params = new HashMap<String, String>();
        params.put("vin",vehicle.getVin());
        if(!vehicle.getLicense().equals("") & !vehicle.getLicenseState().equals("")) {
            params.put("license", vehicle.getLicense());
            params.put("license_plate_state",Utilities.getNameFromState(vehicle.getLicenseState(),1));
        }
        //Loop through parameters
        for (String key : params.keySet()) {
            // Each non-blank value is URL-encoded and followed by "&". Blank or null values are
            // skipped, so a blank vin is left out. HashMap iteration means the parameter order is
            // not fixed.
            if(params.get(key)!=null&&!params.get(key).trim().equals("")) {
                url += key + "=" + Uri.encode(params.get(key)) + "&";
            }

        }
        // Drops the last character. With only vin "V1", the URL "…?vin=V1&" becomes "…?vin=V1".
        // With every value blank, the "?" itself is removed.
        url=url.substring(0,url.length() -1 );
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Strips the outer brackets of the array reply, so "[{…}]" becomes "{…}". "[]"
                // becomes "", which is reported as NO_CUSTOMER_FOUND with a fixed message.
                String customer =  response.substring(1, response.length() -1 );
                if (customer.equals("")) iNet.onNetworkFinish(NO_CUSTOMER_FOUND,"No vehicle found that matches that vin in our database.");
                else iNet.onNetworkFinish(GET_CUSTOMER, customer);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null)
                    statusCode = error.networkResponse.statusCode;
                handleGenericError(error);
                if (error instanceof TimeoutError) return;
                switch (statusCode) {
                    case UNAUTHORIZED:
                        iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                        break;
                    case SERVER_ERROR:
                        iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                        break;
                    // Other statuses, including 404, give FAILED_REQ too.
                    default:
                        iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                        break;
                }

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

    /**
     * Posts either license plus license_plate_state, or vin alone, chosen by use_vin. The success
     * code says which: 12 for a license search, 28 for a VIN search. The state goes through
     * getNameFromState with 0 here, while getVehicle passes 1.
     */
    public void getVehicleCarfax(final String auth_token,Vehicle vehicle,boolean use_vin){
        int search_type=CARFAX_LICENSE_SEARCH;
        //get vehicles
        JSONObject jsonBody= new JSONObject();
        try {
            if(!use_vin) {
                jsonBody.put("license", vehicle.getLicense());
                jsonBody.put("license_plate_state", Utilities.getNameFromState(vehicle.getLicenseState(), 0));
            }else {
                jsonBody.put("vin", vehicle.getVin());
                search_type = CARFAXV_VIN_SEARCH;
            }
        } catch (JSONException e) {
            Log.e("getCarfax", e.getMessage(),e);
        }
        final JSONObject body = jsonBody;
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.CARFAX_SEARCH;
        // Final copy of the chosen code so the anonymous listener can capture it.
        final int finalSearch_type = search_type;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int RETURN_CODE = finalSearch_type;
                // A "[]" body gives code 15 whichever search was made; any other body goes out
                // with the search's own code.
                if (response.equals("[]")) RETURN_CODE = CARFAX_NOT_FOUND;
                iNet.onNetworkFinish(RETURN_CODE, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null)
                    statusCode = error.networkResponse.statusCode;
                handleGenericError(error);
                if (error instanceof TimeoutError) return;
                switch (statusCode) {
                    case UNAUTHORIZED:
                        iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                        break;
                    // A 404 here reports NO_CUSTOMER_FOUND, not the code 15 used for a "[]" body.
                    case NOT_FOUND:
                        iNet.onNetworkFinish(NO_CUSTOMER_FOUND,error.getMessage());
                        break;
                    case SERVER_ERROR:
                        iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                        break;
                    default:
                        iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                        break;
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(AUTH_HEADER, auth_token);
                return headers;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                return body.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        VolleySingleton.getInstance(activity).getRequestQueue().add(stringRequest);

    }

    //************Customer Crud *****************
    public void createCustomer(JSONObject customer_json,final String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.CUSTOMERS;
        // Without a method argument, JsonObjectRequest uses POST when the body is non-null and GET
        // when it is null. The reply must parse as a JSON object, and it is passed on as text with
        // CREATE_CUSTOMER.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, customer_json, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        iNet.onNetworkFinish(CREATE_CUSTOMER, response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null)
                            statusCode = error.networkResponse.statusCode;
                        handleGenericError(error);
                        if (error instanceof TimeoutError) return;
                        // Every failure other than a timeout gives FAILED_REQ; the listed cases
                        // all do the same thing.
                        switch (statusCode) {
                            case UNAUTHORIZED:
                                iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                                break;
                            case SERVER_ERROR:
                                iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                                break;
                            default:
                                iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                                break;
                        }
                    }
                })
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
    public void updateCustomer(JSONObject customer_json,final String auth_token){

        // The customer id is read from AppController's selected inspection at call time, so an
        // inspection with a customer must be selected before calling.
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.CUSTOMERS+"/"+ AppController.getSelectedInspection().getCustomer().getId();
        // Sent as PUT; success gives UPDATE_CUSTOMER with the reply as text.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.PUT, url, customer_json, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        iNet.onNetworkFinish(UPDATE_CUSTOMER, response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null)
                            statusCode = error.networkResponse.statusCode;
                        handleGenericError(error);
                        if (error instanceof TimeoutError) return;
                        switch (statusCode) {
                            case UNAUTHORIZED:
                                iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                                break;
                            case SERVER_ERROR:
                                iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                                break;
                            default:
                                iNet.onNetworkFinish(FAILED_REQ,error.getMessage());
                                break;
                        }
                    }
                })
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

}
