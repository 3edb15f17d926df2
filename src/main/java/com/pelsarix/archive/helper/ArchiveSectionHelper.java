package com.pelsarix.archive.helper;

import com.pelsarix.archive.callback.SectionUpdateListener;
import com.pelsarix.archive.network.api.ApiClient;
import com.pelsarix.archive.retrofit.response.restful.ArchiveSectionResponse;
import com.pelsarix.archive.retrofit.response.restful.base.BaseCallback;
import com.pelsarix.myutil.log.Logger;

/**
 * Asks the REST API for the stream URLs of a programme day, which only a paid member's token
 * gets.
 */
public class ArchiveSectionHelper {
    private static ArchiveSectionHelper instance;

    public static synchronized ArchiveSectionHelper getInstance() {
        if (instance == null) {
            instance = new ArchiveSectionHelper();
        }
        return instance;
    }

    private ArchiveSectionHelper() {
    }

    /**
     * The URLs of every section of the day (sectionDate "yyyy-MM-dd") come in section order,
     * whichever section is asked for: the caller hands them out from the day's first item. The
     * listener hears on the main thread; a refusal reaches onFailure with the server's message.
     */
    public void fetchSection(int pid, String sectionDate, int sectionIndex,
                             SectionUpdateListener<ArchiveSectionResponse> listener) {
        Logger.info("ArchiveSectionHelper: fetchSection pid = %d, date = %s, section index = %d", pid, sectionDate, sectionIndex);
        BaseCallback<ArchiveSectionResponse> callback = new BaseCallback<ArchiveSectionResponse>() {
            @Override
            protected void onSuccess(ArchiveSectionResponse response) {
                listener.onSuccess(response);
                listener.onFinished(true);
            }

            @Override
            protected void onFailure(String message) {
                // No toast here: the listener decides how to show it.
                listener.onFailure(message);
                listener.onFinished(false);
            }
        };
        callback.logContent(false);
        ApiClient.getService().getArchiveSection(pid, sectionDate).enqueue(callback);
    }
}
