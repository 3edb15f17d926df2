/*
 * SectionBean extended with the licensed_content flag and the program host, both read from
 * snake_case JSON keys.
 */
package com.pelsarix.archive.retrofit.response.restful.bean;

import com.google.gson.annotations.SerializedName;

public class LatestSectionBean extends SectionBean {

    @SerializedName("licensed_content")
    private int licensedContent;
    @SerializedName("program_host")
    private String programHost;

    public int getLicensedContent() {
        return licensedContent;
    }

    public String getProgramHost() {
        return programHost;
    }

    /**
     * Only exactly 1 counts as protected; 0, 2, or the 0 left by a missing key all return false.
     */
    public boolean isProtected() {
        return getLicensedContent() == 1;
    }

    public void setLicensedContent(int licensedContent) {
        this.licensedContent = licensedContent;
    }

    public void setProgramHost(String programHost) {
        this.programHost = programHost;
    }
}
