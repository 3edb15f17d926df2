package com.pelsarix.archive.manager;

import android.util.SparseArray;

import com.blankj.utilcode.util.ThreadUtils;
import com.pelsarix.archive.listener.SectionUpdateListener;
import com.pelsarix.archive.network.api.ApiClient;
import com.pelsarix.archive.retrofit.response.restful.base.BaseCallback;
import com.pelsarix.archive.retrofit.response.restful.bean.ApiConstant;
import com.pelsarix.archive.retrofit.response.restful.bean.TimetableBean;
import com.pelsarix.archive.util.DateFormatter;
import com.pelsarix.myutil.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * The timetable of the live channels from today to six days on (Hong Kong dates), fetched from
 * the REST API with one request per channel and held in memory. The getters may be called off the
 * main thread: an update replaces the held timetable as a whole, and only once every channel has
 * answered.
 */
public class TimetableRepository {
    private static final int[] CHANNEL_IDS = {
            ApiConstant.CHANNEL_ID_881, ApiConstant.CHANNEL_ID_903, ApiConstant.CHANNEL_ID_864};
    private static final int DAYS = 7;

    private static TimetableRepository instance;

    private volatile SparseArray<List<TimetableBean>> timetables = new SparseArray<>();// channel, programs by start
    private volatile String firstDate;// the date the held timetable starts on
    private SectionUpdateListener sectionUpdateListener;

    public static synchronized TimetableRepository getInstance() {
        if (instance == null) {
            instance = new TimetableRepository();
        }
        return instance;
    }

    private TimetableRepository() {
    }

    public void setSectionUpdateListener(SectionUpdateListener listener) {
        sectionUpdateListener = listener;
    }

    /**
     * Without force, a timetable that starts today is kept and the update ends at once. Otherwise
     * every channel is fetched; when all have answered, the new timetable is held and the listener
     * hears onUpdated, then onUpdateFinished(true). If any request fails, the held timetable stays
     * and the listener hears onUpdateFinished(false).
     */
    public void requestUpdate(boolean force) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
        String today = DateFormatter.getDateFormat().format(day.getTime());
        if (!force && today.equals(firstDate)) {
            notifyFinished(true);
            return;
        }
        day.add(Calendar.DATE, DAYS - 1);
        String lastDay = DateFormatter.getDateFormat().format(day.getTime());

        SparseArray<List<TimetableBean>> fetched = new SparseArray<>();
        boolean[] failed = {false};
        for (int channelId : CHANNEL_IDS) {
            BaseCallback<List<TimetableBean>> callback = new BaseCallback<List<TimetableBean>>() {
                @Override
                protected void onSuccess(List<TimetableBean> programs) {
                    // Retrofit answers on the main thread on Android and on a thread of its own
                    // elsewhere; the answers are counted on the main thread either way.
                    ThreadUtils.runOnUiThread(() -> onAnswer(programs));
                }

                @Override
                protected void onFailure(String message) {
                    // No toast here: the screen reports the failed update once.
                    Logger.warn("TimetableRepository; channel %d onFailure, error message = %s", channelId, message);
                    ThreadUtils.runOnUiThread(() -> onAnswer(null));
                }

                private void onAnswer(List<TimetableBean> programs) {
                    failed[0] |= programs == null;
                    fetched.put(channelId, programs);
                    if (fetched.size() < CHANNEL_IDS.length) return;
                    if (!failed[0]) {
                        timetables = fetched;
                        firstDate = today;
                        if (sectionUpdateListener != null) {
                            sectionUpdateListener.onUpdated();
                        }
                    }
                    notifyFinished(!failed[0]);
                }
            };
            callback.logContent(false);
            ApiClient.getService().getTimetable(channelId, today, lastDay).enqueue(callback);
        }
    }

    private void notifyFinished(boolean updated) {
        if (sectionUpdateListener != null) {
            sectionUpdateListener.onUpdateFinished(updated);
        }
    }

    /**
     * The dates ("yyyy-MM-dd") the channel has programmes on, in order; empty when none are held.
     */
    public List<String> getChannelNames(int channelId) {
        Set<String> dates = new LinkedHashSet<>();
        for (TimetableBean bean : programsOf(channelId)) {
            dates.add(bean.getScheduleDate());
        }
        return new ArrayList<>(dates);
    }

    /**
     * The channel's programmes of one date ("yyyy-MM-dd"), in order.
     */
    public List<TimetableBean> getTimetable(int channelId, String date) {
        ArrayList<TimetableBean> programs = new ArrayList<>();
        for (TimetableBean bean : programsOf(channelId)) {
            if (bean.getScheduleDate().equals(date)) {
                programs.add(bean);
            }
        }
        return programs;
    }

    /**
     * The programme on air now: it has started and not yet ended, so at a change of programme the
     * one starting is current, not the one ending. Null when none of the held ones is on air.
     */
    public TimetableBean getCurrentProgram(int channelId) {
        long now = System.currentTimeMillis() / 1000;
        for (TimetableBean bean : programsOf(channelId)) {
            if (bean.getScheduleStartTs() <= now && now < bean.getScheduleEndTs()) {
                return bean;
            }
        }
        return null;
    }

    /**
     * One airing: the same channel at the same start and end, whichever copy of it each is.
     */
    public boolean isSameProgram(TimetableBean one, TimetableBean other) {
        return one.getChannelId() == other.getChannelId()
                && one.getScheduleStartTs() == other.getScheduleStartTs()
                && one.getScheduleEndTs() == other.getScheduleEndTs();
    }

    private List<TimetableBean> programsOf(int channelId) {
        return timetables.get(channelId, new ArrayList<>());
    }
}
