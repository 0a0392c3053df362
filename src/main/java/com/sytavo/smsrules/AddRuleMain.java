/*
 * Runs the screen for creating or editing one SMS rule: a sender, a text pattern, vibrate and
 * alert flags with durations, and an alert sound name. onCreate reads an arguments bundle to
 * decide between add and update mode, and onCreateView fills the form and routes every button to
 * onClick. onClick switches among four overlapping panels (the form, the contacts list, the inbox
 * list and the sounds list); each list is loaded by a query method and filtered by its own search
 * text. A selected row is read through the public static checked indexes and copied into the form.
 * addRule then writes the rule through RuleListModel and pops the back stack.
 */
package com.sytavo.smsrules;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class AddRuleMain extends Fragment implements View.OnClickListener {

    /**
     * The three list views and their adapters are created or bound in onCreateView and onClick, so
     * the contact and sound adapters exist only after their panel has been opened once.
     */
    private ListView listContactsView, listSoundsView;
    private EditText addAlertDuration, addVibrateDuration, SearchContactsName, SearchSoundsName, SearchMessageSender;
    private AppCompatEditText addSenderEditor, addPatternEditor;
    private CheckBox is_vibrateCBK, is_alertCBK;
    private RuleListModel ruleListModel;
    private ContactAdapter adapter_contacts;
    private PhoneMessageAdapter adapter_messages;
    private View singleNumberView, contactNumberView, phoneMessagesView, soundMediaView;
    /**
     * Rule values copied from the arguments bundle in onCreate and used only to prefill the form;
     * ruleID selects the row that an update changes.
     */
    private int vibrate_duration, is_alert, alert_duration, ruleID, is_vibrate;
    private String alert_sound, sender, pattern;
    private TextView alertSoundTV;
    private SoundsAdapter adapter_sounds;
    /**
     * Public and static so other classes can read it; onClick sets it to the current alert sound
     * text just before the sound list is shown.
     */
    public static String mediaFile;
    /**
     * Index of the selected row in the matching adapter, with -1 meaning nothing is selected; this
     * class resets each one to -1 whenever its list is reloaded or a selection is consumed.
     */
    public static int checkedContact = -1, checkedMessage = -1, checkedSound = -1;
    private boolean is_update;

    private OnFragmentInteractionListener mListener;

    private final ArrayList<PhoneMessageList> arrayOfPhoneMessages = new ArrayList<>();
    ArrayList<ContactList> listOfContacts = new ArrayList<>();
    ArrayList<String> listOfSounds = new ArrayList<>();

    /**
     * Search filters for the three lists; null and "" both let every row through, because
     * contains("") is always true.
     */
    private String search_message = null, search_contact = null, search_sound = null;

    public AddRuleMain() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView() is non-null here because onCreateView has returned a view by the time the
        // fragment resumes; the navigation drawer lives in the activity, so it is found from the
        // root view.
        getActivity().setTitle("Add New Rule");
        NavigationView navigationView = Objects.requireNonNull(getView()).getRootView().findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_add_rule);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any arguments bundle at all switches the fragment into update mode; a missing key gives
        // 0 for the ints, null for the strings and -1 for ruleID.
        Bundle bundle = getArguments();
        if (bundle != null) {
            is_update =  true;
            ruleID = bundle.getInt("ruleID", -1);
            sender = bundle.getString("sender");
            pattern = bundle.getString("pattern");
            is_vibrate = bundle.getInt("is_vibrate");
            vibrate_duration = bundle.getInt("vibrate_duration");
            is_alert = bundle.getInt("is_alert");
            alert_sound = bundle.getString("alert_sound");
            alert_duration = bundle.getInt("alert_duration");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.add_rule_main, container, false);
        /*
        Components with ids for text inputs are added here.
         */

        addSenderEditor = rootView.findViewById(R.id.add_sender);
        addPatternEditor = rootView.findViewById(R.id.add_text_pattern);

        is_vibrateCBK = rootView.findViewById(R.id.vibrate);
        addVibrateDuration = rootView.findViewById(R.id.vibDuration);
        // Both duration fields get an InputFilterMinMax built with the bounds "1" and "90";
        // addRule still falls back to 3 when a field is left empty.
        addVibrateDuration.setFilters(new InputFilter[]{new InputFilterMinMax("1", "90")});

        is_alertCBK = rootView.findViewById(R.id.alert);
        alertSoundTV = rootView.findViewById(R.id.alert_sound);
        addAlertDuration = rootView.findViewById(R.id.alertDuration);
        addAlertDuration.setFilters(new InputFilter[]{new InputFilterMinMax("1", "90")});

        // The message adapter is backed by the final arrayOfPhoneMessages list, so it is the only
        // adapter built once; the contact and sound adapters are rebuilt each time their panel
        // opens.
        adapter_messages = new PhoneMessageAdapter(getContext(), arrayOfPhoneMessages);
        listContactsView = rootView.findViewById(R.id.contact_list_view);
        SearchContactsName = rootView.findViewById(R.id.search_contact_name);
        SearchSoundsName = rootView.findViewById(R.id.search_sound_name);
        listSoundsView = rootView.findViewById(R.id.sound_list_view);
        ListView listMessagesView = rootView.findViewById(R.id.phone_inbox_messages_list_view);
        listMessagesView.setAdapter(adapter_messages);
        SearchMessageSender = rootView.findViewById(R.id.search_message_sender);
        AppCompatButton addRuleButton = rootView.findViewById(R.id.add_rule_button);

        // In update mode the form is prefilled from the fields read in onCreate, and the button
        // text switches so that addRule calls upDateRule instead of insertRule.
        if(is_update){
            /*
            This part will be executed if this fragment was called
             to update an already existing rule
             */
            addSenderEditor.setText(sender);
            addPatternEditor.setText(pattern);
            is_vibrateCBK.setChecked(is_vibrate>0);
            addVibrateDuration.setText(String.valueOf(vibrate_duration));
            is_alertCBK.setChecked(is_alert > 0);
            alertSoundTV.setText(String.valueOf(alert_sound));
            addAlertDuration.setText(String.valueOf(alert_duration));
            addRuleButton.setText("Update Rule");
        }

        ImageButton listContacts = rootView.findViewById(R.id.listContactsRuleButton);
        listContacts.setOnClickListener(this);
        ImageButton listPhoneMessages = rootView.findViewById(R.id.listSmsRuleButton);
        listPhoneMessages.setOnClickListener(this);

        AppCompatButton addSelectedNumber = rootView.findViewById(R.id.addSelectedNumber);
        AppCompatButton dismissAddNumButton = rootView.findViewById(R.id.dismissAddNum);
        AppCompatButton addSelectedMessagesButton = rootView.findViewById(R.id.addSelectedMessages);
        AppCompatButton dismissAddMessageButton = rootView.findViewById(R.id.dismissAddMessage);

        AppCompatButton addSelectedSoundButton = rootView.findViewById(R.id.handleSelectedSound);
        AppCompatButton dismissHandleSoundButton = rootView.findViewById(R.id.dismissHandleSound);

        ImageButton searchContactsButton = rootView.findViewById(R.id.search_contacts_button);
        searchContactsButton.setOnClickListener(this);
        ImageButton searchDeleteCButton = rootView.findViewById(R.id.search_delete_cbutton);
        searchDeleteCButton.setOnClickListener(this);

        ImageButton searchMessagesButton = rootView.findViewById(R.id.search_messages_button);
        searchMessagesButton.setOnClickListener(this);
        ImageButton searchDeleteMButton = rootView.findViewById(R.id.search_delete_mbutton);
        searchDeleteMButton.setOnClickListener(this);

        ImageButton searchSoundsButton = rootView.findViewById(R.id.search_sounds_button);
        searchSoundsButton.setOnClickListener(this);
        ImageButton searchDeleteSButton = rootView.findViewById(R.id.search_delete_sbutton);
        searchDeleteSButton.setOnClickListener(this);

        // This is the same view as alertSoundTV; tapping the sound name opens the sounds panel.
        TextView alert_sound = rootView.findViewById(R.id.alert_sound);
        alert_sound.setOnClickListener(this);

        addSenderEditor.requestFocus();
        addSelectedNumber.setOnClickListener(this);
        dismissAddNumButton.setOnClickListener(this);
        addSelectedMessagesButton.setOnClickListener(this);
        dismissAddMessageButton.setOnClickListener(this);
        addSelectedSoundButton.setOnClickListener(this);
        dismissHandleSoundButton.setOnClickListener(this);
        addRuleButton.setOnClickListener(this);

        ruleListModel = new RuleListModel(getContext());

        // Only the form starts visible; onClick later swaps which of these four containers is
        // shown.
        singleNumberView =  rootView.findViewById(R.id.add_rule_form);
        contactNumberView =  rootView.findViewById(R.id.contact_list_container);
        Button appendSelectedNumber = rootView.findViewById(R.id.appendSelectedNumber);
        appendSelectedNumber.setVisibility(View.INVISIBLE);
        phoneMessagesView = rootView.findViewById((R.id.phone_messages_container));
        soundMediaView = rootView.findViewById(R.id.sounds_list_container);
        singleNumberView.setVisibility(View.VISIBLE);
        contactNumberView.setVisibility(View.INVISIBLE);
        phoneMessagesView.setVisibility(View.INVISIBLE);
        soundMediaView.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, otherwise attaching fails at
        // once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // The ids are tested one after another with plain ifs; a view has a single id, so at most
        // one branch runs per click.
        if(v.getId() == R.id.listContactsRuleButton) {
            singleNumberView.setVisibility(View.INVISIBLE);
            contactNumberView.setVisibility(View.VISIBLE);
            SearchContactsName.setText("");
            search_contact = "";
            checkedContact = -1;
            // The panel opens unfiltered: the search box and filter are cleared, a new adapter is
            // bound to the emptied list, and the fresh query result is then added through addAll.
            listOfContacts.clear();
            adapter_contacts = new ContactAdapter(getContext(), listOfContacts);
            listContactsView.setAdapter(adapter_contacts);
            listOfContacts = getAllContacts();
            adapter_contacts.addAll(listOfContacts);
            adapter_contacts.notifyDataSetChanged();
        }
        // Opening the inbox list does not clear search_message, so a filter typed earlier still
        // applies the next time the panel opens.
        if(v.getId() == R.id.listSmsRuleButton) {
            retrievePhoneMessages();
        }
        if(v.getId() == R.id.add_rule_button) {
            addRule(v);
        }
        if(v.getId() == R.id.addSelectedNumber) {
            addSelectedNumber(v);
        }
        if(v.getId() == R.id.dismissAddNum) {
            contactNumberView.setVisibility(View.INVISIBLE);
            phoneMessagesView.setVisibility(View.INVISIBLE);
            soundMediaView.setVisibility(View.INVISIBLE);
            singleNumberView.setVisibility(View.VISIBLE);
        }
        if(v.getId() == R.id.addSelectedMessages) {
            addSelectedMessages(v);
        }
        if(v.getId() == R.id.dismissAddMessage) {
            contactNumberView.setVisibility(View.INVISIBLE);
            phoneMessagesView.setVisibility(View.INVISIBLE);
            soundMediaView.setVisibility(View.INVISIBLE);
            singleNumberView.setVisibility(View.VISIBLE);
        }
        // The contact search buttons use adapter_contacts, which exists only after
        // listContactsRuleButton has opened the contacts panel.
        if(v.getId() == R.id.search_delete_cbutton) {
            SearchContactsName.setText("");
            search_contact = "";
            checkedContact = -1;
            adapter_contacts.clear();
            listOfContacts = getAllContacts();
            adapter_contacts.addAll(listOfContacts);
            adapter_contacts.notifyDataSetChanged();
        }
        if(v.getId() == R.id.search_contacts_button) {
            search_contact = SearchContactsName.getText().toString();
            checkedContact = -1;
            listOfContacts.clear();
            adapter_contacts.clear();
            listOfContacts = getAllContacts();
            adapter_contacts.addAll(listOfContacts);
            adapter_contacts.notifyDataSetChanged();
        }

        // Clearing the message search resets the filter to "", which matches every address, then
        // reloads the inbox.
        if(v.getId() == R.id.search_delete_mbutton) {
            SearchMessageSender.setText("");
            search_message = "";
            checkedMessage = -1;
            adapter_messages.clear();
            retrievePhoneMessages();
        }
        if(v.getId() == R.id.search_messages_button) {
            search_message = SearchMessageSender.getText().toString();
            checkedMessage = -1;
            adapter_messages.clear();
            retrievePhoneMessages();
        }

        if(v.getId() == R.id.alert_sound) {
            singleNumberView.setVisibility(View.INVISIBLE);
            soundMediaView.setVisibility(View.VISIBLE);
            checkedSound = -1;
            // The currently shown sound name is published in mediaFile before the sound list is
            // built.
            mediaFile = alertSoundTV.getText().toString();
            listOfSounds.clear();
            adapter_sounds = new SoundsAdapter(getContext(), listOfSounds);
            listSoundsView.setAdapter(adapter_sounds);
            listOfSounds = getAllSounds();
            adapter_sounds.addAll(listOfSounds);
            adapter_sounds.notifyDataSetChanged();
        }
        if(v.getId() == R.id.search_sounds_button) {
            search_sound = SearchSoundsName.getText().toString();
            checkedSound = -1;
            listOfSounds.clear();
            adapter_sounds.clear();
            listOfSounds = getAllSounds();
            adapter_sounds.addAll(listOfSounds);
            adapter_sounds.notifyDataSetChanged();
        }

        if(v.getId() == R.id.search_delete_sbutton) {
            SearchSoundsName.setText("");
            search_sound = "";
            checkedSound = -1;
            adapter_sounds.clear();
            listOfSounds = getAllSounds();
            adapter_sounds.addAll(listOfSounds);
            adapter_sounds.notifyDataSetChanged();
        }

        // adapter_sounds.onDestroy() is called before the selected sound is read, both on confirm
        // and on dismiss.
        if(v.getId() == R.id.handleSelectedSound) {
            adapter_sounds.onDestroy();
            addSelectedSound(v);
        }
        if(v.getId() == R.id.dismissHandleSound) {
            adapter_sounds.onDestroy();
            contactNumberView.setVisibility(View.INVISIBLE);
            phoneMessagesView.setVisibility(View.INVISIBLE);
            soundMediaView.setVisibility(View.INVISIBLE);
            singleNumberView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method adds a new rule to rule table, or
     * update a previous added rule
     */
    private void addRule(View v) {
        // A rule is saved unless both sender and pattern are blank; one filled field is enough.
        String formSender, formPattern, soundText;
        int formVibrator, formAlert, addVibrateColumn, addAlertColumn;

        formSender = Objects.requireNonNull(addSenderEditor.getText()).toString();
        formPattern = Objects.requireNonNull(addPatternEditor.getText()).toString();

        // Checkbox states are stored as 1 or 0, matching the is_vibrate > 0 and is_alert > 0 tests
        // used when prefilling.
        formVibrator = (is_vibrateCBK.isChecked())?1:0;
        formAlert = (is_alertCBK.isChecked())?1:0;

        // An empty duration field defaults to 3; for example, vibrate checked with a blank field
        // stores vibrate 1 and duration 3.
        if(!addVibrateDuration.getText().toString().isEmpty()){
            addVibrateColumn = Integer.parseInt(addVibrateDuration.getText().toString());
        } else {
            addVibrateColumn = 3;
        }

        if(!addAlertDuration.getText().toString().isEmpty()){
            addAlertColumn = Integer.parseInt(addAlertDuration.getText().toString());
        } else {
            addAlertColumn = 3;
        }

        soundText = alertSoundTV.getText().toString();
        // The field keeps the chosen sound so it matches what was just saved.
        alert_sound = soundText;

        if(Helper.isBlank(formSender) && Helper.isBlank((formPattern))) {
            Toast.makeText(this.getContext(), "Please enter Sender and Pattern", Toast.LENGTH_SHORT).show();
        }else {
            RuleList rule = new RuleList(formSender, formPattern, formVibrator, addVibrateColumn, formAlert, soundText, addAlertColumn);
            // Update mode rewrites the row whose id is ruleID; otherwise a new row is inserted and
            // a positive returned id counts as success.
            if(is_update){
                //Only update the values of the rule
                if(ruleListModel.upDateRule(ruleID, formSender, formPattern, formVibrator, addVibrateColumn, formAlert, soundText, addAlertColumn)) {
                    Toast.makeText(this.getContext(), "Rule Updated", Toast.LENGTH_LONG).show();
                }
            } else {
                // Create a new row (Rule) in repository
                if(ruleListModel.insertRule(rule, true) > 0L)
                    Toast.makeText(this.getContext(), "Rule added to rules list", Toast.LENGTH_LONG).show();
            }

            // The back stack is popped after any save attempt, even when the update or insert did
            // not report success and no toast was shown.
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * This method adds the selected contact number to sender field editor
     */
    private void addSelectedNumber(View v) {
        // checkedContact indexes adapter_contacts, so it is only meaningful while that adapter
        // still holds the list it was set against.
        if(AddRuleMain.checkedContact >= 0) {
            ContactList contactList = adapter_contacts.getItem(AddRuleMain.checkedContact);
            // An empty number and the literal text "No Mobile Number" are both treated as having
            // no number; the form returns with focus on the sender field.
            if(Helper.isBlank(Objects.requireNonNull(contactList).number) || contactList.number.equals("No Mobile Number")) {
                contactNumberView.setVisibility(View.INVISIBLE);
                phoneMessagesView.setVisibility(View.INVISIBLE);
                singleNumberView.setVisibility(View.VISIBLE);
                Toast.makeText(this.getContext(), "No Mobile number for contact!", Toast.LENGTH_SHORT).show();
                addSenderEditor.requestFocus();
            } else {
                addSenderEditor.setText(String.valueOf(contactList.number));
                contactNumberView.setVisibility(View.INVISIBLE);
                singleNumberView.setVisibility(View.VISIBLE);
                addPatternEditor.requestFocus();
            }
            // Either way the selection is used up: the adapter is emptied and the index goes back
            // to -1, so the next opening must reload the contacts.
            adapter_contacts.clear();
            AddRuleMain.checkedContact = -1;
        }else {
            Toast.makeText(this.getContext(), "Please select a contact", Toast.LENGTH_LONG).show();
            contactNumberView.setVisibility(View.INVISIBLE);
            phoneMessagesView.setVisibility(View.INVISIBLE);
            singleNumberView.setVisibility(View.VISIBLE);
            addSenderEditor.requestFocus();
        }
    }

    /**
     * This method adds the selected message address to sender field editor
     */
    private void addSelectedMessages(View v) {
        // With no message selected (checkedMessage < 0) this method changes nothing and the inbox
        // panel stays open.
        if(AddRuleMain.checkedMessage >= 0) {
            PhoneMessageList messageList = adapter_messages.getItem(AddRuleMain.checkedMessage);
            if(Helper.isBlank(Objects.requireNonNull(messageList).getAddress())) {
                Toast.makeText(this.getContext(), "Please select a message", Toast.LENGTH_LONG).show();
                contactNumberView.setVisibility(View.INVISIBLE);
                phoneMessagesView.setVisibility(View.INVISIBLE);
                singleNumberView.setVisibility(View.VISIBLE);
            } else {
                // Only the sender address is copied; the message body is not copied into the
                // pattern field.
                addSenderEditor.setText(String.valueOf(messageList.getAddress()));
                phoneMessagesView.setVisibility(View.INVISIBLE);
                singleNumberView.setVisibility(View.VISIBLE);
                addPatternEditor.requestFocus();
                adapter_messages.clear();
                AddRuleMain.checkedMessage = -1;
            }
        }
    }

    /**
     * This method adds the selected sound file name to alert sound textview
     */
    private void addSelectedSound(View v) {
        // With no sound selected, every panel is hidden and the form is shown again, leaving the
        // current sound name as it was.
        if(AddRuleMain.checkedSound >= 0) {
            String soundFile = adapter_sounds.getItem(AddRuleMain.checkedSound);
            if(Helper.isBlank(Objects.requireNonNull(soundFile))) {
                Toast.makeText(this.getContext(), "Please select a media file", Toast.LENGTH_LONG).show();
                contactNumberView.setVisibility(View.INVISIBLE);
                phoneMessagesView.setVisibility(View.INVISIBLE);
                soundMediaView.setVisibility(View.INVISIBLE);
                singleNumberView.setVisibility(View.VISIBLE);
            } else {
                // The stored sound is the bare name without its .mp3 suffix, as getAllSounds lists
                // it.
                alertSoundTV.setText(soundFile);
                soundMediaView.setVisibility(View.INVISIBLE);
                singleNumberView.setVisibility(View.VISIBLE);
                adapter_sounds.clear();
                AddRuleMain.checkedSound = -1;
            }
        } else {
            contactNumberView.setVisibility(View.INVISIBLE);
            phoneMessagesView.setVisibility(View.INVISIBLE);
            soundMediaView.setVisibility(View.INVISIBLE);
            singleNumberView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method retrieves phone messages of the last 14 days
     * from inbox and adds them to the adapter
     */
    private void retrievePhoneMessages() {
        // Only messages whose date is in the last 14 days are fetched; the provider stores dates
        // in milliseconds, so the value is divided by 1000 before SQLite's unixepoch conversion.
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor inboxCursor = Objects.requireNonNull(getContext()).getContentResolver().query(uri,
                null, "datetime(date/1000, 'unixepoch') between date('now', '-14 day') and date('now')",
                null, null);

        // When the query returns nothing, the current panel stays on screen and only a toast is
        // shown; the message panel opens only when at least one message exists.
        if((inboxCursor == null) || (inboxCursor.getCount() < 1)) {
            Toast.makeText(this.getContext(), "You have no SMS Messages!", Toast.LENGTH_SHORT).show();
            if (inboxCursor != null) inboxCursor.close();
        } else {
            contactNumberView.setVisibility(View.INVISIBLE);
            singleNumberView.setVisibility(View.INVISIBLE);
            // The adapter is emptied before loading, so repeated searches replace the list instead
            // of adding to it.
            adapter_messages.clear();
            phoneMessagesView.setVisibility(View.VISIBLE);

            if (inboxCursor.moveToFirst()) { // must check the result to prevent exception
                do {
                    PhoneMessageList phoneMessageList = new PhoneMessageList();

                    String msgID = inboxCursor.getString(inboxCursor.getColumnIndexOrThrow("_id"));
                    phoneMessageList.setId(msgID);
                    phoneMessageList.setAddress(inboxCursor.getString(
                            inboxCursor.getColumnIndexOrThrow("address")));
                    phoneMessageList.setMsg(inboxCursor.getString(
                            inboxCursor.getColumnIndexOrThrow("body")));
                    phoneMessageList.setReadState(inboxCursor.getString(inboxCursor.getColumnIndex("read")));
                    phoneMessageList.setTime(inboxCursor.getString(
                            inboxCursor.getColumnIndexOrThrow("date")));

                    // The filter is a case-insensitive substring match on the sender address; for
                    // example, search "bank" keeps "MyBank" but drops "+15550100".
                    if(search_message != null) {
                        if (phoneMessageList.getAddress().toLowerCase().contains(search_message.toLowerCase()))
                            adapter_messages.add(phoneMessageList);
                    } else
                        adapter_messages.add(phoneMessageList);
                } while (inboxCursor.moveToNext());
            }
            // The cursor is closed here on the non-empty path and in the branch above on the empty
            // path, so each query closes its cursor.
            try {
                if (!(inboxCursor.isClosed()))
                    inboxCursor.close();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This method retrieves contacts with phone numbers,
     * filtered by the contact search text
     *
     * @return a list of ContactList
     */
    ArrayList<ContactList> getAllContacts() {
        ArrayList<ContactList> nameList = new ArrayList<>();
        // cnumber holds the last formatted number that was added; it starts as "0", so the first
        // row is added unless its number formats to "0".
        String cnumber = "0";
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts._ID,
        };

        String SORT_ORDER = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
        // The bare HAS_PHONE_NUMBER column works as the WHERE clause, so only rows where that flag
        // is non-zero are returned.
        String SELECTION =  ContactsContract.Contacts.HAS_PHONE_NUMBER;
        Cursor names = getContext().getContentResolver().query(uri, projection, SELECTION, null, SORT_ORDER);
        // Rows come back sorted by display name, so the same contact's rows are usually next to
        // each other, which the duplicate check below relies on.
        names.moveToFirst();
        String rawNumber;
        String contactName;
        int contactID;
        while (!names.isAfterLast()) {
            rawNumber = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contactName = names.getString(names.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            contactID = names.getInt(names.getColumnIndex(ContactsContract.Contacts._ID));
            // skip a number that repeats the previously added one
            if(!Helper.formatToValidSender(rawNumber).equals(cnumber)) {
                // cnumber is updated before the search filter runs, so a number rejected by the
                // search still counts as the previous number for the next row.
                cnumber = Helper.formatToValidSender(rawNumber);
                ContactList contact = new ContactList(contactName, cnumber, contactID);
                // The contact search matches the display name, case-insensitively, not the number.
                if(search_contact != null) {
                    if (contact.name.toLowerCase().contains(search_contact.toLowerCase()))
                        nameList.add(contact);
                } else {
                    nameList.add(contact);
                }
            }
            names.moveToNext();
        }

        names.close();

        return nameList;
    }

    /**
     * This method retrieves the names of the files in the
     * sounds directory in files directory, without the .mp3 extension
     */
    ArrayList<String> getAllSounds() {
        // Sounds are read from a "sounds" folder under the app's private files directory, not from
        // shared media storage.
        String ROOT = getContext().getFilesDir() + "/sounds/";
        File soundsFolder = new File(ROOT);
        ArrayList<String> nameList = new ArrayList<>();
        String cname;
        String extension = ".mp3";

        for(File listOfSound:soundsFolder.listFiles()){
            cname = listOfSound.getName();
            // The name is cut at the last ".mp3" found in it: "bell.mp3" gives index 4 and becomes
            // "bell"; a file named just ".mp3" gives index 0 and keeps its full name; a file with
            // no ".mp3" also keeps its full name.
            int dot = cname.lastIndexOf(extension);
            if(dot > 0)
                cname = cname.substring(0, dot);

            // As with contacts, the search is a case-insensitive substring of the shown name; a
            // null or empty search lists every file.
            if(search_sound != null) {
                if (cname.toLowerCase().contains(search_sound.toLowerCase()))
                    nameList.add(cname);
            } else {
                nameList.add(cname);
            }

        }

        return nameList;
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The single callback takes a Uri; onAttach stores the host that implements it and
         * onDetach clears it.
         */
        void onFragmentInteraction(Uri uri);
    }
}
