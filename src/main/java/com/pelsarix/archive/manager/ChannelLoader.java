package com.pelsarix.archive.manager;

import android.os.SystemClock;

import com.pelsarix.archive.ARApplication;
import com.pelsarix.archive.data.ChannelRepository;
import com.pelsarix.archive.network.api.ApiClient;
import com.pelsarix.archive.observable.ChannelDataObservable;
import com.pelsarix.archive.retrofit.response.ChannelListResponse;
import com.pelsarix.archive.retrofit.response.restful.base.BaseCallback;
import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;
import com.pelsarix.myutil.log.Logger;

import java.util.List;

/**
 * Loads the live channels from the REST API into ChannelRepository; a changed list is also
 * published through ChannelDataObservable. The callback hears the outcome on the main thread.
 */
public class ChannelLoader {
    /**
     * A list loaded this recently is fresh: a load without force is skipped.
     */
    private static final long FRESH_MILLIS = 60 * 1000;

    private static ChannelLoader instance;

    private boolean loading;
    private long loadedAt = -1;// elapsed realtime of the last answer, -1 before the first

    public interface LoadCallback {
        /**
         * The list differs from the stored one, which it has replaced.
         */
        void onLoaded(List<ChannelBean> channels);

        /**
         * The server's list is the stored one.
         */
        void onUnchanged();

        /**
         * Nothing was loaded: another load is running, or the list is fresh and force was off.
         */
        void onSkipped();

        /**
         * The load failed; the stored list stays.
         */
        void onError();
    }

    public static synchronized ChannelLoader getInstance() {
        if (instance == null) {
            instance = new ChannelLoader();
        }
        return instance;
    }

    private ChannelLoader() {
    }

    /**
     * Call it on the main thread. The callback may be null.
     */
    public void load(boolean force, LoadCallback callback) {
        boolean fresh = loadedAt >= 0 && SystemClock.elapsedRealtime() - loadedAt < FRESH_MILLIS;
        if (loading || (fresh && !force)) {
            Logger.info("ChannelLoader: load skipped, loading = %b, fresh = %b", loading, fresh);
            if (callback != null) {
                callback.onSkipped();
            }
            return;
        }
        loading = true;
        BaseCallback<ChannelListResponse> answer = new BaseCallback<ChannelListResponse>() {
            @Override
            protected void onSuccess(ChannelListResponse response) {
                loading = false;
                loadedAt = SystemClock.elapsedRealtime();
                List<ChannelBean> channels = response.getChannels();
                ChannelRepository repository = new ChannelRepository(ARApplication.getAppContext());
                if (channels.equals(repository.getChannels())) {
                    if (callback != null) {
                        callback.onUnchanged();
                    }
                    return;
                }
                repository.saveChannels(channels);
                ChannelDataObservable.getInstance().publish(channels);
                if (callback != null) {
                    callback.onLoaded(channels);
                }
            }

            @Override
            protected void onFailure(String message) {
                // No toast: a failed load is retried or shown by its caller.
                Logger.warn("ChannelLoader; onFailure, error message = %s", message);
                loading = false;
                if (callback != null) {
                    callback.onError();
                }
            }
        };
        ApiClient.getService().getChannelList().enqueue(answer);
    }
}
