/*
 * Shows one row per inspection for either the incomplete or the completed list, as chosen by the
 * constructor flag. Rows of the other kind are not removed. They are inflated from a separate
 * hidden-row layout, so adapter positions stay equal to indices in the adapter's copy of the list.
 * Tapping a shown row passes that position to AppController as the selected inspection. It then
 * opens InspectionActivity with CLEAR_TOP and finishes the current activity.
 */
package Adapters;

import Models.Customer;
import Models.Inspection;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cherry.android.com.tcsinspect.AppController;
import cherry.android.com.tcsinspect.InspectionActivity;
import cherry.android.com.tcsinspect.R;

import java.util.ArrayList;
import java.util.List;

public class PendingInspectionsAdapter extends RecyclerView.Adapter<PendingInspectionsAdapter.ViewHolder> {

    List<Inspection> inspections;
    Activity activity;
    private static final int SHOW_ITEM = 0;
    private static final int HIDE_ITEM = 1;
    /**
     * When true, only incomplete inspections get the visible row; when false, only completed ones
     * do.
     */
    private boolean isIncompleteList = true;

    public PendingInspectionsAdapter(Activity activity, List<Inspection> objects, boolean isIncompleteList) {
        this.activity = activity;
        this.isIncompleteList = isIncompleteList;
        // The rows come from a new ArrayList, so later adds or removes on the caller's list do not
        // change the row count or positions.
        this.inspections = new ArrayList<>();
        this.inspections.addAll(objects);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View  v;
        // The int here is the view type from getItemViewType, so only HIDE_ITEM rows get the
        // hidden layout.
        if(i != HIDE_ITEM) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pending_inspections_row, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hidden_row_item, viewGroup, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // A row is hidden when its completion flag equals the list flag. For example, with
        // isIncompleteList true, a completed inspection (true == true) is hidden and an incomplete
        // one is shown. With the flag false, the result is reversed.
        if (inspections.get(position).isCompleted() == isIncompleteList) {
            return HIDE_ITEM;
        } else {
            return SHOW_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Hidden rows are left unbound and get no click listener.
        if (getItemViewType(position) == SHOW_ITEM) {
            Customer customer = inspections.get(position).getCustomer();
            holder.customerNamePendingInspectionsTextView.setText(customer.getFullName());
            // The name is set first and then replaced by "New Customer" when it is null, empty or
            // only whitespace.
            if (customer.getFullName() == null || customer.getFullName().trim().equals("")) {
                holder.customerNamePendingInspectionsTextView.setText("New Customer");
            }
            holder.customerDateTextView.setText(inspections.get(position).getStringCreated());
            holder.pendingInspectionsRowLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it matches the row's current place in the adapter.
                    AppController.setSelectedInspection(holder.getAdapterPosition());
                    activity.startActivity(new Intent(activity, InspectionActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    // Finishing this activity removes it from the back stack, so Back from the
                    // inspection does not return to this list.
                    activity.finish();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return inspections.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout pendingInspectionsRowLinearLayout;
        TextView customerNamePendingInspectionsTextView;
        TextView customerDateTextView;
        Button settingButton;

        public ViewHolder(View itemView) {
            super(itemView);

            // All four views are looked up by id in the inflated row. With the hidden layout, only
            // ids present in that layout are found.
            pendingInspectionsRowLinearLayout = (LinearLayout) itemView.findViewById(R.id.pendingInspectionRowLinearLayout);
            customerNamePendingInspectionsTextView = (TextView) itemView.findViewById(R.id.customerNamePendingInspectionsTextView);
            customerDateTextView = (TextView) itemView.findViewById(R.id.customerDateTextView);
            settingButton = (Button) itemView.findViewById(R.id.settingButton);
        }
    }
}
