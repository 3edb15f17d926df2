package com.pelsarix.archive.observable;

import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Tells the screens that show the live channels about a changed channel list. Observers are
 * called on the thread that publishes, which is the main thread.
 */
public class ChannelDataObservable extends Observable {
    private static ChannelDataObservable instance;

    private List<ChannelBean> channels = new ArrayList<>();

    public static synchronized ChannelDataObservable getInstance() {
        if (instance == null) {
            instance = new ChannelDataObservable();
        }
        return instance;
    }

    private ChannelDataObservable() {
    }

    /**
     * The list last published; empty before the first.
     */
    public List<ChannelBean> getChannels() {
        return channels;
    }

    public void publish(List<ChannelBean> channels) {
        this.channels = channels;
        setChanged();
        notifyObservers();
    }
}
