/*
 * Wraps a TextView with a pressed flag and paints it with the comment-button theme colours.
 * setTextView must come before setDefault or toggleBackgroundColor, which use the view directly.
 * setDefault forces the pressed look. toggleBackgroundColor paints the opposite of the current
 * flag and then inverts the flag, so the branch reads the old state.
 */
package Models.InspectionViewModels;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import cherry.android.com.tcsinspect.R;

public class TextViewHolder {
    private TextView textView;
    private boolean isPressed = false;
    int id;

    /**
     * Sets the flag and the pressed colours together, so a repeat call gives the same result.
     */
    public void setDefault(Context context){
        isPressed = true;
        textView.setBackgroundResource(getPressedColor(context));
        textView.setTextColor(ContextCompat.getColor(context, getTextPressedColor()));
    }

    public TextView getTextView(){
        return textView;
    }

    public void setTextView(TextView textView){
        this.textView = textView;
    }

    public boolean isPressed(){
        return isPressed;
    }

    public void setPressed(boolean isPressed){
        this.isPressed = isPressed;
    }

    /**
     * Returns the resource id that commentButtonSelected points to in AppTheme, or 0 if it is
     * unset.
     */
    public static int getPressedColor(Context context){
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(R.style.AppTheme, new int[] { R.attr.commentButtonSelected });
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        return attributeResourceId;
    }

    public static int getUnpressedColor(Context context){
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(R.style.AppTheme, new int[] { R.attr.commentButtonUnselected });
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        return attributeResourceId;
    }

    public static int getTextPressedColor(){
        return R.color.grey_50;
    }

    /**
     * Unpressed text is grey_600 and pressed text is grey_50, so the text colour changes with the
     * state here too.
     */
    public static int getTextUnpressedColor(){
        return R.color.grey_600;
    }

    public void toggleBackgroundColor(Context context){
        if (isPressed){
            textView.setBackgroundResource(getUnpressedColor(context));
            textView.setTextColor(ContextCompat.getColor(context, getTextUnpressedColor()));
        }
        else {
            textView.setBackgroundResource(getPressedColor(context));
            textView.setTextColor(ContextCompat.getColor(context, getTextPressedColor()));
        }
        isPressed = !isPressed;
    }
}
