/*
 * Base for Robolectric tests of the app. Before each test it registers PhoneProvider as the SMS
 * and contacts providers, grants the app's permissions, sets one SIM, makes this app the default
 * SMS app and runs AsyncTasks on the calling thread. Helpers seed contacts and messages, deliver a
 * built SMS PDU the way the system broadcasts it, and drive the drawer and views. They flush the
 * main looper after each action so results are visible right away.
 */
package com.sytavo.smsrules;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

/**
 * Shared set-up: the phone's providers, permissions, one SIM, this app as the default SMS app,
 * and AsyncTasks run at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;
    PhoneProvider sms, contacts;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        sms = Robolectric.setupContentProvider(PhoneProvider.class, "sms");
        contacts = Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        setSims(1);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Running each task inline makes background work finish before the call returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * The static active flags outlive the test, so a screen from one test could otherwise still
     * count as shown in the next.
     */
    @After
    public void closeScreens() {
        MainSMSFragment.active = false;
        Chat.active = false;
    }

    void setSims(int count) {
        ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));
        android.telephony.SubscriptionInfo[] infos = new android.telephony.SubscriptionInfo[count];
        for (int i = 0; i < count; i++) {
            // Ids start at 10: with count 2 the SIMs are id 10 "SIM 1" and id 11 "SIM 2".
            infos[i] = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                    .setId(10 + i).setDisplayName("SIM " + (i + 1)).buildSubscriptionInfo();
        }
        subscriptions.setActiveSubscriptionInfos(infos);
    }

    void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        // data1 is the phone number column of a contacts data row.
        values.put("data1", number);
        contacts.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    void addSms(String address, String body, long date, boolean sent) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        // The URI chooses the sent or inbox box for the row.
        sms.insert(sent ? Telephony.Sms.Sent.CONTENT_URI : Telephony.Sms.Inbox.CONTENT_URI, values);
    }

    /** Hands a 3GPP SMS-DELIVER PDU (UCS-2 text) to the app as Android does. */
    void deliver(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);       // no SMSC
        pdu.write(0x04);    // SMS-DELIVER
        // A number with an optional leading plus is written as semi-octets; any other sender goes
        // as packed 7-bit text.
        if (sender.matches("\\+?[0-9]+")) {
            String digits = sender.replace("+", "");
            // This length counts digits, not bytes.
            pdu.write(digits.length());
            // A leading plus selects a different address type byte.
            pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
            for (int i = 0; i < digits.length(); i += 2) {
                // Digits go in swapped pairs, padded with F when the count is odd: "12345" writes
                // 0x21, 0x43, 0xF5.
                int next = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
                pdu.write(next << 4 | (digits.charAt(i) - '0'));
            }
        } else {
            // The length counts 4-bit units, rounded up: a 4-character name is 28 bits, so (28 +
            // 3) / 4 = 7.
            pdu.write((sender.length() * 7 + 3) / 4);
            pdu.write(0xD0);    // alphanumeric, GSM 7-bit packed
            int bits = 0, acc = 0;
            for (char c : sender.toCharArray()) {
                // Each character adds 7 bits above those pending, and whole bytes are written low
                // first.
                acc |= c << bits;
                for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8)
                    pdu.write(acc & 0xFF);
            }
            // The remaining bits, if any, fill one last byte: 4 characters give 3 full bytes plus
            // this one.
            if (bits > 0) pdu.write(acc);
        }
        pdu.write(0);       // protocol
        pdu.write(0x08);    // UCS-2
        pdu.write(new byte[]{0x62, 0x21, (byte) 0x81, 0x21, 0, 0, 0}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length byte counts octets, two per character for text in the basic plane.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        // The PDU goes in the "pdus" array with its "format", the extras
        // Telephony.Sms.Intents.getMessagesFromIntent reads.
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        // Flushing the main looper lets the receiver's work finish before the test checks results.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks a drawer item of MainActivity and returns the fragment then shown in flContent. */
    static Fragment openDrawerItem(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** The row at position of a list that is on screen, once the list is laid out again. */
    static View row(ListView list, int position) {
        idle();
        // getChildAt counts only laid-out children, so the position is offset by the first visible
        // one.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void type(View root, int id, String text) {
        ((android.widget.TextView) root.findViewById(id)).setText(text);
    }

    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    static ViewGroup content(MainActivity activity) {
        return activity.findViewById(R.id.flContent);
    }
}
