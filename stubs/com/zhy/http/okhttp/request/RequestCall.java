/*
 * Stand-in for the com.zhy okhttputils request: runs the request with the shared okhttp3 client on
 * the calling thread and hands the answer to the callback on the main thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        final Call call = OkHttpUtils.getOkHttpClient().newCall(request);
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("request failed, response code: " + response.code());
            }
            final String body = response.body().string();
            OkHttpUtils.runOnMain(() -> callback.onResponse(body, 0));
        } catch (final Exception e) {
            OkHttpUtils.runOnMain(() -> callback.onError(call, e, 0));
        }
    }
}
