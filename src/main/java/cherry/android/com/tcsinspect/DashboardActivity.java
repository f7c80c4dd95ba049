/*
 * Runs the home screen for the logged-in user. On creation it builds the store spinner, asks the
 * server for the selected store's procedures and, for admins only, for the full store list, then
 * shows a progress dialog. Each reply in onNetworkFinish clears its waiting flag, loads the data
 * into the current user held by AppController and redraws the spinner or the procedure list;
 * handleFinishRequest closes the dialog once no flag is set. Picking a store starts a fresh
 * procedures request, the two tiles open the inspections list filtered by status, and logout
 * clears the user and returns to login.
 */
package cherry.android.com.tcsinspect;

import Adapters.InspectionTypeAdapter;

import ValreLin.ProcedureException;

import Models.Store;

import Networking.Networking;
import Networking.StoreNetworking;
import Networking.UserNetworking;

import Utils.Utilities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DashboardActivity extends AppCompatActivity implements View.OnClickListener, Networking.iNetwork {

    StoreNetworking storeNet;
    UserNetworking userNet;
    /**
     * True while a request of that kind is outstanding; isStoresWaiting stays false for
     * non-admins, so for them only the procedures request holds the progress dialog open.
     */
    boolean isStoresWaiting, isProceduresWaiting;
    Spinner storeSpinner;
    Button buttonLogout;
    ProgressDialog progressDialog;
    RelativeLayout inspectionContainer, latestInspectionContainer;

    private void initViews() {
        setStoreSpinner();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Getting all stores...");
        progressDialog.setCanceledOnTouchOutside(false);

        buttonLogout = (Button) findViewById(R.id.buttonLogout);
        inspectionContainer = (RelativeLayout) findViewById(R.id.inspectionsContainer);
        latestInspectionContainer = (RelativeLayout) findViewById(R.id.latestInspectionsContainer);

        if (buttonLogout != null) {
            buttonLogout.setOnClickListener(this);
        }

        if (inspectionContainer != null) {
            inspectionContainer.setOnClickListener(this);
        }

        if (latestInspectionContainer != null) {
            latestInspectionContainer.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppController.functionReport();

        setContentView(R.layout.activity_dashboard);

        storeNet = new StoreNetworking(this);
        userNet = new UserNetworking(this);

        // initViews must come before the procedures request: through setStoreSpinner it selects
        // store 0 when none is selected, and getSelectedStore().getId() below would otherwise have
        // no store.
        initViews();

        storeNet.getProcedures(AppController.getCurrentUser().getAuth_token(),
                AppController.getCurrentUser().getSelectedStore().getId());
        isProceduresWaiting = true;

        if (AppController.getCurrentUser().isAdmin()) { //Gets all stores for user if user is admin
            storeNet.getStores(AppController.getCurrentUser().getAuth_token());
            isStoresWaiting = true;
        }

        progressDialog.show();
    }

    public void setRecyclerView() {
        AppController.functionReport();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listInspecitonTypes);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llm);

            InspectionTypeAdapter adapter = new InspectionTypeAdapter(AppController.getCurrentUser()
                    .getSelectedStore().getProcedures(), this);
            recyclerView.setAdapter(adapter);
        }
    }

    private void setStoreSpinner() {
        AppController.functionReport();

        if (storeSpinner == null) {
            storeSpinner = (Spinner) findViewById(R.id.storeSpinner);
        }

        ArrayList<Store> stores = AppController.getCurrentUser().getUserStore();

        // Spinner positions follow the order of getUserStore, so the position later passed to
        // setSelectedStore indexes the same list.
        String[] storeNames = new String[stores.size()];
        for (int i = 0; i < stores.size(); i++) {
            storeNames[i] = stores.get(i).getName();
        }
        //Setup spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, storeNames);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        storeSpinner.setAdapter(adapter);

        storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The reply to this request is handled in onNetworkFinish, which loads it into
                // whatever store is selected when it arrives.
                AppController.getCurrentUser().setSelectedStore(position);
                storeNet.getProcedures(AppController.getCurrentUser().getAuth_token(), AppController.getCurrentUser()
                        .getSelectedStore().getId());
                isProceduresWaiting = true;
                progressDialog.setMessage("Getting store procedures...Please wait");
                progressDialog.show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Set selection
        if (AppController.getCurrentUser().getSelectedStore() == null)
            AppController.getCurrentUser().setSelectedStore(0);
        else if (AppController.debug){
            // In debug mode with a store already selected, a store named Test store 1 is preferred
            // whenever the adapter lists it.
            if(adapter.getPosition("Test store 1") != -1) {
                AppController.getCurrentUser().setSelectedStore(adapter.getPosition("Test store 1"));
            }
        }
        // Points the spinner at the selected store's name; if no store had been selected, the
        // branch above has chosen index 0.
        storeSpinner.setSelection(adapter.getPosition(AppController.getCurrentUser()
                .getSelectedStore().getName()));
    }

    @Override
    public void onNetworkFinish(int RequestType, String response) {
        AppController.functionReport();
        // A reply that arrives after logout finished the dashboard has no user to load into.
        if (isFinishing())
            return;

        switch (RequestType) {
            // A failed request clears both flags, so the dialog closes even if the other request
            // is still pending.
            case Networking.FAILED_REQ:
                isStoresWaiting = false;
                isProceduresWaiting = false;
                break;
            case StoreNetworking.GET_STORES:
                // The flag is cleared before parsing, so a malformed reply is only logged and
                // still lets the dialog close.
                isStoresWaiting = false;
                JSONArray arrayStores;
                try {
                    arrayStores = new JSONArray(response);
                    AppController.getCurrentUser().setStores(arrayStores);
                    // Rebuilds the spinner from the new store list; the existing Spinner view is
                    // reused.
                    setStoreSpinner();
                } catch (JSONException e) {
                    Log.d("parseArrayStores", e.getMessage(), e);
                }
                break;
            case StoreNetworking.GET_PROCEDURES:
                isProceduresWaiting = false;
                try {
                    // The procedures go to the store selected when the reply arrives, which need
                    // not be the store the request was made for.
                    AppController.getCurrentUser().getSelectedStore().loadProceduresFromString(response);
                    setRecyclerView();
                } catch (ProcedureException e) {
                    // On a parse failure the procedure list is not redrawn and only a toast is
                    // shown.
                    Utilities.showToast(this, "Unable to get all procedures.");
                }
                break;
            default:
        }
        handleFinishRequest();
    }

    @Override
    public void onClick(View v) {
        AppController.functionReport();

        Intent intent;
        switch (v.getId()) {
            case R.id.latestInspectionsContainer:
                intent = new Intent(this, LatestInspectionsActivity.class);
                // Both tiles open the same activity; only the StatusType extra under "type"
                // differs, Recent here and Incomplete below.
                intent.putExtra("type", Utilities.StatusType.Recent);
                startActivity(intent);
                break;
            case R.id.inspectionsContainer:
                intent = new Intent(this, LatestInspectionsActivity.class);
                intent.putExtra("type", Utilities.StatusType.Incomplete);
                startActivity(intent);
                break;

            case R.id.buttonLogout:
                // The token is read before clearCurrentUser sets the user to null; swapping these
                // two lines would throw.
                userNet.logout(AppController.getCurrentUser().getAuth_token());
                AppController.clearCurrentUser(this);
                // The dashboard is finished, so back does not return to it without a user.
                AppController.switchToLogin(this);
                finish();
                break;
            default:
        }
    }

    private void handleFinishRequest() {
        AppController.functionReport();

        // Example: an admin starts with both flags true, and the procedures reply leaves the
        // dialog open until the stores reply also arrives.
        if (!isProceduresWaiting && !isStoresWaiting) {
            progressDialog.dismiss();
        }
    }
}
