/*
 * Binds each rule to a row with its sender, its pattern and a one-line summary of its vibrate and
 * alert actions, reusing recycled row views.
 */
package com.sytavo.smsrules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A row per rule: its sender, pattern, and vibrate and alert settings.
 */
class RuleListAdapter extends ArrayAdapter<RuleList> {

    public RuleListAdapter(Context context, ArrayList<RuleList> rules) {
        super(context, 0, rules);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        RuleList rule = getItem(position);

        // Recycled rows are reused; every text is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_rule_list, parent, false);
        }
        TextView tvSender = convertView.findViewById(R.id.ruleSender);
        TextView tvPattern = convertView.findViewById(R.id.rulePattern);
        TextView tvActions = convertView.findViewById(R.id.ruleActions);

        // An empty sender matches every sender.
        tvSender.setText(Helper.isBlank(Objects.requireNonNull(rule).get_sender()) ? "Any sender" : rule.get_sender());
        tvPattern.setText(rule.get_pattern());
        // Any positive flag counts as on: flag 1 with duration 3 gives "Vibrate 3 s".
        String vibrate = rule.get_is_vibrate() > 0 ? "Vibrate " + rule.get_vibrate_duration() + " s" : "No vibrate";
        String alert = rule.get_is_alert() > 0
                ? "Alert " + rule.get_alert_sound() + " x" + rule.get_alert_duration() : "No alert";
        // With alert sound "hospital" and duration 2, the line reads "Vibrate 3 s, Alert hospital
        // x2".
        tvActions.setText(vibrate + ", " + alert);
        return convertView;
    }
}
