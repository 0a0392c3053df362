/*
 * Holds one SMS message for a conversation list: its id, thread id, address, contact name, date,
 * body and type, all kept as strings with plain get and set methods.
 */
package com.sytavo.smsrules;

public class SmsChatInfo {
    private String id;
    private String threadID;
    private String address;
    private String name;
    private String date;
    private String body;
    private String type;

    /**
     * Values are stored as given with no checks or parsing, so date and type stay in the caller's
     * string form and any of them may be null.
     */
    public SmsChatInfo(String id, String threadID, String address, String name, String date, String body, String type) {
        this.id = id;
        this.threadID = threadID;
        this.address = address;
        this.name = name;
        this.date = date;
        this.body = body;
        this.type = type;
    }

    public void set_cid(String id) {
        this.id = id;
    }
    public String get_cid() {
        return id;
    }

    public void set_cthreadID(String threadID) {
        this.threadID = threadID;
    }
    public String get_cthreadID() {
        return threadID;
    }

    public void set_caddress(String address) {
        this.address = address;
    }
    public String get_caddress() {
        return address;
    }

    public void set_cname(String name) {
        this.name = name;
    }
    public String get_cname() {
        return name;
    }

    public void set_cdate(String date) {
        this.date = date;
    }
    public String get_cdate() {
        return date;
    }

    public void set_cbody(String body) {
        this.body = body;
    }
    public String get_cbody() {
        return body;
    }

    public void set_ctype(String type) {
        this.type = type;
    }
    public String get_ctype() {
        return type;
    }
}
