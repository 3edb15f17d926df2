package com.pelsarix.archive.retrofit.response.restful;

import com.pelsarix.archive.retrofit.response.restful.bean.ArchiveBean;
import com.google.gson.u.c;

import java.util.List;

public class ArchiveSectionResponse {
    @c("archive_section")
    private List<ArchiveBean> archiveList;

    /**
     * Returns the stored list itself, which is null if nothing was assigned.
     */
    public List<ArchiveBean> getArchiveList() {
        return archiveList;
    }

    /**
     * setCategories replaces the whole archiveList reference.
     */
    public void setCategories(List<ArchiveBean> archiveList) {
        this.archiveList = archiveList;
    }
}
