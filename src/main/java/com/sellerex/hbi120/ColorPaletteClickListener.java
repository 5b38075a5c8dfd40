/*
 * Opens the colour palette popup anchored on the colour button. The current scheme is checked, and
 * each pick is routed to ColorMenuItemClickListener. A new popup is built and stored on the
 * activity on every click.
 */
package com.sellerex.hbi120;

import android.support.v7.widget.PopupMenu;
import android.view.View;

class ColorPaletteClickListener implements View.OnClickListener {
    final ScanActivity activity;

    ColorPaletteClickListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        activity.colorPopupMenu = new PopupMenu(activity, activity.colorButton);
        activity.colorPopupMenu.getMenuInflater().inflate(R.menu.menu_color_pallet, activity.colorPopupMenu.getMenu());
        // The Colormap ordinal is used as the menu position, so the menu items in
        // menu_color_pallet must be in the same order as the enum constants.
        int itemId = activity.colorScheme.ordinal();
        activity.colorPopupMenu.getMenu().getItem(itemId).setChecked(true);
        activity.colorPopupMenu.setOnMenuItemClickListener(new ColorMenuItemClickListener(this));
        activity.colorPopupMenu.show();
    }
}
