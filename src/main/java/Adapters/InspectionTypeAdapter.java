/*
 * Lists procedures as tappable dashboard rows and starts a new inspection from the one tapped. The
 * adapter only shows each procedure's name. The view holder handles the tap: it builds an
 * Inspection from the procedure at the row's position and appends it to AppController's shared
 * inspection list. It then selects that inspection and switches the activity to the inspection
 * view.
 */
package Adapters;

import Models.Inspection;
import Models.Procedure;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cherry.android.com.tcsinspect.AppController;
import cherry.android.com.tcsinspect.R;

import java.util.List;

public class InspectionTypeAdapter extends RecyclerView.Adapter<InspectionTypeAdapter.InspectionTypeView> {

    private List<Procedure> inspectionTypes;
    public Activity activity;

    public InspectionTypeAdapter(List<Procedure> inspectionTypes, Activity activity) {
        this.inspectionTypes = inspectionTypes;
        this.activity = activity;
    }

    @Override
    public InspectionTypeAdapter.InspectionTypeView onCreateViewHolder(ViewGroup parent, int viewType) {
        View  itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_inspection_type_item, parent, false);
        return new InspectionTypeView(itemView);
    }

    @Override
    public void onBindViewHolder(final InspectionTypeAdapter.InspectionTypeView holder, final int position) {
        holder.inspectionTypeName.setText(inspectionTypes.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return inspectionTypes.size();
    }

    public class InspectionTypeView extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout inspectionTypeContainer;
        TextView inspectionTypeName;

        public InspectionTypeView(View itemView) {
            super(itemView);
            // Both lookups use ids from the dashboard_inspection_type_item layout inflated in
            // onCreateViewHolder.
            inspectionTypeContainer = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutInspecitonType);
            inspectionTypeName = (TextView) itemView.findViewById(R.id.inspectionTypeName);
            // If the layout has no container view, no listener is attached and the row does
            // nothing when tapped.
            if (inspectionTypeContainer != null) {
                inspectionTypeContainer.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.relativeLayoutInspecitonType:
                    //If the user presses Inspection title - it will switch to Inspection view.
                    AppController.getInspections().add(new Inspection(inspectionTypes.get(getAdapterPosition())));
                    AppController.setSelectedInspection(AppController.getInspections().size() - 1);
                    AppController.switchToInspection(activity);
                    break;
            }
        }
    }

}
