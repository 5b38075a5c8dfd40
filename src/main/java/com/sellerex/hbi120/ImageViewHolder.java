/*
 * Holds the child views of one image card, found once when the card is inflated so each bind
 * reuses them. imageId is rewritten by ImageListAdapter.bindImage on every bind and read by the
 * card's listeners at click time.
 */
package com.sellerex.hbi120;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
	final ImageListAdapter adapter;
	public long imageId;
	public TextView nameView;
	public TextView dateView;
	public TextView timeView;
	public ImageView thumbnailView;
	public CheckBox suspiciousBox;
	public CheckBox selectBox;

	public ImageViewHolder(ImageListAdapter adapter, View v) {
		super( v );

		this.adapter = adapter;

		// The ids must exist in the image_card layout; findViewById returns null for a missing
		// one, and the first bind using it fails.
		nameView = (TextView)v.findViewById( R.id.image_name );
		thumbnailView = (ImageView)v.findViewById(R.id.image_thumbnail );
        dateView = (TextView)v.findViewById( R.id.image_date );
        timeView = (TextView)v.findViewById( R.id.image_time );
        suspiciousBox = (CheckBox)v.findViewById( R.id.imageSuspicious );
		selectBox = (CheckBox)v.findViewById( R.id.imageSelect );
	}
}
