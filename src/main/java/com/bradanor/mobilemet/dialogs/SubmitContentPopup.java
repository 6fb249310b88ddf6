/*
 * Lets the user submit a picture, either a new photo taken with the camera app or an existing
 * image picked from the device. The result is handed to UserContentSubmissionActivity as
 * ACTION_SEND with EXTRA_STREAM. The camera path first creates an empty target file and keeps it
 * in currentPhotoFile; the file is saved in the instance state so a result arriving after
 * recreation can still find it. Code 101 is used for both the permission request and the camera
 * launch, and 102 for the image pick. Both activity results finish this screen whether or not a
 * picture was chosen.
 */
package com.bradanor.mobilemet.dialogs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.UserContentSubmissionActivity;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.UGCPageModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SubmitContentPopup extends AppCompatActivity {
    /**
     * Timestamp to the second. File names stay distinct because createTempFile inserts its own
     * unique part between the "mobilemet" + stamp + "_" prefix and the ".jpeg" suffix.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private File currentPhotoFile = null;

    /**
     * Creates the photo target in a "Weather Images" subfolder of the app-specific pictures
     * directory, making the folder if it is missing. It records the file in currentPhotoFile for
     * onActivityResult.
     */
    private File createImageFile() throws IOException {
        String timeStamp = dateFormat.format(new Date());

        String imageFileName = "mobilemet" + timeStamp + "_"; //name with app prefix

        //stash image in the app-specific pictures folder
        File storageDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());
        storageDir = new File(storageDir, "Weather Images");
        if (!storageDir.isDirectory()) {
            storageDir.mkdir();
        }

        currentPhotoFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpeg",         /* suffix */
                storageDir      /* directory */
        );

        return currentPhotoFile;
    }

    /**
     * Asks for CAMERA on Q and later and WRITE_EXTERNAL_STORAGE below that, matching
     * hasCameraPermission. In each case the two branches send the same request and differ only in
     * the explanatory toast shown when a rationale is due. The answer arrives in
     * onRequestPermissionsResult with code 101.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Toast.makeText(this, R.string.cameraPermissionsToast, Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.storagePermissionsToast, Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        }
    }

    /*
     * In comes native result with URI to the thing. Shove that into UGC screen and we are in business folks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Here 101 is the camera result; the permission answer with the same number arrives
        // through onRequestPermissionsResult instead.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                //need to rescan media so it shows up
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{currentPhotoFile.getAbsolutePath()}, null, (path, uri) -> {
                    Log.v("BaronWx:UGC", "file " + path + " was scanned seccessfully: " + uri);
                });

                Intent sharePicture = new Intent(this, UserContentSubmissionActivity.class);
                sharePicture.setAction(Intent.ACTION_SEND);
                // Sends a file URI for the saved photo, not the FileProvider URI that was given to
                // the camera.
                sharePicture.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(currentPhotoFile));
                startActivity(sharePicture);
            }
            finish(); //back to tab, either way
        }
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen image's URI in data, which is only read after
                // RESULT_OK.
                Uri image = data.getData();

                Intent sharePicture = new Intent(this, UserContentSubmissionActivity.class);
                sharePicture.setAction(Intent.ACTION_SEND);
                sharePicture.putExtra(Intent.EXTRA_STREAM, image);
                startActivity(sharePicture);
            }
            finish(); //back to tab, either way
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SybeMexApplication.getInstance();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ugc_options);

        // A missing permission is requested as soon as the screen opens, before any button is
        // pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasCameraPermission()) {
                requestCameraPermission();
            }
        }

        // Restores the target file so a camera result delivered after recreation still points at
        // the photo.
        if (savedInstanceState != null) {
            //restore the photo file after the activity was recreated
            currentPhotoFile = (File) savedInstanceState.getSerializable("currentPhotoPath");
        }

        TextView info = findViewById(R.id.infoText);
        // The info text comes from the configured UGC page; with no page or an empty info string
        // the view is hidden.
        UGCPageModel ugcPageModel = (UGCPageModel) SybeMexApplication.getInstance().config.getPageByType(TabController.TabType.STD_UGC);

        if (ugcPageModel != null && ugcPageModel.info != null && !ugcPageModel.info.isEmpty()) {
            info.setText(ugcPageModel.info);
        } else {
            info.setVisibility(View.GONE);
        }

        View cameraButton = findViewById(R.id.takePicture);
        cameraButton.setOnClickListener(v -> {
            // Permission is checked again at tap time, since the earlier request may have been
            // denied.
            if (hasCameraPermission()) {
                //we have permission, start the camera
                try {
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    File photoFile = createImageFile();

                    //authority string needs to match manifest
                    Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.localnews8.weatherapp.provider", photoFile);
                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The result comes back to onActivityResult with code 101.
                    startActivityForResult(takePicture, 101);
                } catch (IOException ex) {
                    Log.e("BaronWx:UGC", "Failed to start camera app", ex);
                    Toast.makeText(this, "Failed to start camera app!", Toast.LENGTH_LONG).show();
                }
            } else {
                //no permission yet, ask for it
                requestCameraPermission();
            }
        });

        View sendButton = findViewById(R.id.sendPicture);
        sendButton.setOnClickListener(v -> {
            // Opens any app that can pick an image; the result comes back with code 102.
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            startActivityForResult(i, 102);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * Check the outcome of asking for permission, if denied close this "activity"
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // A denied request, or one with empty grantResults, closes this screen; a grant only
            // logs.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("value", "Permission Granted, Now you can use local drive .");
            } else {
                finish();
                Log.e("value", "Permission Denied, You cannot use local drive .");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.logPageView(getApplicationContext(), SubmitContentPopup.this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // File is Serializable, so the path survives recreation; null is saved when no photo has
        // been started.
        outState.putSerializable("currentPhotoPath", currentPhotoFile);
    }

    private boolean hasCameraPermission() {
        // Stays true below M. From M through P the check is external storage write, and from Q on
        // it is CAMERA.
        boolean permission = true; //no runtime permissions before M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        return permission;
    }
}
