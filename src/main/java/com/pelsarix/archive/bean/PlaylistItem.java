/*
 * Data holder for one playlist entry, adding to the SectionBean fields the programme and clip ids,
 * a name, hosts, an order, the section date both as a Date and as text, two stream locations and a
 * programme name. Unlike PlaylistBean it carries no download progress and is not Parcelable; its
 * state is set and read through plain getters and setters.
 */
package com.pelsarix.archive.bean;

import java.util.Date;

public class PlaylistItem extends SectionBean {

    private int clipId;
    private int pid;
    private String name;
    private String hosts;
    private int order;
    private Date sectionDate;
    private String sectinDateStr;

    /**
     * The standard and HD stream locations are stored separately; neither is derived from the
     * other.
     */
    private String streamPath;
    private String streamHDPath;

    /**
     * A separate field here, whereas PlaylistBean's getProgramName returns its name field.
     */
    private String programName;


    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getHosts() {
        return hosts;
    }

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Date getSectionDate() {
        return sectionDate;
    }

    public void setSectionDate(Date sectionDate) {
        this.sectionDate = sectionDate;
    }

    public int getClipId() {
        return clipId;
    }

    public void setClipId(int clipId) {
        this.clipId = clipId;
    }

    public String getSectinDateStr() {
        return sectinDateStr;
    }

    public void setSectinDateStr(String sectinDateStr) {
        this.sectinDateStr = sectinDateStr;
    }

    public String getStreamPath() {
        return streamPath;
    }

    public void setStreamPath(String streamPath) {
        this.streamPath = streamPath;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getStreamHDPath() {
        return streamHDPath;
    }

    public void setStreamHDPath(String streamHDPath) {
        this.streamHDPath = streamHDPath;
    }

    @Override
    public String toString() {
        // Lists only the fields declared in this class; the inherited SectionBean fields do not
        // appear in the output.
        return "PlaylistItem [clipId=" + clipId + ", pid=" + pid + ", name="
                + name + ", hosts=" + hosts + ", order=" + order
                + ", sectionDate=" + sectionDate + ", sectinDateStr="
                + sectinDateStr + ", streamPath=" + streamPath
                + ", streamHDPath=" + streamHDPath + ", programName="
                + programName + "]";
    }


}
