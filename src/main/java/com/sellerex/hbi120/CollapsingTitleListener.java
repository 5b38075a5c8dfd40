package com.sellerex.hbi120;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;

/**
 * Listener for offset changes for an application bar layout that manages a collapsible toolbar
 */
class CollapsingTitleListener implements AppBarLayout.OnOffsetChangedListener {

    final CardViewImageActivity activity;
    final CollapsingToolbarLayout collapsingToolbar;
    boolean expanded;
    int scrollRange;

    /**
     * Constructor
     * @param activity  the main card view activity
     * @param collapsingToolbar the collapsible toolbar layout
     */
    CollapsingTitleListener(CardViewImageActivity activity, CollapsingToolbarLayout collapsingToolbar) {
        this.activity = activity;
        this.collapsingToolbar = collapsingToolbar;
        expanded = false;
        scrollRange = -1;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The total scroll range is only read once
        if (scrollRange == -1) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }

        if (scrollRange + verticalOffset == 0) {
            collapsingToolbar.setTitle(activity.getString(R.string.title_activity_card_view_image));
            expanded = true;
        } else if (expanded) {
            collapsingToolbar.setTitle(activity.getString(R.string.title_activity_card_view_image));
            expanded = false;
        }
    }
}
