/*
 * UI grouping of one display date with its sections and a download flag; it has no JSON
 * annotations.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import java.util.List;

public class ProgramDateBean {

    private String mDisplayDate;
    /**
     * Null until setSections is called; the list reference is stored as given.
     */
    private List<SectionBean> mSections;
    private boolean mAddedToDownload;

    public ProgramDateBean(String displayDate) {
        this.mDisplayDate = displayDate;
        this.mAddedToDownload = false;
    }

    public boolean getAddedToDownload() {
        return mAddedToDownload;
    }

    public String getDisplayDate() {
        return mDisplayDate;
    }

    public List<SectionBean> getSections() {
        return mSections;
    }

    public void setAddedToDownload(boolean addedToDownload) {
        mAddedToDownload = addedToDownload;
    }

    public void setSections(List<SectionBean> sections) {
        mSections = sections;
    }
}
