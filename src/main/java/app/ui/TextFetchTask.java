/*
 * Downloads a URL's text in the background and hands it to a TextCallback. The URL gets a v
 * parameter taken from the versioncode string. An optional progress dialog covers the fetch.
 * onPostExecute passes the fixed text "errordade" instead of the body when any step failed.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import quavedor.net.app.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class TextFetchTask extends AsyncTask<String, Void, String> {


    ProgressDialog progressDialog;
    TextCallback callback;
    String result="";
    Boolean failed=false;
    String loadingMessage;
    Activity activity;
    Boolean showProgress;

    public TextFetchTask(TextCallback callback,
                         Boolean showProgress,
                         Activity activity,
                         String loadingMessage) {
        this.callback=callback;
        this.loadingMessage=loadingMessage;
        this.activity=activity;
        this.showProgress=showProgress;
    }
    @Override
    protected String doInBackground(String... urls) {
        try{
            String origUrl=urls[0];
            String out;
            // A URL that already has a query gets &v= appended, so list?id=4 becomes list?id=4&v=
            // followed by the versioncode string. Otherwise ?v= starts the query.
            if(origUrl.contains("?")){
                out=origUrl+"&v="+activity.getString(R.string.versioncode);
            }
            else{
                out=origUrl+"?v="+activity.getString(R.string.versioncode);
            }
            URL url = new URL(out);
            URLConnection conn = url.openConnection();
            // The reader is closed even when reading fails part way.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a body of two lines a and b arrives as ab.
                    result += line;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            failed=true;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        // Failures while dismissing the dialog are swallowed, so the callback below is still
        // called.
        try {
            if(showProgress) {
                if (progressDialog.isShowing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        } catch (Exception e) {
        }
        if(failed)
            callback.onTextResult("errordade");
        else
            callback.onTextResult(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(showProgress) {
            progressDialog = new ProgressDialog(activity);
            // An empty loadingMessage falls back to the loading string. loadingMessage must not be
            // null, and showProgress must not be null either because it is unboxed.
            progressDialog.setMessage(loadingMessage.length()==0?activity.getString(R.string.loading):loadingMessage);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }
}
