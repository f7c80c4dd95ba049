/*
 * Hosts the screen for the inspection selected in AppController: a header with the customer name
 * and a list of the procedure's services, fetched from the server first when the procedure has
 * none. All network replies for the service fetch, the customer save and the inspection save come
 * back through onNetworkFinish keyed by request type, so that method drives each step of
 * submitting. Submitting runs validate, SaveCustomer, the customer reply, saveInspection and the
 * inspection reply, which stores a local copy and returns to the dashboard. Back and the cancel
 * button ask whether to keep a local copy before finishing.
 */
package cherry.android.com.tcsinspect;

import Adapters.ProcedureServicesAdapter;

import Models.Controllers.CustomerController;
import Models.CustomerGsonAux;
import Models.Inspection;
import Models.LastestInspections;
import Models.VehicleForSave;

import Networking.CustomerNetworking;
import Networking.InspectionNetworking;
import Networking.Networking;
import Networking.StoreNetworking;

import Utils.CherryAPI;
import Utils.Utilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Date;

public class InspectionActivity extends AppCompatActivity implements View.OnClickListener, Networking.iNetwork{


    TextView txtHeader;
    Button backButton, customerInfoButton;
    TextView updateInspection;

    /**
     * Networking helpers built in onCreate with this activity as the callback that receives their
     * replies.
     */
    InspectionNetworking inspectionNet;
    ProcedureServicesAdapter adapter;
    StoreNetworking storeNet;
    CustomerNetworking customerNet;

    /**
     * Shared by the service fetch and both save steps; onNetworkFinish dismisses it on every
     * reply, and the customer branches show it again for the next request.
     */
    ProgressDialog progressDialog;

    /**
     * Looks up each view and wires only those present in the layout. The header takes the
     * customer's full name and falls back to New Customer when that name is empty or whitespace
     * only.
     */
    private void initViews(){
        AppController.functionReport();

        // Created here, before onCreate may call show on it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Retrieving inspectionItems for procedure");
        progressDialog.setCanceledOnTouchOutside(false);

        customerInfoButton = (Button) findViewById(R.id.customerInfoButton);
        backButton = (Button) findViewById(R.id.cancelButton);
        updateInspection = (TextView) findViewById(R.id.updateInspection);

        if (updateInspection !=null){
            updateInspection.setOnClickListener(this);
        }
        if (customerInfoButton!=null){
            customerInfoButton.setOnClickListener(this);
        }
        if (backButton!=null){
            backButton.setOnClickListener(this);
        }
        txtHeader = (TextView) findViewById(R.id.headerTextView);
        if (txtHeader!=null){
            txtHeader.setText(AppController.getSelectedInspection().getCustomer().getFullName());
            if(txtHeader.getText().toString().trim().equals("")){
                txtHeader.setText("New Customer");
            }
        }
    }

    /**
     * Refreshes the header on every return to this screen, for example after FindCustomerActivity,
     * since the customer may have changed. Null or empty names show New Customer; unlike
     * initViews, a whitespace-only name is shown as is because it is compared without trimming.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(AppController.getSelectedInspection()!=null)
        {
            if (AppController.getSelectedInspection().getCustomer().getFullName() == null){
                if (txtHeader!=null){
                    txtHeader.setText("New Customer");
                }
            } else{
                if (AppController.getSelectedInspection().getCustomer().getFullName().equals("")){
                    if (txtHeader!=null){
                        txtHeader.setText("New Customer");
                    }
                }
                else{
                    txtHeader.setText(AppController.getSelectedInspection().getCustomer().getFullName());
                }
            }
        } else{
            if (txtHeader!=null){
                txtHeader.setText("New Customer");
            }
        }
    }

    /**
     * Builds the services list from the procedure's current services. The adapter also receives
     * this activity and is created only when the list view exists; onActivityResult relies on it
     * being set.
     */
    private void setRecyclerView(){
        AppController.functionReport();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.servicesList);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        if (recyclerView!=null){
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llm);
            this.adapter = new ProcedureServicesAdapter(AppController.getSelectedInspection().getCustomer().getProcedure().getServices(),this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.functionReport();
        setContentView(R.layout.activity_inspection);

        // The networking helpers and views are set up before the branch below, which may start a
        // request and show the progress dialog created in initViews.
        storeNet = new StoreNetworking(this);
        inspectionNet = new InspectionNetworking(this);
        customerNet = new CustomerNetworking(this);
        initViews();

        // If the procedure has no services yet, they are fetched first. The list is then built in
        // the GET_PROCEDURE_SERVICES branch of onNetworkFinish. Otherwise it is built at once.
        if(AppController.getSelectedInspection().getCustomer().getProcedure().getServices() == null){
                storeNet.getProcedureServices(AppController.getCurrentUser().getAuth_token(),
                        AppController.getSelectedInspection().getCustomer().getProcedure().getId(),
                        AppController.getCurrentUser().getSelectedStore().getId());
                progressDialog.show();
        }
        else{
            setRecyclerView();
        }


    }

