/*
 * Edits the customer and vehicle data of the inspection held by AppController. On creation the
 * fields are filled from that inspection. When the VIN or license field loses focus, or a barcode
 * scan fills the VIN, a vehicle lookup starts through CustomerNetworking. onNetworkFinish chains
 * each vehicle reply into a customer-detail lookup, and that reply fills the remaining fields. The
 * old_* fields remember the last searched or filled values, so unchanged input is not searched
 * again. Saving copies every field back into the inspection and closes the screen, but only when
 * the VIN is empty or 17 characters long.
 */
package cherry.android.com.tcsinspect;

import Models.CustomerGsonAux;
import Models.StateClass;
import Models.Vehicle;

import Networking.CustomerNetworking;
import Networking.Networking;

import Utils.Constants;
import Utils.CustomerSpinners;
import Utils.FragmentIntentIntegrator;
import Utils.Utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for the scan icon and the network callback target, so each
 * request sent through custNet comes back to onNetworkFinish with a request-type code.
 */
public class FindCustomerActivity extends AppCompatActivity implements View.OnClickListener, Networking.iNetwork {

    EditText vinEdit, licenseEdit, selectedState;
    CustomerSpinners customerSpinners;
    ImageView vinScan;

    EditText fullNameEdit , licenseExpireEdit, yearEdit, makeEdit , modelEdit, mileageEdit, descriptionEdit;

    public CustomerNetworking custNet;
    public ProgressDialog progressDialog;
    /**
     * Server ids for the customer and the vehicle, written back into the inspection on save; null
     * means no known record, and supressNullTextByEmpty turns an empty id into null.
     */
    public String customer_id = null, vehicle_id = null;
    /**
     * Set true by a vehicle-data reply and false by CARFAX_NOT_FOUND. While true, a customer reply
     * supplies only vehicle_id and VIN, so make, model, year and description stay as the vehicle
     * lookup gave them.
     */
    public boolean carfax_found;
    /**
     * Last values searched or loaded, license and VIN upper-cased; the focus listeners compare the
     * fields against them to skip repeat searches.
     */
    public String old_state = "", old_license = "", old_vin = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The bar shows the customer's name when there is a non-empty one; otherwise it shows the
        // new-customer title.
        if( AppController.getSelectedInspection().getCustomer().getFullName() != null && !AppController.getSelectedInspection().getCustomer().getFullName().equals("")) {
            getSupportActionBar().setTitle( AppController.getSelectedInspection().getCustomer().getFullName());        }
        else
            getSupportActionBar().setTitle("New Custormer");

        // Keeps the soft keyboard hidden when the screen opens, even though the form is made of
        // edit fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_find_customer);
        // initViews must run before loadFromCustomer, which writes into the views and into
        // customerSpinners that initViews creates.
        initViews();
        loadFromCustomer();

