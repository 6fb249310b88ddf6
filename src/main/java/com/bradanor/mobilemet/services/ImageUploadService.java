/*
 * Uploads a submitted photo to the UGC host (R.string.ugcHostName): POST {host}/upload with the image
 * bytes as the body (its content type) and name, email, desc, bucket, latitude, longitude and the file
 * name as query parameters, signed with the device's access key (access_key, ts, sig) like the other
 * web hosts. The image is read through the ContentResolver, so file:// and content:// Uris both work.
 * One upload at a time on the service's worker thread; a refusal or failure is shown as a toast.
 */
package com.bradanor.mobilemet.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.velocityweather.Core.Client.Credential;
import com.bradanor.webapi.BaronWebConnector;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * IntentService passes each intent to onHandleIntent off the main thread and stops itself once its
 * queue is empty, so the blocking reads and network calls below are allowed.
 */
public class ImageUploadService extends IntentService {
    private static final String TAG = "BaronWx:UGCUpload";

    public ImageUploadService() {
        super("ImageUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries nothing to upload.
        if (intent == null) return;
        try {
            Uri uri = intent.getParcelableExtra("uri");
            if (uri == null) throw new IOException("no image");
            // The whole image is read into memory first, because fixed-length streaming below
            // needs the body's length before connecting; a null stream from the resolver becomes
            // an empty body.
            byte[] image = read(getContentResolver().openInputStream(uri));
            BaronWebConnector.Auth auth = SybeMexApplication.getInstance().getBaronWebConnector().getAuth();
            // Without an access key no signed request can be made; it is thrown so the shared
            // catch reports it as a toast.
            if (auth == null) throw new IOException("no access key");
            Credential.BaronSignature sig = new Credential().getBaronSignature(auth.accessKey, auth.secret);
            // Strings go through enc, so a missing extra gives an empty value such as "name="; a
            // missing latitude or longitude gives 0.0, and ts and sig are appended as they are.
            String url = getString(R.string.ugcHostName) + "/upload?name=" + enc(intent.getStringExtra("name"))
                    + "&email=" + enc(intent.getStringExtra("email")) + "&desc=" + enc(intent.getStringExtra("desc"))
                    + "&bucket=" + enc(intent.getStringExtra("bucket"))
                    + "&latitude=" + intent.getDoubleExtra("latitude", 0) + "&longitude=" + intent.getDoubleExtra("longitude", 0)
                    + "&filename=" + enc(uri.getLastPathSegment())
                    + "&access_key=" + enc(auth.accessKey) + "&ts=" + sig.getTs() + "&sig=" + sig.getSig();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type(uri));
                // Sets Content-Length to the image's size and sends the body without buffering it
                // a second time.
                c.setFixedLengthStreamingMode(image.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(image);
                }
                int code = c.getResponseCode();
                // Below 300 the body comes from the input stream, otherwise from the error stream;
                // read turns a null error stream into an empty body.
                String body = new String(read(code < 300 ? c.getInputStream() : c.getErrorStream()), StandardCharsets.UTF_8);
                // For example, a 413 with an empty body parses "{}" and fails with "HTTP 413"; an
                // error body that is not JSON makes JSONObject throw, and its message is shown
                // instead.
                if (code >= 300) throw new IOException(new JSONObject(body.isEmpty() ? "{}" : body).optString("error", "HTTP " + code));
                Log.i(TAG, "uploaded " + uri + ": " + body);
            } finally {
                // Runs after both success and failure.
                c.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "upload failed", e);
            // String.valueOf turns a null message into the text "null" rather than passing null
            // into the format.
            final String message = getString(R.string.misc_upload_failed, String.valueOf(e.getMessage()));
            // Toasts must be shown on the main thread, so the worker posts it there.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * The resolver's type comes first, then the URL's extension, then image/jpeg; for example,
     * "photo.PNG" with no resolver type gives "png" and image/png.
     */
    private String type(Uri uri) {
        String type = getContentResolver().getType(uri);
        if (type == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        return type != null ? type : "image/jpeg";
    }

    private static String enc(String s) {
        // A null value becomes an empty parameter; spaces encode as "+".
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        // A null stream reads as an empty array, which covers a missing image stream or error
        // stream.
        if (in == null) return new byte[0];
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read stops returning data; the stream is closed by the
            // try.
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
