package com.sytavo.smsrules;

/**
 * A phone contact with one of its numbers, as the contact pickers list it.
 */
class ContactList {
    public String name;
    public String number;
    public int id;

    public ContactList(String name, String number, int id) {
        this.name = name;
        this.number = number;
        this.id = id;
    }
}
