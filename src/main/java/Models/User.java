package Models;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, parsed from the server's user object {auth_token, email, name, admin,
 * stores:[{id, name}]} (email and name are not kept). No store is selected until
 * setSelectedStore is called.
 */
public class User {

    public static final String AUTH_TOKEN = "auth_token";
    public static final String ADMIN = "admin";
    public static final String STORES = "stores";
    private String auth_token;
    private boolean admin;
    private ArrayList<Store> stores = new ArrayList<Store>();
    private Store selectedStore;

    public User() {}

    public User(String response, Context context) {
        stringToUser(response);
    }

    /**
     * A missing key stops parsing there and is only logged; fields read before it keep their
     * values.
     */
    public void stringToUser(String response) {
        try {
            JSONObject jsonUser = new JSONObject(response);
            auth_token = jsonUser.getString(AUTH_TOKEN);
            admin = jsonUser.getBoolean(ADMIN);
            setStores(jsonUser.getJSONArray(STORES));
        } catch (JSONException je) {
            Log.d("StringToUser", je.getMessage(), je);
        }
    }

    public String getAuth_token() {
        return auth_token;
    }

    public boolean isAdmin() {
        return admin;
    }

    public ArrayList<Store> getUserStore() {
        return stores;
    }

    /**
     * Replaces the store list. A bad element throws and keeps the old list. The selected store
     * stays as it was until setSelectedStore is called again.
     */
    public void setStores(JSONArray jsonStores) throws JSONException {
        ArrayList<Store> temp = new ArrayList<Store>();
        for (int i = 0; i < jsonStores.length(); i++) {
            temp.add(new Store(jsonStores.getJSONObject(i)));
        }
        stores = temp;
    }

    public void setSelectedStore(int index) {
        selectedStore = stores.get(index);
    }

    public Store getSelectedStore() {
        return selectedStore;
    }
}
