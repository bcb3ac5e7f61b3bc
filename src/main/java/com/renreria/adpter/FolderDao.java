package com.renreria.adpter;

/**
 * One row of the FaxFolder table: a folder the user made to group faxes.
 */
public class FolderDao {

    private int uuid;
    private String name;
    private String credteDate;

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCredteDate() {
        return credteDate;
    }

    public void setCredteDate(String credteDate) {
        this.credteDate = credteDate;
    }
}
