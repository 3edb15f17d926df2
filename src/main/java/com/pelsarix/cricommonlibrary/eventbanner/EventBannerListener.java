/*
 * Empty abstract base that adopts IEventBannerListener, so listeners can be passed as this class
 * type.
 */
package com.pelsarix.cricommonlibrary.eventbanner;

public abstract class EventBannerListener implements IEventBannerListener{
}
