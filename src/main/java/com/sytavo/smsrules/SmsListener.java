/*
 * Handles each incoming SMS broadcast. It joins the message parts, writes the result into the
 * system SMS inbox, posts a notification and refreshes any active message screens. When the app
 * setting is 1, a background task matches the text against the sender's stored rules and may
 * vibrate and play repeated alert sounds. A screen on/off receiver is registered for every SMS so
 * that turning the screen on or off stops a playing alert. The player, the repeat counter and the
 * screen receiver are instance state shared by onReceive, the background task, the completion
 * listeners and the screen receiver, and endAlerts tears them down.
 */
package com.sytavo.smsrules;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.Objects;

public class SmsListener extends BroadcastReceiver
{
    /**
     * One player per receiver instance, shared by the screen on/off receiver and every rule that
     * plays an alert; a later alert resets it and plays in place of the earlier one.
     */
    MediaPlayer mp      = new MediaPlayer();
    /**
     * Remaining plays of the current alert. It is set to the rule's alert duration minus one after
     * the first start, and the completion listener counts it down. A duration of 3 gives 2 after
     * the first start, then 1 and 0 on replays, so the sound plays three times before endAlerts
     * runs; a duration of 0 or 1 plays it once.
     */
    private int alertCount;
    /** The screen on/off receiver of this SMS, until endAlerts unregisters it. */
    private BroadcastReceiver screenReceiver;

