package com.sytavo.smsrules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Contact rows of the rule form's picker. One row can be checked at a time; its position is kept
 * in AddRuleMain.checkedContact, -1 when none.
 */
class ContactAdapter extends ArrayAdapter<ContactList> {

    public ContactAdapter(Context context, ArrayList<ContactList> contactList) {
        super(context, 0, contactList);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ContactList c = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact_list, parent, false);
        }
        TextView tvName = convertView.findViewById(R.id.listName);
        TextView tvNumber = convertView.findViewById(R.id.listNumber);
        CheckBox chkBox = convertView.findViewById(R.id.listId);

        tvName.setText(Objects.requireNonNull(c).name);
        tvNumber.setText(c.number);
        chkBox.setChecked(position == AddRuleMain.checkedContact);

        chkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking a row unchecks the others; unchecking it leaves none.
                AddRuleMain.checkedContact = ((CheckBox) view).isChecked() ? position : -1;
                ContactAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
