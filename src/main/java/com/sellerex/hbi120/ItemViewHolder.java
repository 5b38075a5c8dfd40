/*
 * Caches the views of one item card so binding need not search the layout each time, and keeps a
 * reference to the adapter that made it.
 */
package com.sellerex.hbi120;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one item card, looked up once when the holder is created.
 */
public class ItemViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
	final ItemListAdapter adapter;
	public ImageView thumbnailView;
	public TextView nameView;
	public TextView imagesCountView;
	public TextView descriptionView;
	public View suspiciousView;
	public CheckBox selectBox;

	public ItemViewHolder(ItemListAdapter adapter, View v) {
		super(v);
		this.adapter = adapter;
		// A missing id leaves the field null, and an id bound to another view type fails the cast
		// with ClassCastException; suspiciousView is a plain View, so any view fits.
		thumbnailView = (ImageView) v.findViewById(R.id.item_thumbnail);
		nameView = (TextView) v.findViewById(R.id.item_name);
		imagesCountView = (TextView) v.findViewById(R.id.item_images_count);
		descriptionView = (TextView) v.findViewById(R.id.item_description);
		suspiciousView = v.findViewById(R.id.item_suspicious);
		selectBox = (CheckBox) v.findViewById(R.id.item_select);
	}
}
