package com.sytavo.smsrules;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * This {@link ViewRulesFragment} fragment handles the list of rules added by the user.
 * <p>
 * In this fragment, a list of rules added by the user is fetched from the database. Data is
 * formatted and presented in a listview by using a custom adapter {@link RuleListAdapter}.
 * The listview used here is a custom listview by the name of {@link SwipeMenuListView}. This
 * listview allows it to customize swipe menu and overall usability such as Swipe right to left
 * to edit and delete entries.
 */


public class ViewRulesFragment extends Fragment {

	private RuleListModel ruleListModel;
	private RuleListAdapter adapter;
	private ArrayList<RuleList> arrayOfRules;

	/**
	 * Handles the swipe menu creation in the listview. Sets width and background
	 */
	private final SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
			deleteItem.setBackground(R.color.red);
			// Width is in pixels, so the buttons take up more or less of the row depending on
			// screen density.
			deleteItem.setWidth(210);

			// Set the item's icon
			deleteItem.setIcon(R.drawable.ic_action_trash);

			// create "update" item
			SwipeMenuItem updateItem = new SwipeMenuItem(getContext());
			updateItem.setBackground(R.color.colorPrimary);
			updateItem.setWidth(210);
			updateItem.setIcon(R.drawable.ic_mode_edit);

			// add to menu
			menu.addMenuItem(deleteItem);
			// Adding order sets the index passed to the click listener, so changing it would swap
			// delete and update.
			menu.addMenuItem(updateItem);
		}
	};

	public ViewRulesFragment() {
		// Required empty public constructor
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle("List/Modify Rules");
		// The navigation drawer sits in the activity layout, so it is found through the root view;
		// this throws if the fragment view does not exist yet.
		NavigationView navigationView = Objects.requireNonNull(getView()).getRootView().
				findViewById(R.id.nav_view);
		navigationView.setCheckedItem(R.id.nav_view_rules);
	}

	public interface OnFragmentInteractionListener {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_view_rules, container, false);
		this.ruleListModel = new RuleListModel(getContext());
		final ImageButton filterButton = view.findViewById(R.id.filterBtn);

		// Construct the data source
		this.arrayOfRules = ruleListModel.getAllRules("date_desc");
		// Create the adapter to convert the array to views

		try {

			// The adapter starts with the rules ordered newest first.
			adapter = new RuleListAdapter(getContext(), arrayOfRules);
			// Attach the adapter to a ListView
			final SwipeMenuListView listView = view.findViewById(R.id.listRuleView);

			listView.setMenuCreator(creator);
			listView.setAdapter(adapter);
			// Only a right-to-left swipe opens the menu.
			listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);


			listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

					// Index follows the order items were added to the swipe menu: 0 is delete and
					// 1 is update.
					switch (index) {
						case 0:
							RuleList rule = adapter.getItem(position);
							// The row leaves the list only after the database reports a successful
							// removal, so the list never drops a rule that is still stored.
							if (ruleListModel.removeItem(Objects.requireNonNull(rule).get_id())) {
								adapter.remove(rule);
								adapter.notifyDataSetChanged();
								Toast.makeText(getContext(), "Rule Deleted", Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							RuleList rule_data = adapter.getItem(position);
							Fragment newFragment = null;
							Bundle bundle = new Bundle();
							try {
								newFragment = AddRuleMain.class.newInstance();
								// Every stored field of the rule is passed under these key names;
								// renaming a key means changing it wherever the arguments are read
								// too.
								bundle.putInt("ruleID", Objects.requireNonNull(rule_data).get_id());   // Rule id
								bundle.putString("sender", rule_data.get_sender());                        // Sender
								bundle.putString("pattern", rule_data.get_pattern());                            // Pattern
								bundle.putInt("is_vibrate", rule_data.get_is_vibrate());                // Vibrate on/off
								bundle.putInt("vibrate_duration", rule_data.get_vibrate_duration());    // Vibrate duration
								bundle.putInt("is_alert", rule_data.get_is_alert());                    // Alert on/off
								bundle.putString("alert_sound", rule_data.get_alert_sound());            // Alert sound / RingTone
								bundle.putInt("alert_duration", rule_data.get_alert_duration());        // Alert duration
								newFragment.setArguments(bundle);
								// Adding to the back stack lets Back return to this list instead
								// of leaving the screen.
								Objects.requireNonNull(getFragmentManager()).beginTransaction()
										.replace(R.id.flContent, Objects.requireNonNull(newFragment))
										.addToBackStack(null)
										.commit();
								Objects.requireNonNull(getActivity()).setTitle("Update Rule");

							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
					}
					// Returning false lets the swipe menu close after the click.
					return false;
				}
			});
		} catch (Exception e) {
			// A failure while setting up the list is only printed, so the screen still opens and
			// the filter button is still wired.
			System.out.println(e);
		}

		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupMenu popupMenu = new PopupMenu(Objects.requireNonNull(getContext()), view);

				popupMenu.getMenuInflater().inflate(R.menu.filter_menu, popupMenu.getMenu());
				// The click listener is set after show, which is enough because no item can be
				// chosen before the user taps.
				popupMenu.show();

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.sort_asc:
								// Each sort clears the adapter and reloads the rules from the
								// database in the chosen order, instead of sorting the rows
								// already shown.
								adapter.clear();
								arrayOfRules = ruleListModel.getAllRules("sender_asc");
								adapter.addAll(arrayOfRules);
								adapter.notifyDataSetChanged();
								return true;
							case R.id.sort_desc:
								adapter.clear();
								arrayOfRules = ruleListModel.getAllRules("sender_desc");
								adapter.addAll(arrayOfRules);
								adapter.notifyDataSetChanged();
								return true;
							case R.id.sort_date_desc:
								adapter.clear();
								arrayOfRules = ruleListModel.getAllRules("date_desc");
								adapter.addAll(arrayOfRules);
								adapter.notifyDataSetChanged();
								return true;
							case R.id.sort_date_asc:
								adapter.clear();
								arrayOfRules = ruleListModel.getAllRules("date_asc");
								adapter.addAll(arrayOfRules);
								adapter.notifyDataSetChanged();
								return true;
						}
						return false;
					}
				});
			}
		});
		return view;
	}
}
