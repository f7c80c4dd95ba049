/*
 * Shows a dialog of front-light buttons, each tied to a Light built from a service id string, and
 * reports the Light states back to the owning list row on Save. initViews pairs each button with
 * its Light and indexes it twice: by view id for click handling and by service id for restoring
 * earlier choices from selectedLights. A button press is forwarded to that Light's onPress. Save
 * hands the view-id map, the row position, the FRONT_LIGHT type and the item type to
 * lightModalSave and then dismisses the dialog.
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

public class FrontLightsModal extends DialogFragment {



    ServicesModalInterface iLight;

    /**
     * Row position in the services list, read from the arguments and passed back on Save so the
     * receiver updates the right row; it is also used to find the row again when iLight is null.
     */
    int selectedPosition;
    /**
     * Item type read from the ITEM_TYPE argument and returned unchanged to lightModalSave.
     */
    int res_id;
    /**
     * Lights keyed by their button's view id; the click listener and lightModalSave both read this
     * map, so it must hold every button registered in initViews.
     */
    HashMap<Integer, Light> allByViewIdLights = new HashMap<>();
    HashMap<String, Light> allByServiceIdLights = new HashMap<>(); //HashMap<ServiceId, Light>, for set previous user selecction
    /**
     * Earlier choices grouped under string keys; only the values are read, when setSelectedLights
     * copies them onto the fresh Lights.
     */
    private HashMap<String, ArrayList<Light>> selectedLights = new HashMap<>();

    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView iLight){
        this.iLight = iLight;
    }

    /**
     * Must be called before the dialog is created, since setSelectedLights reads this map during
     * initViews in onCreateDialog.
     */
    public void setComplexArgs(HashMap<String, ArrayList<Light>> selectedLights){
        this.selectedLights = selectedLights;
    }


    private void initViews(View view) {
        startLight(view, new Light("127", getContext()), R.id.cornerDriveFrontButton);
        startLight(view, new Light("128", getContext()), R.id.brightDriveFrontButton);
        startLight(view, new Light("133", getContext()), R.id.brightPassFrontButton);
        startLight(view, new Light("132", getContext()), R.id.cornerPassFrontButton);

        startLight(view, new Light("129", getContext()), R.id.sideTurnDriveFrontButton);
        startLight(view, new Light("130", getContext()), R.id.headlightDriveFrontButton);
        startLight(view, new Light("135", getContext()), R.id.headlightPassFrontButton);
        startLight(view, new Light("134", getContext()), R.id.sideTurnPassFrontButton);
        startLight(view, new Light("131", getContext()), R.id.turnSignalDriveFrontButton);
        startLight(view, new Light("137", getContext()), R.id.hoodButton);
        startLight(view, new Light("136", getContext()), R.id.turnSignalPassFrontButton);

        // Runs after all eleven lights are registered, because it looks each one up by service id.
        setSelectedLights();

    }

    /**
     * For each earlier Light, copies its inspection id and destroy flag onto the Light with the
     * same service id, then calls onStart on it. Every service id in selectedLights must be one
     * registered in initViews, as the lookup result is used without a null check.
     */
    private void setSelectedLights() {
        for (String key : selectedLights.keySet()){
            for (Light selectedLight : selectedLights.get(key)){
                allByServiceIdLights.get(selectedLight.getService_id())
                        .setService_inspection_id(selectedLight.getService_inspection_id());
                allByServiceIdLights.get(selectedLight.getService_id())
                        .set_destroy(selectedLight.get_destroy());
                allByServiceIdLights.get(selectedLight.getService_id())
                        .onStart(getContext());
            }


        }
    }

    /**
     * Binds the button with id light_id to the Light and registers the Light under both keys. The
     * listener finds the Light by the clicked view's id, which equals light_id because the button
     * was found by that id.
     */
    private void startLight(View view, final Light light, int light_id){

        light.setButton((Button) view.findViewById(light_id));
        light.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allByViewIdLights.get(view.getId()).onPress(getContext());
            }
        });
        allByViewIdLights.put(light_id, light);
        allByServiceIdLights.put(light.getService_id(), light);
    }


    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_front_light_modal, null);
        initViews(view);

        // These arguments are read after initViews, so the restore in setSelectedLights uses the
        // map already held from setComplexArgs, not this one.
        this.selectedLights = (HashMap) getArguments().getParcelable(ProcedureServicesAdapter.SELECTED_LIGHTS);
        this.selectedPosition = getArguments().getInt(ProcedureServicesAdapter.SELECTED_SERVICE_POSITION);
        res_id = getArguments().getInt(ProcedureServicesAdapter.ITEM_TYPE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Save gets a null listener here and its real handler in onShow, because getButton returns
        // the button only once the dialog is shown; a handler set on the button itself keeps the
        // dialog open until dismiss is called.
        builder.setView(view).setCancelable(true)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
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
                        // iLight is set through setInterface. A dialog recreated by the framework,
                        // after a rotation, finds its row again.
                        if (iLight == null)
                            iLight = ProcedureServicesAdapter.rowAt(getActivity(), selectedPosition);
                        // Passes the whole view-id map, not only the pressed lights, so the
                        // receiver sees every front light's state.
                        iLight.lightModalSave(allByViewIdLights, selectedPosition, ProcedureServicesAdapter.FRONT_LIGHT, res_id);
                        FrontLightsModal.this.dismiss();
                    }
                });
            }
        });

        return mAlertDialog;
    }

}
