package com.pelsarix.archive.retrofit.response;

import com.google.gson.u.c;

import java.util.List;

public class EventBannerResponse {
    /**
     * Null if never assigned. The getter hands back the stored list itself, not a copy.
     */
    @c("event_banner")
    private List<EventBannerBean> eventBanners;

    public List<EventBannerBean> getEventBanners() {
        return eventBanners;
    }

    public void setEventBanners(List<EventBannerBean> eventBanners) {
        this.eventBanners = eventBanners;
    }
}
