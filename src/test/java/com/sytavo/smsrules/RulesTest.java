/*
 * UI tests of the rule form and the rule list, reached through MainActivity's drawer, with the
 * stored rules read back through RuleListModel. openForm() sets the shared activity field, and
 * openRuleList(), sort() and swipeMenuItem() all use it, so a form must be opened first in each
 * test. The tests cover validation and default durations, the contact, message and sound pickers,
 * sorting, and swipe delete and edit.
 */
package com.sytavo.smsrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;

public class RulesTest extends AppTest {

    /**
     * Set by openForm(); used later to reach the content area, the drawer and the popups.
     */
    private MainActivity activity;

    private View openForm() {
        activity = startMain();
        return openDrawerItem(activity, R.id.nav_add_rule).getView();
    }

    private void addRule(View form, String sender, String pattern) {
        type(form, R.id.add_sender, sender);
        type(form, R.id.add_text_pattern, pattern);
        click(form, R.id.add_rule_button);
    }

    private ArrayList<RuleList> rules() {
        // Re-read from the database on each call, newest first.
        return new RuleListModel(app).getAllRules("date_desc");
    }

    @Test
    public void addRefusesBlankAndDuplicateRulesAndDefaultsDurations() {
        View form = openForm();
        ((CheckBox) form.findViewById(R.id.vibrate)).setChecked(true);
        type(form, R.id.vibDuration, "5");
        ((CheckBox) form.findViewById(R.id.alert)).setChecked(true);
        type(form, R.id.alertDuration, "2");
        addRule(form, "BANK", "code");
        assertEquals("Rule added to rules list", latestToast());
        RuleList rule = rules().get(0);
        // The checkboxes are stored as 1, the durations as typed, and the sound defaults to
        // "hospital".
        assertEquals("BANK code 1 5 1 hospital 2", rule.get_sender() + " " + rule.get_pattern() + " "
                + rule.get_is_vibrate() + " " + rule.get_vibrate_duration() + " " + rule.get_is_alert() + " "
                + rule.get_alert_sound() + " " + rule.get_alert_duration());

        // A sender may be empty on its own (the "otp" rule below is accepted), so this refusal
        // comes from sender and pattern both being blank.
        addRule(form, " ", "");
        assertEquals("Please enter Sender and Pattern", latestToast());
        // Repeating sender and pattern is refused, leaving the count at 1.
        addRule(form, "BANK", "code");
        assertEquals("ERROR : Same Rule Already Exists", latestToast());
        assertEquals(1, rules().size());

        // Cleared duration fields fall back to 3 seconds each.
        type(form, R.id.vibDuration, "");
        type(form, R.id.alertDuration, "");
        addRule(form, "", "otp");
        // Both rules were made within the same second, so their date order may tie; the new rule
        // is found by its pattern instead.
        rule = rules().get(rules().get(0).get_pattern().equals("otp") ? 0 : 1);
        assertEquals(3, rule.get_vibrate_duration());
        assertEquals(3, rule.get_alert_duration());
    }

    @Test
    public void durationFieldsRefuseNumbersOutsideOneToNinety() {
        View form = openForm();
        EditText seconds = form.findViewById(R.id.vibDuration);
        // The field accepts only 1 to 90: "0" is dropped, leaving ""; "9" then "1" would make 91,
        // so the "1" is dropped; a final "0" makes 90, which is kept.
        seconds.getText().append("0");
        assertEquals("", seconds.getText().toString());
        seconds.getText().append("9");
        seconds.getText().append("1");
        assertEquals("9", seconds.getText().toString());
        seconds.getText().append("0");
        assertEquals("90", seconds.getText().toString());
    }

    @Test
    public void contactPickerFillsTheSenderAndSearchesByName() {
        addContact("Ann", "555-1234");
        addContact("Bob", "(555) 987 6");
        addContact("Bob", "+1 555 000");
        View form = openForm();
        click(form, R.id.listContactsRuleButton);
        ListView list = form.findViewById(R.id.contact_list_view);
        assertEquals(3, list.getCount());
        // Adding with nothing checked is refused with a toast.
        click(form, R.id.addSelectedNumber);
        assertEquals("Please select a contact", latestToast());

        click(form, R.id.listContactsRuleButton);
        // "bo" finds both Bobs, so the search ignores case; the clear button restores all three
        // contacts.
        type(form, R.id.search_contact_name, "bo");
        click(form, R.id.search_contacts_button);
        assertEquals(2, list.getCount());
        click(form, R.id.search_delete_cbutton);
        assertEquals(3, list.getCount());
        // Checking a second row moves the single choice to it, so checkedContact ends at 2 and the
        // sender becomes that number with its spaces removed.
        row(list, 1).findViewById(R.id.listId).performClick();
        row(list, 2).findViewById(R.id.listId).performClick();
        assertEquals(2, AddRuleMain.checkedContact);
        click(form, R.id.addSelectedNumber);
        assertEquals("+1555000", text(form, R.id.add_sender));
    }

