/*
 * Lets a user send a shared image for upload, together with a name, email and description.
 * onCreate accepts only an ACTION_SEND intent that carries a stream Uri. It prefills name and
 * email from the "UGC" preferences and starts ThumbnailLoadTask, which decodes a reduced preview
 * off the UI thread and shows it when done. Send, from the menu or the keyboard, opens
 * ConfirmSendDialog, which reads the form and the image's EXIF position, hands everything to
 * ImageUploadService and saves name and email. Back and Up both open ConfirmExitDialog instead of
 * leaving directly.
 */
package com.bradanor.mobilemet.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.dialogs.AcceptTermsPopupDialog;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.pages.UGCPageModel;
import com.bradanor.mobilemet.services.ImageUploadService;
import com.sybemex.forecastsdk.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

public class UserContentSubmissionActivity extends AppCompatActivity
{
    /**
     * Decodes the preview in the background. The loading flag, set before execute, is cleared in
     * onPostExecute, and onResume mirrors it in the progress indicator.
     */
    private class ThumbnailLoadTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] params) {
            // execute is called with a single Uri, so params is that Uri[] and only element 0 is
            // used.
            Uri[] urls = (Uri[])params;
            Bitmap result = null;

            try {
                // An IOException leaves result null, which onPostExecute reports with a toast
                // instead of a thumbnail.
                result = createThumbnail(urls[0]);
            } catch(IOException err) {}

            return result;
        }

        @Override
        protected void onPostExecute(Object resultObj) {
            Bitmap result = (Bitmap)resultObj;

            super.onPostExecute(result);
            loading = false;

            // This runs on the UI thread, possibly after onDestroy. The destroyed flag keeps a
            // finished activity's views from being touched.
            if(!destroyed) {
                if(result == null) {
                    Toast.makeText(UserContentSubmissionActivity.this, "Could not load thumbnail", Toast.LENGTH_LONG).show();
                } else {
                    thumbnailView.setImageBitmap(result);
                    thumbnailContainer.setVisibility(View.VISIBLE);
                }

                setProgressBarIndeterminateVisibility(false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The resolver is fetched here on the UI thread, before doInBackground reads it on the
            // worker thread.
            resolver = getContentResolver();
        }

        private Bitmap createThumbnail(Uri url) throws IOException {
            Bitmap thumb = null;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // The first pass only reads the image dimensions into outWidth and outHeight, without
            // allocating pixels.
            bitmapOptions.inJustDecodeBounds = true;

            AssetFileDescriptor input = resolver.openAssetFileDescriptor(url, "r");

            try
            {
                BitmapFactory.decodeFileDescriptor(input.getFileDescriptor(), null, bitmapOptions);
            }
            finally {
                input.close();
            }

            //  The sample size is derived from the height only; the aspect ratio is not taken into account.
            int desiredHeight = getResources().getDimensionPixelSize(R.dimen.ugc_thumbnail_height);
            // Integer division: an outHeight of 3000 with a thumbnail height of 200 gives 15. An
            // image shorter than the thumbnail gives 0, which BitmapFactory treats like 1, so that
            // image decodes at full size.
            int inSampleSize = bitmapOptions.outHeight / desiredHeight;

            // The second decode allocates only the sampled size; a stream that is no image decodes
            // to null.
            bitmapOptions.inJustDecodeBounds = false;
            bitmapOptions.inSampleSize = inSampleSize;
            // The first descriptor was closed after the bounds pass, so a fresh one is opened to
            // read the image again from the start.
            input = resolver.openAssetFileDescriptor(url, "r");

            try
            {
                thumb = BitmapFactory.decodeFileDescriptor(input.getFileDescriptor(), null, bitmapOptions);
            }
            finally
            {
                input.close();
            }

            return thumb;
        }

        ContentResolver resolver;
    }
    
    /**
     * Shown for back and Up. Discard finishes the hosting activity and drops the unsent form;
     * Cancel only closes the dialog.
     */
    public static class ConfirmExitDialog extends androidx.fragment.app.DialogFragment 
    {
        @Override
        public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) 
        {
            return new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(R.string.submitContent)
                .setMessage(R.string.confirmDiscard)
                .setPositiveButton(R.string.discard, (dialog, which) -> {
                    getActivity().finish();
                    dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismiss())
                .create();
        }
    }

    /**
     * Builds the upload request only after the user confirms. It reads the form fields directly
     * from the hosting activity, so it must be shown by UserContentSubmissionActivity.
     */
    public static class ConfirmSendDialog extends androidx.fragment.app.DialogFragment 
    {
        @Override
        public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) 
        {
            return new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(R.string.submitContent)
                .setMessage(R.string.confirmSend)
                .setPositiveButton(R.string.send, (dialog, which) -> {
                        UserContentSubmissionActivity activity = (UserContentSubmissionActivity)getActivity();
                        String name = activity.nameField.getText().toString();
                        String email = activity.emailField.getText().toString();
                        String desc =  activity.descriptionField.getText().toString();
                        // These stay at 0.0 when the image has no EXIF position or cannot be read,
                        // and the upload then carries 0,0.
                        double latitude = 0.0;
                        double longitude = 0.0;
                        
                        try {
                            InputStream in = activity.getApplicationContext().getContentResolver().openInputStream(activity.imageUri);
                            
                            try {
                                ExifInterface data = new ExifInterface(in);
                                
                                // getLatLong returns null when the EXIF data has no GPS position;
                                // otherwise element 0 is latitude and element 1 is longitude.
                                if(data.getLatLong() != null) {
                                    latitude = data.getLatLong()[0];
                                    longitude = data.getLatLong()[1];
                                }
                            } finally {
                                if(in != null) {
                                    in.close();
                                }
                            }
                        } catch(IOException err) {
                            // A read failure is only printed, and the submission still goes ahead
                            // with the default coordinates.
                            err.printStackTrace();
                        }

                        // The service receives the content Uri rather than the image bytes, plus
                        // the form text, the configured bucket name and the coordinates, under
                        // these keys.
                        Intent intent = new Intent(activity, ImageUploadService.class);

                        intent.putExtra("uri", activity.imageUri);
                        intent.putExtra("name", name);
                        intent.putExtra("email", email);
                        intent.putExtra("desc", desc);
                        intent.putExtra("bucket", activity.getString(R.string.ugcBucket));
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                    
                        activity.startService(intent);
                        Toast.makeText(activity, R.string.thankYouForYourSubmission, Toast.LENGTH_SHORT).show();

                        // prefs is assigned only in onCreate's share branch, the one path that
                        // keeps the activity open. Saving name and email here is what prefills the
                        // next form, and commit writes them before finish.
                        SharedPreferences.Editor editor = activity.prefs.edit();
                        editor.putString("name", name);
                        editor.putString("email", email);
                        editor.commit();
                    
                        activity.finish();
                        dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismiss())
                .create();
        }
    }

    final Handler handler = new Handler();
    /**
     * Set in onDestroy and checked by ThumbnailLoadTask, so a late result does not touch views of
     * a destroyed activity.
     */
    private boolean destroyed = false;
    /**
     * True while the thumbnail task runs; onResume uses it for the progress indicator.
     */
    boolean loading = false;
    private ImageView thumbnailView;
    private EditText nameField;
    private EditText emailField;
    private EditText descriptionField;
    private View thumbnailContainer;
    /**
     * Makes the terms popup be requested once per form. It is kept across recreation through
     * onSaveInstanceState.
     */
    private boolean termsPopupShown = false;
    private Uri imageUri;
    private SharedPreferences prefs;

  /**
   * Back never leaves directly; it asks first, so a filled-in form is not lost by accident.
   */
  @Override
  public void onBackPressed()
  {
    (new ConfirmExitDialog()).show(getSupportFragmentManager(), "confirm_exit");
  }

  @Override
  protected void onCreate(final Bundle inSavedState)
  {
    SybeMexApplication.getInstance();

    super.onCreate(inSavedState);

    // Restoring the flag after recreation, for example after rotation, stops onResume from
    // requesting the terms popup again.
    if(inSavedState != null) {
      termsPopupShown = inSavedState.getBoolean("showedTermsPopup", false);
    }

    ActionBar actionBar = getSupportActionBar();

    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle("Submit Content");
    actionBar.setLogo(R.drawable.logo);
    actionBar.setDisplayUseLogoEnabled(true);
    actionBar.setIcon(R.drawable.logo);

    setContentView(R.layout.ugc_submission_form);

    thumbnailView = findViewById(R.id.imageThumbnail);
    nameField = findViewById(R.id.name);
    emailField = findViewById(R.id.email);
    descriptionField = findViewById(R.id.description);
    thumbnailContainer = findViewById(R.id.imageThumbnailContainer);
    thumbnailContainer.setVisibility(View.INVISIBLE);

    TextView textView = findViewById(R.id.infoText);
    UGCPageModel ugcPage = (UGCPageModel)SybeMexApplication.getInstance().config.getPageByType(TabController.TabType.STD_UGC);

    // The info text comes from the configured UGC page. It is hidden when that page or its text is
    // missing or empty.
    if((ugcPage != null) && (ugcPage.info != null) && (!ugcPage.info.isEmpty())) {
        textView.setText(ugcPage.info);
    } else {
        textView.setVisibility(View.GONE);
    }

      descriptionField.setHorizontallyScrolling(false);
      // Wrapping instead of horizontal scrolling, with room for 50 lines, makes the field work as
      // a multi-line description box.
      descriptionField.setLines(50);
      descriptionField.setOnEditorActionListener((v, action, event) -> {
              // The keyboard's send action goes through the same confirmation as the menu item.
              if(action == EditorInfo.IME_ACTION_SEND) {
                  showConfirmSendDialog();
                  return true;
              }
              
              return false;
      });

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();

    // Process image
    if(Intent.ACTION_SEND.equals(intent.getAction()) && extras != null && extras.get(Intent.EXTRA_STREAM) != null)
    {
      // EXTRA_STREAM holds the shared image's Uri, which both the thumbnail task and the upload
      // use.
      imageUri = (Uri)extras.get(Intent.EXTRA_STREAM);
      prefs = getSharedPreferences("UGC", MODE_PRIVATE);

      String name = prefs.getString("name", "");
      String email = prefs.getString("email", "");

      nameField.setText(name);
      emailField.setText(email);

      // Set before execute so that onResume, which runs after onCreate, shows the progress
      // indicator until onPostExecute clears it.
      loading = true;
      (new ThumbnailLoadTask()).execute(new Uri[]{imageUri});
    }
    else
    {
        // Any launch other than a share with a stream is logged, reported and finished before any
        // further setup.
        String errorString = "Invalid request format";

        Logger.eLog("BaronWx:UGCForm", errorString, getApplicationContext());
        Toast.makeText(this, "Error: "+errorString, Toast.LENGTH_LONG).show();
      finish();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.ugc_options, menu);
    return true;
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    destroyed = true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch(item.getItemId())
    {
      case R.id.send:
          showConfirmSendDialog();
        break;

      // Up is treated like back and asks before discarding.
      case android.R.id.home:
           (new ConfirmExitDialog()).show(getSupportFragmentManager(), "confirm_exit");
          break;
    }

    // true is returned for every item, including ones that neither case handles.
    return true;
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Shows the indicator while the thumbnail is still loading, including when the activity comes
    // back to the foreground.
    setProgressBarIndeterminateVisibility(loading);

    if(!termsPopupShown)
    {
      // Requested once. showIfNeeded decides whether the dialog actually appears, and the flag is
      // set either way.
      AcceptTermsPopupDialog.showIfNeeded(this, getSupportFragmentManager());
      termsPopupShown = true;
    }

    Util.logPageView(getApplicationContext(), this);
  }

  @Override
  protected void onSaveInstanceState(@NonNull final Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // This key must match the one read in onCreate.
    outState.putBoolean("showedTermsPopup", termsPopupShown);
  }

  private void showConfirmSendDialog() {
      final InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      // The keyboard is hidden first so that it does not remain over the confirmation dialog.
      inputMgr.hideSoftInputFromWindow(descriptionField.getWindowToken(), 0);

      (new ConfirmSendDialog()).show(getSupportFragmentManager(), "confirm_send");
  }

}
