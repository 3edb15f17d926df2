/*
 * Callback contract for reacting to a tap on an event banner, receiving the tapped banner.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

public interface IEventBannerListener {
    public void onClick(EventBanner eventBanner);
}
