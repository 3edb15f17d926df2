/*
 * Gson wrapper that exposes the archive_section array as a list of ArchiveBean; the setter named
 * setCategories writes this archive list.
 */
package com.pelsarix.archive.retrofit.response.restful;

import com.pelsarix.archive.retrofit.response.restful.bean.ArchiveBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArchiveSectionResponse {
    @SerializedName("archive_section")
    private List<ArchiveBean> archiveList;

    public List<ArchiveBean> getArchiveList() {
        return archiveList;
    }

    public void setCategories(List<ArchiveBean> archiveList) {
        this.archiveList = archiveList;
    }
}
