/*
 * Callback contract that receives a whole banner section once its banner data has been updated.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

public interface IEventBannerUpdatedListener {

    public void onEventBannerUpdated(EventBannerSection eventBannerSection);

}
