/*
 * Opens a session when its card is tapped. It then tells the hosting CardViewSessionActivity the
 * row's position, session id, item count and the suspicious total captured when the card was
 * bound.
 */
package com.sellerex.hbi120;

import android.view.View;

class SessionCardClickListener implements View.OnClickListener {
    final SessionListAdapter adapter;
    final SessionViewHolder holder;
    final int suspiciousCount;
    SessionCardClickListener(SessionListAdapter adapter, SessionViewHolder holder, int suspiciousCount) {
        this.adapter = adapter;
        this.holder = holder;
        this.suspiciousCount = suspiciousCount;
    }
    @Override
    public void onClick(View v) {
        // The position is read at click time rather than bind time, so it follows rows that have
        // moved since binding.
        int position = holder.getAdapterPosition();
        // The adapter's context must be a CardViewSessionActivity, or the cast in the next
        // statement throws ClassCastException.
        adapter.openSession((long) adapter.sessionIds.get(position), position);
        ((CardViewSessionActivity) adapter.context).rememberState(holder.getAdapterPosition(), (long) adapter.sessionIds.get(position), (int) adapter.itemCounts.get(position), suspiciousCount);
    }
}
