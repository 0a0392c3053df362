/*
 * Checks that the sound screen's delete button does nothing but warn while no row is checked, then
 * removes the checked sound's file and its list row.
 */
package com.sytavo.smsrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;

public class SoundsTest extends AppTest {

    @Test
    public void deletesOnlyTheCheckedSound() {
        View screen = openDrawerItem(startMain(), R.id.nav_sounds).getView();
        ListView list = screen.findViewById(R.id.sound_delete_list_view);
        File sound = new File(app.getFilesDir(), "sounds/hospital.mp3");
        // The final count of zero relies on hospital being the only listed sound.
        assertEquals("hospital", list.getItemAtPosition(0));
        click(screen, R.id.delete_sound_button);
        assertEquals("Please select a sound", latestToast());
        assertTrue(sound.exists());

        // Checking the row's soundId view is what lets the second delete proceed.
        row(list, 0).findViewById(R.id.soundId).performClick();
        click(screen, R.id.delete_sound_button);
        assertFalse(sound.exists());
        assertEquals(0, list.getCount());
    }
}
