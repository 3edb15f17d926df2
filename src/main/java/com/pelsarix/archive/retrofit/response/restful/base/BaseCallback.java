/*
 * Turns Retrofit results for enveloped responses into exactly one onSuccess(data) or one
 * onFailure(RetrofitException) per request. onResponse checks the HTTP status, then the envelope
 * code, then the data, and logs and caches a good payload before handing it on. Every failing
 * branch goes through wrapFailure, which converts the Throwable with ErrorWrapper; the default
 * chain then logs it and shows a toast. The three flags are read only when a result is delivered.
 */
package com.pelsarix.archive.retrofit.response.restful.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelsarix.archive.core.ResponseCache;
import com.pelsarix.archive.util.convert.JsonUtils;
import com.pelsarix.archive.util.convert.ResponseBodyUtils;
import com.pelsarix.archive.retrofit.response.restful.exception.ErrorWrapper;
import com.pelsarix.archive.retrofit.response.restful.exception.RetrofitException;
import com.pelsarix.archive.retrofit.response.restful.exception.ServerException;
import com.pelsarix.myutil.log.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Callback for endpoints that wrap their payload in a BaseModel envelope. onSuccess runs only for
 * an HTTP 2xx whose envelope code is 200 and whose data is non-null. Every other outcome, including
 * a null body or null data, reaches onFailure(RetrofitException).
 */
public abstract class BaseCallback<T> implements Callback<BaseModel<T>> {

    /**
     * Log tag passed to Logger.error for caught exceptions and wrapped failures.
     */
    private static final String TAG = "BaseCallback";
    /**
     * Gates the success log in onResponse and the exception log in onFailure(RetrofitException);
     * the error-path logs are written regardless.
     */
    private boolean isLog = true;
    /**
     * Has effect only while isLog is true, where it appends the serialized data to the success
     * log.
     */
    private boolean isLogContent = true;
    private boolean isCache = true;

    /**
     * Single funnel for every failure, so one override of onFailure(RetrofitException) sees
     * transport, HTTP and envelope errors alike.
     */
    private void wrapFailure(Throwable t) {
        onFailure(ErrorWrapper.wrapException(t));
    }

    /**
     * Setters return this, so they chain onto an anonymous subclass, e.g.
     * .cache(false).log(false).
     */
    public BaseCallback<T> cache(boolean cache) {
        isCache = cache;
        return this;
    }

    public BaseCallback<T> log(boolean log) {
        isLog = log;
        return this;
    }

    public BaseCallback<T> logContent(boolean logContent) {
        isLogContent = logContent;
        return this;
    }

    @Override
    public void onFailure(@NonNull Call<BaseModel<T>> call, @NonNull Throwable t) {
        // Cancelled calls also arrive here; the cancellation flag is only logged, and the failure
        // is still wrapped and reported.
        Logger.error("onFailure, url = " + call.request().url() + "\nThrowable = " + t + "\nCancelled = " + call.isCanceled());
        wrapFailure(t);
    }

    @Override
    public void onResponse(@NonNull Call<BaseModel<T>> call, @NonNull Response<BaseModel<T>> response) {
        if (response.isSuccessful()) {
            BaseModel<T> body = response.body();
            // A null body, or null data below, is reported through onFailure.
            if (body == null) {
                wrapFailure(new IllegalStateException("Response body is null"));
                return;
            }

            if (body.isOk()) {
                T data = body.data;
                if (data == null) {
                    wrapFailure(new IllegalStateException("Response data is null"));
                    return;
                }

                // Log and cache the response if required
                if (isLog || isCache) {
                    // Serialization, logging and caching share one try, so any exception here is
                    // logged and onSuccess below still runs.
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
                            // The third argument is true here, where NormalCallback passes false
                            // for the same save.
                            ResponseCache.getInstance().save(url, content, true);
                        }
                    } catch (Exception e) {
                        Logger.error(e, TAG);
                    }
                }
                onSuccess(data);
            } else {
                // A 2xx whose envelope code is not 200, e.g. response_code 404 inside an HTTP 200,
                // becomes a ServerException with the envelope's code and message.
                wrapFailure(new ServerException(body.code, body.message));
            }
        } else {
            String url = call.request().url().toString();
            // Read once because the string feeds both the log message and the parse below.
            String errorContent = ResponseBodyUtils.readString(response.errorBody());

            String msg = "unsuccessful, url = " + url + "\n" +
                    "status = " + response.code() + " " + response.message() + "\n" +
                    "header = " + response.headers().toString() + "\n" +
                    "errorBody = " + errorContent;
            Logger.error(msg);

            if (TextUtils.isEmpty(errorContent)) {
                wrapFailure(new HttpException(response));
            } else {
                // Parsed as a raw BaseModel because only code and message are needed. A JSON error
                // body without response_code still parses and yields code 0. A body that fails to
                // parse falls back to HttpException.
                try {
                    // Try to convert to server error exception
                    BaseModel errorObject = JsonUtils.fromJson(errorContent, BaseModel.class);
                    if (errorObject != null) {
                        wrapFailure(new ServerException(errorObject.code, errorObject.message));
                    } else {
                        wrapFailure(new HttpException(response));
                    }
                } catch (Exception e) {
                    Logger.error(e, TAG);
                    wrapFailure(new HttpException(response));
                }
            }
        }
    }

    protected abstract void onSuccess(T data);

    /**
     * Default last step of the failure chain: a short toast, skipped for a null or empty message.
     */
    protected void onFailure(String message) {
        if (!TextUtils.isEmpty(message)) {
            com.blankj.utilcode.util.ToastUtils.showShort(message);
        }
    }

    /**
     * Subclasses may override this to replace the log-and-toast handling.
     */
    protected void onFailure(RetrofitException exception) {
        if (isLog) {
            Logger.error(exception, TAG);
        }
        onFailure(exception.getMessage());
    }
}
