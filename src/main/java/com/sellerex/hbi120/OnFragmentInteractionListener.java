/*
 * Implemented by host activities to receive an action and a parameter from a fragment.
 */
package com.sellerex.hbi120;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(String action, String param);
}
