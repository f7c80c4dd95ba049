/*
 * Shows stored inspections of one status as table rows and rebuilds the list every 10 seconds.
 * onCreate reads the status from the intent and runs m_Runnable once. Each run inflates a fresh
 * layout, calls fillInspections and posts itself again on mHandler. onPause and onDestroy remove
 * the pending post, and onResume schedules one again. Tapping a row makes that inspection the only
 * entry in AppController and opens it, while a long press asks before deleting it and then
 * refreshes at once.
 */
package cherry.android.com.tcsinspect;

import Models.Inspection;
import Models.LastestInspections;

import Utils.Utilities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LatestInspectionsActivity extends AppCompatActivity {

    /**
     * Status read from the intent extra "type"; it selects the title and also which stored
     * inspections are loaded.
     */
    Utilities.StatusType type;
    Handler mHandler = null;
    /**
     * Each run resets the content view, so rows from the previous pass are dropped instead of
     * being added to. The run then posts itself again 10000 ms later, so only removeCallbacks
     * stops the cycle.
     */
    private final Runnable m_Runnable = new Runnable()
    {
        public void run()

        {
            Log.d("LatAt", "Handler Activated");
            setContentView(R.layout.activity_latest_inspections);
            fillInspections(type);


            mHandler.postDelayed(m_Runnable, 10000);
        }

    }; //runnable for refresh every 10 secconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras() is dereferenced with no check, so the launching intent must carry a "type"
        // extra holding a Utilities.StatusType.
        type = (Utilities.StatusType) getIntent().getExtras().getSerializable("type");
        mHandler = new Handler();
        // Called directly rather than posted, so the first list is built during onCreate and the
        // 10 second cycle starts from here.
        m_Runnable.run();
    }

    @Override
    protected void onDestroy() {
        Log.d("LatAt", "Activity destroyed");
        mHandler.removeCallbacks(m_Runnable);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("LatAt", "Activity Paused");
        mHandler.removeCallbacks(m_Runnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("LatAt", "Activity Resumed");
        if(mHandler != null)
        {
            mHandler.removeCallbacks(m_Runnable);
            // Removing first keeps at most one pending post. After onCreate the runnable has
            // already queued one, and without the remove a second refresh cycle would run
            // alongside it.
            mHandler.postDelayed(m_Runnable, 10000);
        }
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home/up button enabled in onCreate, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void fillInspections(Utilities.StatusType statusType) {
        try {
            // The title follows the parameter, while the query below uses the field type; the
            // runnable passes that same field, so both agree.
            if(statusType == Utilities.StatusType.Recent)
                getSupportActionBar().setTitle("Latest inspections");
            else
                getSupportActionBar().setTitle("UnSaved inspections");


            List<Inspection> inspections = LastestInspections.get_LatestInspections(this, type);

            TableLayout table = (TableLayout) findViewById(R.id.table_latest_inspections);

            if (inspections.size() == 0) {
                TextView empty_table_text = (TextView) findViewById(R.id.empty_table_text);

                empty_table_text.setVisibility(View.VISIBLE);
            } else {

                for (final Inspection item : inspections) {

                    Log.d("Id item", "getId() item " + item.getId());

                    TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.custom_latest_row_adaptative, null);
                    // The row's view id carries temp_id, so the click handler gets back which
                    // inspection was tapped from v.getId().
                    row.setId(item.temp_id);
                    row.setClickable(true);

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("ROW CLICKED", "Row clicked " + Integer.toString(v.getId()));
                            // The shared list is replaced by a one-element list and index 0 is
                            // selected, so the inspection screen works on just this record. finish
                            // runs before the switch, so this screen does not stay in the back
                            // stack.
                            AppController.getInspections().clear();
                            Inspection inspection = LastestInspections.get_InspectionById(LatestInspectionsActivity.this, v.getId());
                            ArrayList<Inspection> inspections = new ArrayList<>();
                            inspections.add(inspection);
                            AppController.setInspections(inspections);
                            AppController.setSelectedInspection(0);
                            finish();
                            AppController.switchToInspection(LatestInspectionsActivity.this);
                        }
                    }); //on row click

                    row.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Log.d("ROW CLICKED", "Row clicked " + Integer.toString(v.getId()));
                            new AlertDialog.Builder(v.getContext())
                                    .setTitle("Delete record")
                                    .setMessage("Are you sure you want to delete this record?")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // continue with delete

                                            LastestInspections.deleteInspection(LatestInspectionsActivity.this, item.temp_id, true);

                                            // After the delete, the pending refresh is cancelled
                                            // and the runnable runs at once, so the deleted row
                                            // goes away without a wait of up to 10 seconds. That
                                            // run then schedules the next refresh on the new
                                            // handler.
                                            mHandler.removeCallbacks(m_Runnable);
                                            mHandler = new Handler();
                                            m_Runnable.run();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();

                            // The long press is consumed, so lifting the finger does not also click the row.
                            return true;
                        }
                    }); //on row long click

                    // A null or empty full name shows "Unsaved customer"; the vehicle model below
                    // follows the same rule with "Unsaved Vehicle".
                    if(item.getCustomer().getFullName() == null)
                        ((TextView) row.findViewById(R.id.custom_customer_name)).setText("Unsaved customer");
                    else if(item.getCustomer().getFullName().equals(""))
                        ((TextView) row.findViewById(R.id.custom_customer_name)).setText("Unsaved customer");
                    else
                        ((TextView) row.findViewById(R.id.custom_customer_name)).setText(item.getCustomer().getFullName());


                    if(item.getVehicle().getModel() == null)
                        ((TextView) row.findViewById(R.id.custom_velhicemodel)).setText("Unsaved Vehicle");
                    else if(item.getVehicle().getModel().equals(""))
                        ((TextView) row.findViewById(R.id.custom_velhicemodel)).setText("Unsaved Vehicle");
                    else
                        ((TextView) row.findViewById(R.id.custom_velhicemodel)).setText(item.getVehicle().getModel());

                    ((TextView) row.findViewById(R.id.custom_factory)).setText(item.getVehicle().getMake());
                    ((TextView) row.findViewById(R.id.custom_milage)).setText(item.getVehicle().getMileage());
                    ((TextView) row.findViewById(R.id.custom_plate)).setText(item.getVehicle().getLicense());
                    ((TextView) row.findViewById(R.id.custom_state)).setText(item.getVehicle().getLicenseState());
                    ((TextView) row.findViewById(R.id.custom_year)).setText(item.getVehicle().getYear());

                    // Minutes left of a 30 minute window counted from show_date. For example, if
                    // getDateDiff reports 12 minutes, min_dif is 18 and the row reads "18 Min
                    // left".
                    long min_dif =  30 - Utilities.getDateDiff(item.show_date, new Date(), TimeUnit.MINUTES);

                    // Only Recent inspections show the countdown. For other statuses the text and
                    // clock icon are hidden, but they keep their space because INVISIBLE is used
                    // rather than GONE.
                    if(statusType == Utilities.StatusType.Recent)
                        ((TextView) row.findViewById(R.id.custom_timeleft)).setText(Long.toString(min_dif) + " Min left");
                    else {
                        ((TextView) row.findViewById(R.id.custom_timeleft)).setVisibility(View.INVISIBLE);
                        ((ImageView)row.findViewById(R.id.custom_clock_image)).setVisibility(View.INVISIBLE);
                    }

                    table.addView(row);
                }
                table.requestLayout();
            }

        }
        catch(Exception ex)
        {
            // Any failure while loading or building rows ends this pass with a toast. Rows added
            // before the failure stay, and the next scheduled refresh tries again.
            ex.printStackTrace();
            Toast.makeText(this,"Unexpected error ocurred, " + ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
}
