/*
 * Builds GET URLs for the stores, a store's procedures and a procedure's services, and sends each
 * through sendString with the caller's token. The listener gets each reply under its matching
 * code, so the caller needs the store id, and the procedure id too, before asking for procedures
 * or services.
 */
package Networking;

import Utils.CherryAPI;

import android.app.Activity;

import com.android.volley.Request;

/**
 * Stores, a store's procedures and a procedure's services. Replies are passed on as the raw body;
 * every failure gives FAILED_REQ.
 */
public class StoreNetworking extends Networking {

    public StoreNetworking(Activity activity) {
        super(activity);
    }

    /**
     * Codes 7 to 9 differ from the other helpers' codes and the base failure codes, so one
     * listener can tell the replies apart.
     */
    public final static int GET_STORES = 7;
    public final static int GET_PROCEDURES = 8;
    public final static int GET_PROCEDURE_SERVICES = 9;

    public void getStores(String auth_token){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.GET_STORES;
        sendString(Request.Method.GET, url, GET_STORES, auth_token);
    }

    public void getProcedures(String auth_token, String store_id){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.PROCEDURES+"?store_id="+store_id;
        sendString(Request.Method.GET, url, GET_PROCEDURES, auth_token);
    }

    /**
     * The procedure id goes in the path and the store id in the query, for example PROCEDURES +
     * "/1?store_id=1".
     */
    public void getProcedureServices(String auth_token, String procedure_id, String store_id){
        String url = CherryAPI.getApiUrl(activity)+CherryAPI.PROCEDURES+"/"+procedure_id+"?store_id="+store_id;
        sendString(Request.Method.GET, url, GET_PROCEDURE_SERVICES, auth_token);
    }
}
