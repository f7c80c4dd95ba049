/*
 * Shows the local photo of one service of the selected inspection and lets the user take it again
 * with the camera. onCreate reads the service index from the intent and loads that service's
 * bitmap. The take-photo button starts a camera app that writes to a file in the external cache.
 * onActivityResult then decodes that file, stores it on the same service and closes the screen.
 * The file path passes between these two steps through AppController.pictureImagePath.
 */
package cherry.android.com.tcsinspect;

import Adapters.ProcedureServicesAdapter;

import Networking.ImageNetworking;
import Networking.Networking;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreviewActivity extends AppCompatActivity implements Networking.iNetwork, View.OnClickListener {

    ImageView imgPreview, takePhoto, back;
    /**
     * Index into the selected inspection's service list, used both to load the preview and to
     * store the new photo.
     */
    int selectedPosition;

    ImageNetworking imageNetworking;

    Bitmap imageBpm;
    String selectedImageURL;


    private void initViews()
    {
        imgPreview = (ImageView)findViewById(R.id.imgPreview);
        takePhoto = (ImageView)findViewById(R.id.takePhoto);
        back = (ImageView)findViewById(R.id.back);

        // A service without a local photo leaves the preview empty.
        if(imageBpm != null)
            imgPreview.setImageBitmap(imageBpm);

        if(takePhoto != null)
            takePhoto.setOnClickListener(this);

        if(back != null)
            back.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // The intent must carry the position under the key from R.string.selected_position,
        // because getExtras() is dereferenced with no check.
        selectedPosition = getIntent().getExtras().getInt(getString(R.string.selected_position));

        imageBpm = AppController.getSelectedInspection().getCustomer().getProcedure().getServices().get(selectedPosition).getLocalPhoto();

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home: // back button
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNetworkFinish(int RequestType, String response) {
    }



    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.takePhoto:
            {
                takePicture();

                break;
            }
            case R.id.back:
            {
                onBackPressed();

                break;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // PICTURE_REQUEST is the request code used in takePicture.
            if (requestCode == ProcedureServicesAdapter.PICTURE_REQUEST && resultCode == RESULT_OK) {
                File imgFile = new File(AppController.pictureImagePath);

                // The camera app writes to the path chosen in takePicture. If no file is there,
                // nothing is stored and the screen stays open.
                if (imgFile.exists()) {
                    // The authority, the package name plus ".provider", must match the one in
                    // takePicture and the FileProvider declared for the app, or getUriForFile
                    // throws.
                    Uri outputFileUri = FileProvider.getUriForFile(
                            this,
                            getApplicationContext().getPackageName() + ".provider", imgFile);

                    Bitmap myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileUri);
                        // The file size in bytes is passed along with the decoded bitmap.
                        AppController.getSelectedInspection().getCustomer().getProcedure().getServices().get(selectedPosition).savePictureToServiceBitmap(myBitmap, imgFile.length());

                    finish();
                }
            }
        }
        catch(IOException ex)
        {
            Toast.makeText(this,"Camera error",Toast.LENGTH_SHORT).show();
            Log.d("CameraError",ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void takePicture()
    {
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent

        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            Log.d("pictureIntentStatus","not null");
            // Create the File where the photo should go
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = timeStamp + ".jpg";

            File storageDir = getExternalCacheDir();
            // The path is stored in AppController rather than in a field, and onActivityResult
            // reads it back from there.
            AppController.pictureImagePath = storageDir.getAbsolutePath() + "/" + imageFileName;

            File file = new File(AppController.pictureImagePath);
            Uri outputFileUri = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".provider", file);

            // EXTRA_OUTPUT makes the camera app write the full image to this URI, which is why
            // onActivityResult reads the file and not the returned intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(takePictureIntent, ProcedureServicesAdapter.PICTURE_REQUEST);
        } else {
            // With no camera app nothing is launched, and only a log line records it.
            Log.d("pictureIntentStatus","null");
        }
    }


}
