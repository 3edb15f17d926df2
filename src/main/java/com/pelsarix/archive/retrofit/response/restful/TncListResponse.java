/*
 * Gson wrapper that maps the tncconfig array to TncBean entries, with a plain getter and setter
 * for that list.
 */
package com.pelsarix.archive.retrofit.response.restful;

import com.pelsarix.archive.retrofit.response.restful.bean.TncBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TncListResponse {
    @SerializedName("tncconfig")
    private List<TncBean> tncList;

    public List<TncBean> getTncList() {
        return tncList;
    }

    public void setTncList(List<TncBean> tncList) {
        this.tncList = tncList;
    }
}
