/*
 * Shows a list of user names and, when one is tapped, swaps in the editor for that name inside the
 * user administration drawer's content area. The drawer item id travels through the fragment
 * arguments: newInstance stores it, onCreate reads it, and onCreateView (for the title) and
 * onItemClick (for the next fragment) both branch on it. Any id other than the username and
 * password items is taken as delete. The title reaches the host activity through the listener held
 * between onAttach and onDetach.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the active users, or only the logged-in one for a non-administrator. The one picked opens
 * the edit username, edit password or delete user fragment, according to the drawer item passed to
 * newInstance.
 */
public class UserListFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Key under which newInstance stores the drawer item id and onCreate reads it back.
	 */
	private final static String ARG_NAV_ITEM_ID = "arg_nav_item_id";

	private int navItemId;
	/**
	 * The names shown, kept so onItemClick can map a tapped position back to the same array the
	 * adapter was built from.
	 */
	private String[] users;

	private FragmentInteractionListener mListener;

	public static UserListFragment newInstance(int navItemId) {
		UserListFragment fragment = new UserListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_NAV_ITEM_ID, navItemId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment.
	 */
	public UserListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_list, container,
				false);

		if (navItemId == R.id.nav_edit_username) {
			requestTitle(getString(R.string.edit_username));
		} else if (navItemId == R.id.nav_edit_password) {
			requestTitle(getString(R.string.edit_password));
		} else {
			requestTitle(getString(R.string.delete_user));
		}

		// The full list is fetched first and then replaced for a non-administrator, so such a user
		// sees a single row. A null result becomes an empty array, so the adapter never gets null.
		users = DatabaseHelper.getInstance(getContext()).userTable.getAllUsers();
		// a non-administrator manages only their own account
		if (!DatabaseHelper.userTable.isAdministrator()) {
			users = new String[] {DatabaseHelper.userTable.getLoggedInUserName()};
		}
		if (users == null) {
			users = new String[0];
		}

		ListView userListView = (ListView) view.findViewById(R.id.userListView);
		userListView.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, users));
		userListView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String user = users[position];
		Fragment fragment;
		if (navItemId == R.id.nav_edit_username) {
			fragment = EditUsernameFragment.newInstance(user);
		} else if (navItemId == R.id.nav_edit_password) {
			fragment = EditPasswordFragment.newInstance(user);
		} else {
			fragment = DeleteUserFragment.newInstance(user);
		}
		// Replaces whatever the drawer content area holds, so the list gives way to the chosen
		// editor.
		getFragmentManager().beginTransaction().replace(R.id.content_user_admin_navigation_drawer,
				fragment, fragment.getTag()).commit();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement the listener; any other host fails as soon as the fragment
		// attaches.
		if (context instanceof FragmentInteractionListener) {
			mListener = (FragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement FragmentInteractionListener");
		}
	}

	public void requestTitle(String title) {
		// Before attach or after detach the listener is null, and the title request is dropped.
		if (mListener != null) {
			mListener.onFragmentSetTitle(title);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments navItemId stays 0, which matches neither drawer id tested later, so
		// the delete branch is taken.
		if (getArguments() != null) {
			navItemId = getArguments().getInt(ARG_NAV_ITEM_ID);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so requestTitle makes no calls on an activity the fragment has left.
		mListener = null;
	}

}
