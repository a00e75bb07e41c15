/*
 * Uploads or clears the user's profile picture off the main thread. doInBackground posts a
 * hand-built multipart body to Init/UploadFile under ApiHelper.apiBaseUrl, sending the user id,
 * clear flag and extension as headers. It then decrypts the reply with the stored per-user key and
 * parses it. onPostExecute runs on the main thread: it dismisses the dialog, reports errors and,
 * on status "0", writes the new link into the cached "myProfile" object.
 */
package com.evmevik.messenger.connectivity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.Hala.Messenger.R;
import com.evmevik.messenger.model.AccountConfig;
import com.evmevik.messenger.model.FileLinkResponse;
import com.evmevik.messenger.ui.EditProfileActivity;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;
import com.evmevik.messenger.utils.SnackbarUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the profile picture (clear flag "0") or clears it ("1") through the API's file upload, then
 * stores the new image link in "myProfile".
 */
public class ProfilePicUploadTask extends AsyncTask<Void, Void, FileLinkResponse> {

    private static final String BOUNDARY = "ProfilePicBoundary";

    private final EditProfileActivity activity;
    private final Bitmap bitmap;
    private final String userId, clearFlag;
    private final ProgressDialog progressDialog;

    public ProfilePicUploadTask(EditProfileActivity activity, Bitmap bitmap, String userId, String clearFlag,
                                ProgressDialog progressDialog) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.userId = userId;
        this.clearFlag = clearFlag;
        this.progressDialog = progressDialog;
    }

    @Override
    protected FileLinkResponse doInBackground(Void... params) {
        try {
            // Uses the base URL last cached by ApiHelper; if that is null, the URL is malformed,
            // the exception is caught and the task reports an error.
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiHelper.apiBaseUrl + "Init/UploadFile").openConnection();
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            connection.setRequestProperty("iduser", userId);
            connection.setRequestProperty("profile_pic", clearFlag);
            connection.setRequestProperty("imageextension", ".jpg");
            OutputStream out = connection.getOutputStream();
            // With no bitmap, only the closing boundary is sent, which makes an empty multipart
            // body.
            if (bitmap != null) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"raw\"; filename=\"profile.jpg\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                // JPEG at quality 90 is written straight into the connection stream, which matches
                // the ".jpg" extension header.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, makes the task return null.
            if (connection.getResponseCode() != 200) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; the loop also stops on 0.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            String key = AppUtils.getPrefString(activity, "key_enc_dec");
            // Quotes around the reply are stripped, and the rest is decrypted with the per-user
            // key and mapped from JSON onto FileLinkResponse.
            return new Gson().fromJson(AesCrypto.decrypt(key, AppUtils.stripQuotes(body.toString("UTF-8"))),
                    FileLinkResponse.class);
        } catch (Exception e) {
            // Network, decryption and parse errors all end as null, which onPostExecute turns into
            // the generic error snackbar.
            AppLog.error("profile picture upload: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(FileLinkResponse response) {
        if (progressDialog != null) progressDialog.dismiss();
        // null means the request or decoding failed; a non-zero status code is shown by
        // handleErrorCode as the server's message instead.
        if (response == null) {
            SnackbarUtils.showErrorSnackbar(activity, activity.getString(R.string.error_occured));
        } else if (ApiHelper.handleErrorCode(activity, response.getStatusCode())) {
            AccountConfig profile = (AccountConfig) AppUtils.getPrefObject("myProfile", activity, AccountConfig.class);
            if (profile != null) {
                // Clearing stores "0" as the image instead of the returned link, while an upload
                // stores the link; for example, flag "0" with link L saves L.
                profile.setImage("1".equals(clearFlag) ? "0" : response.getFileLink());
                AppUtils.putPrefObject(profile, "myProfile", activity);
            }
            // The cover view is reset only when clearing; after an upload this task does not touch
            // it.
            if ("1".equals(clearFlag)) activity.getProfileCoverView().setImageURI((Uri) null);
        }
    }
}
