/*
 * Groups sections under one date, keeping the date, its display text formatted by DateUtil at
 * construction, the list of sections and a flag for whether the group was added to downloads.
 */
package com.pelsarix.archive.bean;

import com.pelsarix.archive.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class ProgramDateBean {
    private String mDisplayDate;
    private Date mDate;
    private ArrayList<SectionBean> mSections;
    private Boolean mAddedToDownload;

    /**
     * The display text is computed once here and does not follow any later change; setDisplayDate
     * can overwrite it. mAddedToDownload starts false, while mSections stays null until
     * setSections is called.
     */
    public ProgramDateBean(Date date){
        this.mDate=date;
        this.mDisplayDate= DateUtil.FormatDateForDisplay(mDate);
        this.mAddedToDownload = false;
    }

    public ArrayList<SectionBean> getSections() {
        // Returns the stored list itself, so changes made by a caller show in this bean.
        return mSections;
    }

    public void setSections(ArrayList<SectionBean> mSections) {
        this.mSections = mSections;
    }
    public String getDisplayDate() {
        return mDisplayDate;
    }

    public void setDisplayDate(String mDisplayDate) {
        this.mDisplayDate = mDisplayDate;
    }

    public Date getDate() {
        return mDate;
    }

    public Boolean getAddedToDownload() {
        return mAddedToDownload;
    }

    public void setAddedToDownload(Boolean addedToDownload) {
        this.mAddedToDownload = addedToDownload;
    }
}
