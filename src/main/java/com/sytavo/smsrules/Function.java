package com.sytavo.smsrules;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Phone actions shared by the screens and the SMS receiver.
 */
class Function {

    /**
     * Sends text to number through the SIM at simId of simCardList, or the phone's default SMS
     * subscription when simId is -1. A text longer than one SMS goes as its parts. True once
     * handed to SmsManager.
     */
    static boolean sendSMS(Context context, String number, String text, int simId, ArrayList<Integer> simCardList) {
        try {
            SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId((simId >= 0)
                    ? simCardList.get(simId) : SmsManager.getDefaultSmsSubscriptionId());
            ArrayList<String> parts = smsManager.divideMessage(text);
            if (parts.size() > 1) {
                smsManager.sendMultipartTextMessage(number, null, parts, null, null);
            } else {
                smsManager.sendTextMessage(number, null, text, null, null);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The display name of the contact that has this number, else the number itself.
     */
    static String getContactbyPhoneNumber(Context context, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = number;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }
}
