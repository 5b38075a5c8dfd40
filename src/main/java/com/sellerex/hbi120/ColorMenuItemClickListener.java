/*
 * Applies a colour map picked from the palette popup. The chosen menu item sets the activity's
 * colorScheme. If an image is loaded, it is recoloured and redrawn within its own low and high
 * limits. An unknown item id returns without changing the scheme or redrawing.
 */
package com.sellerex.hbi120;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.jalterex.imagelibrary.Colormap;

class ColorMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final ColorPaletteClickListener parent;

    ColorMenuItemClickListener(ColorPaletteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each menu id maps to one Colormap constant. ColorPaletteClickListener checks the menu
        // item at the scheme's ordinal, so the menu order must follow the enum order.
        switch (item.getItemId()) {
            case R.id.gray:
                parent.activity.colorScheme = Colormap.GRAY;
                break;
            case R.id.copper:
                parent.activity.colorScheme = Colormap.COPPER;
                break;
            case R.id.hsv:
                parent.activity.colorScheme = Colormap.HSV;
                break;
            case R.id.jet:
                parent.activity.colorScheme = Colormap.JET;
                break;
            case R.id.cool:
                parent.activity.colorScheme = Colormap.COOL;
                break;
            default:
                // The click is still reported as handled, but the redraw below is skipped.
                return true;
        }

        if (parent.activity.currentImage != null) {
            parent.activity.currentImage.setColorScheme(parent.activity.colorScheme);
            // The redraw uses the image's own getLow and getHigh limits, not the rangeMin and
            // levelMax values set by the seek bars.
            parent.activity.imageView.setImageBitmap(
                    parent.activity.buildBitmap(parent.activity.currentImage.getRastersPerImage(), parent.activity.currentImage.getLow(), parent.activity.currentImage.getHigh()));
        }

        return true;
    }
}
