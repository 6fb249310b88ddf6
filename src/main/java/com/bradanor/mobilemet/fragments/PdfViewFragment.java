/*
 * Downloads a PDF from a URL into the app's external Downloads folder and shows it in a PDFView.
 * onCreate parses the URL and registers a receiver for download-complete broadcasts. Each onResume
 * checks storage permission by API level, then either renders the cached file or enqueues a
 * download. The receiver renders the file once the download completes. The progress bar shown in
 * onCreateView is hidden on the first render or on any load or page error.
 */
package com.bradanor.mobilemet.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

public class PdfViewFragment extends Fragment implements OnErrorListener, OnPageErrorListener, OnRenderListener
{
    private final static String TAG = PdfViewFragment.class.getSimpleName();

    private PDFView pdfView;
    private ProgressBar progressBar;
    private DownloadManager downloadManager;
    /**
     * Parsed from the url argument. Its last path segment names both the download target and the
     * local file.
     */
    private Uri fileUri;

    String url = "";

    /**
     * Calls renderPdf for every download-complete broadcast it receives. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            renderPdf();
        }
    };

    private BroadcastReceiver onNotificationClick = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

        }
    };

    /**
     * Called from every render and error callback, so the spinner stops whether or not the PDF
     * loads.
     */
    private void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
    }

    public static PdfViewFragment newInstance(String pdf)
    {
        PdfViewFragment fragment = new PdfViewFragment();

        Bundle args = new Bundle();

        args.putString("url", pdf);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // An absent argument becomes an empty string rather than null before it is parsed.
        url = getArguments().getString("url", "");

        fileUri = Uri.parse(url);

        // Registered in onCreate so a download started in onResume cannot finish before anything
        // is listening.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // the download manager sends from another process
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getActivity().registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
        else getActivity().registerReceiver(downloadReceiver, filter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.pdf_view_activity, container, false);

        pdfView = v.findViewById(R.id.pdfView);

        progressBar = v.findViewById(R.id.progress);

        progressBar.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Paired with the registration in onCreate. The receiver stays active while the fragment
        // is stopped but not yet destroyed.
        getActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onError(Throwable t)
    {
        Log.e(TAG, "onError", t);

        hideProgress();
    }

    @Override
    public void onInitiallyRendered(int nbPages)
    {
        Log.d(TAG, String.format("onInitiallyRendered of %d", nbPages));

        hideProgress();
    }

    @Override
    public void onPageError(int page, Throwable t)
    {
        Log.e(TAG, String.format("onPageError ({%d})", page), t);

        hideProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // 1200 is the request code passed to both requestPermissions calls in onResume. A denial
        // or an empty result leaves the screen through a back press.
        if (requestCode == 1200)
        {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                downloadOrShow();
            else
                getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        boolean permissionGranted;

        // API 33 and up, and pre-Marshmallow, need no runtime check here. Q to 32 needs only read
        // access, and M to P need both read and write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            permissionGranted = true;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            permissionGranted = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            permissionGranted = (ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && 
                                (ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
        else
        {
            permissionGranted = true;
        }

        if (permissionGranted)
        {
            downloadOrShow();
        }
        else
        {
            // Stays false on API 33 and up, so in that branch the request goes out without the
            // explanatory dialog.
            boolean showRationale = false;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), READ_EXTERNAL_STORAGE);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), WRITE_EXTERNAL_STORAGE);
                }
            }

            if (showRationale)
            {
                new AlertDialog.Builder(getContext(), R.style.AlertDialog)
                    .setTitle("Storage Permission Needed")
                    .setMessage("Storage permission is required to download and present this PDF.")
                    .setPositiveButton("ok", (dialog, which) ->
                    {
                        // On success, onRequestPermissionsResult continues into downloadOrShow.
                        requestPermissions(new String[] { READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE }, 1200);
                    })
                    .setNegativeButton("cancel", (dialog, which) -> getActivity().onBackPressed())
                    .create()
                    .show();
            }
            else
            {
                // From Q onward only read access is requested, and below Q read and write are
                // requested together.
                requestPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{READ_EXTERNAL_STORAGE} : new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 1200);
            }
        }
    }

    private void renderPdf()
    {
        // Loads the file named by the URL's last segment, starting at page 0 and fitting each page
        // fully, with 10 px between pages. Errors and the first render come back through this
        // fragment's listener methods.
        pdfView.fromFile(fileFor(fileUri.getLastPathSegment()))
            .defaultPage(0)
            .enableAnnotationRendering(false)
            .scrollHandle(new DefaultScrollHandle(getContext()))
            .spacing(10)
            .pageFitPolicy(FitPolicy.BOTH)
            .fitEachPage(true)
            .onError(this)
            .onPageError(this)
            .onRender(this)
            .load();
    }

    private void downloadOrShow()
    {
        // For a URL ending in "docs/guide.pdf", this resolves to guide.pdf inside the app's
        // external Downloads folder.
        File file = fileFor(fileUri.getLastPathSegment());

        // A file left by an earlier download is shown directly, with no network request.
        if (file.exists())
        {
            renderPdf();
        }
        else
        {
            // Because onResume calls this on every resume, the null check means this fragment
            // instance enqueues at most one download.
            if (downloadManager == null)
            {
                downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

                DownloadManager.Request request = new DownloadManager.Request(fileUri);

                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saves to the same folder and name that fileFor resolves, so renderPdf finds the
                // file once the download completes.
                request.setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS, fileUri.getLastPathSegment());

                downloadManager.enqueue(request);
            }
        }
    }

    private File fileFor(String filename)
    {
        // Uses the app-specific external Downloads folder, the same one the DownloadManager
        // request targets.
        String path = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        return new File(path, filename);
    }
}
