/*
 * Shows a dialog of eleven rear-light buttons, each tied to a Light model created with a fixed
 * service id. Lights passed through setComplexArgs are marked as already chosen while the view is
 * built, so that call has to come before the dialog is created. Taps are forwarded to the Light
 * under the pressed button, and Save hands the whole view-id map, plus the position and item type
 * read from the arguments, to the ServicesModalInterface row.
 */
package cherry.android.com.tcsinspect;

import Adapters.ProcedureServicesAdapter;

import Interfaces.ServicesModalInterface;

import Models.Service.Light;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

public class BackLightsModal extends DialogFragment {

    ServicesModalInterface iLight;
    /**
     * Keyed by button view id; used by the click handler and passed as a whole to lightModalSave.
     */
    HashMap<Integer, Light> allByViewIdLights = new HashMap<>();
    /**
     * Keyed by service id, so lights passed in from outside can find the matching on-screen Light.
     */
    HashMap<String, Light> allByServiceIdLights = new HashMap<>();
    /**
     * Only the service id, destroy flag and inspection id of each listed light are read; the map
     * keys are ignored.
     */
    private HashMap<String, ArrayList<Light>> selectedLights = new HashMap<>();
    int selectedPosition;
    int res_id;

    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView serviceSurfaceView) {
        iLight = serviceSurfaceView;
    }

    public void setComplexArgs(HashMap<String, ArrayList<Light>> selectedLights) {
        this.selectedLights = selectedLights;
    }

    private void initViews(View view){
        startLight(view, new Light("139", getContext()), R.id.turnSignalDriveRearButton);
        startLight(view, new Light("138", getContext()), R.id.highMountButton);
        startLight(view, new Light("144", getContext()), R.id.turnSignalPassRearButton);
        startLight(view, new Light("140", getContext()), R.id.tailLightDriveRearButton);
        startLight(view, new Light("142", getContext()), R.id.driveCargoDriveRearButton);
        startLight(view, new Light("147", getContext()), R.id.passCargoPassRearButton);
        startLight(view, new Light("145", getContext()), R.id.tailLightPassRearButton);
        startLight(view, new Light("141", getContext()), R.id.reverseDriveRearButton);
        startLight(view, new Light("143", getContext()), R.id.driveLicenceDriveRearButton);
        startLight(view, new Light("148", getContext()), R.id.passLicensePassRearButton);
        startLight(view, new Light("146", getContext()), R.id.reversePassRearButton);

        setSelectedLights();
    }

    private void startLight(View view, Light light, int light_id){
        light.setButton((Button) view.findViewById(light_id));
        light.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is attached to the button registered under light_id, so
                // view.getId() is that id and the lookup finds this light.
                allByViewIdLights.get(view.getId()).onPress(getContext());
            }
        });
        allByViewIdLights.put(light_id, light);
        allByServiceIdLights.put(light.getService_id(), light);
    }

    private void setSelectedLights() {
        for(String key : selectedLights.keySet()) {
            for(Light selected : selectedLights.get(key)) {
                // Every selected service id must be one of the eleven registered in initViews,
                // otherwise the lookup returns null and this call throws.
                allByServiceIdLights.get(selected.getService_id()).onStart(getContext());
                allByServiceIdLights.get(selected.getService_id()).set_destroy(selected.get_destroy());
                allByServiceIdLights.get(selected.getService_id()).setService_inspection_id(selected.getService_inspection_id());
            }
        }
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_back_light_modal, null);
        initViews(view);

        // The arguments bundle must carry the row position and item type; getArguments returns
        // null when no bundle was set, and this line then throws.
        selectedPosition = getArguments().getInt(ProcedureServicesAdapter.SELECTED_SERVICE_POSITION);
        res_id = getArguments().getInt(ProcedureServicesAdapter.ITEM_TYPE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view)
                .setCancelable(true)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BackLightsModal.this.dismiss();
                    }
                });

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnPos = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Falls back to looking up the row by position when setInterface was not
                        // called.
                        if (iLight == null)
                            iLight = ProcedureServicesAdapter.rowAt(getActivity(), selectedPosition);
                        iLight.lightModalSave(allByViewIdLights, selectedPosition, ProcedureServicesAdapter.BACK_LIGHT, res_id);
                        dismiss();
                    }
                });
            }
        });

        return mAlertDialog;
    }
}
