/*
 * Binds inbox messages to rows with sender, text, date and a radio button. The chosen row lives in
 * the static AddRuleMain.checkedMessage. A click stores its position and redraws all rows so the
 * previous choice unchecks; unlike the contact picker, a second click never clears it.
 */
package com.sytavo.smsrules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Inbox message rows of the rule form's picker: sender, text and date. The chosen row's position
 * is kept in AddRuleMain.checkedMessage.
 */
class PhoneMessageAdapter extends ArrayAdapter<PhoneMessageList> {

    public PhoneMessageAdapter(Context context, ArrayList<PhoneMessageList> messages) {
        super(context, 0, messages);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        PhoneMessageList message = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_phone_message, parent, false);
        }
        TextView tvSender = convertView.findViewById(R.id.messageSender);
        TextView tvBody = convertView.findViewById(R.id.messageBody);
        TextView tvDate = convertView.findViewById(R.id.messageDate);
        RadioButton radioBtn = convertView.findViewById(R.id.messageId);

        tvSender.setText(Objects.requireNonNull(message).getAddress());
        tvBody.setText(message.getMsg());
        // time must be a millisecond count as text; a null or non-numeric value makes parseLong
        // throw.
        tvDate.setText(DateFormat.format("yyyy-MM-dd HH:mm", Long.parseLong(message.getTime())));
        // Set on each bind, since a recycled view may still show another row's state.
        radioBtn.setChecked(position == AddRuleMain.checkedMessage);

        // A new listener on each bind captures this row's final position.
        radioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddRuleMain.checkedMessage = position;
                PhoneMessageAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
