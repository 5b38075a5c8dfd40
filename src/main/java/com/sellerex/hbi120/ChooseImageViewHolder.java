/*
 * Holds one chooser card's views, found once when the card is inflated, plus the image id that
 * bindImage writes for the row so the click listener can read it.
 */
package com.sellerex.hbi120;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ChooseImageViewHolder extends RecyclerView.ViewHolder
{
	final ChooseImageAdapter owner;

	public TextView nameView;
	public ImageView thumbnail;
	public TextView dateView;
	public TextView timeView;
	/**
	 * Overwritten on every bind with the id of the row now shown.
	 */
	public long imageId;

	public ChooseImageViewHolder(ChooseImageAdapter owner, View v)
	{
		super(v);

		this.owner = owner;
		nameView = (TextView) v.findViewById(R.id.choose_image_name);
		thumbnail = (ImageView) v.findViewById(R.id.choose_image_thumbnail);
		dateView = (TextView) v.findViewById(R.id.choose_image_date);
		timeView = (TextView) v.findViewById(R.id.choose_image_time);

	}
}
