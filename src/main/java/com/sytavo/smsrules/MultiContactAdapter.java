/*
 * Shows each ContactList in the item_contact_list layout as a name, a number and a checkbox, and
 * records which rows are checked in NewSmsActivity.checkedItems rather than in the views. Row
 * views are recycled, so every bind first sets the checkbox from that shared list of positions.
 * The checkbox's listener then adds or removes the row's position as the user toggles it.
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

class MultiContactAdapter extends ArrayAdapter<ContactList> {

    /**
     * Position taken from the toggled checkbox's tag. It is only read and written inside the
     * listener.
     */
    private int item;

    public MultiContactAdapter(Context context, ArrayList<ContactList> contactList) {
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
        // Detach the old listener first. This view may be recycled from another row, and the
        // setChecked below would otherwise fire that row's listener and add or remove the wrong
        // position.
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
                    // The tag holds the position the view shows now, so a recycled checkbox
                    // reports its current row and not the row it was first built for.
                    item = (int) chkBox.getTag();
                    // Adding the Checked position to " checkedItems "
                    NewSmsActivity.checkedItems.add(item);
                }else
                {
                    // Integer.valueOf makes remove drop the matching value. A bare int would be
                    // taken as an index, so unchecking position 3 in [1, 3] would not remove the
                    // 3.
                    item = (int) chkBox.getTag();
                    // Removing from the " checkedItems "
                    NewSmsActivity.checkedItems.remove(Integer.valueOf(item));
                }
            }
        });
        return convertView;

    }
}
