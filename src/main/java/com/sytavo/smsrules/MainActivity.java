/*
 * Builds the drawer and ties its processing switch to the stored setting through SettingModel. It
 * then asks for any missing SMS, contacts and phone-state permissions and copies the shipped
 * sounds once. On first creation it shows the message list if this app is the default SMS app,
 * else SetDefaultAppFragment. After that, drawer picks replace the screen in flContent; the new
 * SMS item starts NewSmsActivity instead, and the processing item only flips the switch.
 */
package com.sytavo.smsrules;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.CompoundButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The launcher: a navigation drawer over the flContent frame, which shows the chosen screen.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AddRuleMain.OnFragmentInteractionListener {

    /**
     * Each permission is checked on start, and only those not yet granted are requested, together,
     * with request code 1.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private SettingModel settingModel;
    private SwitchCompat processingSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs after the listener is added, so the toolbar icon matches the drawer's current open
        // or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The switch shows whether incoming messages are checked against the rules (1 = on).
        settingModel = new SettingModel(this);
        // The menu item's action view must be a SwitchCompat for this cast.
        processingSwitch = (SwitchCompat) navigationView.getMenu().findItem(R.id.nav_processing).getActionView();
        // Any stored value other than 1 shows the switch off.
        processingSwitch.setChecked(settingModel.getValues() == 1);
        processingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires on every change, including toggle() from the drawer item, so each flip is
                // stored as 1 or 0.
                settingModel.updateProcessing(isChecked ? 1 : 0);
            }
        });

        requestMissingPermissions();
        copySounds();

        // After recreation the fragment manager restores the screen that was shown, so replacing
        // it here would discard it.
        if (savedInstanceState == null) {
            // Not the default SMS app: ask first, with nothing on the back stack, so Cancel ends the app.
            Fragment start = getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))
                    ? new MainSMSFragment() : new SetDefaultAppFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, start).commit();
        }
    }

    private void requestMissingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
    }

    /**
     * Copies the shipped sounds into files/sounds when that folder does not exist yet, so a
     * sound the user deleted stays deleted.
     */
    private void copySounds() {
        File soundsFolder = new File(getFilesDir(), "sounds");
        // An existing folder means the copy already ran. If the folder cannot be made, nothing is
        // copied and no error is shown.
        if (soundsFolder.exists() || !soundsFolder.mkdirs())
            return;
        try {
            // Any exception ends the loop. The folder then exists, so later launches do not copy
            // the files that were left.
            for (String name : getAssets().list("sounds")) {
                try (InputStream in = getAssets().open("sounds/" + name);
                     OutputStream out = new FileOutputStream(new File(soundsFolder, name))) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at the end of the asset, which ends the loop.
                    while ((read = in.read(buffer)) > 0)
                        out.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items go to the
        // default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Stays null for the new SMS item and for unknown ids, so the frame is kept and only the
        // drawer closes.
        Fragment fragment = null;
        switch (item.getItemId()) {
            case R.id.nav_messages:
                fragment = new MainSMSFragment();
                break;
            case R.id.nav_new_sms:
                startActivity(new Intent(this, NewSmsActivity.class));
                break;
            case R.id.nav_add_rule:
                fragment = new AddRuleMain();
                break;
            case R.id.nav_view_rules:
                fragment = new ViewRulesFragment();
                break;
            case R.id.nav_sounds:
                fragment = new DeleteSoundFragment();
                break;
            case R.id.nav_processing:
                processingSwitch.toggle();
                // Returning before closeDrawer keeps the drawer open, and false leaves the item
                // unhighlighted.
                return false;
        }
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
