/*
 * Gson-mapped record of one archive section: its number plus an SD and an HD stream URL.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import com.google.gson.annotations.SerializedName;

public class ArchiveBean {

    /**
     * JSON keys come from SerializedName (section_no, sd_url, hd_url), so the Java field names can
     * change without breaking parsing.
     */
    @SerializedName("section_no")
    private int sectionNumber;
    @SerializedName("sd_url")
    private String sdUrl;
    @SerializedName("hd_url")
    private String hdUrl;

    public String getHdUrl() {
        return hdUrl;
    }

    public String getSdUrl() {
        return sdUrl;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public void setSectionNumber(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }
}
