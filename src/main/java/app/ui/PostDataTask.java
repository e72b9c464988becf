/*
 * Sends postData as a UTF-8 POST body to the URL in the first parameter, off the main thread. It
 * then hands the reply text to the callback on the main thread. An optional progress dialog is
 * shown in onPreExecute and dismissed in onPostExecute. Any exception during the request makes the
 * callback receive "errordade" instead of the body.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import quavedor.net.app.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostDataTask extends AsyncTask<String, Void, String> {
    TextCallback callback;
    String message;
    Activity activity;
    Boolean showProgress;
    String postData;
    String response = "";
    ProgressDialog progressDialog;
    Boolean failed = false;

    public PostDataTask(TextCallback callback, Boolean showProgress, Activity activity, String message,String postData) {
        this.callback = callback;
        this.message = message;
        this.activity = activity;
        this.showProgress = showProgress;
        this.postData = postData;
    }

    @Override
    protected String doInBackground(String... param) {
        HttpURLConnection urlConnection;
        URL url = null;

        try {
            url = new URL(param[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            // A read waits at most 10 s and a connect at most 20 s. A timeout throws and ends as a
            // failure.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The body is written exactly as given, and no Content-Type header is set here.
            writer.write(postData);

            writer.flush();
            writer.close();
            os.close();
            urlConnection.connect();
            // Any status other than 200 returns the still-empty response without marking a
            // failure, so the callback gets "" and not "errordade".
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String line;
                // readLine drops line breaks, so a body of "a\nb" arrives as "ab".
                while ((line = in.readLine()) != null) {
                    response = response + line;
                }
                in.close();
                urlConnection.disconnect();
                return response;

            } else return response;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure outranks any partial text already in response, so onPostExecute reports
            // "errordade".
            failed = true;
        }


        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Exceptions while dismissing the dialog are swallowed, so the callback below still runs.
        try {
            if (showProgress) {
                if (progressDialog.isShowing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        } catch (Exception e) {

        }
        if (failed) callback.onTextResult("errordade");
        else callback.onTextResult(result);


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {

            if (showProgress) {
                progressDialog = new ProgressDialog(activity);

                // An empty message selects the default sendingData string resource.
                progressDialog.setMessage((message.length()==0) ? activity.getString(R.string.sendingData) : message);
                // Cancelling the dialog only closes it. The request and the callback carry on.
                progressDialog.setCancelable(true);

                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
