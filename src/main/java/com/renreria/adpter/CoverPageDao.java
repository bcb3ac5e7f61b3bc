/*
 * Plain holder for one cover page record, with a getter and a setter for each field and no logic
 * of its own. Nothing is checked or converted on the way in or out, so each value comes back
 * exactly as it was set. Fields left unset keep the Java defaults: 0 for uuid and null for every
 * String.
 */
package com.renreria.adpter;

/**
 * One row of the Sender table: a cover page with the sender and recipient details, its subject,
 * flags and comments, and the path and creation date of the page image made from them.
 */
public class CoverPageDao {

    /**
     * A primitive int, so a record that never had its id set reads as 0 rather than null.
     */
    private int uuid;
    private String name;
    private String phone;
    /**
     * Sender details (name, phone, email, fax number) are kept apart from the recipient fields
     * below, and each is stored as free text with no format check.
     */
    private String email;
    private String faxnumber;
    private String recipientname;
    private String recipientemail;
    private String recipientfax;
    private String recipientphone;
    private String subject;
    /**
     * Held as a String; nothing here parses it or limits which values it may take.
     */
    private String flags;
    private String comments;
    /**
     * Location of the page image built from the fields above; the class does not check that the
     * file exists.
     */
    private String coverpage_path;
    /**
     * Kept as text, so ordering or comparing these dates depends on whatever format the caller
     * writes.
     */
    private String coverpage_createdate;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFaxnumber() {
        return faxnumber;
    }

    public void setFaxnumber(String faxnumber) {
        this.faxnumber = faxnumber;
    }

    public String getRecipientname() {
        return recipientname;
    }

    public void setRecipientname(String recipientname) {
        this.recipientname = recipientname;
    }

    public String getRecipientemail() {
        return recipientemail;
    }

    public void setRecipientemail(String recipientemail) {
        this.recipientemail = recipientemail;
    }

    public String getRecipientfax() {
        return recipientfax;
    }

    public void setRecipientfax(String recipientfax) {
        this.recipientfax = recipientfax;
    }

    public String getRecipientphone() {
        return recipientphone;
    }

    public void setRecipientphone(String recipientphone) {
        this.recipientphone = recipientphone;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCoverpage_path() {
        return coverpage_path;
    }

    public void setCoverpage_path(String coverpage_path) {
        this.coverpage_path = coverpage_path;
    }

    public String getCoverpage_createdate() {
        return coverpage_createdate;
    }

    public void setCoverpage_createdate(String coverpage_createdate) {
        this.coverpage_createdate = coverpage_createdate;
    }
}
