package com.sellerex.hbi120;

/**
 * Implemented by the activity that hosts UserListFragment, which sets the host's title through it.
 */
public interface FragmentInteractionListener {
	public void onFragmentSetTitle(String title);
}
