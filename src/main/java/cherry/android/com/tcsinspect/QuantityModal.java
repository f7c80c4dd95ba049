/*
 * Dialog that lets the user pick a quantity from 0 to 10 for one service row and passes the choice
 * back through ServicesModalInterface. The caller supplies the current quantity and the service
 * position as arguments, and may set the receiver with setInterface. Otherwise the receiver is
 * looked up from the activity when Save is pressed.
 */
package cherry.android.com.tcsinspect;

import Adapters.ProcedureServicesAdapter;

import Interfaces.ServicesModalInterface;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

public class QuantityModal extends DialogFragment {

    public static final String QUANTITY = "quantity";

    public static final int MAX = 10;
    public static final int START = 1;
    public static final int MIN = 0;

    NumberPicker quantityPicker;
    private ServicesModalInterface iQty;

    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView serviceSurfaceView){
        iQty = serviceSurfaceView;
    }

    private void initViews(View view) {
        quantityPicker = (NumberPicker) view.findViewById(R.id.quantityPicker);

        quantityPicker.setMaxValue(MAX);
        quantityPicker.setMinValue(MIN);

        final String quantity = getArguments().getString(QUANTITY);

        // Starts at 1, and a positive quantity argument replaces it, so null or "0" keep 1. Any
        // non-null argument must be an integer string, because parseInt runs on it.
        quantityPicker.setValue(START);

        if (quantity != null)
        {
            if (Integer.parseInt(quantity) > 0)
                quantityPicker.setValue(Integer.parseInt(quantity));
        }
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_quantity_modal, null);

        initViews(view);

        // Read into a final local so the Save handler attached later can use it.
        final int selectedServicePosition = getArguments().getInt(ProcedureServicesAdapter.SELECTED_SERVICE_POSITION);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Save gets a null listener here and its real handler is attached in onShow, because
        // getButton returns the button only once the dialog is shown. That handler then dismisses
        // the dialog itself.
        builder.setView(view).setCancelable(true)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });

        final AlertDialog mAlertDialog = builder.create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(final DialogInterface dialog)
            {
                Button btnPos = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPos.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // When setInterface was not called on this instance, the receiver is
                        // looked up from the activity by service position.
                        if (iQty == null)
                            iQty = ProcedureServicesAdapter.rowAt(getActivity(), selectedServicePosition);
                        // The picked value is sent as a string with the service position and
                        // ProcedureServicesAdapter.QUANTITY, and the dialog closes only after
                        // modalSave returns.
                        iQty.modalSave(String.valueOf(quantityPicker.getValue()), selectedServicePosition, ProcedureServicesAdapter.QUANTITY);
                        dismiss();
                    }
                });
            }
        });

        return mAlertDialog;
    }
}
