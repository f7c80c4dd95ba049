/*
 * Shows each Service of an inspection as a row with four status buttons (ok, att, rec, na), a
 * quantity button, a comment button and a camera button, and writes taps back into the Service
 * objects. On normal services a status tap sets the item type and the highlights at once. On light
 * services, any status other than ok opens a front or back light dialog, which reports back
 * through lightModalSave. Quantity and comment dialogs report back through modalSave. For photos,
 * takePicture records the row position and the file path, and the host must call onActivityResult
 * to decode the image onto that Service. Highlight states are restored from the Service on each
 * bind.
 */
package Adapters;

import Interfaces.ServicesModalInterface;

import Models.InspectionViewModels.InspectionButtonImage;
import Models.InspectionViewModels.InspectionButtonText;
import Models.Service.Light;
import Models.Service.LightService;
import Models.Service.Service;

import Networking.ImageNetworking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cherry.android.com.tcsinspect.AppController;
import cherry.android.com.tcsinspect.BackLightsModal;
import cherry.android.com.tcsinspect.CommentsModal;
import cherry.android.com.tcsinspect.FrontLightsModal;
import cherry.android.com.tcsinspect.PreviewActivity;
import cherry.android.com.tcsinspect.QuantityModal;
import cherry.android.com.tcsinspect.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Every row, whatever its view type, is a ServiceSurfaceView built from the same inspection_item
 * layout.
 */
