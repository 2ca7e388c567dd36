/*
 * Downloads one URL's body as a byte array on an AsyncTask and reports the outcome through a
 * ResponseCallback on the main thread. Headers collect on one Request.Builder. start stores the
 * callback and executes the task, onPreExecute calls onStart, doInBackground runs the blocking
 * OkHttp call, and onPostExecute hands the bytes to deliverResult.
 */
package com.torvotia.radyo.vendor;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class ByteDownloadTask extends AsyncTask<String, Void, byte[]>{

    private OkHttpClient client;
    /**
     * Every addHeader and setUserAgent call appends, so the same key added twice sends both
     * values.
     */
    private Request.Builder requestBuilder;
    private ResponseCallback callback;

    public ByteDownloadTask(){
        client = new OkHttpClient();
        client.setConnectTimeout(30L, TimeUnit.SECONDS);
        client.setReadTimeout(30L, TimeUnit.SECONDS);
        client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
        requestBuilder = new Request.Builder();
    }

    public void addHeader(String key, String value){
        requestBuilder.addHeader(key, value);
    }

    public void setUserAgent(String userAgent){
        requestBuilder.addHeader("User-Agent", userAgent);
    }

    /**
     * An AsyncTask executes only once, so a second start on the same instance throws
     * IllegalStateException. The request is built from the builder in the background, so headers
     * should be added before this call.
     */
    public void start(String url, ResponseCallback callback){
        this.callback = callback;
        execute(url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(callback != null){
            callback.onStart();
        }
    }

    @Override
    protected byte[] doInBackground(String... url) {
        byte[] bytes = null;
        try {
            Response response = client.newCall(buildRequest(url[0])).execute();
            if (response.isSuccessful() && response.body() != null) {
                bytes = response.body().bytes();
            } else if (response.body() != null) {
                // bytes() closes the body; an unread one must be closed to free the connection.
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        deliverResult(bytes);
    }

    /**
     * Any non-null array counts as success, even an empty body. A failed status or an IOException
     * both arrive here as null. The codes are fixed: 200 for success and 401 for null, and the
     * headers passed are always null.
     */
    protected void deliverResult(byte[] bytes){
        super.onPostExecute(bytes);
        if(callback == null)
            return;

        if(bytes != null){
            callback.onSuccess(200, null, bytes);
        }else{
            callback.onFailure(401, null, null, null);
        }
    }

    private Request buildRequest(String url){
        requestBuilder.url(url);
        return requestBuilder.build();
    }

    public interface ResponseCallback{
        void onStart();
        void onSuccess(int code, Header[] headers, byte[] bytes);
        void onFailure(int code, Header[] headers, byte[] bytes, Throwable e);
    }
}
