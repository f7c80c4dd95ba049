package Models.InspectionViewModels;

import Models.Service.Service;

import android.content.Context;
import android.widget.ImageView;

/**
 * The camera button of a service row. It uses the same service-button colours as
 * InspectionButtonText and shows pressed while the service holds a local photo.
 */
public class InspectionButtonImage {
    private ImageView imageView;
    private boolean isPressed = false;

    public ImageView getImageView(){
        return imageView;
    }

    public void setImageView(ImageView imageView){
        this.imageView = imageView;
    }

    public boolean isPressed(){
        return isPressed;
    }

    public void togglePressedIfValue(Context context, Service service){
        setPressedLook(context, service.getLocalPhoto() != null);
    }

    public void toggleBackgroundColor(Context context){
        setPressedLook(context, !isPressed);
    }

    private void setPressedLook(Context context, boolean pressed){
        imageView.setBackgroundResource(pressed ? InspectionButtonText.getPressedColor(context) : InspectionButtonText.getUnpressedColor(context));
        isPressed = pressed;
    }
}
