/*
 * Drives the state and country dropdowns for FindCustomerActivity. Both spinners are wrapped in
 * NothingSelectedSpinnerAdapter, which adds a prompt row at position 0, so every list index is
 * shifted by one when a selection is set. Picking a country rebuilds the state list for that
 * country and reselects the selected inspection's customer state. The getters return the trimmed
 * selected text or null.
 */
package Utils;

import Adapters.NothingSelectedSpinnerAdapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cherry.android.com.tcsinspect.AppController;
import cherry.android.com.tcsinspect.FindCustomerActivity;
import cherry.android.com.tcsinspect.R;

public class CustomerSpinners implements AdapterView.OnItemSelectedListener
{
    private Spinner custStateSpinner;
    private NothingSelectedSpinnerAdapter stateNothingAdapter;
    private ArrayAdapter<String> stateAdapter;
    private Spinner custCountrySpinner;
    private ArrayAdapter<String> countryAdapter;
    private FindCustomerActivity activity;

    private Boolean
            first_time = true;

    public CustomerSpinners(FindCustomerActivity activityParam, View view)
    {
        this.activity = activityParam;
        init(view);
    }

    private void init(View view)
    {
        this.custStateSpinner = (Spinner) view.findViewById(R.id.customerState); // For States
        this.custCountrySpinner = (Spinner) view.findViewById(R.id.customerCountry); // For Country

        // Creating adapter for spinner
        stateAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, this.activity.getResources().getStringArray(R.array.usa_states_array));
        // Drop down layout style - list view with radio button
        stateAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // Attaching data adapter to spinner
        stateNothingAdapter = new NothingSelectedSpinnerAdapter(stateAdapter, R.layout.state_nothing_selected, this.activity);
        this.custStateSpinner.setAdapter(stateNothingAdapter);

        countryAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, this.activity.getResources().getStringArray(R.array.country_array));
        // Drop down layout style - list view with radio button
        countryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // Attaching data adapter to spinner
        setCustCountry("USA");
        this.custCountrySpinner.setAdapter(countryAdapter);
        this.custCountrySpinner.setAdapter(new NothingSelectedSpinnerAdapter(countryAdapter, R.layout.country_nothing_selected, this.activity));
        // Only the country spinner gets this listener, so onItemSelected sees only country
        // changes; the state choice is read on demand through getCustState.
        this.custCountrySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // On selecting a spinner item
        Spinner aSpinner = (Spinner) parent;
        switch (aSpinner.getId()) {
            case R.id.customerCountry:
                // Position 0 is the prompt row and is ignored; any other position passes the
                // country text, for example "CANADA", to updateStateSpinner.
                if(position != 0)
                    updateStateSpinner((String)parent.getItemAtPosition(position));
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    private void updateStateSpinner(String country)
    {
        String[] stateSpinnerArray;

        // Any country other than "USA" or "CANADA", including unexpected text, gets the Mexico
        // list.
        switch (country)
        {
            case "USA":  stateSpinnerArray = this.activity.getResources().getStringArray(R.array.usa_states_array);
                break;
            case "CANADA":  stateSpinnerArray = this.activity.getResources().getStringArray(R.array.canada_state_array);
                break;
            default:    stateSpinnerArray = this.activity.getResources().getStringArray(R.array.mexico_state_array);
                break;
        }

        // stateAdapter is reassigned, so setCustState and the position lookup below search the new
        // country's list rather than the old one.
        stateAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, stateSpinnerArray);
        stateNothingAdapter = new NothingSelectedSpinnerAdapter(stateAdapter, R.layout.state_nothing_selected, this.activity);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        custStateSpinner.setAdapter(stateNothingAdapter);
        stateAdapter.notifyDataSetChanged();

        // Needs AppController to hold a selected inspection with a customer and a vehicle;
        // otherwise these chained calls throw NullPointerException.
        String custState = AppController.getSelectedInspection().getCustomer().getState();
        String carLicenseState = AppController.getSelectedInspection().getVehicle().getLicenseState();


        // getPosition returns -1 for a name not in the list, so adding 1 selects the prompt row. A
        // state at list index 4 becomes spinner position 5.
        if(custState != null)
            this.custStateSpinner.setSelection(stateAdapter.getPosition(custState) + 1);
    }

    public String getCustCountry()
    {
        // Trimmed text of the selected row, or null when the spinner reports no selected item.
        return hasValue(custCountrySpinner) ? custCountrySpinner.getSelectedItem().toString().trim() : null;
    }

    public String getCustState()
    {
        return hasValue(custStateSpinner) ? custStateSpinner.getSelectedItem().toString().trim() : null;
    }

    private boolean hasValue(Spinner aSpinner)
    {
        return aSpinner.getSelectedItem() != null ? true : false;
    }

    /**
     * Whitespace-only text counts as not blank here, unlike Utilities.isNullEmptyOrWhiteSpace.
     */
    public boolean isBlank(String str)
    {
        return (str == null || str.equals(""));
    }

    public void setCustCountry(String country)
    {
        // A null country leaves the selection unchanged; an unknown name selects the prompt row
        // through getPosition's -1.
        if(country != null)
            custCountrySpinner.setSelection(countryAdapter.getPosition(country) + 1);
    }


    public void  setCustState(String state)
    {
        // Unlike setCustCountry, a null state resets the spinner to the prompt row at position 0.
        if(state != null)
            custStateSpinner.setSelection(stateAdapter.getPosition(state) + 1);
        else
            custStateSpinner.setSelection(0);
    }


}
