/*
 * Binds ContactList rows to the item_contact_list layout (name, number, checkbox) for the contact
 * picker in NewSmsActivity. It stores checked row positions in the static
 * NewSmsActivity.checkedItems, which the activity later reads to build the address field. Since
 * row views are reused, each bind restores the checkbox from that list. The checkbox listener
 * keeps the list in step with what the user ticks.
 */
package com.sytavo.smsrules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

class MultiContactSMSintentAdapter extends ArrayAdapter<ContactList> {

    /**
     * Scratch holder for the toggled row's position, taken from the checkbox tag inside the
     * listener.
     */
    private int item;

    public MultiContactSMSintentAdapter(Context context, ArrayList<ContactList> contactList) {
        super(context, 0, contactList);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Get the data item for this position
        ContactList c = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_contact_list, parent, false);

        }
        TextView tvName = convertView.findViewById(R.id.listName);
        TextView tvNumber = convertView.findViewById(R.id.listNumber);
        CheckBox chkBox = convertView.findViewById(R.id.listId);

        // Populate the data into the template view using the data object
        tvName.setText(Objects.requireNonNull(c).name);
        tvNumber.setText(c.number);

        // Used to Get Position of Clicked Item
        chkBox.setTag(position);
        // Clearing the listener before setChecked matters. A recycled view still carries the
        // listener from its previous row, and restoring the checked state would otherwise push
        // that stale row's position into checkedItems.
        chkBox.setOnCheckedChangeListener(null);

        //instead of creating a new array everyTime we simply
        // set the checkbox checked or unchecked based on values in this array.
        if (NewSmsActivity.checkedItems.contains(position)) {
            chkBox.setChecked(true);
        }else{
            chkBox.setChecked(false);
        }

        // Store the item position when the checkbox is toggled.
        chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton chkBox, boolean isChecked) {

                if (isChecked)
                {
                    // Reading the tag rather than the captured position keeps the listener correct
                    // for whichever row the recycled checkbox shows now.
                    item = (int) chkBox.getTag();
                    // Adding the Checked position to " checkedItems "
                    NewSmsActivity.checkedItems.add(item);
                }else
                {
                    // Boxing with Integer.valueOf selects remove(Object), so the position is
                    // removed by value. remove(int) would treat it as an index into checkedItems.
                    item = (int) chkBox.getTag();
                    // Removing from the " checkedItems "
                    NewSmsActivity.checkedItems.remove(Integer.valueOf(item));
                }
            }
        });
        return convertView;

    }
}
