/*
 * Plain holder for the texts printed on one fax receipt, with a getter and a setter per field.
 * Every field, including pages, cost and the times, is a String, so the caller formats each value
 * before setting it and nothing here converts or checks it. A field never set stays null.
 */
package com.renreria.adpter;

/**
 * The texts printed on a fax receipt image: fax id, number, pages, status, cost, request and
 * completion times, duration and error message.
 */
public class FaxReceiptDao {

    private String faxID;
    private String faxnumber;
    /**
     * Kept as text, unlike the int pages of FaxInfoDao, so the caller converts the count to a
     * string before storing it.
     */
    private String faxPages;
    private String faxStatus;
    /**
     * Stored already formatted; no numeric cost is kept, so totals cannot be computed from this
     * object.
     */
    private String faxCost;
    private String requestTimer;
    private String completedTimer;
    /**
     * Stored as the caller's formatted text; nothing here derives it from the request and
     * completion times.
     */
    private String durationTime;
    private String faxErrorMsg;

    public String getFaxID() {
        return faxID;
    }

    public void setFaxID(String faxID) {
        this.faxID = faxID;
    }

    public String getFaxnumber() {
        return faxnumber;
    }

    public void setFaxnumber(String faxnumber) {
        this.faxnumber = faxnumber;
    }

    public String getFaxPages() {
        return faxPages;
    }

    public void setFaxPages(String faxPages) {
        this.faxPages = faxPages;
    }

    public String getFaxStatus() {
        return faxStatus;
    }

    public void setFaxStatus(String faxStatus) {
        this.faxStatus = faxStatus;
    }

    public String getFaxCost() {
        return faxCost;
    }

    public void setFaxCost(String faxCost) {
        this.faxCost = faxCost;
    }

    public String getRequestTimer() {
        return requestTimer;
    }

    public void setRequestTimer(String requestTimer) {
        this.requestTimer = requestTimer;
    }

    public String getCompletedTimer() {
        return completedTimer;
    }

    public void setCompletedTimer(String completedTimer) {
        this.completedTimer = completedTimer;
    }

    public String getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }

    public String getFaxErrorMsg() {
        return faxErrorMsg;
    }

    public void setFaxErrorMsg(String faxErrorMsg) {
        this.faxErrorMsg = faxErrorMsg;
    }
}
