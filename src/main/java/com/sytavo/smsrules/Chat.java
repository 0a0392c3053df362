/*
 * Shows one SMS thread, named by the "threadID" and "name" intent extras, as a list of its
 * messages oldest first, read through MainSMSFragment.readMessages. Each resume publishes this
 * instance in inst, raises active and reloads the list; a pause only lowers active.
 */
package com.sytavo.smsrules;

import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * One conversation's messages, oldest first. SmsListener refreshes it while it is shown.
 */
public class Chat extends AppCompatActivity {

    /**
     * True only between onResume and onPause, so a caller that checks it before using instance()
     * reaches a chat that is on screen.
     */
    public static boolean active = false;
    private static Chat inst;

    private SmsChatAdapter adapter;
    private String threadID;

    public static Chat instance() {
        return inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Without the extra this is null, and readMessages then reads every thread.
        threadID = getIntent().getStringExtra("threadID");
        setTitle(getIntent().getStringExtra("name"));

        adapter = new SmsChatAdapter(this, new ArrayList<SmsChatInfo>());
        ListView listView = findViewById(R.id.chat_list_view);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inst = this;
        active = true;
        refreshChat();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    /**
     * Reloads this conversation from the phone's SMS provider.
     */
    public void refreshChat() {
        adapter.clear();
        // false keeps every message of the thread instead of one per thread.
        adapter.addAll(MainSMSFragment.readMessages(this, threadID, Telephony.Sms.DATE + " ASC", false));
    }
}
