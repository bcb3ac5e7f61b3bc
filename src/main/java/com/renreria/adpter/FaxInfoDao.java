/*
 * Serializable record for one entry of the fax list, covering both sent or draft faxes and folder
 * rows, with plain getters and setters. faxInfoAdapter reads it to draw each row: it branches on
 * fax_item_OR_folder_item, maps status to a label and colour, builds the dialed number from tittle
 * and number, and takes the first image file out of path. For folder rows the same fields carry
 * other meanings, with recipient holding the folder name and pages holding the fax count.
 */
package com.renreria.adpter;

import java.io.Serializable;

/**
 * One row of the Faxinfo table: a fax sent or saved as a draft. The main list also uses it for a
 * folder row, marked by fax_item_OR_folder_item "2" (null or "1" is a fax).
 */
public class FaxInfoDao implements Serializable {

    /**
     * Fixed so that instances serialized earlier can still be read back after the class is
     * recompiled; changing the field set can still break that compatibility.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it may be null; faxInfoAdapter builds its preview cache key as uuid + "", which
     * turns a null id into the key "null".
     */
    private Integer uuid;
    private String date;
    /**
     * For a folder row this is the number of faxes in the folder, not a page count.
     */
    private int pages;
    private int cost;
    private String recipient;
    /**
     * faxInfoAdapter shows 1 as sending, 2 as failed and 4 as successful; every other value,
     * including the default 0, is shown as a draft.
     */
    private int status;
    private String path;
    private String number;
    /**
     * Shown before number as "+" + tittle + " " + number, so tittle "81" with number "312345678"
     * is displayed as "+81 312345678".
     */
    private String tittle;
    private String faxid;
    private String errormessage;
    private Integer coverpageID;
    private Integer folderID;
    private String countryIndex;
    /**
     * Only the exact string "2" marks a folder row; any other value is treated as a fax.
     */
    private String fax_item_OR_folder_item;

    public Integer getUuid() {
        return uuid;
    }

    public void setUuid(Integer uuid) {
        this.uuid = uuid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getFaxid() {
        return faxid;
    }

    public void setFaxid(String faxid) {
        this.faxid = faxid;
    }

    public String getErrormessage() {
        return errormessage;
    }

    public void setErrormessage(String errormessage) {
        this.errormessage = errormessage;
    }

    public Integer getCoverpageID() {
        return coverpageID;
    }

    public void setCoverpageID(Integer coverpageID) {
        this.coverpageID = coverpageID;
    }

    public Integer getFolderID() {
        return folderID;
    }

    public void setFolderID(Integer folderID) {
        this.folderID = folderID;
    }

    public String getCountryIndex() {
        return countryIndex;
    }

    public void setCountryIndex(String countryIndex) {
        this.countryIndex = countryIndex;
    }

    public String getFax_item_OR_folder_item() {
        return fax_item_OR_folder_item;
    }

    public void setFax_item_OR_folder_item(String fax_item_OR_folder_item) {
        this.fax_item_OR_folder_item = fax_item_OR_folder_item;
    }
}
