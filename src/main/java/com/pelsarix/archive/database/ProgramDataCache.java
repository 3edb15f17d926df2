package com.pelsarix.archive.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsarix.archive.date.DateUtils;
import com.pelsarix.archive.retrofit.response.restful.SectionListResponse;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramDateBean;
import com.pelsarix.archive.retrofit.response.restful.bean.SectionBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sections of each programme that pages of the REST API brought, kept as JSON in the app's
 * preferences (one entry a programme), so a programme's dates show at once and the next request
 * asks only for what is newer.
 */
public class ProgramDataCache {
    private static final String PREFS = "ProgramDataCache";

    private final SharedPreferences preferences;

    public ProgramDataCache(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean hasSections(int programId) {
        return !loadSections(programId).isEmpty();
    }

    /**
     * Stores an answer's sections: added to the cached ones when append (a section already held
     * is replaced by the new copy), or in their place. Returns whether the cache changed.
     */
    public boolean updateSections(SectionListResponse data, boolean append, int programId) {
        List<SectionBean> received = data == null || data.getSectionList() == null
                ? new ArrayList<>() : data.getSectionList();
        Map<Integer, SectionBean> sections = new LinkedHashMap<>();
        if (append) {
            for (SectionBean section : loadSections(programId)) {
                sections.put(section.getSectionId(), section);
            }
        }
        for (SectionBean section : received) {
            sections.put(section.getSectionId(), section);
        }
        String json = new Gson().toJson(new ArrayList<>(sections.values()));
        String key = key(programId);
        if (json.equals(preferences.getString(key, "[]"))) {
            return false;
        }
        preferences.edit().putString(key, json).apply();
        return true;
    }

    /**
     * The dates ("yyyy-MM-dd") that have sections, newest first when descending.
     */
    public List<ProgramDateBean> getProgramDates(int programId, boolean descending) {
        List<String> dates = new ArrayList<>();
        for (SectionBean section : loadSections(programId)) {
            if (!dates.contains(section.getSectionDate())) {
                dates.add(section.getSectionDate());
            }
        }
        Collections.sort(dates);
        if (descending) {
            Collections.reverse(dates);
        }
        List<ProgramDateBean> programDates = new ArrayList<>();
        for (String date : dates) {
            programDates.add(new ProgramDateBean(date));
        }
        return programDates;
    }

    /**
     * The sections of one date, by section number.
     */
    public List<SectionBean> getSections(int programId, String date) {
        List<SectionBean> sections = new ArrayList<>();
        for (SectionBean section : loadSections(programId)) {
            if (section.getSectionDate().equals(date)) {
                sections.add(section);
            }
        }
        Collections.sort(sections, Comparator.comparingInt(SectionBean::getSectionNumber));
        return sections;
    }

    /**
     * The newest section's date, or null with none cached.
     */
    public String getLatestDate(int programId) {
        SectionBean latest = latest(programId);
        return latest == null ? null : latest.getSectionDate();
    }

    /**
     * The newest section's start, in epoch seconds; 0 with none cached or a start not given.
     */
    public double getLatestTimestamp(int programId) {
        SectionBean latest = latest(programId);
        Date start = latest == null ? null : DateUtils.parse(latest.getSectionStartDateTime(), DateUtils.DATE_TIME);
        return start == null ? 0 : start.getTime() / 1000.0;
    }

    private SectionBean latest(int programId) {
        SectionBean latest = null;
        for (SectionBean section : loadSections(programId)) {
            if (latest == null || compare(section, latest) > 0) {
                latest = section;
            }
        }
        return latest;
    }

    private static int compare(SectionBean a, SectionBean b) {
        int byDate = a.getSectionDate().compareTo(b.getSectionDate());
        return byDate != 0 ? byDate : Integer.compare(a.getSectionNumber(), b.getSectionNumber());
    }

    private List<SectionBean> loadSections(int programId) {
        List<SectionBean> sections = new Gson().fromJson(preferences.getString(key(programId), "[]"),
                new TypeToken<ArrayList<SectionBean>>() {
                }.getType());
        return sections == null ? new ArrayList<>() : sections;
    }

    private static String key(int programId) {
        return "sections_" + programId;
    }
}
