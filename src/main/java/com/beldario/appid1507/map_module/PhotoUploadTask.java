/*
 * Sends a photo file to the URL given to execute() as a multipart POST with fields "image" (JPEG),
 * "type"="photo" and "server_id", while showing a horizontal progress bar in a dialog.
 * onPreExecute logs an analytics event and builds the dialog. doInBackground runs uploadPhoto,
 * whose entity listener feeds percentages through onProgressUpdate into updateProgress.
 * onPostExecute hands the 0 (success) or 1 (failure) code to onUploadFinished, which closes the
 * dialog, logs the outcome and calls back into the ContactPageActivity. A separate watchdog thread
 * aborts the request after 15 seconds unless the finished flag has been set.
 */
package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.beldario.appid1507.helper.CustomMultipartEntity;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.map_module.contact_page.ContactPageActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

/**
 * Raw AsyncTask: execute() parameters arrive as Object[] and are cast to String[], and the Integer
 * result is passed on as an Object.
 */
public class PhotoUploadTask extends AsyncTask {

    /**
     * Created in onPreExecute, so progress updates and the finish handler rely on the task being
     * started through execute().
     */
    AlertDialog dialog;
    ProgressBar progressBar;
    String filePath = "";
    String extra = "";
    String serverId;
    /**
     * Set on the UI thread in onUploadFinished and read by the watchdog thread.
     */
    boolean finished;
    HttpPost httpPost;
    Logger logger;
    Activity activity;
    EasyTracker tracker;

    public PhotoUploadTask(Activity activity, String serverId, String filePath, String extra) {
        this.logger = Helper.getMyLog(PhotoUploadTask.class.getName());
        this.filePath = filePath;
        this.extra = extra;
        this.serverId = serverId;
        this.activity = activity;
        this.tracker = EasyTracker.getInstance(this.activity);

    }

    /**
     * Only urls[0] is used. The result is 1 for an encoding error, an IOException or an HTTP
     * status of 400 or more, and 0 otherwise.
     */
    protected Integer uploadPhoto(String... urls) {
        String result = "";
        logger.info("Start upload photo for serverId= " + serverId);
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // Both the read and the connect timeouts are 2000 ms; the 15-second watchdog below limits
        // the whole request.
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
        httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        httpPost = new HttpPost(urls[0]);
        final File file = new File(filePath);

        CustomMultipartEntity reqEntity = new CustomMultipartEntity(
                new CustomMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // Percent is bytes so far divided by the file length, times 100, then
                        // truncated; for example, 512 of 2048 bytes gives 25.
                        publishProgress(new Integer[]{(int) ((num / (float) file.length()) * 100)});
                    }
                });

        reqEntity.addPart("image", new FileBody(file, "image/jpeg"));
        try {
            // StringBody can throw UnsupportedEncodingException, and that case returns 1 before
            // any request is sent.
            reqEntity.addPart("type", new StringBody("photo"));
            reqEntity.addPart("server_id", new StringBody(serverId));
        } catch (UnsupportedEncodingException e){
            logger.log(Level.SEVERE, "UnsupportedEncodingException", e);
            return 1;
        }

        httpPost.setEntity(reqEntity);
        logger.info("Executing request to server " + httpPost.getRequestLine());

        // Aborts the request if it hasn't finished after 15 seconds
        new Thread() {
            // Runs for every upload; if the sleep is interrupted, the finally block still reaches
            // the abort check.
            public void run() {
                try {
                    sleep(15 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (!finished) {
                        httpPost.abort();
                    }
                }
            }
        }.start();

        try {
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            // Buffering reads the whole response body into memory before the lines are read.
            resEntity = new BufferedHttpEntity(resEntity);
            InputStream is = resEntity.getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
            logger.info("Upload result = " + result);
            // The response body is only logged; a status of 400 or more counts as a failure.
            if (response.getStatusLine().getStatusCode() >= 400) {
                return 1;
            }

        } catch (IOException e) {
            logger.log(Level.SEVERE, "IOException", e);
            return 1;
        } finally {
            // Runs on every path out of the try, including the early return for an error status.
            httpclient.getConnectionManager().shutdown();
        }
        return 0;
    }

    protected void onUploadFinished(Integer result) {
        // This runs on the UI thread, reached from onPostExecute.
        super.onPostExecute(result);
        finished = true;
        dialog.cancel();
        if (result == 0)
            tracker.send(MapBuilder.createEvent("contact page", "photo", "end upload success", null).build());

        if (result == 1) {
            tracker.send(MapBuilder.createEvent("contact page", "photo", "upload error", null).build());
            logger.info("Error upload photo");
        }

        ((ContactPageActivity) activity).onPhotoUploadFinished();
    }

    protected void updateProgress(Integer... progress) {
        // Only the first value of each progress batch is shown.
        progressBar.setProgress(progress[0]);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return uploadPhoto((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onUploadFinished((Integer) result);
    }

    @Override
    protected void onPreExecute() {

        tracker.send(MapBuilder.createEvent("contact page", "photo", "start upload", null).build());
        dialog = new AlertDialog.Builder(activity).create();
        progressBar = new ProgressBar(activity, null,
                android.R.attr.progressBarStyleHorizontal);
        dialog.setMessage("Uploading...");
        dialog.setView(progressBar);
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }
}