    /**
     * The default back handling is not called, so the screen closes only through finish in the
     * save prompt's buttons.
     */
    @Override
    public void onBackPressed() {
        saveOnBackPress();
    }

    private void saveOnBackPressOld(){



        if (AppController.getSelectedInspection().isNewInspection()){
            AppController.getSelectedInspection().setCustomer(AppController.getSelectedInspection().getCustomer());
            AppController.getSelectedInspection().setVehicle(AppController.getSelectedInspection().getVehicle());

            AppController.getSelectedInspection().setCreated(new Date());



        }

    }

    /**
     * Asks whether to keep a local copy before leaving. Yes stores the services and the inspection
     * as a LastestInspections entry, Recent when the inspection already has a server id and
     * Incomplete otherwise, drops it from the in-memory list and finishes. No finishes without
     * storing anything; dismissing the prompt keeps the screen open.
     */
    private void saveOnBackPress(){
        new android.app.AlertDialog.Builder(this)
                .setTitle("Save inspection")
                .setMessage("Would you like to save before exiting??")
                .setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        LastestInspections last = new LastestInspections();
                        last.services = AppController.getSelectedInspection().getCustomer().getProcedure().getServices();
                        last.inspection = AppController.getSelectedInspection();
                        if (AppController.getSelectedInspection().getId() != null){
                            last.Save(InspectionActivity.this, Utilities.StatusType.Recent);
                        } else {
                            last.Save(InspectionActivity.this, Utilities.StatusType.Incomplete);
                        }
                        AppController.getInspections().remove(AppController.getSelectedInspectionIndex());

                        Utilities.showToast(InspectionActivity.this, "Saved locally for later use");
                        finish();
                    }

                })
                .setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        Utilities.showToast(InspectionActivity.this,"Exited without save");
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }


    /**
     * Starts the first request of the submit chain. An existing customer id selects PUT to that
     * customer's URL, otherwise POST to the collection; for example, id 42 gives the customers URL
     * plus /42 with PUT. Offline, it only dismisses the progress dialog shown by onClick, so
     * nothing is sent.
     */
    private void SaveCustomer(){
        if(Utilities.isConnected(this))
        {
            progressDialog.setMessage("Saving customer...");
            progressDialog.show();
            // Filled in order as URL, auth token, JSON body and HTTP method.
            String[] params = new String[4];
            CustomerController task = new CustomerController(this);

            String customer_id = AppController.getSelectedInspection().getCustomer().getId();
            if (customer_id != null){
                params[0] = CherryAPI.getApiUrl(this)+CherryAPI.CUSTOMERS+"/"+customer_id;
            }else {
                params[0] = CherryAPI.getApiUrl(this)+CherryAPI.CUSTOMERS;
            }

            params[1] = AppController.getAuth_token(this);
            params[2] = new Gson().toJson(getCustomerObjectFromSelectedInspection());

            if (customer_id != null){
                params[3] = "PUT";
            }else {
                params[3] = "POST";
            }

            task.execute(params);
        } else
            progressDialog.dismiss();
    }



    /**
     * Builds the customer request body from the selected inspection. store_id is sent only for a
     * new customer and left null on update. The license fields are copied onto the single vehicle,
     * which is appended to vehicles_attributes. Integer.parseInt throws NumberFormatException on a
     * null or non-numeric store id or vehicle year, which stops the save before any request is
     * sent.
     */
    private CustomerGsonAux getCustomerObjectFromSelectedInspection(){
        CustomerGsonAux customer = new CustomerGsonAux();
        VehicleForSave vehicle = new VehicleForSave();
        customer.id = AppController.getSelectedInspection().getCustomer().getId();
        if (customer.id == null){
            customer.store_id = Integer.parseInt(AppController.getCurrentUser().getSelectedStore().getId());
        } else{
            customer.store_id = null;
        }

        customer.full_name = AppController.getSelectedInspection().getCustomer().getFullName();
        customer.state = AppController.getSelectedInspection().getCustomer().getState();
        customer.country = AppController.getSelectedInspection().getCustomer().getCountry();
        customer.license = AppController.getSelectedInspection().getVehicle().getLicense();
        customer.license_plate_state = Utilities.getNameFromState(AppController.getSelectedInspection().getVehicle().getLicenseState(), 0);
        customer.license_expiration_date = AppController.getSelectedInspection().getVehicle().getLicenseStateExpiration();

        vehicle.make = AppController.getSelectedInspection().getVehicle().getMake();
        vehicle.model = AppController.getSelectedInspection().getVehicle().getModel();
        vehicle.year = Integer.parseInt(AppController.getSelectedInspection().getVehicle().getYear());
        vehicle.description = AppController.getSelectedInspection().getVehicle().getDescription();
        vehicle.vin = AppController.getSelectedInspection().getVehicle().getVin();

        vehicle.license = customer.license;
        vehicle.license_plate_state = customer.license_plate_state;
        vehicle.license_expiration_date = customer.license_expiration_date;
        customer.vehicles_attributes.add(vehicle);

        return customer;

    }

    /**
     * Checks the customer name, then the vehicle model; the first one that is null, empty or
     * whitespace shows a long toast and returns false.
     */
    public boolean customerInformationIsValid(){
        boolean IsOk = false;
        if (Utilities.isNullEmptyOrWhiteSpace(AppController.getSelectedInspection().getCustomer().getFullName())){
            Toast.makeText(this, "Customer name could not be empty.", Toast.LENGTH_LONG).show();
        } else{
            if (Utilities.isNullEmptyOrWhiteSpace(AppController.getSelectedInspection().getVehicle().getModel())){
                Toast.makeText(this, "Vehicle Model could not be empty.", Toast.LENGTH_LONG).show();
            }
            else{
                IsOk = true;
            }
        }
        return IsOk;
    }

    /**
     * Parses the customer reply and stores the server's customer id and its last vehicle's id on
     * the selected inspection, so the inspection saved next refers to them and a later customer
     * save uses PUT.
     */
    public void UpdateCustomerInformationAfterSave(String response){
        Gson gson = new Gson();
        CustomerGsonAux customerResponse = gson.fromJson(response, CustomerGsonAux.class);
        AppController.getSelectedInspection().getCustomer().setId(customerResponse.id);
        AppController.getSelectedInspection().getVehicle().setVehicleId(customerResponse.get_last_vehicle().id);


    }


    @Override
    public void onNetworkFinish(int RequestType, String response) {
        Log.d("Inspection","Loading services");
        AppController.functionReport();
        // Dismissed first, so each branch starts with the progress dialog hidden.
        progressDialog.dismiss();
        Gson gson = new Gson();
        switch (RequestType){
            // A failed request stops the chain at whichever step it reached; the user submits
            // again from the button.
            case Networking.FAILED_REQ:
                Utilities.showToast(this, "Request failed, try again, later");
                break;
            case StoreNetworking.GET_PROCEDURE_SERVICES:
                // A new inspection takes its whole service list from the reply; an existing one
                // keeps its procedure's services and passes the reply to addMissingServices.
                // Either way, the list is built afterwards.
                if(AppController.getSelectedInspection().isNewInspection()){
                    Log.d("Inspection","Is new");
                    AppController.getSelectedInspection().getCustomer().getProcedure().loadServicesFromString(response, this);
                }
                else{
                    Log.d("Inspection","Not new");
                    AppController.getSelectedInspection().getCustomer().getProcedure().addMissingServices(response, this);
                }
                setRecyclerView();
                break;
            // Only a newly created inspection is removed from the in-memory list by the selected
            // index. An update leaves the list as it is.
            case InspectionNetworking.CREATE_INSPECTION:
                // The server's id and inspections_services are copied onto the selected inspection
                // before it is stored locally as Recent, so the stored copy matches the server.
                Inspection saved_inspection = gson.fromJson(response, Inspection.class);
                LastestInspections last = new LastestInspections();
                last.services = AppController.getSelectedInspection().getCustomer().getProcedure().getServices();
                last.inspection = AppController.getSelectedInspection();
                last.inspection.setId(saved_inspection.getId());
                last.inspection.inspections_services = saved_inspection.inspections_services;
                last.Save(this, Utilities.StatusType.Recent);

                AppController.getInspections().remove(AppController.getSelectedInspectionIndex());
                Utilities.showToast(this, "Successfully Submitted");
                AppController.switchToDashboard(this);
                break;
            case InspectionNetworking.UPDATE_INSPECTION:
                Inspection updated_inspection = gson.fromJson(response, Inspection.class);
                LastestInspections updateLast = new LastestInspections();
                updateLast.services = AppController.getSelectedInspection().getCustomer().getProcedure().getServices();
                updateLast.inspection = AppController.getSelectedInspection();
                updateLast.inspection.setId(updated_inspection.getId());
                updateLast.inspection.inspections_services = updated_inspection.inspections_services;
                updateLast.Save(this, Utilities.StatusType.Recent);
                Utilities.showToast(this, "Successfully Submitted");
                AppController.switchToDashboard(this);
                break;
            // The reply text is shown as the message; the chain ends here and no inspection
            // request is sent.
            case CustomerNetworking.FAILED_CUSTOMERSAVE:
                Toast.makeText(this, response+", try again later.", Toast.LENGTH_LONG).show();
                break;
            // Second step of the submit chain: update button, SaveCustomer, then this, then
            // saveInspection, then CREATE_INSPECTION or UPDATE_INSPECTION. The customer id and last
            // vehicle id from the reply are stored on the selected inspection before
            // saveInspection builds its JSON.
            case CustomerNetworking.CREATE_CUSTOMER:
                UpdateCustomerInformationAfterSave(response);
                Utilities.showToast(this, "Customer / Vehicle created");
                progressDialog.setMessage("Saving inspection...");
                progressDialog.show();
                saveInspection();
                break;
            case CustomerNetworking.UPDATE_CUSTOMER:
                UpdateCustomerInformationAfterSave(response);
                Utilities.showToast(this, "Customer / Vehicle updated");
                progressDialog.setMessage("Saving inspection...");
                progressDialog.show();
                saveInspection();
                break;
        }
    }

    /**
     * Buttons are told apart by view id. The update button validates first, then shows the
     * progress dialog before SaveCustomer, which dismisses it again when offline.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.customerInfoButton:
               Intent intent = new Intent(this, FindCustomerActivity.class);
                startActivity(intent);
                break;
            case R.id.cancelButton:
                saveOnBackPress();
                break;
            case R.id.updateInspection:
                if(validate()){
                    progressDialog.setMessage("Saving inspection...");
                    progressDialog.show();
                    SaveCustomer();
                }
                break;
        }
    }

    /**
     * Requires at least one service done on the procedure; only then does the vehicle's
     * validateCustomer decide the result.
     */
    private boolean validate(){
        boolean validateProcedure;
        if (AppController.getSelectedInspection().getCustomer().getProcedure().get_HaveServiceDone()){
            validateProcedure = AppController.getSelectedInspection().getVehicle().validateCustomer(this);
        } else{
            Utilities.showToast(this, "Select at least one service.");
            validateProcedure = false;
        }

        return validateProcedure;
    }



    /**
     * A new inspection is created. An existing one is updated by its id. The replies arrive as
     * CREATE_INSPECTION and UPDATE_INSPECTION.
     */
    public void saveInspection(){
        // Both branches send the same body from jsonFromInspections; the update also passes the
        // existing server id.
        if(AppController.getSelectedInspection().isNewInspection()){
            inspectionNet.createInspection(
                    Inspection.jsonFromInspections(this),
                    AppController.getCurrentUser().getAuth_token());
        } else{
            inspectionNet.updateInspection(Inspection.jsonFromInspections(this),
                    AppController.getSelectedInspection().getId(),
                    AppController.getCurrentUser().getAuth_token());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to the adapter, which setRecyclerView must have created.
        adapter.onActivityResult(requestCode, resultCode, data);

    }
}
