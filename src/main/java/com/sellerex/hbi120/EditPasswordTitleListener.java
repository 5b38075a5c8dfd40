/*
 * Callback through which the password fragment asks its host to set the title.
 */
package com.sellerex.hbi120;

public interface EditPasswordTitleListener {
	public void onFragmentSetTitle(String title);
}
