/*
 * Gson wrapper for the section array as SectionBean entries; setCategories replaces the list, and
 * the list is null when the key is missing.
 */
package com.pelsarix.archive.retrofit.response.restful;

import com.pelsarix.archive.retrofit.response.restful.bean.SectionBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SectionListResponse {
    @SerializedName("section")
    private List<SectionBean> sectionList;

    public List<SectionBean> getSectionList() {
        return sectionList;
    }

    public void setCategories(List<SectionBean> sectionList) {
        this.sectionList = sectionList;
    }
}
