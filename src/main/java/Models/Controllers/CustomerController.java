/*
 * Turns the JSON reply of a connection task into a callback on the inspection activity.
 * onPostExecute parses the reply with Gson into a ResultTask and passes either its payload or its
 * error message, each with its own status code.
 */
package Models.Controllers;

import Networking.CustomerNetworking;
import Networking.ResultTask;

import Utils.ConnectionTask;

import cherry.android.com.tcsinspect.InspectionActivity;

import com.google.gson.Gson;

public class CustomerController extends ConnectionTask {
    public InspectionActivity activity;
    public CustomerController(InspectionActivity activity){
        this.activity = activity;
    }

    protected void onPostExecute(String result) {
        Gson gson = new Gson();
        // The reply must parse to a non-null ResultTask, because its error field is read at once.
        ResultTask resulttask = gson.fromJson(result, ResultTask.class);
        // A null error means success: the activity gets json_str under UPDATE_CUSTOMER, otherwise
        // the error message under FAILED_CUSTOMERSAVE.
        if (resulttask.error == null) {
            activity.onNetworkFinish(CustomerNetworking.UPDATE_CUSTOMER, resulttask.json_str);
        } else {
            activity.onNetworkFinish(CustomerNetworking.FAILED_CUSTOMERSAVE, resulttask.error.message);
        }
    }
}
