/*
 * Lets the user pick a state or province from a sectioned list of USA, Canada and Mexico entries
 * and writes the choice back into the previous customer-search screen. onCreate takes that screen
 * from AppController.past_activity, builds one ArrayAdapter per country from string-array
 * resources and groups them under headers in a SeparatedListAdapter. The action-bar SearchView
 * passes each query to all three adapters' filters, so every section narrows at once. Tapping a
 * row fills the other screen's selected_state TextView, closes this activity and, when that screen
 * validates and its license state differs from old_state, starts a new Carfax search there.
 */
package cherry.android.com.tcsinspect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class SearchStateActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private SeparatedListAdapter adapter;
    ArrayAdapter<String> listadapter_usa, listadapter_canada, listadapter_mexico;
    private ListView journalListView;

    public FindCustomerActivity findCustomerActivity;
    public TextView selected_text;
    public ProgressDialog progressDialog;
    public boolean item_selected = false; // Use this flag for do not let return to FindCustomerActivity without choose a state
    private ListView addJournalEntryItem;

    public static final String ITEM_TITLE = "title";
    public static final String ITEM_CAPTION = "caption";

    /**
     * Each call returns a new map holding the title under ITEM_TITLE and the caption under
     * ITEM_CAPTION.
     */
    public Map<String, ?> createItem(String title, String caption){
        Map<String, String> item = new HashMap<String, String>();
        item.put(ITEM_TITLE, title);
        item.put(ITEM_CAPTION, caption);
        return item;
    }

    public void onDestroy(){
        super.onDestroy();
        // selected_text is a view in FindCustomerActivity's layout, not this one's, so this clears
        // focus on that other screen.
        selected_text.clearFocus();
    }

    @Override
    public void onBackPressed()
    {
        // Before any row has been tapped, Back only shows a toast and the activity stays open.
        if(item_selected)
            finish();
        else
            Toast.makeText(this, "Please, choose a state", Toast.LENGTH_SHORT).show();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_findstate, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(searchItem);

        // getActionView returns null when the menu item has no action view, so the listener is
        // attached only when a SearchView exists.
        if (null != searchView) {
            searchView.setOnQueryTextListener(this);
        }

        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        // ArrayAdapter's filter treats a zero-length constraint as no filter, so the else branch
        // shows every entry again; both branches end up passing the same text.
        if (!query.equals("")) {
            listadapter_usa.getFilter().filter(query);
            listadapter_canada.getFilter().filter(query);
            listadapter_mexico.getFilter().filter(query);
        }
        else{
            listadapter_usa.getFilter().filter("");
            listadapter_canada.getFilter().filter("");
            listadapter_mexico.getFilter().filter("");
        }
        listadapter_usa.notifyDataSetChanged();
        listadapter_canada.notifyDataSetChanged();
        listadapter_mexico.notifyDataSetChanged();


        // Returning false leaves the SearchView to run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Same filtering as onQueryTextSubmit, but run on every keystroke, so the sections update
        // while the user types.
        if (!newText.equals("")) {
            listadapter_usa.getFilter().filter(newText);
            listadapter_canada.getFilter().filter(newText);
            listadapter_mexico.getFilter().filter(newText);
        }
        else{
            listadapter_usa.getFilter().filter("");
            listadapter_canada.getFilter().filter("");
            listadapter_mexico.getFilter().filter("");
        }
        listadapter_usa.notifyDataSetChanged();
        listadapter_canada.notifyDataSetChanged();
        listadapter_mexico.notifyDataSetChanged();


        return false;
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();
        intent.getExtras();
        this.setTitle("Search State");

        // The cast expects the activity stored in AppController.past_activity to be a
        // FindCustomerActivity; any other type throws ClassCastException here.
        this.findCustomerActivity  = (FindCustomerActivity) AppController.past_activity;

        progressDialog = findCustomerActivity.progressDialog;
        // Looked up in the other activity's view tree, since this view is not part of
        // activity_search_state.
        selected_text = (TextView) findCustomerActivity.findViewById(R.id.selected_state);

        // Use our own list adapter

        setContentView(R.layout.activity_search_state);
        adapter = new SeparatedListAdapter(this);


        // Each country adapter is kept in a field so the SearchView callbacks can filter it; the
        // addSection calls below set the on-screen order USA, CANADA, MEXICO.
        listadapter_usa = new ArrayAdapter<String>(this,R.layout.list_item,
                getResources().getStringArray(R.array.usa_states_array));

        listadapter_canada = new ArrayAdapter<String>(this,R.layout.list_item,
                getResources().getStringArray(R.array.canada_state_array));

        listadapter_mexico = new ArrayAdapter<String>(this,R.layout.list_item,
                getResources().getStringArray(R.array.mexico_state_array));

        // add sections
        adapter.addSection("USA", listadapter_usa);
        adapter.addSection("CANADA", listadapter_canada);
        adapter.addSection("MEXICO", listadapter_mexico);

        journalListView = (ListView) findViewById(R.id.list_states);
        journalListView.setAdapter(adapter);
        journalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                item_selected = true;
                selected_text.clearFocus();
                // The row text is read through the SeparatedListAdapter, which is the adapter the
                // clicked position refers to.
                String item = (String) adapter.getItem(position);
                selected_text.setText(item);
                ((SearchStateActivity)parent.getContext()).finish();

                // The search runs only when the form validates and its license state differs from
                // old_state; old_state is then set to the picked item.
                if(findCustomerActivity.validate())
                    if(!findCustomerActivity.getVehicleParams().getLicenseState().equals(findCustomerActivity.old_state))
                    {
                        findCustomerActivity.old_state = item;

                        findCustomerActivity.searchCarfax(false);
                    }
            }

        });



    }


}
