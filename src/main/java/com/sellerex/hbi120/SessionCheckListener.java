/*
 * Records a session's checkbox state in the adapter's checkedStates map, keyed by session id, so
 * bindCard restores it when the card is rebound.
 */
package com.sellerex.hbi120;

import android.view.View;

class SessionCheckListener implements View.OnClickListener {
    final SessionListAdapter adapter;
    final SessionViewHolder holder;
    SessionCheckListener(SessionListAdapter adapter, SessionViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        // The position is resolved at click time so the right session id is updated after rows
        // move.
        int position = holder.getAdapterPosition();
        boolean checked = holder.checkBox.isChecked();
        adapter.checkedStates.put(adapter.sessionIds.get(position), checked);
    }
}
