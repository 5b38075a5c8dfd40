/*
 * Presents the selected user's current name and a field for a new one, with OK and cancel buttons
 * handled by separate listener classes. onAttach requires the host to implement the title and
 * action interfaces and fetches the shared DatabaseHelper. onCreate reads the selected username
 * from the arguments, and onCreateView sets the title, shows the current name, wires the buttons
 * and focuses the input. The keyboard is shown by a runnable posted after a delay, both here and
 * again when the OK listener rejects a duplicate name.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EditUsernameFragment extends Fragment {
	/**
	 * Package-visible so EditUsernameOkListener can read, clear and refocus it; username and
	 * databaseHelper are shared the same way.
	 */
	EditText newUsernameEditText;
	private Button okButton;
	private Button cancelButton;
	String username;
	DatabaseHelper databaseHelper;
	private TextView currentUsernameTextView;
	private final static String ARG_SELECTED_USER = "arg_selected_user";
	private void focusAndShowKeyboard(EditText e) {
		// Show the soft keyboard after a 50 ms delay.
		e.postDelayed(new EditUsernameShowKeyboardRunnable(this, e), 50L);
	}

	// Lets the OK listener reach the private keyboard helper.
	static void showKeyboard(EditUsernameFragment fragment, EditText e) {
		fragment.focusAndShowKeyboard(e);
	}

	private EditUsernameTitleListener mSetTitleListener;
	private EditUsernameActionListener mListener;

	/**
	 * The current name travels in the arguments bundle so onCreate can restore it if the fragment
	 * is recreated.
	 */
	public static EditUsernameFragment newInstance(String currentUser) {
		EditUsernameFragment fragment = new EditUsernameFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SELECTED_USER, currentUser);
		fragment.setArguments(args);
		return fragment;
	}

	public EditUsernameFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Requested before inflation; it only needs the callback captured in onAttach.
		requestTitle(getString(R.string.edit_username));

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_edit_username,
				container, false);

		currentUsernameTextView = (TextView) view
				.findViewById(R.id.currentUsernameTextView);
		newUsernameEditText = (EditText) view
				.findViewById(R.id.newUsernameEditText);
		cancelButton = (Button) view
				.findViewById(R.id.editUsernameCancelButton);
		okButton = (Button) view.findViewById(R.id.editUsernameOKButton);

		// Built from username, which onCreate set before this method runs.
		currentUsernameTextView.setText(getString(R.string.selected_user)
				+ ": " + username);

		cancelButton.setOnClickListener(new EditUsernameCancelListener(this));

		okButton.setOnClickListener(new EditUsernameOkListener(this));

		newUsernameEditText.requestFocus();
		focusAndShowKeyboard(newUsernameEditText);

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof EditUsernameTitleListener) {
			mSetTitleListener = (EditUsernameTitleListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionSetTitleListener");
		}

		if (context instanceof EditUsernameActionListener) {
			mListener = (EditUsernameActionListener) context;
		} else {
			throw new RuntimeException(
					context.toString()
							+ " must implement OnFragmentInteractionCloseAdminNavigationListener");
		}

		// Must be set here because the OK listener reads it on every click.
		databaseHelper = DatabaseHelper.getInstance(context);
	}

	public void notifyAction(String action, String param) {
		if (mListener != null) {
			mListener.onFragmentInteraction(action, param);
		}
	}

	public void requestTitle(String action) {
		if (mSetTitleListener != null) {
			mSetTitleListener.onFragmentSetTitle(action);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			username = getArguments().getString(ARG_SELECTED_USER);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mSetTitleListener = null;
		mListener = null;
	}

}
