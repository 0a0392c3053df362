package com.sytavo.smsrules;

/**
 * Small text helpers shared by the rule form and the send screen.
 */
class Helper {

    /**
     * True for null, empty or only spaces.
     */
    static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * The sender as it is compared and sent: separators such as spaces, dashes, dots and
     * brackets are dropped; letters, digits and a leading '+' are kept. "+1 (555) 123-45" gives
     * "+155512345".
     */
    static String formatToValidSender(String sender) {
        String kept = sender.replaceAll("[^\\p{L}\\p{N}]", "");
        return sender.trim().startsWith("+") ? "+" + kept : kept;
    }
}
