/*
 * Covers MainActivity's start-up. It checks which fragment fills the content area, both when the
 * app is the default SMS app and when it is not. It checks that drawer items swap in the matching
 * fragments. It also checks that the shipped alert sound is copied into app storage on the first
 * start and not copied again.
 */
package com.sytavo.smsrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithTheRightScreenAndOpensDrawerItems() {
        // With no default SMS package set, the app counts as the default, so the message list is
        // shown directly.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertTrue(shown instanceof MainSMSFragment);
        // openDrawerItem returns the fragment the item put in place, so the type check confirms
        // the drawer wiring.
        assertTrue(openDrawerItem(activity, R.id.nav_add_rule) instanceof AddRuleMain);
        assertTrue(openDrawerItem(activity, R.id.nav_view_rules) instanceof ViewRulesFragment);
    }

    @Test
    public void notTheDefaultSmsAppAsksFirstAndShowsMessagesOnceAccepted() {
        // Naming another package as the default SMS app makes MainActivity show the ask screen
        // instead of the messages.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.other.sms");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent)
                instanceof SetDefaultAppFragment);
        // The ask screen replaces the content rather than being pushed, so back cannot return past
        // it.
        assertTrue(activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        click(content(activity), R.id.setDefault_btn);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.getAction());
        // The shadow hands RESULT_OK back as if the user had accepted the system dialog; idle()
        // then lets the fragment change run before the check.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent)
                instanceof MainSMSFragment);
    }

    @Test
    public void firstStartCopiesTheShippedSoundOnlyOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        File sound = new File(app.getFilesDir(), "sounds/hospital.mp3");
        // A non-empty file shows the sound was copied under files/sounds on the first start.
        assertTrue(sound.length() > 0);
        assertTrue(sound.delete());
        Robolectric.buildActivity(MainActivity.class).setup();
        // After deletion, a second start leaves the file missing, so the copy is not repeated just
        // because the file is absent.
        assertFalse(sound.exists());
    }
}