    /**
     * This SMS's alerts are over: releases the player and unregisters the screen receiver, once.
     */
    private void endAlerts(Context context)
    {
        if (screenReceiver != null)
        {
            mp.release();
            context.getApplicationContext().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /**
     * Runs on the main thread for each delivery. It registers the screen receiver, parses, stores,
     * notifies and refreshes the screens, then either starts rule processing or ends the alerts at
     * once.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        /* Screen on/off receiver, turns off alert sounds */
        BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                // requireNonNull throws if the broadcast has no action. Both branches do the same
                // thing: they stop and clean up only while a sound is playing, so a screen change
                // before any alert starts leaves the receiver registered.
                if (Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_SCREEN_ON))
                {
                    try {
                        if (mp != null && mp.isPlaying()) {
                            mp.stop();
                            endAlerts(context);
                        }
                    } catch (Exception ignored) {}
                }
                else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                {
                    try {
                        if (mp != null && mp.isPlaying()) {
                            mp.stop();
                            endAlerts(context);
                        }
                    } catch (Exception ignored) {}
                }
            }
        };
        // Screen on/off broadcasts reach only receivers registered in code, which is why this
        // filter is built and registered at runtime.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // A screen receiver is registered on the application context for every incoming SMS,
        // until endAlerts unregisters it.
        context.getApplicationContext().registerReceiver(mReceiver, intentFilter);
        // Kept in the field so that endAlerts, whether reached from onReceive, the screen
        // receiver, a completion listener or onPostExecute, unregisters this same receiver.
        screenReceiver = mReceiver;

        /*
         *  Application enabled / disabled
         *  [1 = Enabled]
         */
        int enabled = new SettingModel(context).getValues();
        String sender;
        // Starts empty so the parts can be appended, and stays empty when no PDUs are read.
        String smsMessageStr="";

        /*
         * Read SMS message from intent
         */
        Bundle extras = intent.getExtras();
        // Stays null when extras are missing or parsing fails; that null is then stored as the
        // address and passed to the contact lookup and the rule search.
        sender = null;
        if (extras != null)
        {
            try
            {
                // Holds one byte array per message part, since a long SMS arrives split into
                // several parts.
                Object[] sms = (Object[]) extras.get("pdus");

                // A missing PDU array makes requireNonNull throw, which the catch below logs,
                // leaving sender null and the body empty.
                for (int i=0; i < Objects.requireNonNull(sms).length; ++i)
                {
                    // The format extra tells createFromPdu which PDU encoding to decode.
                    String format = extras.getString("format");
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])sms[i], format);

                    // Overwritten by each part, so the address of the last part is the one kept.
                    sender = smsMessage.getOriginatingAddress();

                    // Parts are appended in array order, so parts "Hello " and "world" give "Hello
                    // world".
                    smsMessageStr += smsMessage.getMessageBody();

                }
            }
            catch (Exception e)
            {
                // On failure the body keeps whatever was appended before the failing part.
                Log.e("SmsReceiver", "Exception smsReceiver" + e);
            }
        }

        /* Add SMS to Inbox */
        ContentValues values = new ContentValues();
        values.put("address", sender);
        values.put("body", smsMessageStr);
        // The date is the current time in milliseconds stored as a string. Type "1" matches
        // Telephony.Sms.MESSAGE_TYPE_INBOX, and read false makes the message show as unread.
        values.put("date",""+System.currentTimeMillis());
        values.put("read", false);
        values.put("type","1");
        context.getApplicationContext().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);

        // Get the notification manager class from the system
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence name = context.getString(R.string.channel_name);
        String description = context.getString(R.string.channel_description);
        String CHANNEL_ID = context.getString(R.string.CHANNEL_ID);

        // Channels exist from API 26. Calling createNotificationChannel for every SMS keeps an
        // existing channel with the same ID instead of adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.setLightColor(Color.CYAN);
            mChannel.canShowBadge();
            mChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        /* create intent to open MainActivity */
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        /* create notification object */
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentText(smsMessageStr)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setNumber(5)
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setContentTitle(Function.getContactbyPhoneNumber(context, sender))
                .build();

        // A fixed ID means each new SMS replaces the previous notification instead of adding
        // another.
        int mId=101;

        mNotificationManager.notify(mId, notification);

        /* refresh Main Activity */
        if (MainSMSFragment.active)
        {
            MainSMSFragment.instance().refreshSMSlist();
        }

        if (Chat.active)
        {
            Chat.instance().refreshChat();
        }

        // Only the value 1 runs the rules. Any other value ends the alerts at once, so the screen
        // receiver registered above does not stay behind.
        if (enabled == 1)
        {
            // Sender and body become params[0] and params[1] of doInBackground, which runs on a
            // worker thread.
            new ProcessSMS(context).execute(sender,smsMessageStr);
        }
        else
        {
            endAlerts(context);
        }
    }

    /**
     * An inner, non-static class, so it reaches mp, alertCount and screenReceiver of the receiver
     * instance that started it.
     */
    private class ProcessSMS extends AsyncTask<String, Integer, Long>
    {
        private final Context mContext;

        ProcessSMS(Context mContext)
        {
            this.mContext = mContext;
        }

        @Override
        protected Long doInBackground(String... params)
        {
            String sender = params[0];
            String message = params[1];
            /* rules for this sender */

            RuleListModel rl = new RuleListModel(mContext);
            ArrayList<RuleList> rules = rl.findRules(sender);

            // With no rules nothing plays, and onPostExecute then ends the alerts.
            if (rules.size() > 0)
            {
                // Every matching rule is applied in list order. Because the player is shared, a
                // later rule's alert replaces an earlier one, and each start overwrites
                // alertCount.
                for (int i = 0; i < rules.size(); i++)
                {
                    String rule = rules.get(i).get_pattern();
                    // Stays false unless the pattern starts with a single '$'. Plain patterns
                    // match case-insensitively anywhere in the body, so "otp" matches "Your OTP is
                    // 1234".
                    boolean regex = false;
                    // Only patterns of three or more characters are examined, so "$a" stays plain
                    // text with the '$' kept. For example, "$$5" becomes the plain text "$5" and
                    // "$^OTP.*" becomes the regex "^OTP.*".
                    if (rule.length() > 2) {
                        if (rule.charAt(0) == '$') {
                            if (rule.charAt(1) == '$') {
                                /* Escaped '$': plain text starting with '$' */
                                rule = rule.substring(1);
                                regex = false; //Not REGEX
                            } else {
                                /* Leading '$': rest is a regex */
                                rule = rule.substring(1);
                                // String.matches needs the regex to match the whole body: "code"
                                // does not match "your code is 5", while ".*code.*" does.
                                regex = true; //REGEX enabled
                            }
                        }
                    }

                    /* If Regex is selected */
                    if (regex)
                    {
                        /* If match for Regex */
                        if (message.matches(rule))
                        {
                            /*
                             * vibrate duration is in seconds
                             */
                            if (rules.get(i).get_is_vibrate() > 0)
                            {
                                Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                {
                                    // The duration is in seconds and is turned into milliseconds,
                                    // so 2 vibrates for 2000 ms. The second argument is the
                                    // amplitude on the 1 to 255 scale.
                                    Objects.requireNonNull(v).vibrate(VibrationEffect.createOneShot(rules.get(i).get_vibrate_duration() * 1000, 10));
                                }
                                else
                                {
                                    // Before API 26 the plain millisecond overload is used, with
                                    // the same conversion.
                                    Objects.requireNonNull(v).vibrate(rules.get(i).get_vibrate_duration() * 1000);
                                }

                            }

                            if (rules.get(i).get_is_alert() > 0)
                            {
                                // The rule stores the sound name without an extension; the file
                                // read is <files dir>/sounds/<name>.mp3.
                                String file = rules.get(i).get_alert_sound().concat(".mp3");

                                /* get path to sounds directory */
                                String path = mContext.getFilesDir() + "/sounds/";

                                try
                                {
                                    // reset lets a later rule reuse the shared player; once it
                                    // is released, the exception is only logged.
                                    mp.reset();
                                    mp.setDataSource(path+file);
                                    // prepare blocks while loading, which is acceptable on this
                                    // worker thread. A missing or unreadable file throws and is
                                    // only logged, after any vibration has already run.
                                    mp.prepare();

                                    if (mp != null)
                                    {
                                        mp.start();

                                        alertCount = rules.get(i).get_alert_duration();
                                        alertCount--;
                                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {

                                                // Each completion replays from the start while plays
                                                // remain. Once the count reaches zero the alert is
                                                // over and the player and screen receiver are
                                                // cleaned up.
                                                if (alertCount > 0)
                                                {
                                                    alertCount--;
                                                    mp.seekTo(0);
                                                    mp.start();
                                                }
                                                else
                                                {
                                                    endAlerts(mContext);
                                                }
                                            }
                                        });
                                    }

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        /* Normal Text Message */
                        /* If match for Plain Text */
                        if (message.toLowerCase().contains(rule.toLowerCase()))
                        {
                            /*
                             * vibrate duration is in seconds
                             */
                            if (rules.get(i).get_is_vibrate() > 0)
                            {
                                Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                {
                                    Objects.requireNonNull(v).vibrate(VibrationEffect.createOneShot(rules.get(i).get_vibrate_duration() * 1000, 10));
                                }
                                else
                                {
                                    Objects.requireNonNull(v).vibrate(rules.get(i).get_vibrate_duration() * 1000);
                                }

                            }

                            if (rules.get(i).get_is_alert() > 0) {

                                {
                                    String file = rules.get(i).get_alert_sound().concat(".mp3");

                                    /* get path to sounds directory */
                                    String path = mContext.getFilesDir() + "/sounds/";

                                    try {
                                        // Same play-and-repeat sequence as in the regex branch,
                                        // applied to plain-text matches.
                                        mp.reset();
                                        mp.setDataSource(path + file);
                                        mp.prepare();

                                        if (mp != null) {
                                            mp.start();

                                            // As in the regex branch, the first play is counted
                                            // here, so the listener only handles the repeats.
                                            alertCount = rules.get(i).get_alert_duration();
                                            alertCount--;
                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {

                                                    if (alertCount > 0) {
                                                        alertCount--;
                                                        mp.seekTo(0);
                                                        mp.start();
                                                    } else {
                                                        endAlerts(mContext);
                                                    }
                                                }
                                            });
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The result is unused; onPostExecute receives null.
            return null;
        }

        /**
         * Runs on the main thread after every rule has been tried. If nothing is playing, because
         * no rule matched, no alert was set or playback failed, the cleanup happens here;
         * otherwise a completion listener or the screen receiver does it.
         */
        @Override
        protected void onPostExecute(Long result)
        {
            // No alert is playing, so this SMS's alerts are already over.
            if (screenReceiver != null && !mp.isPlaying())
            {
                endAlerts(mContext);
            }
        }
    }
}
