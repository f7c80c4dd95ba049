package Networking;

import Utils.CherryAPI;

import android.app.Activity;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * Inspection create, update and the store's recent inspections. Replies are passed on as the raw
 * body; every failure gives FAILED_REQ.
 */
public class InspectionNetworking extends Networking {

    public InspectionNetworking(Activity activity) {
        super(activity);
    }

    public final static int CREATE_INSPECTION = 16;
    public final static int UPDATE_INSPECTION = 17;
    public final static int GET_RECENT_INSPECTIONS = 18;

    public void createInspection(JSONObject inspection_json, String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.INSPECTIONS;
        sendJSON(Request.Method.POST, url, inspection_json, CREATE_INSPECTION, auth_token);
    }

    public void updateInspection(JSONObject inspection_json, String inspection_id, String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.INSPECTIONS+"/"+inspection_id;
        sendJSON(Request.Method.PUT, url, inspection_json, UPDATE_INSPECTION, auth_token);
    }

    /**
     * The reply is a JSON array, hence a plain string request.
     */
    public void getRecentInspections(String store_id, final String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.INSPECTIONS+"?store_id="+store_id;
        sendString(Request.Method.GET, url, GET_RECENT_INSPECTIONS, auth_token);
    }
}
