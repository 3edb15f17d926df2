/*
 * Serializable record describing a programme: its id, name, hosts, a type code, a sequence, the
 * date of its latest section both as text and as a Date, and whether it has been added to
 * favourites. A fixed serialVersionUID lets instances go through Java serialization and be read
 * back.
 */
package com.pelsarix.archive.bean;

import java.io.Serializable;
import java.util.Date;

public class ProgramBean implements Serializable {

    /**
     * Kept fixed so serialized instances still match after compatible field changes; changing it
     * makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int pid;
    private String name;
    private String hosts;
    private int type;
    private int sequence;
    private String latestSectionDateStr;
    private Date latestSectionDate;
    /**
     * A Boolean, so it can be null when favourite status has not been set, which is distinct from
     * false.
     */
    private Boolean addedToFavorite;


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

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getLatestSectionDateStr() {
        return latestSectionDateStr;
    }

    /**
     * Despite the parameter name, this sets the text field, not latestSectionDate.
     */
    public void setLatestSectionDateStr(String latestSectionDate) {
        this.latestSectionDateStr = latestSectionDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatestSectionDate(Date latestSectionDate) {
        this.latestSectionDate = latestSectionDate;
    }

    public Date getLatestSectionDate() {
        return latestSectionDate;
    }

    public Boolean getAddedToFavorite() {
        return addedToFavorite;
    }

    public void setAddedToFavorite(Boolean addedToFavorite) {
        this.addedToFavorite = addedToFavorite;
    }

    @Override
    public String toString() {
        return "ProgramBean [pid=" + pid + ", name=" + name + ", hosts="
                + hosts + ", type=" + type + ", sequence=" + sequence
                + ", latestSectionDateStr=" + latestSectionDateStr
                + ", latestSectionDate=" + latestSectionDate
                + ", addedToFavorite=" + addedToFavorite + "]";
    }

}
