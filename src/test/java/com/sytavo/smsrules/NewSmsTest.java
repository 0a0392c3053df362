/*
 * Exercises the compose screen NewSmsActivity. It covers sending to ';'-separated numbers through
 * Robolectric's SmsManager shadow, with copies stored in the Sent box, and the toasts for bad
 * input. It also covers the SIM choice with one or two subscriptions and with READ_PHONE_STATE
 * denied and then granted, the default-app prompt, the contact picker, and being opened by other
 * apps' SENDTO and SEND intents. The screen field is replaced by each call to open(), and send(),
 * type() and click() act on whichever activity was opened last.
 */
package com.sytavo.smsrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephony;

public class NewSmsTest extends AppTest {

    /**
     * Decor view of the most recent activity opened through open(); view lookups in these tests go
     * through it.
     */
    private View screen;

    private NewSmsActivity open(Intent intent) {
        NewSmsActivity activity = Robolectric.buildActivity(NewSmsActivity.class, intent).setup().get();
        screen = activity.getWindow().getDecorView();
        return activity;
    }

    /**
     * Goes through the drawer so the activity receives the intent that MainActivity itself builds.
     */
    private NewSmsActivity openFromDrawer() {
        MainActivity main = startMain();
        openDrawerItem(main, R.id.nav_new_sms);
        Intent started = shadowOf(main).getNextStartedActivity();
        return open(started);
    }

    private void send(String address, String text) {
        type(screen, R.id.address, address);
        type(screen, R.id.message, text);
        click(screen, R.id.send_btn);
    }

