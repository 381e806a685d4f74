/*
 * Holds one enquiry as seven strings, set through the full constructor or the setters with no
 * checks or defaults; EnquiryListAdapter fills each card from the getters, hands the id and title
 * to the row's menu, and searches on the title.
 */
package com.dalnonia.team.list;

public class Enquiry {

    private String enid;

    private String title;

    private String purpose;

    private String clientname;

    private String from;

    private String to;

    private String note;

    /**
     * Leaves every field null; the adapter's filter calls toLowerCase on the title, so set it
     * before the enquiry reaches a list that is searched.
     */
    public Enquiry() {

    }

    public Enquiry(String enid,String title,String purpose, String clientname, String from, String to, String note) {
        this.enid=enid;
        this.title=title;
        this.purpose = purpose;
        this.clientname =clientname;
        this.from = from;
        this.to = to;
        this.note =note;

    }

    public String gettitle() {
        return title;
    }

    public void settitle(String title) {
        this.title = title;
    }


    /**
     * Returns enid, the value the adapter hands to each row's popup menu listener.
     */
    public String geteid() {
        return enid;
    }

    public void seteid(String enid) {
        this.enid = enid;
    }

    public String getpurpose() {
        return purpose;
    }

    public void setpurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getclientname() {
        return clientname;
    }

    public void setclientname(String clientname) {
        this.clientname = clientname;
    }

    public String getfrom() {
        return from;
    }

    public void setfrom(String from) {
        this.from = from;
    }

    public String getto() {
        return to;
    }

    public void setto(String to) {
        this.to = to;
    }

    public String getnote() {
        return note;
    }

    public void setnote(String note) {
        this.note = note;
    }

}
