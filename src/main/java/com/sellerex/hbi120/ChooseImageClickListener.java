/*
 * Turns a tap on a chooser row's thumbnail into a quick-compare launch, reading the row's image id
 * from its holder at click time.
 */
package com.sellerex.hbi120;

import android.view.View;

class ChooseImageClickListener implements View.OnClickListener
{
	final ChooseImageAdapter adapter;
	final ChooseImageViewHolder holder;

	ChooseImageClickListener(ChooseImageAdapter adapter,ChooseImageViewHolder holder)
	{
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View view)
	{
		adapter.launchQuickCompare(holder.imageId);
	}
}
