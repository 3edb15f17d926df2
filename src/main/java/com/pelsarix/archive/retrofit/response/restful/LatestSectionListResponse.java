/*
 * Gson wrapper for the section array mapped to LatestSectionBean entries; it reads the same key as
 * SectionListResponse but binds each element to a different bean.
 */
package com.pelsarix.archive.retrofit.response.restful;

import com.pelsarix.archive.retrofit.response.restful.bean.LatestSectionBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LatestSectionListResponse {
    @SerializedName("section")
    private List<LatestSectionBean> sectionList;

    public List<LatestSectionBean> getSectionList() {
        return sectionList;
    }

    public void setCategories(List<LatestSectionBean> sectionList) {
        this.sectionList = sectionList;
    }
}
