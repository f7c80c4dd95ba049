/*
 * Drives the networking classes by hand from a screen of buttons, one request per button, and logs
 * each result. onCreate registers this activity as the click listener of all nine buttons and
 * creates the four networking helpers with this activity as their callback target; replies come
 * back through onNetworkFinish, keyed by request type. The calls depend on order: login must
 * finish first because it builds the User whose auth token later requests use, procedures rely on
 * the store selected at login, and services rely on the procedure selected after GET_PROCEDURES. A
 * captured camera image is kept as base64 and set as the icon of the first one or two services
 * before createInspection posts the services as JSON.
 */
package cherry.android.com.tcsinspect.Tests;

import ValreLin.ProcedureException;

import Models.Service.Service;
import Models.User;

import Networking.CustomerNetworking;
import Networking.InspectionNetworking;
import Networking.Networking;
import Networking.StoreNetworking;
import Networking.UserNetworking;

import Utils.Utilities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cherry.android.com.tcsinspect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test extends AppCompatActivity implements View.OnClickListener, Networking.iNetwork {

    Button btnLogin;
    Button btnLogout;
    Button btnGetStores;
    Button btnGetProcedures;
    Button btnGetServices;
    Button btnGetCustomer;
    Button btnGetVehicle;
    Button btnTakePicture;
    Button btnCreateInspection;

    // FRAMEWORK OBJECT
    User user;

    // NETWORKING OBJECTS
    UserNetworking userNet;
    StoreNetworking storeNet;
    CustomerNetworking customerNet;
    InspectionNetworking inspectionNet;


    String TAG = "NETWORK_TESTS";
    /**
     * When true, logTest also shows each message as a short toast.
     */
    boolean displayToast = true;

    /**
     * Set in onActivityResult from the camera image; stays null until a picture has been taken.
     */
    String base64Image;
    /**
     * Prefix that turns base64Image into a data URI before it is passed to Service.setIcon.
     */
    String base64Format = "data:image/jpg;base64,";

    /**
     * Must run after setContentView, because it looks the buttons up in activity_test.
     */
    private void initViews()
    {
        btnLogin            = (Button)findViewById(R.id.loginButton);
        btnLogout            = (Button)findViewById(R.id.logoutButton);
        btnGetStores        = (Button)findViewById(R.id.getStoresButton);
        btnGetProcedures    = (Button)findViewById(R.id.getProceduresButton);
        btnGetServices      = (Button)findViewById(R.id.getServicesButton);
        btnGetCustomer      = (Button)findViewById(R.id.getCustomerButton);
        btnGetVehicle       = (Button)findViewById(R.id.getVehicleButton);
        btnTakePicture       = (Button)findViewById(R.id.btnTakePicture);
        btnCreateInspection       = (Button)findViewById(R.id.btnCreateInspection);

        btnLogin.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnGetStores.setOnClickListener(this);
        btnGetProcedures.setOnClickListener(this);
        btnGetServices.setOnClickListener(this);
        btnGetCustomer.setOnClickListener(this);
        btnGetVehicle.setOnClickListener(this);
        btnTakePicture.setOnClickListener(this);
        btnCreateInspection.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        initViews();

        // NETWORKING SET "THIS" AS THE PARENT
        userNet = new UserNetworking(this);
        storeNet = new StoreNetworking(this);
        customerNet = new CustomerNetworking(this);
        inspectionNet = new InspectionNetworking(this);

    }


    @Override
    public void onClick(View v) {
        // All buttons share this listener, so the view id decides which request is sent.
        switch(v.getId())
        {
            case R.id.loginButton:
                userNet.loginJSON("tester@example.com", "PASSWORD_PLACEHOLDER");
                break;
            case R.id.logoutButton:
                // This and the cases below read user, which is null until onNetworkFinish has
                // handled a LOGIN reply, so login must succeed first.
                userNet.logout(this.user.getAuth_token());
                break;
            case R.id.getStoresButton:
                storeNet.getStores(this.user.getAuth_token());
                break;
            case R.id.getProceduresButton:
                // Procedures are requested for the first store in the user's list.
                storeNet.getProcedures(this.user.getAuth_token(),this.user.getUserStore().get(0).getId());
                break;
            case R.id.getServicesButton:
                // Needs a finished GET_PROCEDURES reply, since that is where the selected
                // procedure is set.
                storeNet.getProcedureServices(this.user.getAuth_token(),this.user.getSelectedStore().getSelectedProcedure().getId(),this.user.getSelectedStore().getId());
                break;
            case R.id.btnTakePicture:
                takePicture();
                break;
            case R.id.btnCreateInspection:
                createInspection();
                break;
        }

    }

    private void createInspection()
    {

        // The body comes from the selected procedure's services, so services must have been loaded
        // before this is pressed.
        inspectionNet.createInspection(jsonFromInspections(), user.getAuth_token());
    }


    /**
     * Request code that onActivityResult checks to recognise the camera result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    private void takePicture()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle image capture; then nothing starts
        // and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    public void onNetworkFinish(int RequestType, String response) {
        // Reply codes from Networking and its subclasses share this one switch, so their values
        // must all be distinct for it to compile.
        switch (RequestType) {

            case Networking.FAILED_REQ:
                logTest("FAILED REQUEST");
                break;
            case UserNetworking.BAD_CREDENTIALS:
                logTest("Bad credentials");
                break;
            case UserNetworking.LOGIN:
                logTest("Logged in successfully");
                // logged in successfully, time to save the response and create a new user
                user = new User();
                user.stringToUser(response);
                // Selecting store 0 here is what lets the GET_PROCEDURES reply find a selected
                // store.
                user.setSelectedStore(0);
                break;
            case StoreNetworking.GET_STORES:
                logTest("Retrieved Stores");
                break;
            case StoreNetworking.GET_PROCEDURES:
                logTest("Retrieved Procedure");
                // On a ProcedureException a toast is shown and this reply selects no procedure.
                try {
                    user.getSelectedStore().loadProceduresFromString(response);
                    user.getSelectedStore().setSelectedProcedure(0);

                } catch (ProcedureException e) {
                    Utilities.showToast(this, "Unable to retrieve procedure");
                    break;
                }
                break;
            case StoreNetworking.GET_PROCEDURE_SERVICES:
                logTest("Retrieved Services");
                user.getSelectedStore().getSelectedProcedure().loadServicesFromString(response, this);
                // The first service is tagged "rec" and the second, if there is one, "att"; both get
                // the last captured image as their icon.
                Service servToMan = user.getSelectedStore().getSelectedProcedure().getServices().get(0);
                Service servAtt = user.getSelectedStore().getSelectedProcedure().getServices().size() > 1
                        ? user.getSelectedStore().getSelectedProcedure().getServices().get(1) : null;

                servToMan.setItemType("rec");
                // If no picture has been taken, base64Image is null and string concatenation gives
                // the prefix followed by the text "null".
                servToMan.setIcon(base64Format + base64Image);

                if (servAtt != null) {
                    servAtt.setItemType("att");
                    servAtt.setIcon(base64Format + base64Image);
                }

                // The first service becomes the selected one.
                user.getSelectedStore().getSelectedProcedure().setSelectedService(0);

                break;
            case CustomerNetworking.GET_CUSTOMER:
                logTest("Retrieved Customer");
                break;
            case CustomerNetworking.NO_CUSTOMER_FOUND:
                logTest("No Customer Found");
                break;
            case Networking.SERVER_ERROR:
                logTest("Server Error");
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture with the expected request code replaces base64Image; a
        // cancelled capture keeps the previous image.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // Without an output file, the camera app returns a small thumbnail Bitmap under the
            // "data" extra.
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            base64Image = Utilities.encodeImage(imageBitmap);
        }
    }


    private void logTest(String message)
    {
        Log.d(TAG, message);
        if(displayToast)
        {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the inspection body from the store id parsed to int, a fixed vehicle_id and mileage,
     * and one object per service of the selected procedure.
     */
    public JSONObject jsonFromInspections() {

        JSONObject jsonAllServices = new JSONObject();

        try {
            JSONObject jsonService;

            // A non-numeric store id throws NumberFormatException, which the JSONException handler
            // below does not catch.
            jsonAllServices.put("store_id",Integer.parseInt(user.getSelectedStore().getId()));
            jsonAllServices.put("vehicle_id",1);
            jsonAllServices.put("mileage","100");
            JSONArray servicesArray = new JSONArray();
            for (Service service : user.getSelectedStore().getSelectedProcedure().getServices()) {

                jsonService = new JSONObject();
                // The service id is parsed without a guard, unlike qty below.
                jsonService.put("service_id", Integer.parseInt(service.getService_id()));
                try {
                    int qty = Integer.parseInt(service.getQty());
                    // Negative or unparsable quantities are sent as 0; for example "-3" gives 0,
                    // "abc" gives 0 and "2" gives 2.
                    if (qty <= -1) {
                        jsonService.put("qty", 0);
                    } else {
                        jsonService.put("qty", qty);
                    }
                } catch (NumberFormatException e) {
                    jsonService.put("qty", 0);
                }
                jsonService.put("status", 1);
                jsonService.put("comment", service.getChosenComment());
                jsonService.put("item_type", service.getItemType());
                jsonService.put("icon", service.getPhoto());

                servicesArray.put(jsonService);
            }
            jsonAllServices.put("inspections_services_attributes", servicesArray);

        } catch (JSONException e) {
            // On a JSONException the object is still returned, holding whatever fields were put
            // before the failure.
            Log.d("jsonFromInspections", e.getMessage(), e);
        }


        return jsonAllServices;
    }
    /**
     * Builds a fixed license plate and state search body; a JSONException is only logged and the
     * object is returned as far as it got.
     */
    private JSONObject getCustSearchParams() {
        JSONObject jsonBody;
        jsonBody = new JSONObject();
        try {
            jsonBody.put("license", "abc123");
            jsonBody.put("license_plate_state", "UT");
        } catch (JSONException e) {
            Log.d("searchCustomerVin", e.getMessage(), e);
        }
        return jsonBody;
    }
}