    /**
     * PhoneProvider filters only inbox URIs, so this reads back every stored SMS row as
     * "address:body" separated by spaces; with nothing stored it returns "".
     */
    private String sent() {
        StringBuilder sent = new StringBuilder();
        Cursor cursor = app.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI,
                new String[]{"address", "body"}, null, null, null);
        while (cursor.moveToNext())
            sent.append(cursor.getString(0)).append(':').append(cursor.getString(1)).append(' ');
        return sent.toString().trim();
    }

    private ShadowSmsManager.TextSmsParams lastSent(SmsManager manager) {
        // Null when nothing has been sent through that manager.
        return shadowOf(manager).getLastSentTextMessageParams();
    }

    @Test
    public void sendsToEachNumberAndStoresItInSent() {
        // Subscription 10 is the default SIM; its manager is checked below.
        ShadowSmsManager.setDefaultSmsSubscriptionId(10);
        openFromDrawer();
        // Opened again, the one SIM is still listed once and its row stays hidden.
        openFromDrawer();
        // With a single SIM the SIM picker row stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.multi_simN).getVisibility());
        // "111;222" is split into one send per number, so the Sent box gets both rows and the last
        // send goes to 222.
        send("111;222", "hi");
        assertEquals("Message sent", latestToast());
        assertEquals("111:hi 222:hi", sent());
        SmsManager manager = SmsManager.getSmsManagerForSubscriptionId(10);
        assertEquals("222", lastSent(manager).getDestinationAddress());
        // Both fields are cleared after a successful send.
        assertEquals("", text(screen, R.id.address));
        assertEquals("", text(screen, R.id.message));

        // Twenty copies of "long text " make 200 characters, more than one SMS holds, so it goes
        // out as one multipart send of two parts.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 20; i++)
            longText.append("long text ");
        send("333", longText.toString());
        assertEquals(2, shadowOf(manager).getLastSentMultipartTextMessageParams().getParts().size());
    }

    @Test
    public void refusesEmptyFieldsAndInvalidNumbers() {
        openFromDrawer();
        // "abc" has no digits to send to; an empty number or an empty text gets a different toast,
        // and none of the three attempts stores or sends anything.
        send("abc", "hi");
        assertEquals("No Valid Number", latestToast());
        send("", "hi");
        assertEquals("Add Number and Text", latestToast());
        send("111", "");
        assertEquals("Add Number and Text", latestToast());
        assertEquals("", sent());
        assertNull(lastSent(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())));
    }

    @Test
    public void twoSimsSendThroughTheChosenOne() {
        // With two SIMs the spinner lists both; picking the second must route through subscription
        // 11 while subscription 10 sends nothing.
        setSims(2);
        openFromDrawer();
        Spinner sims = screen.findViewById(R.id.simIDN);
        assertEquals(2, sims.getCount());
        assertEquals("SIM 2", sims.getItemAtPosition(1));
        sims.setSelection(1);
        send("111", "hi");
        assertEquals("111", lastSent(SmsManager.getSmsManagerForSubscriptionId(11)).getDestinationAddress());
        assertNull(lastSent(SmsManager.getSmsManagerForSubscriptionId(10)));
    }

    @Test
    public void noSimListOrNoPhoneStatePermissionHidesTheSimChoiceUntilGranted() {
        ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));
        // A null subscription list must not break the screen; the SIM row simply stays hidden.
        subscriptions.setActiveSubscriptionInfoList(null);
        openFromDrawer();
        assertEquals(View.GONE, screen.findViewById(R.id.multi_simN).getVisibility());

        setSims(2);
        // The denial is set both on the app and on the subscription shadow, so that every check
        // the activity makes sees the permission as missing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        subscriptions.setReadPhoneStatePermission(false);
        NewSmsActivity activity = openFromDrawer();
        assertEquals(View.GONE, screen.findViewById(R.id.multi_simN).getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        subscriptions.setReadPhoneStatePermission(true);
        // Delivering the grant straight to the callback, with request code 1, must reveal the SIM
        // row and fill the spinner without reopening the screen.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, screen.findViewById(R.id.multi_simN).getVisibility());
        assertEquals(2, ((Spinner) screen.findViewById(R.id.simIDN)).getCount());
    }

    @Test
    public void notTheDefaultAppAsksInsteadOfSending() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.other.sms");
        NewSmsActivity activity = openFromDrawer();
        // Send is refused while another app is the default; the ask fragment appears in flContent
        // and nothing reaches the Sent box.
        send("111", "hi");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof SetDefaultAppFragment);
        assertEquals("", sent());
        // Cancel removes the ask fragment, leaving flContent empty.
        click(screen, R.id.cancel_btn);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.flContent));

        click(screen, R.id.send_btn);
        click(screen, R.id.setDefault_btn);
        // Accepting starts the system change-default request naming this app's package.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.getAction());
        assertEquals(app.getPackageName(), request.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void contactPickerAddsOrAppendsCheckedNumbers() {
        addContact("Ann", "111");
        addContact("Bob", "222");
        addContact("Cid", "333");
        openFromDrawer();
        ListView list = screen.findViewById(R.id.contact_list_view);
        // The list shows all three contacts; rows 0 and 2 are checked, and "add" replaces the
        // address with "111;333".
        click(screen, R.id.listContactsButton);
        assertEquals(3, list.getCount());
        row(list, 0).findViewById(R.id.listId).performClick();
        row(list, 2).findViewById(R.id.listId).performClick();
        click(screen, R.id.addSelectedNumber);
        assertEquals("111;333", text(screen, R.id.address));

        // After "999" is typed, searching "bo" narrows the list to Bob, and "append" keeps the
        // typed number and adds ";222".
        type(screen, R.id.address, "999");
        click(screen, R.id.listContactsButton);
        type(screen, R.id.search_contact_name, "bo");
        click(screen, R.id.search_contacts_button);
        assertEquals(1, list.getCount());
        row(list, 0).findViewById(R.id.listId).performClick();
        click(screen, R.id.appendSelectedNumber);
        assertEquals("999;222", text(screen, R.id.address));
    }

    @Test
    public void otherAppsOpenItWithSendtoAndSend() {
        // An smsto: URI with two comma-separated numbers must become "5551234;5559876": dashes
        // dropped and the separator turned into ';'. The sms_body extra fills the message.
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:555-1234,555-9876")).putExtra("sms_body", "hi");
        // resolveActivity confirms that the manifest routes this intent to NewSmsActivity.
        assertEquals(NewSmsActivity.class.getName(),
                app.getPackageManager().resolveActivity(sendTo, 0).activityInfo.name);
        open(sendTo);
        assertEquals("5551234;5559876", text(screen, R.id.address));
        assertEquals("hi", text(screen, R.id.message));
        // A single number built with fromParts is shown as given, with its '+' and space kept.
        open(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "+1555 1234", null)));
        assertEquals("+1555 1234", text(screen, R.id.address));

        // A plain-text share fills only the message field, from EXTRA_TEXT.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared");
        assertEquals(NewSmsActivity.class.getName(),
                app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        open(share);
        assertEquals("shared", text(screen, R.id.message));
    }
}