public class ProcedureServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<Service> inspectionItems;
    public AppCompatActivity activity;
    /**
     * Bundle keys shared with the dialogs. The position stored under SELECTED_SERVICE_POSITION is
     * handed back to modalSave and lightModalSave to pick the Service.
     */
    public static final String ITEM_TYPE = "item_type";
    public static final String SELECTED_LIGHTS = "selected_lights";
    public static final String SELECTED_SERVICE_POSITION = "selected_service_position";
    /**
     * Modal codes: QUANTITY and COMMENT for modalSave, FRONT_LIGHT and BACK_LIGHT for
     * lightModalSave.
     */
    public static final int QUANTITY = 1;
    public static final int COMMENT = 2;
    public static final int FRONT_LIGHT = 3;
    public static final int BACK_LIGHT = 4;
    /**
     * Request code given to startActivityForResult in takePicture and matched in onActivityResult.
     */
    public static final int PICTURE_REQUEST = 101;

    private ImageNetworking imageNetworking;
    /**
     * Position of the row whose camera button launched the capture. Because it is static, it is
     * shared by all adapter instances and outlives any one of them.
     */
    private static int pictureTakenPosition;

    public ProcedureServicesAdapter(ArrayList<Service> inspectionItems, AppCompatActivity activity) {
        this.inspectionItems = inspectionItems;
        this.activity = activity;
        imageNetworking = new ImageNetworking(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the Service's own type; onBindViewHolder uses it to choose between
        // normal and light restoring, while onCreateViewHolder ignores it.
        return inspectionItems.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inspection_item, parent, false);
        return new ServiceSurfaceView(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Service service = inspectionItems.get(position);
        // This cast holds because onCreateViewHolder only ever returns ServiceSurfaceView.
        ServiceSurfaceView serviceHolder = (ServiceSurfaceView)holder;

        serviceHolder.serviceName.setText(service.getName());

        String imagePath = service.getIcon();
        // The icon is fetched with the current user's auth token; when the Service has no icon
        // path, the ImageView is left untouched.
        if (imagePath != null) {
            imageNetworking.setImageFromUrl(serviceHolder.serviceIcon, service.getIcon(), AppController.getCurrentUser().getAuth_token());
        }

        // Any service whose type is not NORMAL_TYPE is cast to LightService, so it must be one.
        if (Service.NORMAL_TYPE == getItemViewType(position)) {
            // Restore button states of a regular service
            serviceHolder.setButtonToggle(service);
        } else {
            // Restore button states of a light service
            serviceHolder.setLightButtonToggle((LightService) service);
        }
    }

    @Override
    public int getItemCount() {
        return inspectionItems.size();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is reached through the activity instance. The photo was written to
        // AppController.pictureImagePath by the camera app, through the FileProvider URI built in
        // takePicture.
        if (requestCode == PICTURE_REQUEST && resultCode == activity.RESULT_OK) {
            File imgFile = new File(AppController.pictureImagePath);
            if(imgFile.exists()){
                try {
                    // The URI is rebuilt with the same authority, package name plus ".provider",
                    // that takePicture used for EXTRA_OUTPUT.
                    Uri outputFileUri = FileProvider.getUriForFile(
                            activity,
                            activity.getApplicationContext().getPackageName() + ".provider",
                            imgFile);
                    Bitmap myBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), outputFileUri);
                    // The bitmap and the file's byte length are stored on the Service at the
                    // position recorded by takePicture.
                    inspectionItems.get(pictureTakenPosition).savePictureToServiceBitmap(myBitmap, imgFile.length());
                } catch (IOException ex) {
                    Toast.makeText(activity,"Camera error",Toast.LENGTH_LONG).show();
                    Log.d("CameraError", ex.getMessage());
                    ex.printStackTrace();
                }
            }

        }
        // This check runs for every call, whatever the request or result code. When the recorded
        // Service has a local photo, it toggles the camera button that takePicture attached to
        // that Service.
        if (inspectionItems.get(pictureTakenPosition).getLocalPhoto() != null) {
            InspectionButtonImage camera_button = inspectionItems.get(pictureTakenPosition).camera_button;
            camera_button.toggleBackgroundColor(activity);
        }
    }

    /**
     * The row at position in the activity's services list. A dialog that the framework recreated,
     * after a rotation, has lost the row given through setInterface and finds it here.
     */
    public static ServiceSurfaceView rowAt(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null when no holder is currently bound at that
        // position, so callers get null for rows that are not laid out.
        return (ServiceSurfaceView) ((RecyclerView) activity.findViewById(R.id.servicesList)).findViewHolderForAdapterPosition(position);
    }

    // For displaying services views
    public class ServiceSurfaceView extends RecyclerView.ViewHolder implements View.OnClickListener, ServicesModalInterface {

        ImageView serviceIcon;
        TextView serviceName;
        InspectionButtonImage takePhoto = new InspectionButtonImage();
        /**
         * allTextButtons holds all six text buttons, keyed by view id. singleTextSelect holds only
         * the four status buttons, which are the ones given a non-null status.
         */
        private HashMap<Integer, InspectionButtonText> allTextButtons = new HashMap<Integer, InspectionButtonText>();
        private HashMap<Integer, InspectionButtonText> singleTextSelect = new HashMap<Integer, InspectionButtonText>();

        public ServiceSurfaceView(View itemView) {
            super(itemView);
            // The status strings given here are what setItemType receives and what setButtonToggle
            // compares against.
            initTextButton(itemView, R.id.ok,"ok");
            initTextButton(itemView, R.id.attention,"att");
            initTextButton(itemView, R.id.recommended,"rec");
            initTextButton(itemView, R.id.notApplicable,"na");
            initTextButton(itemView, R.id.quantity,null);
            initTextButton(itemView, R.id.comment,null);
            takePhoto.setImageView((ImageView)itemView.findViewById(R.id.takePhoto));
            takePhoto.getImageView().setOnClickListener(this);

            serviceIcon = (ImageView)itemView.findViewById(R.id.serviceIcon);
            serviceName = (TextView)itemView.findViewById(R.id.serviceName);
        }

        @Override
        public void onClick(View v) {
            // The Service is looked up by the holder's current adapter position at click time.
            final Service selectedService = inspectionItems.get(getAdapterPosition());

            // The camera, quantity and comment buttons each refuse to act until a status has been
            // chosen, meaning getItemType is non-null.
            switch (v.getId()) {
                case R.id.takePhoto:
                    if(selectedService.getItemType() == null) {
                        Toast.makeText(v.getContext(), "Please, select service status.", Toast.LENGTH_SHORT).show();
                    } else {
                        // With no local photo yet, a capture starts. Otherwise PreviewActivity
                        // opens with this row's position under the selected_position string key.
                        if(selectedService.getLocalPhoto() == null) {
                            takePicture(this.takePhoto);
                        } else {
                            Intent intent = new Intent(activity, PreviewActivity.class);
                            intent.putExtra(activity.getString(R.string.selected_position), getAdapterPosition());
                            activity.startActivity(intent);
                        }
                    }
                    break;
                case R.id.quantity:
                    if(selectedService.getItemType() == null) {
                        Toast.makeText(v.getContext(), "Please, select service status.", Toast.LENGTH_SHORT).show();
                    } else {
                        openQuantityModal();
                    }
                    break;
                case R.id.comment:
                    if(selectedService.getItemType() == null) {
                        Toast.makeText(v.getContext(), "Please, select service status.", Toast.LENGTH_SHORT).show();
                    } else {
                        openCommentsModal();
                    }
                    break;
            }
            int inspectionType = selectedService.getType();
            // Only the four status ids are keys here, so taps on the camera, quantity and comment
            // buttons end at the first switch.
            if(singleTextSelect.containsKey(v.getId())) {
                String itemType = singleTextSelect.get(v.getId()).getServiceStatus();
                switch (inspectionType) {
                    case Service.NORMAL_TYPE:
                        selectedService.setItemType(itemType);

                        // The quantity button is re-set right after, because
                        // handleSingleSelectToggle_New has just unpressed it along with the
                        // others. It ends pressed only for "rec".
                        handleSingleSelectToggle_New(v.getId());

                        if (itemType.equals("rec")) {
                            allTextButtons.get(R.id.quantity).togglePressed(activity);
                        } else {
                            allTextButtons.get(R.id.quantity).toggleUnpressed(activity);
                        }

                        break;
                    case Service.FRONT_LIGHT_TYPE:
                        // For a non-ok status, the item type is set and the dialog opens with the
                        // tapped button id. That status button's highlight is applied later, in
                        // lightModalSave, once the dialog saves.
                        if(!itemType.equals("ok")) {
                            selectedService.setItemType(itemType);
                            openFrontLightModal(v.getId());

                            if (itemType.equals("rec")) {
                                allTextButtons.get(R.id.quantity).togglePressed(activity);
                            } else {
                                allTextButtons.get(R.id.quantity).toggleUnpressed(activity);
                            }

                        } else {
                            selectedService.setItemType(itemType);

                            // An "ok" on a light service needs no dialog, so the status highlight
                            // is applied at once.
                            handleSingleSelectToggle(v.getId());

                        }
                        break;
                    case Service.BACK_LIGHT_TYPE:
                        if(!itemType.equals("ok")) {
                            selectedService.setItemType(itemType);
                            openBackLightModal(v.getId());

                            if (itemType.equals("rec")) {
                                allTextButtons.get(R.id.quantity).togglePressed(activity);
                            } else {
                                allTextButtons.get(R.id.quantity).toggleUnpressed(activity);
                            }

                        } else {
                            selectedService.setItemType(itemType);

                            handleSingleSelectToggle(v.getId());

                        }
                        break;
                }
            }

        }

        /**
         * Unpresses every text button whose label, upper-cased, is not "TXT", then presses the
         * tapped one. The quantity and comment buttons are included in this loop. For example,
         * tapping att unpresses ok, rec, na, quantity and comment (unless labelled TXT), then
         * presses att.
         */
        private void handleSingleSelectToggle_New(int id){
            for (Map.Entry<Integer, InspectionButtonText> entry : allTextButtons.entrySet()) {
                Integer key = entry.getKey();
                InspectionButtonText button = allTextButtons.get(key);
                if(!button.getTextView().getText().toString().toUpperCase().equals("TXT")){
                    button.toggleUnpressed(activity);
                }
            }
            allTextButtons.get(id).togglePressed(activity);
        }

        /**
         * toggleBackgroundColor is called on each status button that reports pressed, and then on
         * the tapped one if it does not report pressed. For example, with ok pressed and rec
         * tapped, ok is toggled once and rec is toggled once.
         */
        private void handleSingleSelectToggle(int id) {
            InspectionButtonText selectedButton = singleTextSelect.get(id);
            for(InspectionButtonText button : singleTextSelect.values()) {
                if(button.isPressed())
                    button.toggleBackgroundColor(activity);
            }

            if(!selectedButton.isPressed()){
                selectedButton.toggleBackgroundColor(activity);
            }
        }

        /**
         * Each button gets this holder as its click listener. Buttons with a null status, quantity
         * and comment, are left out of singleTextSelect and so never take part in status
         * selection.
         */
        private void initTextButton(View v, int res_id, String serviceStatus) {
            InspectionButtonText inspectionButton = new InspectionButtonText();
            inspectionButton.setTextView((TextView) v.findViewById(res_id));
            inspectionButton.getTextView().setOnClickListener(this);

            inspectionButton.setServiceStatus(serviceStatus);
            allTextButtons.put(res_id, inspectionButton);

            if(serviceStatus != null){
                singleTextSelect.put(res_id, inspectionButton);
            }

        }

        /**
         * Set toggle buttons states to be selected if they have been selected before
         *
         * */
        public void setButtonToggle(Service service) {
            // Each status button is checked against the Service's item type, the comment button
            // against the chosen comment, the quantity button against the quantity value, and the
            // camera button against the Service itself.
            allTextButtons.get(R.id.ok).togglePressedIfTypeSelected(activity, service.getItemType(), "ok");
            allTextButtons.get(R.id.recommended).togglePressedIfTypeSelected(activity, service.getItemType(), "rec");
            allTextButtons.get(R.id.attention).togglePressedIfTypeSelected(activity, service.getItemType(), "att");
            allTextButtons.get(R.id.notApplicable).togglePressedIfTypeSelected(activity, service.getItemType(), "na");

            allTextButtons.get(R.id.comment).togglePressedIfValueStr(activity, service.getChosenComment());
            allTextButtons.get(R.id.quantity).togglePressedIfValueInt(activity, service.getQty());
            takePhoto.togglePressedIfValue(activity, service);
        }

        /**
         * On light rows, the rec, att and na buttons are set from the lights map and ok from the
         * whole LightService. Quantity depends only on the item type being "rec", not on a stored
         * quantity.
         */
        public void setLightButtonToggle(LightService lightService) {
            allTextButtons.get(R.id.ok).toggleLightIfTypeOk(activity, lightService);
            allTextButtons.get(R.id.recommended).toggleLightIfType(activity, lightService.getLights(), "rec");
            allTextButtons.get(R.id.attention).toggleLightIfType(activity, lightService.getLights(), "att");
            if (lightService.getItemType() != null && lightService.getItemType().equals("rec")) {
                allTextButtons.get(R.id.quantity).togglePressed(activity);
            } else {
                allTextButtons.get(R.id.quantity).toggleUnpressed(activity);
            }
            allTextButtons.get(R.id.notApplicable).toggleLightIfType(activity, lightService.getLights(), "na");

            allTextButtons.get(R.id.comment).togglePressedIfValueStr(activity, lightService.getChosenComment());
            takePhoto.togglePressedIfValue(activity, lightService);
        }

        /**
         * The dialog gets this holder as its callback and the row position in the bundle.
         * modalSave writes to that passed-back position, not to the holder's position at save
         * time.
         */
        private void openQuantityModal() {
            QuantityModal quantityModal = new QuantityModal();
            quantityModal.setInterface(this);
            Bundle bundle = new Bundle();
            bundle.putInt(SELECTED_SERVICE_POSITION, getAdapterPosition());
            // The current quantity is passed as a string under QuantityModal.QUANTITY so the modal
            // can show it.
            bundle.putString(QuantityModal.QUANTITY, inspectionItems.get(this.getAdapterPosition()).getQty());
            quantityModal.setArguments(bundle);
            quantityModal.show(activity.getSupportFragmentManager(), "quantity");
        }

        /**
         * The tapped status button id goes in under ITEM_TYPE and comes back as res_id in
         * lightModalSave, which turns it into the status to save. The lights map is handed over
         * directly through setComplexArgs rather than in the bundle.
         */
        private void openBackLightModal(int res_id) {
            BackLightsModal backLightsModal = new BackLightsModal();
            backLightsModal.setInterface(this);
            Bundle bundle = new Bundle();
            bundle.putInt(SELECTED_SERVICE_POSITION, getAdapterPosition());
            bundle.putInt(ITEM_TYPE, res_id);
            backLightsModal.setArguments(bundle);
            backLightsModal.setComplexArgs(((LightService) inspectionItems.get(this.getAdapterPosition())).getLights());
            backLightsModal.show(activity.getSupportFragmentManager(), "back_lights");
        }

        private void openFrontLightModal(int res_id) {
            FrontLightsModal frontLightsModal = new FrontLightsModal();
            frontLightsModal.setInterface(this);
            Bundle bundle = new Bundle();
            bundle.putInt(SELECTED_SERVICE_POSITION, getAdapterPosition());
            bundle.putInt(ITEM_TYPE, res_id);
            frontLightsModal.setArguments(bundle);
            frontLightsModal.setComplexArgs(((LightService) inspectionItems.get(this.getAdapterPosition())).getLights());
            frontLightsModal.show(activity.getSupportFragmentManager(), "front_lights");
        }

        private void openCommentsModal() {
            CommentsModal commentsModal = new CommentsModal();
            commentsModal.setInterface(this);

            // The chosen comment and both default comments go into the bundle, so the dialog can
            // offer the defaults alongside the current text.
            Service service = inspectionItems.get(this.getAdapterPosition());
            Bundle bundle = new Bundle();
            bundle.putInt(SELECTED_SERVICE_POSITION, getAdapterPosition());
            bundle.putString(CommentsModal.CUSTOM_COMMENT, service.getChosenComment());
            bundle.putString(CommentsModal.DEFAULT_COMMENT, service.getDefault_comment());
            bundle.putString(CommentsModal.DEFAULT_COMMENT2, service.getDefault_comment2());
            commentsModal.setArguments(bundle);
            commentsModal.show(activity.getSupportFragmentManager(), "comments");

        }

        /**
         * The capture only starts when an app can handle ACTION_IMAGE_CAPTURE. Before launching,
         * the row position goes into the static field and this row's camera button is stored on
         * the Service, for onActivityResult to use.
         */
        private void takePicture(InspectionButtonImage camera_button) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                pictureTakenPosition = getAdapterPosition();
                inspectionItems.get(pictureTakenPosition).camera_button = camera_button;

                // Create the File where the photo should go
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = timeStamp + ".jpg";

                File storageDir = activity.getExternalCacheDir();
                AppController.pictureImagePath = storageDir.getAbsolutePath() + "/" + imageFileName;
                File file = new File(AppController.pictureImagePath);

                Uri outputFileUri = FileProvider.getUriForFile(
                        activity,
                        activity.getApplicationContext().getPackageName() + ".provider",
                        file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // The result goes to the activity, so it reaches this adapter only through its
                // onActivityResult.
                activity.startActivityForResult(takePictureIntent, PICTURE_REQUEST);
            } else {
                Toast.makeText(activity,"Camera error",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void modalSave(String data, int selectedServicePosition, int modal) {
            // The quantity is stored as the raw string from the dialog. Modal codes other than
            // QUANTITY and COMMENT are ignored.
            switch (modal){
                case QUANTITY:
                    inspectionItems.get(selectedServicePosition).setQty(data);
                    allTextButtons.get(R.id.quantity).togglePressed(activity);
                    break;
                case COMMENT:
                    inspectionItems.get(selectedServicePosition).setChosenComment(data);
                    allTextButtons.get(R.id.comment).togglePressed(activity);
                    break;
            }
        }

        @Override
        public void lightModalSave(HashMap<Integer, Light> lights, int selectedServicePosition, int modal, int res_id) {
            // The status saved with the lights is taken from the status button whose id was passed
            // to the dialog. That status button is then highlighted through
            // handleSingleSelectToggle.
            InspectionButtonText selectedButton = singleTextSelect.get(res_id);
            ((LightService)inspectionItems.get(selectedServicePosition)).saveLights(lights, selectedButton.getServiceStatus());
            handleSingleSelectToggle(res_id);
        }

    }

}
