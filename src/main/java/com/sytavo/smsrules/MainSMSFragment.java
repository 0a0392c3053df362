/*
 * Shows the newest message of each SMS thread with the sender's contact name, and opens the tapped
 * thread in Chat. readMessages, also used by Chat, queries the SMS provider, optionally limited to
 * one thread. With latestOnly it keeps only the first row seen per thread, so the sort order
 * decides which message stands for each thread. Like Chat, the static active and inst fields let
 * outside code reach the list while it is shown.
 */
package com.sytavo.smsrules;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

/**
 * The home screen: the latest message of each conversation, newest first. Tapping one opens it
 * in Chat. SmsListener refreshes the list while it is shown.
 */
public class MainSMSFragment extends Fragment {

    /**
     * True only between onResume and onPause.
     */
    public static boolean active = false;
    /**
     * Set on each resume and not cleared on pause.
     */
    private static MainSMSFragment inst;

    private SmsChatAdapter adapter;

    public static MainSMSFragment instance() {
        return inst;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_sms, container, false);
        ListView listView = view.findViewById(R.id.sms_list_view);
        adapter = new SmsChatAdapter(getContext(), new ArrayList<SmsChatInfo>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SmsChatInfo sms = Objects.requireNonNull(adapter.getItem(position));
                Intent intent = new Intent(getContext(), Chat.class);
                // These extra names are the ones Chat.onCreate reads.
                intent.putExtra("threadID", sms.get_cthreadID());
                intent.putExtra("name", sms.get_cname());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Messages");
        NavigationView navigationView = Objects.requireNonNull(getView()).getRootView().findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_messages);
        inst = this;
        active = true;
        refreshSMSlist();
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    /**
     * Reloads the conversations from the phone's SMS provider.
     */
    public void refreshSMSlist() {
        adapter.clear();
        // The provider's default order is newest date first, so latestOnly keeps each thread's
        // newest message.
        adapter.addAll(readMessages(getContext(), null, Telephony.Sms.DEFAULT_SORT_ORDER, true));
    }

    /**
     * Reads SmsChatInfo rows from content://sms, of one thread when threadID is given; with
     * latestOnly, only the first row of each thread in the given order.
     */
    static ArrayList<SmsChatInfo> readMessages(Context context, String threadID, String order, boolean latestOnly) {
        ArrayList<SmsChatInfo> messages = new ArrayList<>();
        HashSet<String> threads = new HashSet<>();
        // The projection order fixes the indexes read below: 0 id, 1 thread, 2 address, 3 date, 4
        // body, 5 type.
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms._ID, Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS,
                        Telephony.Sms.DATE, Telephony.Sms.BODY, Telephony.Sms.TYPE},
                threadID == null ? null : Telephony.Sms.THREAD_ID + "=?",
                threadID == null ? null : new String[]{threadID}, order);
        // A null cursor yields an empty list.
        if (cursor == null)
            return messages;
        while (cursor.moveToNext()) {
            // add returns false for a thread already seen: for a thread with dates 300 then 200,
            // only the row at 300 is kept.
            if (latestOnly && !threads.add(cursor.getString(1)))
                continue;
            // Each row costs one contact lookup by its address.
            messages.add(new SmsChatInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    Function.getContactbyPhoneNumber(context, cursor.getString(2)),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        return messages;
    }
}
