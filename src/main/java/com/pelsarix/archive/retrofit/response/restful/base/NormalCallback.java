/*
 * Follows the same flow as BaseCallback for endpoints whose whole body is the payload. A non-null
 * 2xx body is logged, cached and passed to onSuccess, and everything else reaches
 * onFailure(RetrofitException) through wrapFailure. Unlike BaseCallback it never parses an error
 * body, so every non-2xx status becomes an HttpException whatever the body says.
 */
package com.pelsarix.archive.retrofit.response.restful.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelsarix.archive.core.ResponseCache;
import com.pelsarix.archive.util.convert.JsonUtils;
import com.pelsarix.archive.util.convert.ResponseBodyUtils;
import com.pelsarix.archive.retrofit.response.restful.exception.ErrorWrapper;
import com.pelsarix.archive.retrofit.response.restful.exception.RetrofitException;
import com.pelsarix.myutil.log.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class NormalCallback<T> implements Callback<T> {

    private static final String TAG = "NormalCallback";

    /**
     * Gates the success log and the exception log in onFailure(RetrofitException); the
     * unsuccessful-response log is always written.
     */
    private boolean isLog = true;
    private boolean isLogContent = true;
    private boolean isCache = true;

    /**
     * Single funnel for transport, HTTP and null-body failures, so one override of
     * onFailure(RetrofitException) handles them all.
     */
    private void wrapFailure(Throwable t) {
        onFailure(ErrorWrapper.wrapException(t));
    }

    /**
     * Setters return this for chaining; the flags are read only when a result arrives.
     */
    public NormalCallback<T> cache(boolean cache) {
        isCache = cache;
        return this;
    }

    public NormalCallback<T> log(boolean log) {
        isLog = log;
        return this;
    }

    public NormalCallback<T> logContent(boolean logContent) {
        isLogContent = logContent;
        return this;
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        // Cancelled calls land here too and are reported like any other failure.
        Logger.error("onFailure, url = " + call.request().url() + "\nThrowable = " + t + "\nCancelled = " + call.isCanceled());
        wrapFailure(t);
    }

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        if (response.isSuccessful()) {
            T data = response.body();
            // A 2xx with a null body is reported through onFailure.
            if (data == null) {
                // Wrapped as an HttpException carrying the 2xx response, not a custom message.
                wrapFailure(new HttpException(response));
                return;
            }

            // Log and cache the response if required
            if (isLog || isCache) {
                // One try covers serialization, logging and caching, so any exception is logged
                // and onSuccess still runs.
                try {
                    String url = call.request().url().toString();
                    String content = JsonUtils.toJson(data);

                    if (isLog) {
                        String msg = "successful, url = " + url + "\n" +
                                "status = " + response.code() + " " + response.message() + "\n" +
                                "header = " + response.headers().toString();

                        if (isLogContent) {
                            msg += "\nresponse = " + content;
                        }
                        Logger.info(msg);
                    }

                    if (isCache) {
                        // Saved under the request URL with false as the third argument, where
                        // BaseCallback passes true.
                        ResponseCache.getInstance().save(url, content, false);
                    }
                } catch (Exception e) {
                    Logger.error(e, TAG);
                }
            }
            onSuccess(data);
        } else {
            String url = call.request().url().toString();
            // Used only for the log; the failure below is built from the response alone.
            String errorContent = ResponseBodyUtils.readString(response.errorBody());

            String msg = "unsuccessful, url = " + url + "\n" +
                    "status = " + response.code() + " " + response.message() + "\n" +
                    "header = " + response.headers().toString() + "\n" +
                    "errorBody = " + errorContent;
            Logger.error(msg);

            wrapFailure(new HttpException(response));
        }
    }

    protected abstract void onSuccess(T data);

    /**
     * Default end of the failure chain: a short toast, skipped for a null or empty message.
     */
    protected void onFailure(String message) {
        if (!TextUtils.isEmpty(message)) {
            com.blankj.utilcode.util.ToastUtils.showShort(message);
        }
    }

    protected void onFailure(RetrofitException exception) {
        if (isLog) {
            Logger.error(exception, TAG);
        }
        onFailure(exception.getMessage());
    }
}
