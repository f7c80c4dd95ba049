/*
 * A service-status button that uses TextViewHolder's text view and pressed flag but paints with
 * the service-button theme colours. Each togglePressedIf… method reads one kind of stored value,
 * decides pressed or unpressed, and calls togglePressed or toggleUnpressed, which set the view and
 * the flag together. Its colour getters are statics that hide the parent's, so only code written
 * in this class picks them up, and toggleBackgroundColor is overridden to go through them.
 */
package Models.InspectionViewModels;

import Models.Service.Light;
import Models.Service.LightService;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;

import cherry.android.com.tcsinspect.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InspectionButtonText extends TextViewHolder {
    private String serviceStatus;
    /**
     * These are item types, and toggleLightIfTypeOk compares against OK only.
     */
    public static final String
            OK = "ok",
            ATT = "att",
            REC = "rec",
            NA = "na";

    public String getServiceStatus(){
        return serviceStatus;
    }

    public void setServiceStatus(String status){
        serviceStatus = status;
    }

    /**
     * Reads serviceButtonSelected from AppTheme and returns the resource id it points to, or 0 if
     * it is unset, then recycles the TypedArray.
     */
    public static int getPressedColor(Context context){
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(R.style.AppTheme, new int[] { R.attr.serviceButtonSelected });
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        return attributeResourceId;
    }

    public static int getUnpressedColor(Context context){
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(R.style.AppTheme, new int[] { R.attr.serviceButtonUnselected });
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        return attributeResourceId;
    }

    /**
     * Both text colours are grey_50, so here only the background shows the state.
     */
    public static int getTextPressedColor(){
        return R.color.grey_50;
    }

    public static int getTextUnpressedColor(){
        return R.color.grey_50;
    }

    /**
     * Applies the pressed or unpressed colours and sets isPressed to match, so calling either
     * more than once leaves the flag and the look in step.
     */
    public void togglePressed(Context context){
        getTextView().setBackgroundResource(getPressedColor(context));
        getTextView().setTextColor(ContextCompat.getColor(context, getTextPressedColor()));
        setPressed(true);
    }

    public void toggleUnpressed(Context context){
        getTextView().setBackgroundResource(getUnpressedColor(context));
        getTextView().setTextColor(ContextCompat.getColor(context, getTextUnpressedColor()));
        setPressed(false);
    }

    /**
     * Pressed only when serviceType equals buttonType; a null serviceType unpresses.
     */
    public void togglePressedIfTypeSelected(Context context, String serviceType, String buttonType){
        if (serviceType != null && serviceType.equals(buttonType))
            togglePressed(context);
        else
            toggleUnpressed(context);
    }

    /**
     * Positive integers press: "2" presses, while "0" or "-5" unpress. A non-numeric string such
     * as "" throws NumberFormatException.
     */
    public void togglePressedIfValueInt(Context context, String value){
        if (value == null)
            toggleUnpressed(context);
        else if (Integer.parseInt(value) <= 0)
            toggleUnpressed(context);
        else
            togglePressed(context);

    }

    /**
     * A missing key gives null and an empty list has size 0, and both unpress.
     */
    public void toggleLightIfType(Context context, HashMap<String, ArrayList<Light>> lightService, String buttonType){
        if (lightService.get(buttonType) == null || lightService.get(buttonType).size() <= 0)
            toggleUnpressed(context);
        else
            togglePressed(context);
    }

    /**
     * Pressed only for the exact item type "ok"; any other type, or null, unpresses.
     */
    public void toggleLightIfTypeOk(Context context, LightService lightService){
        if (lightService.getItemType() != null) {
            if (lightService.getItemType().equals(OK))
                togglePressed(context);
            else
                toggleUnpressed(context);
        }
        else
            toggleUnpressed(context);
    }

    /**
     * Compares strings without parsing: only null and the exact "0" unpress, so "00" or "-1"
     * press.
     */
    public void togglePressedIfValue(Context context, String value){
        if(value != null && value.equals("0"))
            toggleUnpressed(context);
        else if(value == null)
            toggleUnpressed(context);
        else
            togglePressed(context);

    }

    /**
     * Any non-empty string presses, even " "; null or "" unpresses.
     */
    public void togglePressedIfValueStr(Context context, String value){
        if(value != null) {
            if(value.isEmpty())
                toggleUnpressed(context);
            else
                togglePressed(context);
        }
        else
            toggleUnpressed(context);
    }

    /**
     * Goes through this class's toggles; the inherited version would repaint with the
     * comment-button colours.
     */
    @Override
    public void toggleBackgroundColor(Context context){
        if (isPressed())
            toggleUnpressed(context);
        else
            togglePressed(context);
    }
}
