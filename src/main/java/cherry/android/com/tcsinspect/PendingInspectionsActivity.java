/*
 * Fetches recent inspections for the current user's selected store and lists them in a
 * RecyclerView, headed as inspections to complete or latest inspections depending on an intent
 * flag. onCreate starts the request behind a progress dialog and sets up the header and buttons.
 * onNetworkFinish closes the dialog, hands the parsed response to AppController and builds the
 * list from the inspections AppController holds.
 */
package cherry.android.com.tcsinspect;

import Adapters.PendingInspectionsAdapter;

import Models.Inspection;

import Networking.InspectionNetworking;
import Networking.Networking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PendingInspectionsActivity extends AppCompatActivity implements View.OnClickListener, Networking.iNetwork {
    ProgressDialog progressDialog;
    Button saveButton, cancelButton;
    TextView noPendingInspectionsTextView, headerTextView;
    /**
     * Defaults to true, and onCreate also falls back to true when the IS_INCOMPLETE extra is
     * missing.
     */
    boolean isIncomplete = true;

    public final static String IS_INCOMPLETE = "is_incomplete";


    private void initViews() {
        try {
            headerTextView = (TextView) findViewById(R.id.headerTextView);

            //Dependent on value of putExtra, display approriate header text.
            if (headerTextView != null)
                headerTextView.setText(isIncomplete ? "Inspections to Complete" : "Latest Inspections");

            noPendingInspectionsTextView = (TextView) findViewById(R.id.pendingInspectionsTextView);

            // The save button only returns to the dashboard and is shown with empty text; the
            // cancel button is hidden.
            saveButton = (Button) findViewById(R.id.saveButton);

            if (saveButton != null) {
                saveButton.setOnClickListener(PendingInspectionsActivity.this);
                saveButton.setText("");
            }

            cancelButton = (Button) findViewById(R.id.cancelButton);

            if (cancelButton != null) {
                cancelButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pending_inspections);

        // Dependent on value of isIncomplete, dictates what type of inspections will be shown in list (complete/incomplete)
        isIncomplete = getIntent().getBooleanExtra(IS_INCOMPLETE, true);

        progressDialog = new ProgressDialog(PendingInspectionsActivity.this);
        progressDialog.setMessage("Retrieving recent inspections");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        InspectionNetworking inspectionNetworking = new InspectionNetworking(this);
        // AppController must already hold a current user with a selected store, because both are
        // dereferenced before the request is sent.
        inspectionNetworking.getRecentInspections(
                AppController.getCurrentUser().getSelectedStore().getId(),
                AppController.getCurrentUser().getAuth_token());

        // Views are looked up after the request starts; the list itself is only built once the
        // response arrives in onNetworkFinish.
        initViews();
    }

    public void setRecyclerView() {
        AppController.functionReport();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pendingCustomerList);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llm);

            // Inspections is an array of all recent inspections.
            PendingInspectionsAdapter adapter = new PendingInspectionsAdapter(this, AppController.getInspections(), isIncomplete);

            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveButton:
                Intent intentD = new Intent(PendingInspectionsActivity.this, DashboardActivity.class);

                // CLEAR_TOP brings an existing DashboardActivity to the front and finishes the
                // activities above it, this one included.
                intentD.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentD);
                break;
            case R.id.branchRelativeLayout:
                Intent intentP = new Intent(PendingInspectionsActivity.this, PendingInspectionsActivity.class);

                intentP.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentP);

                break;
            case R.id.logoutButton:

                Intent intentL = new Intent(PendingInspectionsActivity.this, LoginActivity.class);

                intentL.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentL);
                break;
        }
    }

    @Override
    public void onNetworkFinish(int RequestType, String response) {
        // Dismissed for every request type; only GET_RECENT_INSPECTIONS fills the list.
        progressDialog.dismiss();
        // Any other request type only closes the dialog and leaves the list unbuilt.
        switch (RequestType) {
            case InspectionNetworking.GET_RECENT_INSPECTIONS:
                AppController.appendInspections(Inspection.retrieveInspections(response));
                setRecyclerView();
                break;
        }
    }
}
