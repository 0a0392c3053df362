/*
 * Drives the conversation list and the chat screen against seeded contacts and SMS rows. It checks
 * that the list shows only the newest message of each address, with the contact's name, and that
 * tapping a row opens Chat on that thread. It then checks that one delivered SMS updates both open
 * lists without reopening either.
 */
package com.sytavo.smsrules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConversationsTest extends AppTest {

    /**
     * Joins each row's body with ';' so both order and count compare as one string; an empty list
     * gives "".
     */
    private static String bodies(ListView list) {
        StringBuilder bodies = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            bodies.append(((SmsChatInfo) list.getItemAtPosition(i)).get_cbody()).append(';');
        return bodies.toString();
    }

    @Test
    public void listsLatestOfEachConversationAndOpensOne() {
        addContact("Ann", "+15551111");
        addSms("+15551111", "first", 1000, false);
        addSms("+15552222", "other", 1500, false);
        addSms("+15551111", "reply", 2000, true);
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.sms_list_view);
        // "reply" (time 2000) is the newest of Ann's thread and is newer than "other" (1500), so
        // it comes first; "first" is hidden because only the latest message of each conversation
        // is listed.
        assertEquals("reply;other;", bodies(list));
        assertEquals("Ann", text(row(list, 0), R.id.chatName));

        list.performItemClick(row(list, 0), 0, 0);
        // The click only records the started intent in the shadow, so Chat is built from that
        // intent by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        Chat chat = Robolectric.buildActivity(Chat.class, open).setup().get();
        assertEquals("Ann", chat.getTitle().toString());
        ListView messages = chat.findViewById(R.id.chat_list_view);
        // Inside a chat the order is reversed: oldest first.
        assertEquals("first;reply;", bodies(messages));

        // The new message joins the open chat at its end and moves Ann's conversation back ahead
        // of "other" in the main list.
        deliver("+15551111", "new one");
        assertEquals("first;reply;new one;", bodies(messages));
        assertEquals("new one;other;", bodies(list));
    }
}
