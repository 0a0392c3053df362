/*
 * Plain holder filled through setters. The message picker reads sender, text and time, where time
 * is a millisecond count held as text and parsed when shown.
 */
package com.sytavo.smsrules;

/**
 * An inbox message offered by the rule form's message picker.
 */
class PhoneMessageList {
    private String id;
    private String address;
    private String msg;
    private String readState;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
