/*
 * Holds one rule. Every field but id is final, and valid_sender is derived from sender once, in
 * the constructor. The flags are ints that the rule list treats as on when above zero. id stays 0
 * for a rule built from the form until the rule is read back with its database id.
 */
package com.sytavo.smsrules;

/**
 * One SMS rule: which sender and text pattern it matches, and how it alerts.
 */
class RuleList {
    /**
     * Not final, because the database constructor assigns it after chaining to the form
     * constructor.
     */
    private int id;
    private final String sender;
    private final String valid_sender;
    private final String pattern;
    private final int is_vibrate;
    private final int vibrate_duration;
    private final int is_alert;
    private final String alert_sound;
    private final int alert_duration;

    /**
     * A rule from the form, not stored yet.
     */
    public RuleList(String sender, String pattern, int is_vibrate, int vibrate_duration, int is_alert,
                    String alert_sound, int alert_duration) {
        this.sender = sender;
        // sender must not be null, since formatting calls replaceAll on it.
        this.valid_sender = Helper.formatToValidSender(sender);
        this.pattern = pattern;
        this.is_vibrate = is_vibrate;
        this.vibrate_duration = vibrate_duration;
        this.is_alert = is_alert;
        this.alert_sound = alert_sound;
        this.alert_duration = alert_duration;
    }

    /**
     * A rule read from the database.
     */
    public RuleList(int id, String sender, String pattern, int is_vibrate, int vibrate_duration, int is_alert,
                    String alert_sound, int alert_duration) {
        // Chaining keeps valid_sender derived the same way for stored rules.
        this(sender, pattern, is_vibrate, vibrate_duration, is_alert, alert_sound, alert_duration);
        this.id = id;
    }

    public int get_id() {
        return id;
    }

    public String get_sender() {
        return sender;
    }

    public String get_valid_sender() {
        return valid_sender;
    }

    public String get_pattern() {
        return pattern;
    }

    public int get_is_vibrate() {
        return is_vibrate;
    }

    public int get_vibrate_duration() {
        return vibrate_duration;
    }

    public int get_is_alert() {
        return is_alert;
    }

    public String get_alert_sound() {
        return alert_sound;
    }

    public int get_alert_duration() {
        return alert_duration;
    }
}
