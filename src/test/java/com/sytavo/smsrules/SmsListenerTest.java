/*
 * Tests what SmsListener does with an incoming SMS, sent in through deliver(). It stores the
 * message in the inbox, posts notification 101 that opens MainActivity, and runs each matching
 * rule's vibration or sound. It also honours the drawer's processing switch. The shadows'
 * registered-receiver count is compared before and after, to see that receivers added for an alert
 * are gone once it ends. A last test builds a version-1 database file by hand and checks that
 * opening it upgrades the stored sound name.
 */
package com.sytavo.smsrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Telephony;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class SmsListenerTest extends AppTest {

    private Notification lastNotification() {
        // The listener posts under id 101, so the latest one replaces the one before.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
    }

    private long vibratedMillis() {
        // Vibration length the shadow last recorded, in ms; 0 after a reset.
        return shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds();
    }

    private int receivers() {
        return shadowOf(app).getRegisteredReceivers().size();
    }

    @Test
    public void storesNotifiesAndOpensMainActivity() {
        addContact("Ann", "+15551234");
        int receivers = receivers();
        deliver("+15551234", "Your code is 42");
        // With no alert to stop, no screen receiver stays behind.
        assertEquals(receivers, receivers());
        Cursor inbox = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{"address", "body"}, null, null, null);
        assertTrue(inbox.moveToFirst());
        assertEquals("+15551234 Your code is 42", inbox.getString(0) + " " + inbox.getString(1));
        Notification notification = lastNotification();
        // A known number shows the contact's name; an unknown sender such as "BANK" shows as sent.
        assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your code is 42", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        deliver("BANK", "hello");
        assertEquals("BANK", lastNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void runsOnlyTheRulesThatMatchSenderAndPattern() {
        // rule sender, rule pattern, SMS sender, SMS text, whether it matches
        Object[][] cases = {
                {"", "code", "+15551234", "Your CODE is 42", true},
                {"bank", "code", "BANK", "code 1", true},
                {"bank", "code", "SHOP", "code 1", false},
                {"555-1234", "code", "5551234", "code 1", true},
                {"5559999", "code", "5551234", "code 1", false},
                {"", "$code \\d+", "BANK", "code 42", true},
                {"", "$code \\d+", "BANK", "your code 42", false},
                {"", "$$5 off", "SHOP", "now $5 OFF", true},
                {"", "$$5 off", "SHOP", "now 5 off", false},
                {"", "code", "BANK", "hello", false},
        };
        RuleListModel model = new RuleListModel(app);
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            // Every rule is removed first, so each case runs with its own single rule.
            for (RuleList rule : model.getAllRules("date_desc"))
                model.removeItem(rule.get_id());
            // Case i vibrates for i + 1 seconds, so each expectation is distinct, for example 4000
            // ms for case 3.
            model.insertRule(new RuleList((String) c[0], (String) c[1], 1, i + 1, 0, "hospital", 1), false);
            deliver((String) c[2], (String) c[3]);
            assertEquals("case " + i, (Boolean) c[4] ? (i + 1) * 1000L : 0, vibratedMillis());
            // Idling one second past the vibration lets the case's timers run out before the next
            // case.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i + 2));
            // Resets the vibration record so the next case reads only its own.
            org.robolectric.shadows.ShadowVibrator.reset();
        }
    }

    @Test
    public void matchingRulePlaysItsSoundTheTimesItNames() {
        // Starting main copies hospital.mp3 into storage, so the rule's sound file exists.
        startMain();
        File sound = new File(app.getFilesDir(), "sounds/hospital.mp3");
        // Gives the media shadow a 1000 ms length for the file so playback can finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Vibration off, alert on with "hospital" and a count of 2: two 1-second plays.
        new RuleListModel(app).insertRule(new RuleList("BANK", "code", 0, 3, 1, "hospital", 2), false);
        int receivers = receivers();
        deliver("BANK", "code 7");
        MediaPlayer player = null;
        // The player is found on the SmsListener instance that the alert registered.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof SmsListener)
                player = ((SmsListener) receiver.broadcastReceiver).mp;
        }
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // At 1.1 s the first play is over but the second is running.
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Played out, the player is released and the screen receiver is gone.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(receivers, receivers());
        assertEquals(0, vibratedMillis());
    }

    @Test
    public void drawerSwitchTurnsRuleProcessingOff() {
        MainActivity activity = startMain();
        // A catch-all rule that vibrates 4 s, used to show the switch.
        new RuleListModel(app).insertRule(new RuleList("", "code", 1, 4, 0, "hospital", 1), false);
        openDrawerItem(activity, R.id.nav_processing);
        // The first toggle stores 0 (off): the SMS is still notified, but no rule runs and no
        // receiver is left.
        assertEquals(0, new SettingModel(app).getValues());
        int receivers = receivers();
        deliver("BANK", "code 7");
        assertEquals(receivers, receivers());
        assertEquals(0, vibratedMillis());
        assertEquals("code 7", lastNotification().extras.getString(Notification.EXTRA_TEXT));

        // The second toggle turns processing back on, so the rule vibrates for 4000 ms.
        openDrawerItem(activity, R.id.nav_processing);
        deliver("BANK", "code 8");
        assertEquals(4000, vibratedMillis());
    }

    @Test
    public void versionOneDatabaseIsUpgradedToHospital() {
        // Builds the file with the table statements, stores the sound as "hosptial" and marks it
        // version 1. Opening it through RuleListModel must upgrade it to version 2 with the name
        // "hospital".
        File file = app.getDatabasePath(DataBaseHandler.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL(RuleListTable.CREATE_STATEMENT);
        old.execSQL(SettingTable.CREATE_STATEMENT);
        ContentValues values = new ContentValues();
        values.put("sender", "BANK");
        values.put("pattern", "code");
        values.put("alert_sound", "hosptial");
        old.insert("rules_list", null, values);
        old.setVersion(1);
        old.close();

        assertEquals("hospital", new RuleListModel(app).getAllRules("date_desc").get(0).get_alert_sound());
        assertEquals(2, new DataBaseHandler(app).getReadableDatabase().getVersion());
    }
}
