/*
 * Presents a field for entering a new password for the user passed to newInstance, with OK and
 * cancel buttons handled by separate listener classes. onAttach requires the host to implement the
 * title and action interfaces, and it also fetches the shared DatabaseHelper that the OK listener
 * uses. onCreate then reads the username, and onCreateView sets the title, wires the buttons and
 * focuses the field. The soft keyboard is raised by a runnable posted to the field after a short
 * delay.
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

public class EditPasswordFragment extends Fragment {
	/**
	 * Package-visible so EditPasswordOkListener can read the entered text; the same applies to
	 * username and databaseHelper.
	 */
	EditText passwordEditText;
	private Button okButton;
	private Button cancelButton;
	String username;
	DatabaseHelper databaseHelper;
	private final static String ARG_SELECTED_USER = "arg_selected_user";
	private void focusAndShowKeyboard(EditText e) {
		// Show the soft keyboard after a 50 ms delay.
		e.postDelayed(new EditPasswordShowKeyboardRunnable(this, e), 50L);
	}

	private EditPasswordTitleListener mSetTitleListener;
	private EditPasswordActionListener mListener;

	public static EditPasswordFragment newInstance(String user) {
		EditPasswordFragment fragment = new EditPasswordFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SELECTED_USER, user);
		fragment.setArguments(args);
		return fragment;
	}

	public EditPasswordFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment.
		View view = inflater.inflate(R.layout.fragment_edit_password,
				container, false);

		passwordEditText = (EditText) view
				.findViewById(R.id.newPasswordEditText);
		cancelButton = (Button) view
				.findViewById(R.id.editPasswordCancelButton);
		okButton = (Button) view.findViewById(R.id.editPasswordOKButton);

		requestTitle(getString(R.string.edit_password));

		cancelButton.setOnClickListener(new EditPasswordCancelListener(this));

		okButton.setOnClickListener(new EditPasswordOkListener(this));

		// Focus is requested first so the delayed runnable shows the keyboard for a field that
		// already has focus.
		passwordEditText.requestFocus();
		focusAndShowKeyboard(passwordEditText);

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof EditPasswordTitleListener) {
			mSetTitleListener = (EditPasswordTitleListener) context;
		} else {
			// Either missing interface makes attachment fail at once.
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}

		if (context instanceof EditPasswordActionListener) {
			mListener = (EditPasswordActionListener) context;
		} else {
			throw new RuntimeException(
					context.toString()
							+ " must implement OnFragmentInteractionCloseAdminNavigationListener");
		}

		// Fetched here, before onCreateView wires the OK listener that reads it.
		databaseHelper = DatabaseHelper.getInstance(context);
	}

	public void notifyAction(String action, String param) {
		// After onDetach the listener is null and the call is ignored.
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
