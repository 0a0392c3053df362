/*
 * Binds SmsChatInfo rows for both the thread list and a single chat, showing name, body and date.
 * Sent messages are shaded light blue and received ones white.
 */
package com.sytavo.smsrules;

import android.content.Context;
import android.graphics.Color;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Rows of the conversation list and of a conversation: name, text and date. Sent messages
 * get another background than received ones.
 */
class SmsChatAdapter extends ArrayAdapter<SmsChatInfo> {

    public SmsChatAdapter(Context context, ArrayList<SmsChatInfo> messages) {
        super(context, 0, messages);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SmsChatInfo sms = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sms_chat, parent, false);
        }
        TextView tvName = convertView.findViewById(R.id.chatName);
        TextView tvBody = convertView.findViewById(R.id.chatBody);
        TextView tvDate = convertView.findViewById(R.id.chatDate);

        // The type column arrives as text, so it is compared with the sent constant as a string; a
        // null or other type counts as received.
        boolean sent = String.valueOf(Telephony.Sms.MESSAGE_TYPE_SENT).equals(Objects.requireNonNull(sms).get_ctype());
        tvName.setText(sms.get_cname());
        tvBody.setText(sms.get_cbody());
        // The date must be a millisecond count as text; parseLong throws on null.
        tvDate.setText(DateFormat.format("yyyy-MM-dd HH:mm", Long.parseLong(sms.get_cdate())));
        // Set on every bind so a recycled row loses the previous message's colour.
        convertView.setBackgroundColor(Color.parseColor(sent ? "#e3f2fd" : "#ffffff"));
        return convertView;
    }
}
