/*
 * Shows a screen asking the user to make this app the default SMS app. The set button opens the
 * system prompt, and onActivityResult handles the answer: approval swaps in MainSMSFragment, while
 * any other result ends the task and the process. The cancel button goes back when the back stack
 * has an entry and otherwise closes the app the same way.
 */
package com.sytavo.smsrules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Objects;

public class SetDefaultAppFragment extends Fragment
{
    /**
     * Request code that ties the system prompt's result back to onActivityResult.
     */
    private static final int DEF_SMS_REQ=0;

    Button setDefault_btn;
    Button cancel_btn;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.set_default_app, container, false);

        setDefault_btn = view.findViewById(R.id.setDefault_btn);
        cancel_btn = view.findViewById(R.id.cancel_btn);
        final String packageName = getContext().getPackageName();

        setDefault_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =
                        new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                // startActivityForResult returns at once, so the back-stack pop below runs before
                // the user answers the prompt.
                startActivityForResult(intent,DEF_SMS_REQ);

                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
                    // Pop the top back stack entry
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty back stack means this fragment is the first screen, so there is nothing
                // to return to and the app is closed instead.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
                    // Pop the top back stack entry
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                else
                {
                    getActivity().finishAndRemoveTask();
                    System.exit(0);
                }

            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other combination, whether a refused prompt or a different request code, closes the
        // task and exits the process.
        if (requestCode == DEF_SMS_REQ && resultCode == Activity.RESULT_OK) {
            // Show the main SMS fragment
            Fragment fragment = null;
            try {
                // If reflection fails, fragment stays null and requireNonNull throws on the
                // replace line below.
                fragment = MainSMSFragment.class.newInstance();

            } catch (Exception e) {
                e.printStackTrace();
            }
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flContent, Objects.requireNonNull(fragment)).commit();
        }
        else {

            getActivity().finishAndRemoveTask();
            System.exit(0);
        }
    }


}
