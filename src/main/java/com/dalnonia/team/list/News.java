/*
 * Holds one news assignment as seven strings, set through the full constructor or the setters with
 * no checks or defaults; NewsListAdapter fills each card from it and searches on nameofnews.
 */
package com.dalnonia.team.list;

public class News {

    /**
     * Package-private: NewsListAdapter's filter reads nameofnews directly rather than through its
     * getter, so making it private breaks that class.
     */
    String nid;
    String nameofnews;
    String assignedby;
    String incidenttime;
    String finishtime;
    String cameraman;
    String note;

    /**
     * Leaves every field null; nameofnews must be set before the adapter's filter runs, since it
     * calls toLowerCase on it.
     */
    public News() {

    }

    public News(String nid,String nameofnews, String assignedby, String incidenttime, String finishtime, String cameraman, String note) {
        this.nid=nid;
        this.nameofnews = nameofnews;
        this.assignedby = assignedby;
        this.incidenttime = incidenttime;
        this.finishtime = finishtime;
        this.cameraman = cameraman;
        this.note = note;
    }

    public String getnameofnews() {
        return nameofnews;
    }

    public void setnameofnews(String nameofnews) {
        this.nameofnews = nameofnews;
    }
    public String getnid() {
        return nid;
    }

    public void setnid(String nid) {
        this.nid = nid;
    }
    public String getassignedby() {
        return assignedby;
    }

    public void setassignedby(String assignedby) {
        this.assignedby = assignedby;
    }

    public String getincidenttime() {
        return incidenttime;
    }

    public void setincidenttime(String incidenttime) {
        this.incidenttime = incidenttime;
    }

    public String getfinishtime() {
        return finishtime;
    }

    public void setfinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public String getcameraman() {
        return cameraman;
    }

    public void setcameraman(String cameraman) {
        this.cameraman = cameraman;
    }
    public String getnote() {
        return note;
    }

    public void setnote(String note) {
        this.note = note;
    }

}