        custNet = new CustomerNetworking(this);

    }


    private void initViews() {

        // A single dialog is shared by every search; onNetworkFinish dismisses it, and the chained
        // cases show it again for their follow-up request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);

        fullNameEdit = (EditText) findViewById(R.id.fullName);
        licenseExpireEdit = (EditText) findViewById(R.id.licenseExpiration);
        yearEdit= (EditText) findViewById(R.id.year);
        makeEdit=(EditText) findViewById(R.id.make);
        modelEdit=(EditText) findViewById(R.id.model);
        mileageEdit=(EditText) findViewById(R.id.mileage);
        descriptionEdit=(EditText) findViewById(R.id.description);


        selectedState = (EditText) findViewById(R.id.selected_state);
        vinScan = (ImageView)findViewById(R.id.vinScan);
        // The scan icon is looked up with a null check, so a layout without it still works and
        // simply offers no scanning.
        if(vinScan!=null)
            vinScan.setOnClickListener(this);

        vinEdit = (EditText) findViewById(R.id.vin);
        vinEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Runs only when the VIN field loses focus. The text is upper-cased first, so the
                // comparison with old_vin ignores case.
                if (!hasFocus) {
                    vinEdit.setText(vinEdit.getText().toString().toUpperCase());

                    if(!getVehicleParams().getVin().toUpperCase().equals(old_vin)) {
                        // validVin accepts an empty VIN or a 17-character VIN; any other length
                        // shows a toast.
                        if (validVin()) {
                            old_vin = vinEdit.getText().toString();
                            searchCarfax(true);

                        }
                        else
                        {
                            // A VIN of the wrong length cannot match a stored vehicle, so the
                            // vehicle id is dropped and save will later refuse the VIN.
                            vehicle_id = null;
                        }
                    }
                }
            }
        });
        licenseEdit = (EditText) findViewById(R.id.license);
        licenseEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    licenseEdit.setText(licenseEdit.getText().toString().toUpperCase());
                    // old_vin and old_state are refreshed from the fields just before the check
                    // below. In practice a search starts only when the license differs from
                    // old_license, or when the VIN has surrounding spaces that getVehicleParams
                    // trims away.
                    old_vin = vinEdit.getText().toString().toUpperCase();
                    old_state = selectedState.getText().toString();
                    // validate requires a non-empty license and state, plus an empty or
                    // 17-character VIN. The single | evaluates all three comparisons.
                    if(validate() && (
                            !getVehicleParams().getLicenseState().equals(old_state) |
                                    !getVehicleParams().getLicense().toUpperCase().equals(old_license) |
                                    !getVehicleParams().getVin().toUpperCase().equals(old_vin))){
                            old_license = licenseEdit.getText().toString().toUpperCase();
                            searchCarfax(false);
                    }


                }
            }
        });

        selectedState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the state field opens the state picker unless a search is running.
                // License and VIN are recorded first, so returning from the picker does not count
                // them as changed.
                if (hasFocus && !progressDialog.isShowing()) {
                    old_license = licenseEdit.getText().toString().toUpperCase();
                    old_vin = vinEdit.getText().toString().toUpperCase();
                    // The picker is given this activity through AppController.past_activity.
                    AppController.past_activity = FindCustomerActivity.this;
                    Intent intent = new Intent(FindCustomerActivity.this, SearchStateActivity.class);
                    startActivity(intent);

                }
            }
        });

        // Built on the root view after setContentView, so it can reach the country and state
        // widgets; it holds the customer's country and state.
        customerSpinners = new CustomerSpinners(this,getWindow().getDecorView().getRootView());
    }


    /**
     * Removes the literal text "null" wherever it appears in the ids and the text fields. For
     * example "null" becomes "" and "ABCnull" becomes "ABC"; a real value that contains those four
     * letters loses them too. Ids that end up as "" are stored as null. The country defaults to
     * USA, and an empty or "null" customer state is cleared.
     */
    private void supressNullTextByEmpty() {
        String null_string = "null";

        if (vehicle_id != null)
        {
            if(vehicle_id.equals(""))
                vehicle_id = null;
            else
                vehicle_id = vehicle_id.replace(null_string,"");
        }

        if (customer_id != null) {
            if(customer_id.equals(""))
                customer_id = null;
            else
                customer_id = customer_id.replace(null_string,"");
        }

        vinEdit.setText(vinEdit.getText().toString().replace(null_string,""));
        fullNameEdit.setText(fullNameEdit.getText().toString().replace(null_string,""));


        if(customerSpinners.getCustCountry()==null)
            customerSpinners.setCustCountry("USA");
        else if(customerSpinners.getCustCountry().equals("null")|customerSpinners.getCustCountry().equals(""))
            customerSpinners.setCustCountry("USA");

        if(customerSpinners.getCustState()== null)
            customerSpinners.setCustState(null);
        else if(customerSpinners.getCustState().equals("null")|customerSpinners.getCustState().equals(""))
            customerSpinners.setCustState(null);



        licenseEdit.setText(licenseEdit.getText().toString().replace(null_string,""));
        selectedState.setText(selectedState.getText().toString().replace(null_string,""));
        licenseExpireEdit.setText(licenseExpireEdit.getText().toString().replace(null_string,""));
        makeEdit.setText(makeEdit.getText().toString().replace(null_string,""));
        modelEdit.setText(modelEdit.getText().toString().replace(null_string,""));
        yearEdit.setText(yearEdit.getText().toString().replace(null_string,""));
        descriptionEdit.setText(descriptionEdit.getText().toString().replace(null_string,""));

        // Hides the keyboard, if any view has focus, once the fields are filled.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Parses a JSON array of customers and uses the one with the highest id. Vehicle details come
     * from that customer's last vehicle, unless a vehicle lookup already filled them.
     */
    public void fillFieldsFromCustomerResponse(String response){
        Gson gson = new Gson();
        Type listType = new TypeToken<List<CustomerGsonAux>>() {
        }.getType();

        List<CustomerGsonAux> customersResponse = gson.fromJson(response, listType);
        CustomerGsonAux newestCustomerByLicense = getLastCustomer(customersResponse);

        // Without vehicle-lookup data, the last vehicle supplies the id and description fields.
        // With such data, only the vehicle id is taken, so the looked-up make and model are kept.
        if(!carfax_found){
            if(newestCustomerByLicense.get_last_vehicle() != null) {
                vehicle_id = newestCustomerByLicense.get_last_vehicle().id;
                makeEdit.setText(newestCustomerByLicense.get_last_vehicle().make);
                modelEdit.setText(newestCustomerByLicense.get_last_vehicle().model);
                yearEdit.setText(newestCustomerByLicense.get_last_vehicle().year);
                descriptionEdit.setText(newestCustomerByLicense.get_last_vehicle().description);

            }
        } else
            if(newestCustomerByLicense.get_last_vehicle() != null)
                vehicle_id = newestCustomerByLicense.get_last_vehicle().id;
        // The VIN is taken from the last vehicle in both cases, overwriting what was typed or
        // looked up.
        if(newestCustomerByLicense.get_last_vehicle() != null)
            vinEdit.setText(newestCustomerByLicense.get_last_vehicle().vin);

        customer_id = newestCustomerByLicense.id;
        fullNameEdit.setText(newestCustomerByLicense.full_name);
        licenseEdit.setText(licenseEdit.getText().toString().toUpperCase());
        licenseExpireEdit.setText(newestCustomerByLicense.license_expiration_date);

        // An empty or missing country falls back to USA. The customer state is changed only when
        // the reply has one.
        if(newestCustomerByLicense.country!=null && !newestCustomerByLicense.country.equals(""))
            customerSpinners.setCustCountry(newestCustomerByLicense.country);
        else
            customerSpinners.setCustCountry("USA");

        if(newestCustomerByLicense.state != null && !newestCustomerByLicense.state.equals(""))
            customerSpinners.setCustState(newestCustomerByLicense.state);

        // The typed license wins; the stored license is used only when the field is empty.
        if(licenseEdit.getText().toString().equals(""))
            licenseEdit.setText(newestCustomerByLicense.license);

        // The plate state comes back as initials and is turned into a full name for the chosen
        // country. If that lookup throws, the error is logged and the field stays empty.
        if(selectedState.getText().toString().equals(""))
            try {
                selectedState.setText( StateClass.GetFullStateName(customerSpinners.getCustCountry(),newestCustomerByLicense.license_plate_state));
            }
            catch(Exception e){
                Log.d("StateSearchError", "State not found by country / initials");
            }

        // The old_* values are refreshed so that the focus listeners do not search again for the
        // data just loaded. Only then are "null" texts scrubbed.
        old_state = selectedState.getText().toString();
        old_license = licenseEdit.getText().toString().toUpperCase();
        old_vin = vinEdit.getText().toString().toUpperCase();
        supressNullTextByEmpty();

    }

    /**
     * Returns the entry with the largest numeric id. For ids "12", "40" and "7" it returns the one
     * with 40. Ties keep the first entry, ids of 0 or below are never chosen, an empty list gives
     * null, and a non-numeric id throws NumberFormatException.
     */
    public CustomerGsonAux getLastCustomer(List<CustomerGsonAux> list){
        int biggest_id = 0;
        CustomerGsonAux returnedCustomer = null;
        for(CustomerGsonAux item : list) {
            if (biggest_id < Integer.parseInt(item.id)) {
                returnedCustomer = item;
                biggest_id = Integer.parseInt(item.id);
            }
        }
        return returnedCustomer;
    }

    /**
     * Reads the vehicle-lookup JSON object key by key. A missing key throws JSONException after
     * the earlier fields are already set; the error is only logged, and vehicle_id and the old_*
     * values then stay unchanged.
     */
    public void fillFieldsFromCarfaxResponse(String response){
        try {

            JSONObject jsonVehicle = new JSONObject(response);
            makeEdit.setText(jsonVehicle.getString("MakeName"));
            modelEdit.setText(jsonVehicle.getString("ModelName"));
            yearEdit.setText(jsonVehicle.getString("Year"));
            descriptionEdit.setText(jsonVehicle.getString("EngineDescription"));

            vinEdit.setText(jsonVehicle.getString(Constants.VIN));

            // The vehicle id is cleared here; the customer lookup that follows may set it again
            // from the customer's last vehicle.
            vehicle_id = null;
            old_state = selectedState.getText().toString();
            old_license = licenseEdit.getText().toString().toUpperCase();
            old_vin = vinEdit.getText().toString().toUpperCase();

        }
        catch (JSONException e) {
            Log.d("ErrorTryParseReponse", e.getMessage(), e);

        }

    }

    /**
     * Writes every field into the selected inspection's customer and vehicle, then closes the
     * screen. License and VIN are stored exactly as the fields hold them. A VIN of the wrong
     * length shows both the length toast from vinLenghtValid and the toast below, and the screen
     * stays open.
     */
    public void saveDataIntoCurrentInspection(){


        // The VIN is checked as it stands now, since it may have changed without leaving the field.
        if(validVin()) {
            AppController.getSelectedInspection().getCustomer().setId(customer_id);
            AppController.getSelectedInspection().getVehicle().setVehicleId(vehicle_id);
            AppController.getSelectedInspection().getCustomer().setFullName(fullNameEdit.getText().toString());

            AppController.getSelectedInspection().getCustomer().setState(customerSpinners.getCustState());
            AppController.getSelectedInspection().getCustomer().setCountry(customerSpinners.getCustCountry());

            AppController.getSelectedInspection().getVehicle().setMileage(mileageEdit.getText().toString());
            AppController.getSelectedInspection().getVehicle().setVin(vinEdit.getText().toString());
            AppController.getSelectedInspection().getVehicle().setLicense(licenseEdit.getText().toString());

            AppController.getSelectedInspection().getVehicle().setLicenseState(selectedState.getText().toString());
            AppController.getSelectedInspection().getVehicle().setLicenseStateExpiration(licenseExpireEdit.getText().toString());

            AppController.getSelectedInspection().getVehicle().setMake(makeEdit.getText().toString());
            AppController.getSelectedInspection().getVehicle().setModel(modelEdit.getText().toString());
            AppController.getSelectedInspection().getVehicle().setYear(yearEdit.getText().toString());
            AppController.getSelectedInspection().getVehicle().setDescription(descriptionEdit.getText().toString());

            // Closes the screen only after all fields are written, so the inspection is complete
            // by the time the previous screen resumes.
            finish();
        }
        else
            {
            Toast.makeText(this, "Invalid vin, vin must be 17 characters long or empty", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Mirror of saveDataIntoCurrentInspection: it fills the views and ids from the selected
     * inspection. A null country becomes USA, and a null state leaves the spinner as it is.
     */
    private void loadFromCustomer() {

           customer_id = AppController.getSelectedInspection().getCustomer().getId();
           vehicle_id = AppController.getSelectedInspection().getVehicle().getVehicleId();
           fullNameEdit.setText(AppController.getSelectedInspection().getCustomer().getFullName());
           vinEdit.setText(AppController.getSelectedInspection().getVehicle().getVin());
           licenseEdit.setText(AppController.getSelectedInspection().getVehicle().getLicense());
           licenseExpireEdit.setText(AppController.getSelectedInspection().getVehicle().getLicenseStateExpiration());

           yearEdit.setText(AppController.getSelectedInspection().getVehicle().getYear());
           makeEdit.setText(AppController.getSelectedInspection().getVehicle().getMake());
           modelEdit.setText(AppController.getSelectedInspection().getVehicle().getModel());
           mileageEdit.setText(AppController.getSelectedInspection().getVehicle().getMileage());
           descriptionEdit.setText(AppController.getSelectedInspection().getVehicle().getDescription());

        String country = AppController.getSelectedInspection().getCustomer().getCountry();
        if(country==null)
            country = "USA";
        customerSpinners.setCustCountry(country);
        String state = AppController.getSelectedInspection().getCustomer().getState();
        if(state!=null)
            customerSpinners.setCustState(state);

        selectedState.setText(AppController.getSelectedInspection().getVehicle().getLicenseState());

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_findcustomer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save keeps the screen open when the VIN is invalid. Any other item, including the
        // home/up button, closes the screen without saving.
        boolean result = false;
        switch (item.getItemId()) {

            case R.id.action_save:
                saveDataIntoCurrentInspection();
                result = true;
                break;

            default:
                finish();
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    public boolean validate() {
        return validState() && validVin();
    }

    /**
     * Both license and plate state must be non-blank; this pair identifies a license-based search.
     */
    private boolean validState() {


        return
               !licenseEdit.getText().toString().trim().equals("") &&
               !selectedState.getText().toString().trim().equals("");

    }

    /**
     * Besides returning the result, a VIN whose trimmed length is not 17 shows a toast, clears
     * vehicle_id and records the outcome in vin_valid.
     */
    private boolean vinLenghtValid() {

        boolean valid=true;
        if (!(vinEdit.getText().toString().trim().length() == 17))
        {
            Toast.makeText(this,"vin must be 17 characters long to be valid", Toast.LENGTH_LONG).show();
            vehicle_id = null;
            vin_valid = false;
            valid = false;
        }
        else
            vin_valid = true;

        return valid;
    }


    /**
     * Only the id is reset, so a later save treats the customer as unknown while the typed name is
     * kept.
     */
    public void clearCustomerFields(){
        customer_id = null;
    }

    /**
     * Clears the looked-up vehicle details and the license expiration; VIN, license, plate state
     * and mileage are kept.
     */
    public void clearVehicleFields(){
        vehicle_id = null;
        modelEdit.setText("");
        makeEdit.setText("");
        yearEdit.setText("");
        descriptionEdit.setText("");
        licenseExpireEdit.setText("");
    }

    /**
     * The result of the last VIN check.
     */
    boolean vin_valid = true;

    /**
     * A blank VIN counts as valid and shows no toast; any other VIN must be exactly 17 characters
     * once trimmed.
     */
    private boolean validVin() {

        boolean valid=true;


        // an empty vin is accepted
        if (vinEdit.getText().toString().trim().equals("")) {
            vin_valid = true;
        } else
            valid = vinLenghtValid();
        return valid;
    }



    /**
     * Builds a new Vehicle that serves as the search query, with a trimmed VIN and license and an
     * untrimmed state. The focus listeners also read it to compare against the old_* values.
     */
    public Vehicle getVehicleParams() {
        Vehicle vehicle = new Vehicle();

        vehicle.setVin(vinEdit.getText().toString().trim());
        vehicle.setLicense(licenseEdit.getText().toString().trim());
        vehicle.setLicenseState(selectedState.getText().toString());
        return vehicle;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.vinScan:
                scanVIN();
                break;
        }

    }

    @Override
    public void onNetworkFinish(int requestType, String response) {
        // The dialog is dismissed before any case runs; the chained cases show it again for their
        // follow-up request.
        progressDialog.dismiss();

        // The two vehicle-data replies differ only in the last flag passed to getCustomerDetails.
        switch (requestType) {
            // Final step of the chain: a customer was found, so their data fills the form.
            case CustomerNetworking.GETCUSTOMER_DETAIL:
                setTitle("Frequent customer");
                Utilities.showToast(FindCustomerActivity.this, "Customer data found");
                fillFieldsFromCustomerResponse(response);
                break;
            case CustomerNetworking.CARFAX_LICENSE_SEARCH:
                carfax_found = true;
                Utilities.showToast(FindCustomerActivity.this, "Vehicle data found");
                fillFieldsFromCarfaxResponse( response);

                progressDialog.setMessage("searching for customer info ...");
                progressDialog.show();
                // After a license-based vehicle match, the customer is looked up with the same
                // query and false as the last flag.
                custNet.getCustomerDetails(AppController.getCurrentUser().getAuth_token(), getVehicleParams(),false);
                break;
            case CustomerNetworking.CARFAXV_VIN_SEARCH:
                carfax_found = true;
                Utilities.showToast(FindCustomerActivity.this, "Vehicle data found");
                fillFieldsFromCarfaxResponse( response);

                progressDialog.setMessage("searching for customer info ...");
                progressDialog.show();

                custNet.getCustomerDetails(AppController.getCurrentUser().getAuth_token(), getVehicleParams(),true);
                break;
            // Final step when no customer matches; only the customer id is dropped and the typed
            // fields stay.
            case CustomerNetworking.NO_CUSTOMER_FOUND:
                clearCustomerFields();
                Utilities.showToast(FindCustomerActivity.this, "No customer found");
                break;
            case Networking.FAILED_REQ: // no carfax and no customer
                Utilities.showToast(FindCustomerActivity.this, "No vehicle info found for that vin number");
                clearVehicleFields();
                clearCustomerFields();
                break;
            // With no vehicle data, carfax_found is reset so that a customer reply may fill make,
            // model, year and description. The customer search uses the license when one was typed
            // and the VIN otherwise.
            case CustomerNetworking.CARFAX_NOT_FOUND:
                Utilities.showToast(FindCustomerActivity.this, "No vehicle found in carfax");
                clearVehicleFields();
                carfax_found = false;
                progressDialog.setMessage("searching for customer info ...");
                progressDialog.show();
                if(!licenseEdit.getText().toString().equals(""))
                    custNet.getCustomerDetails(AppController.getCurrentUser().getAuth_token(), getVehicleParams(),false); // if vin is not found, search by lic
                else
                    custNet.getCustomerDetails(AppController.getCurrentUser().getAuth_token(), getVehicleParams(),true);      // or by vin if there is no lic

                break;
            default:
                break;
        }
        // Focus is cleared after each reply; otherwise the state field could keep focus, and it
        // opens the picker only when it gains focus.
        if (selectedState.isFocused()) {
            selectedState.clearFocus();
        }
    }


    /**
     * Starts the vehicle lookup by VIN when use_vin is true, and by license and state otherwise.
     * Both branches send the same request; only the dialog text differs.
     */
    public void searchCarfax(boolean use_vin) {

        if (!use_vin) {

            progressDialog.setMessage("Searching for customer with matching license and state...");
            progressDialog.show();

            custNet.getVehicleCarfax(AppController.getCurrentUser().getAuth_token(), getVehicleParams(),use_vin);
        }
        else {

            progressDialog.setMessage("Searching for customer with matching vin...");
            progressDialog.show();
            custNet.getVehicleCarfax(AppController.getCurrentUser().getAuth_token(), getVehicleParams(),use_vin);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            // Only a successful barcode-scanner result is handled; a cancelled scan or another
            // request code is ignored.
            case IntentIntegrator.REQUEST_CODE:

                switch (resultCode) {

                    case Activity.RESULT_OK:
                        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                        String resultString = result.getContents();
                        String vintemp = Utilities.processScanResult(resultString);
                        // An over-long scan loses its first character, so 18 characters become 17.
                        // A 19-character scan becomes 18 and then fails the length check below.
                        if (vintemp.length() > 17)
                            vintemp = vintemp.substring(1);
                        vinEdit.setText(vintemp);
                        // vinLenghtValid shows its own toast on failure. A VIN of the right length
                        // is searched at once through custNet, without passing through
                        // searchCarfax.
                        if (vinLenghtValid())
                        {
                            progressDialog.setMessage("Searching for vin...");
                            progressDialog.show();
                            custNet.getVehicleCarfax(AppController.getCurrentUser().getAuth_token(), getVehicleParams(),true);
                        }

                        break;
                }
                break;
        }
    }



    /**
     * Opens the barcode scanner, whose result comes back to onActivityResult. Any exception is
     * printed and the user gets no message.
     */
    private void scanVIN() {
        try {
            new FragmentIntentIntegrator(this).initiateScan(); // `this` is the current Activity
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
