/*
 * Root-level expandable group for one date, whose children are SectionBean entries, built from a
 * date string that is parsed with the shared DateFormatter format. It reports item type 0 and
 * level 0 to the quick adapter. It also carries an added-to-download flag that starts false.
 */
package com.pelsarix.archive.retrofit.response;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelsarix.archive.util.DateFormatter;
import com.pelsarix.archive.retrofit.response.restful.bean.SectionBean;

import java.text.ParseException;
import java.util.Date;

public class ExpandableProgramDateBean extends AbstractExpandableItem<SectionBean> implements MultiItemEntity {
    private Date mDate;
    private String mDisplayDate;
    private boolean mAddedToDownload;

    public ExpandableProgramDateBean(String displayDate) {
        try {
            // If parsing fails, the exception is printed and both mDate and mDisplayDate stay
            // null, because the display string is stored only after a successful parse.
            mDate = DateFormatter.getDateFormat().parse(displayDate);

            mDisplayDate = displayDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mAddedToDownload = false;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public Date getDate() {
        return mDate;
    }

    public String getDisplayDate() {
        return mDisplayDate;
    }

    public boolean isAddedToDownload() {
        return mAddedToDownload;
    }

    public void setAddedToDownload(boolean addedToDownload) {
        mAddedToDownload = addedToDownload;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setDisplayDate(String displayDate) {
        mDisplayDate = displayDate;
    }
}
