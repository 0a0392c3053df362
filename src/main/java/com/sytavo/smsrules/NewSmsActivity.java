/*
 * Lets the user compose and send an SMS to one or more ';'-separated numbers, picking the SIM on
 * multi-SIM devices and filling recipients from a contact picker in the same screen. onCreate
 * wires the views, loads the SIM list and pre-fills the form from a SENDTO or SEND intent. The
 * list button swaps the form for a contact list whose checked row positions are kept in the static
 * checkedItems by MultiContactSMSintentAdapter. The add and append buttons turn those positions
 * into numbers in the address field. Sending goes through Function.sendSMS only when this app is
 * the default SMS app.
 */
package com.sytavo.smsrules;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewSmsActivity extends AppCompatActivity implements View.OnClickListener {

    private String contactID;

    private ListView listContactsView;
    private MultiContactSMSintentAdapter adapter_contacts;
    /**
     * Latest result of getAllContacts. The adapter keeps the list object it was built with, so
     * reassigning this field alone does not change what the list shows.
     */
    ArrayList<ContactList> listOfContacts = new ArrayList<>();
    private EditText SearchContactsName;
    /**
     * Name filter applied by getAllContacts. Null keeps every contact.
     */
    private String search_contact = null;

    /**
     * Row positions, not contacts, of checked picker rows, written by
     * MultiContactSMSintentAdapter. It is cleared whenever the list is reloaded, because old
     * positions would then point at different contacts.
     */
    public static ArrayList<Integer> checkedItems = new ArrayList<>();

    //Multi-sim
    LinearLayout multi_simLayoutN;
    /**
     * Parallel to simCardList: index i in both lists describes the same active subscription. The
     * spinner shows this list, so its selected position indexes both lists.
     */
    public static ArrayList<String> simProviderList = new ArrayList<>();
    public static ArrayList<Integer> simCardList = new ArrayList<>();
    private Spinner simIDN_spinner;

    //New SMS
    EditText address, message;
    Button send_btn;

    //Toggle Layouts
    private View singleNumberView;
    private View contactNumberView;

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume.
        this.setTitle("Send New SMS");
    }

    /**
     * Fills simCardList and simProviderList from the active subscriptions. If there are two or
     * more, it shows them in the simIDN spinner; with one or none it hides the SIM chooser row.
     */
    public void addItemsOnSimIDN() {
        SubscriptionManager subscription_manager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(this),
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_PHONE_STATE)){
                Toast.makeText(this, "Please allow permission!", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},1);
        }

        // Until the permission is granted (onRequestPermissionsResult), or with no active SIM, no
        // SIM is listed.
        @SuppressLint("MissingPermission")
        List<SubscriptionInfo> subscriptionList = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED ? subscription_manager.getActiveSubscriptionInfoList() : null;
        if (subscriptionList == null) subscriptionList = new ArrayList<>();
        // The static lists are refilled on each start, so a SIM is never listed twice.
        simCardList.clear();
        simProviderList.clear();
        // Each subscription adds its id and display name at the same index of the two lists, which
        // keeps them parallel.
        for (SubscriptionInfo subscription_props : subscriptionList) {
            int subscriptionId = subscription_props.getSubscriptionId();
            simCardList.add(subscriptionId);

            // Carrier Name such as Airtel or Jio or Vi
            String carrier_name = subscription_props.getDisplayName().toString();
            simProviderList.add(carrier_name);
        }

        // The spinner is only set up when there is more than one SIM. The send handler checks the
        // same condition before it reads simIDN_spinner.
        if (simCardList.size() > 1) {
            // Add items to Sim ID
            multi_simLayoutN.setVisibility(View.VISIBLE);
            simIDN_spinner = findViewById(R.id.simIDN);

            // Custom adapter to colorize the list items
            ArrayAdapter<String> simListAdapter = new ArrayAdapter<String>(this, R.layout.simid_spinner_item, simProviderList){
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    // Even and odd dropdown positions get different backgrounds, so neighbouring
                    // entries look distinct.
                    if (position%2==0){
                        view.setBackgroundColor(Color.parseColor("#ffffcc"));
                    } else{
                        view.setBackgroundColor(Color.parseColor("#ffe6e6"));
                    }
                    return view;
                }
            };

            // Provide custom dropdown layout
            simListAdapter.setDropDownViewResource(R.layout.simid_spinner_item);
            // attaching data adapter to spinner
            simIDN_spinner.setAdapter(simListAdapter);

        } else {
            // If single sim disable select sim option
            multi_simLayoutN = findViewById(R.id.multi_simN);
            multi_simLayoutN.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SIMs are listed again once the phone state permission is granted.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addItemsOnSimIDN();
        }
    }

    /**
     * Views are looked up before addItemsOnSimIDN and processIntentData run, because both write
     * into them.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // For New SMS Activity
        setContentView(R.layout.send_new_sms_main);

        // UI components find id //
        address = findViewById(R.id.address);
        message = findViewById(R.id.message);
        send_btn = findViewById(R.id.send_btn);

        // Multi Sim
        multi_simLayoutN = findViewById(R.id.multi_simN);
        addItemsOnSimIDN();

        // Run only on a fresh start. After recreation the restored EditText contents are kept and
        // not overwritten by the launching intent.
        if (savedInstanceState == null) {
            processIntentData(getIntent());
        }

        // Contact picker
        listContactsView = findViewById(R.id.contact_list_view);
        SearchContactsName = findViewById(R.id.search_contact_name);

        ImageButton contactListButton = findViewById(R.id.listContactsButton);
        contactListButton.setOnClickListener(this);

        AppCompatButton addSelectedButton = findViewById(R.id.addSelectedNumber);
        AppCompatButton appendSelectedButton = findViewById(R.id.appendSelectedNumber);
        AppCompatButton dismissAddNum = findViewById(R.id.dismissAddNum);

        // Search button
        ImageButton searchButton = findViewById(R.id.search_contacts_button);
        ImageButton deleteFilterButton = findViewById(R.id.search_delete_cbutton);

        searchButton.setOnClickListener(this);
        deleteFilterButton.setOnClickListener(this);
        addSelectedButton.setOnClickListener(this);
        appendSelectedButton.setOnClickListener(this);
        dismissAddNum.setOnClickListener(this);

        // Toggle Layouts View with & without contact list
        singleNumberView = findViewById(R.id.new_sms_form);
        contactNumberView = findViewById(R.id.contact_list_container);

        // The compose form starts visible and the picker hidden. onClick and the add and append
        // helpers swap these two views.
        singleNumberView.setVisibility(View.VISIBLE);
        contactNumberView.setVisibility(View.INVISIBLE);

        send_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String sendText = address.getText().toString();
                String sendMessage = message.getText().toString();

                // Recipients are separated by ';'. For example, "111;222" gives ["111", "222"],
                // and each entry is sent on its own.
                String[] splitNumber = sendText.split(";");

                if (sendText.length() > 0 && sendMessage.length() > 0) {

                    // For multiple Sim
                    int simId = -1;
                    // With a single SIM the spinner was never set up, so simId stays -1. Otherwise
                    // simId is the spinner position, which lines up with simCardList.
                    if (simCardList.size() > 1) {
                        simId = simIDN_spinner.getSelectedItemPosition();
                    }

                    final String packageName = NewSmsActivity.this.getPackageName();
                    final String defaultSmsAppPackage = Telephony.Sms.getDefaultSmsPackage(NewSmsActivity.this.getBaseContext());
                    Fragment f = null;
                    // Sending is attempted only when this app is the default SMS app. Otherwise
                    // SetDefaultAppFragment replaces the flContent container and is added to the
                    // back stack, so Back returns to the form.
                    if(!packageName.equals(defaultSmsAppPackage)){
                        // Ask the user to make this the default SMS app
                        try {
                            f = SetDefaultAppFragment.class.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, f).addToBackStack(null).commit();

                        setTitle("Default SMS App");
                    } else {

                        // splitNumber and sendMessage were captured before the loop, so clearing
                        // the fields after one successful send does not stop the remaining
                        // recipients.
                        for ( String number : splitNumber) {

                            number = Helper.formatToValidSender(number);

                            Pattern VALID_PHONE_NUMBER_REGEX = Patterns.PHONE;
                            // Using Pre define pattern to match valid number in string
                            Matcher matcher = VALID_PHONE_NUMBER_REGEX.matcher(number);
                            // Each normalized number must fully match Patterns.PHONE. A
                            // non-matching entry only shows a toast, and the loop moves on to the
                            // next one.
                            if (matcher.matches()) {
                                if (Function.sendSMS(getBaseContext(), number, sendMessage, simId, simCardList)) {
                                    // After a reported success, the message is inserted into the
                                    // Sent provider with the current time in milliseconds, stored
                                    // as a string.
                                    ContentValues values = new ContentValues();
                                    values.put(Telephony.Sms.ADDRESS, number);
                                    values.put(Telephony.Sms.BODY, sendMessage);
                                    values.put(Telephony.Sms.DATE, System.currentTimeMillis() + "");
                                    getBaseContext().getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, values);
                                    Toast.makeText(getBaseContext(), "Message sent", Toast.LENGTH_SHORT).show();

                                    address.setText("");
                                    message.setText("");
                                }

                            } else {
                                Toast.makeText(getBaseContext(), "No Valid Number", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(getBaseContext(), "Add Number and Text", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Opening the picker builds a new adapter on listOfContacts and empties it, then fills it
        // from getAllContacts. The adapter holds the old list object, so addAll is what fills it,
        // not the reassignment.
        if (view.getId() == R.id.listContactsButton) {
            singleNumberView.setVisibility(View.INVISIBLE);
            contactNumberView.setVisibility(View.VISIBLE);

            // Clear selection list
            checkedItems.clear();

            adapter_contacts = new MultiContactSMSintentAdapter(this, listOfContacts);
            listContactsView.setAdapter(adapter_contacts);
            adapter_contacts.clear();

            listOfContacts = getAllContacts();
            adapter_contacts.addAll(listOfContacts);
            adapter_contacts.notifyDataSetChanged(); // Crucial add to refresh
        }

        // The add, append and dismiss buttons all end by showing the compose form again.
        if (view.getId() == R.id.addSelectedNumber) {
            addSelectedNumber(view);
        }
        if (view.getId() == R.id.appendSelectedNumber) {
            appendSelectedNumber(view);
        }
        if (view.getId() == R.id.dismissAddNum) {
            contactNumberView.setVisibility(View.INVISIBLE);
            singleNumberView.setVisibility(View.VISIBLE);
        }

        // Temp contact filter
        if (view.getId() == R.id.search_delete_cbutton) {
            // Clearing the filter resets the search text and search_contact, then reloads the
            // whole list. Checked positions are dropped because they refer to the old rows.
            SearchContactsName.setText("");
            search_contact = "";
            checkedItems.clear();
            adapter_contacts.clear();

            listOfContacts = getAllContacts();
            adapter_contacts.addAll(listOfContacts);
            adapter_contacts.notifyDataSetChanged(); // Crucial add to refresh
        }
        if (view.getId() == R.id.search_contacts_button) {
            // The typed text becomes the name filter for the reload below.
            search_contact = SearchContactsName.getText().toString();

            checkedItems.clear();
            adapter_contacts.clear();

            listOfContacts = getAllContacts();
            adapter_contacts.addAll(listOfContacts);
            adapter_contacts.notifyDataSetChanged(); // Crucial add to refresh
        }
    }

    /**
     * Replaces the address with the checked contacts' numbers joined by ';', skipping blank
     * numbers and the "No Mobile Number" placeholder. i counts only the numbers actually written,
     * so a separator goes only between them: checked rows with "111", "" and "222" give "111;222".
     * The picker is then emptied and hidden.
     */
    private void addSelectedNumber(View v) {
        address.setText("");
        int i=0;
        for(int n : checkedItems) {

            ContactList c = adapter_contacts.getItem(n);

            if (!Helper.isBlank(Objects.requireNonNull(c).number) && !c.number.equals("No Mobile Number")) {
                if (i>0) {
                    address.append(";");
                }
                i++;
                address.append(String.valueOf(c.number));
            }
        }

        adapter_contacts.clear();
        adapter_contacts.notifyDataSetChanged(); // Crucial add to refresh

        contactNumberView.setVisibility(View.INVISIBLE);
        singleNumberView.setVisibility(View.VISIBLE);
    }

    /**
     * Works like addSelectedNumber but keeps the existing address. A ';' is added first only when
     * the text is non-empty and does not already end with one. So "111" plus a checked "222"
     * becomes "111;222", and "111;" becomes "111;222" too.
     */
    private void appendSelectedNumber(View v) {
        if (!address.getText().toString().isEmpty() && !address.getText().toString().endsWith(";")) {
            address.append(";");
        }
        int i=0;
        for(int n : checkedItems) {

            ContactList c = adapter_contacts.getItem(n);

            if (!Helper.isBlank(Objects.requireNonNull(c).number) && !c.number.equals("No Mobile Number")) {
                if (i>0) {
                    address.append(";");
                }
                i++;
                address.append(String.valueOf(c.number));
            }
        }
        // The selection is used up here, so the next opening starts with nothing checked.
        checkedItems.clear();

        adapter_contacts.clear();
        adapter_contacts.notifyDataSetChanged(); // Crucial add to refresh

        contactNumberView.setVisibility(View.INVISIBLE);
        singleNumberView.setVisibility(View.VISIBLE);

    }

    // Listing the all the contacts from Phone Contacts & their corresponding number (Any)
    ArrayList<ContactList> getAllContacts() {

        // Holds the previous row's normalized number. A row is skipped only when it equals the row
        // just before it, so a number repeated back to back is dropped, while repeats elsewhere in
        // the sort order are kept.
        String CprvNumber = "0";
        ArrayList<ContactList> contacts = new ArrayList<>();

        // MOST SIMPLE way to get a list of phones
        // [!!] needs READ_CONTACTS permission
        Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // For Phone rows, data1 holds the phone number. The selection uses the has_phone_number
        // column as the condition, and rows come sorted by display name, so one contact's numbers
        // sit next to each other.
        String PhoneProjection[] = new String[] { "data1", "display_name", "_id" };
        Cursor cursor = getBaseContext().getContentResolver().query(
                uriPhone, PhoneProjection, "has_phone_number", null, "display_name ASC");
        // On an empty result the cursor starts after the last row, so the loop body never runs and
        // an empty list is returned.
        cursor.moveToFirst();

        // looping through all rows and adding to list
        while (!cursor.isAfterLast()) {
            String CnumberUN = cursor.getString(cursor.getColumnIndex("data1"));
            String CnameUN = cursor.getString(cursor.getColumnIndex("display_name"));
            int ID = cursor.getInt(cursor.getColumnIndex("_id"));

            // Avoids consecutive duplicate numbers:
            if(!Helper.formatToValidSender(CnumberUN).equals(CprvNumber)){
                CprvNumber = Helper.formatToValidSender(CnumberUN);
                // The contact stores the normalized number, which is what addSelectedNumber later
                // copies into the address field.
                ContactList c = new ContactList(CnameUN , CprvNumber,ID);

                // Temp Contact filter
                if (search_contact != null) {
                    // The filter is a case-insensitive substring match on the name. For example,
                    // "an" keeps "Anna" and "Dan".
                    if (c.name.toLowerCase().contains(search_contact.toLowerCase())) {
                        contacts.add(c);
                    }
                } else {
                    contacts.add(c);
                }
            }
            cursor.moveToNext();
        }
        cursor.close();

        return contacts;
    }

    /**
     * Pre-fills the form from the launching intent. SENDTO takes recipients from the data URI and
     * the body from the "sms_body" extra. A plain-text SEND fills only the message. Other actions
     * leave the form untouched.
     */
    private void processIntentData(Intent intent) {
        if (intent == null) return;

        if (Intent.ACTION_SENDTO.equals(intent.getAction())) {

            final String dataString = Uri.decode(intent.getDataString());
            final String body = intent.getStringExtra("sms_body");
            final String phone;

            // The address is decoded ("%2B" gives "+"), dashes and the smsto:/sms: schemes are
            // stripped, and commas become ';' to match the send splitter. For example,
            // "smsto:555-1234,555-9876" becomes "5551234;5559876".
            phone = dataString.replace("-", "").replace("smsto:", "").replace("sms:", "").replace(",", ";");

            address.setText(phone);
            message.setText(body);

        } else if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {

            final String sent_text = intent.getStringExtra(Intent.EXTRA_TEXT);
            message.setText(sent_text);

        }
    }

}
