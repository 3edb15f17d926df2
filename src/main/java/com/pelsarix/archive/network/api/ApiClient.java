package com.pelsarix.archive.network.api;

import android.os.Handler;
import android.os.Looper;

import com.pelsarix.api881903.API881903Manager;
import com.pelsarix.archive.manager.UserServiceManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the REST API, which lives under "/restful/" on the app's domain
 * (API881903Manager.CURRENT_DOMAIN, which the config points at the server in use). A logged-in
 * user's token goes with every request in the "token" header.
 */
public class ApiClient {
    private static ApiService service;
    private static String serviceBaseUrl;

    public static synchronized ApiService getService() {
        String baseUrl = API881903Manager.CURRENT_DOMAIN + "/restful/";
        if (service == null || !baseUrl.equals(serviceBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String token = UserServiceManager.getInstance().getAccessToken();
                if (token != null && token.length() > 0) {
                    request = request.newBuilder().header("token", token).build();
                }
                return chain.proceed(request);
            }).build();
            // callbacks run on the main thread, where the screens take them
            Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder().baseUrl(baseUrl).client(client).callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
            serviceBaseUrl = baseUrl;
        }
        return service;
    }
}
