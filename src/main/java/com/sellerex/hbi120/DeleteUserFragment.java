/*
 * Shows a confirmation screen naming the user to delete and wires its OK and cancel buttons to
 * listener objects. The host activity must implement both the title and action callback
 * interfaces. onAttach captures them, onCreate reads the username from the arguments, and
 * onCreateView then uses both to set the title and message. onDetach drops the callbacks so later
 * requests do nothing.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class DeleteUserFragment extends Fragment {
	private final static String ARG_USER_TO_EDIT = "arg_user_to_delete";

	String username;

	private Button okButton;
	private Button cancelButton;
	private TextView messageTextView;

	DatabaseHelper databaseHelper;

	private DeleteUserTitleListener mSetTitleListener;
	private DeleteUserActionListener mListener;

	/**
	 * Storing the username in the arguments bundle lets it be read back in onCreate, including
	 * when the framework recreates the fragment.
	 */
	public static DeleteUserFragment newInstance(String user) {
		DeleteUserFragment fragment = new DeleteUserFragment();
		Bundle args = new Bundle();
		args.putString(ARG_USER_TO_EDIT, user);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fragments need a public no-argument constructor for recreation; their state comes from
	 * newInstance's arguments.
	 */
	public DeleteUserFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_delete_user, container,
				false);

		requestTitle(getString(R.string.delete_user));

		messageTextView = (TextView) view
				.findViewById(R.id.userToDeleteTextView);

		cancelButton = (Button) view.findViewById(R.id.deleteUserCancelButton);
		okButton = (Button) view.findViewById(R.id.deleteUserOKButton);

		messageTextView.setText(getString(R.string.user_to_delete)
				+ ": " + username);

		cancelButton.setOnClickListener(new DeleteUserCancelListener(this));

		okButton.setOnClickListener(new DeleteUserOkListener(this));

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof DeleteUserTitleListener) {
			mSetTitleListener = (DeleteUserTitleListener) context;
		} else {
			// Attaching to a host that lacks either interface throws at once, so an attached
			// fragment always holds both callbacks.
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionSetTitleListener");
		}

		if (context instanceof DeleteUserActionListener) {
			mListener = (DeleteUserActionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}

	}

	public void notifyUserAction(String action, String param) {
		// The null check makes calls after onDetach silent.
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
			username = getArguments().getString(ARG_USER_TO_EDIT);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mSetTitleListener = null;
		mListener = null;
	}

}
