/*
 * Gson wrapper for the event_banner array; the list stays null when the key is absent from the
 * JSON.
 */
package com.pelsarix.archive.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventBannerResponse {
    @SerializedName("event_banner")
    private List<EventBannerBean> eventBanners;

    public List<EventBannerBean> getEventBanners() {
        return eventBanners;
    }

    public void setEventBanners(List<EventBannerBean> eventBanners) {
        this.eventBanners = eventBanners;
    }
}
