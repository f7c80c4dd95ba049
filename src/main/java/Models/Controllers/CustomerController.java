package Models.Controllers;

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
        // A null or empty result makes fromJson return null, and the next line then throws.
        ResultTask resulttask = gson.fromJson(result, ResultTask.class);
        // A null error means success: the activity gets json_str under 14, otherwise the error
        // message under 27.
        if (resulttask.error == null) {
            activity.onNetworkFinish(14, resulttask.json_str);
        } else {
            activity.onNetworkFinish(27, resulttask.error.message);
        }
    }
}
