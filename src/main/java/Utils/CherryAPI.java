/*
 * Holds the endpoint paths the app appends to a root URL, and picks that root: the fixed debug
 * address when AppController.debug_live is true, otherwise the string behind the theme's apiURL
 * attribute.
 */
package Utils;

import android.content.Context;

import cherry.android.com.tcsinspect.AppController;
import cherry.android.com.tcsinspect.R;

public class CherryAPI
{
    public static String DEBUG_URL = "https://debug.example";
    public static String DEBUG_ROOT_URL = "https://api.example/api";

    public static String AUTH =  "/v1/auth";
    public static String USER = "/v1/user";
    public static String USERS = "/v1/users";

    public static String PROCEDURES =  "/v1/procedures";
    public static String INSPECTIONS =  "/v1/inspections";
    public static String CUSTOMERS =  "/v1/customers";
    public static String CUSTOMERS_SEARCH =  "/v1/vehicles";
    public static String CUSTOMERDETAIL_SEARCH =  "/v1/customers/search";
    public static String CARFAX_SEARCH =  "/v1/vehicles/search";
    public static String GET_STORES =  "/v1/stores";


    public static String getApiUrl(Context context)
    {
        // Appends "/api" to whatever getBaseUrl picks, so in debug mode this gives DEBUG_URL +
        // "/api" and not DEBUG_ROOT_URL.
        return CherryAPI.getBaseUrl(context) + "/api";
    }

    public static String getBaseUrl(Context context)
    {
        if (AppController.debug_live == true)
            return CherryAPI.DEBUG_URL;
        else
        {
            return Utilities.getStringAttr(context, R.attr.apiURL);
        }
    }
}