    @Test
    public void messagePickerOffersTheLastFourteenDaysAndSearchesBySender() {
        View form = openForm();
        click(form, R.id.listSmsRuleButton);
        assertEquals("You have no SMS Messages!", latestToast());

        // One day is 86,400,000 ms. The 1-day and 3-day inbox messages are listed; the 20-day one
        // is past 14 days and the sent one is not inbox, so 2 rows remain and "ban" narrows them
        // to BANK's.
        long day = 24 * 3600 * 1000L;
        addSms("BANK", "your code", System.currentTimeMillis() - day, false);
        addSms("+15550001", "hello", System.currentTimeMillis() - 3 * day, false);
        addSms("OLD", "too old", System.currentTimeMillis() - 20 * day, false);
        addSms("ME", "sent", System.currentTimeMillis() - day, true);
        click(form, R.id.listSmsRuleButton);
        ListView list = form.findViewById(R.id.phone_inbox_messages_list_view);
        assertEquals(2, list.getCount());
        type(form, R.id.search_message_sender, "ban");
        click(form, R.id.search_messages_button);
        assertEquals(1, list.getCount());
        assertEquals("your code", text(row(list, 0), R.id.messageBody));
        row(list, 0).findViewById(R.id.messageId).performClick();
        click(form, R.id.addSelectedMessages);
        assertEquals("BANK", text(form, R.id.add_sender));
    }

    @Test
    public void soundPickerListsSoundsWithDurationsAndSetsTheChosenOne() throws Exception {
        View form = openForm();
        File bell = new File(app.getFilesDir(), "sounds/bell.mp3");
        assertTrue(bell.createNewFile());
        // 75,500 ms is 1 full minute (60,000) plus 15,500 ms, shown as 15.5 seconds.
        ShadowMediaMetadataRetriever.addMetadata(bell.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "75500");
        click(form, R.id.alert_sound);
        ListView list = form.findViewById(R.id.sound_list_view);
        // Two entries: the new bell file and the hospital sound copied at start.
        assertEquals(2, list.getCount());
        // The file order is not fixed, so the bell's row is found by its item.
        int position = "bell".equals(list.getItemAtPosition(0)) ? 0 : 1;
        View bellRow = row(list, position);
        assertEquals("1 minutes: 15.5 seconds", text(bellRow, R.id.soundDuration));
        bellRow.findViewById(R.id.soundId).performClick();
        click(form, R.id.handleSelectedSound);
        assertEquals("bell", text(form, R.id.alert_sound));
        addRule(form, "BANK", "code");
        assertEquals("bell", rules().get(0).get_alert_sound());
    }

    private ListView openRuleList(String... senders) {
        View form = openForm();
        for (String sender : senders)
            addRule(form, sender, "code");
        // Rules made in one second get distinct times: the first one oldest.
        for (RuleList rule : rules()) {
            ContentValues values = new ContentValues();
            values.put("created_at", "2026-01-0" + rule.get_id() + " 10:00:00");
            new DataBaseHandler(app).getWritableDatabase().update("rules_list", values, "_id=?",
                    new String[]{"" + rule.get_id()});
        }
        return openDrawerItem(activity, R.id.nav_view_rules).getView().findViewById(R.id.listRuleView);
    }

    /**
     * Senders of the shown rows, space-joined in list order.
     */
    private String senders(ListView list) {
        StringBuilder senders = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            senders.append(((RuleList) list.getItemAtPosition(i)).get_sender()).append(' ');
        return senders.toString().trim();
    }

    private void sort(int position) {
        // Opens the sort menu from the content area and picks a position in its popup list; idle()
        // then lets the re-sorted list settle before it is read.
        click(activity.findViewById(R.id.flContent), R.id.filterBtn);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, position, 0);
        idle();
    }

    @Test
    public void listIsNewestFirstAndEachSortGivesItsOrder() {
        // B, C and A are made in that order, so newest first gives A C B. Position 0 sorts A to Z,
        // 1 sorts Z to A, 3 sorts oldest first (B C A) and 2 sorts newest first again.
        ListView list = openRuleList("B", "C", "A");
        assertEquals("A C B", senders(list));
        sort(0);
        assertEquals("A B C", senders(list));
        sort(1);
        assertEquals("C B A", senders(list));
        sort(3);
        assertEquals("B C A", senders(list));
        sort(2);
        assertEquals("A C B", senders(list));
    }

    /**
     * A right-to-left swipe across the row's middle: down 10 px from the right edge, move to half
     * width, up at 10 px. It opens the row's menu popup, whose child at index is clicked (0
     * delete, 1 edit); the menu must close afterwards.
     */
    private void swipeMenuItem(ListView list, int position, int index) {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y, 0));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(index).performClick();
        idle();
        assertTrue(!menu.isShowing());
    }

    @Test
    public void swipeDeletesARule() {
        ListView list = openRuleList("B", "A");
        // Row 1 is B, the older rule, so only A remains, both on screen and in the database.
        swipeMenuItem(list, 1, 0);
        assertEquals("A", senders(list));
        assertEquals(1, rules().size());
        assertEquals("Rule Deleted", latestToast());
    }

    @Test
    public void swipeEditsARuleAndFreesItsOldSender() {
        ListView list = openRuleList("BANK");
        // Edit replaces the content with the form, filled from the rule and with its button
        // relabelled; saving updates the same rule, and the rule list shown again has only CARD.
        swipeMenuItem(list, 0, 1);
        View form = activity.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        assertEquals("BANK", text(form, R.id.add_sender));
        assertEquals("Update Rule", text(form, R.id.add_rule_button));
        addRule(form, "CARD", "code");
        assertEquals("Rule Updated", latestToast());
        list = activity.findViewById(R.id.listRuleView);
        assertEquals("CARD", senders(list));

        form = openDrawerItem(activity, R.id.nav_add_rule).getView();
        // BANK with the same pattern is accepted again, so the edited rule no longer holds the old
        // sender for the duplicate check.
        addRule(form, "BANK", "code");
        assertEquals(2, rules().size());
    }
}
