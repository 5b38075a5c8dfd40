/*
 * Builds a card list of a session item's images, minus one given image, with each row showing a
 * name, date, time and a thumbnail read from the database. loadImages must run before the
 * RecyclerView asks for a count or a bind, because it creates the map and the row lists that
 * getItemCount and bindImage read. Tapping a row's thumbnail calls launchQuickCompare, which opens
 * a comparison screen carrying both the given image and the tapped one.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChooseImageAdapter extends RecyclerView.Adapter
{
	private static final String LOG_TAG = ChooseImageAdapter.class.getName();

	private long sessionId = 0;
	private long itemId = 0;
	private long imageId = 0;
	/**
	 * These are parallel lists indexed by row position, and loadImages fills all four together, so
	 * index i in each one describes the same image.
	 */
	private ArrayList imageIds;
	private ArrayList imageNames;
	private ArrayList imageDates;
	private ArrayList imageTimes;
	private Map imageNamesById;
	private Context context;
	private DatabaseHelper database;

	public ChooseImageAdapter(Context context)
	{
		this.context = context;

		database = DatabaseHelper.getInstance(this.context);
	}

	/**
	 * Returns null when the table has no thumbnail bytes for the id, when the bytes cannot be
	 * decoded, or when decoding runs out of memory; bindImage then shows the nophoto placeholder.
	 */
	private Bitmap loadBitmap(long imageId)
	{
		Bitmap bitmap = null;
		byte[] buffer = database.imageTable.getThumbnailImage(imageId);
		if (buffer != null)
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			try
			{
				bitmap = BitmapFactory.decodeStream(bais);
			}
			catch (OutOfMemoryError oome)
			{
				Log.i(LOG_TAG, "OutOfMemoryError: getBitmap");
			}
		}
		return bitmap;
	}

	@Override
	public int getItemCount()
	{
		// This is the loaded map minus one entry, the entry for the current imageId, which
		// loadImages leaves out of the row lists.
		return imageNamesById.size() - 1;
	}

	public ChooseImageViewHolder inflateViewHolder(ViewGroup parent, int i)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_image_card, parent, false);
		return new ChooseImageViewHolder(this, view);
	}

	public void loadImages(long sessionId, long itemId,long imageId)
	{
		this.sessionId = sessionId;
		this.itemId = itemId;
		this.imageId=imageId;

		imageIds = new ArrayList();
		imageNames = new ArrayList();
		imageDates = new ArrayList();
		imageTimes = new ArrayList();
		imageNamesById = new LinkedHashMap();
		// A LinkedHashMap keeps the order in which the table adds entries, so rows appear in load
		// order.
		database.imageTable.loadImages(sessionId, itemId, imageNamesById, true);

		Iterator iterator = imageNamesById.keySet().iterator();
		while (iterator.hasNext())
		{
			int id = (int) iterator.next();
			// The image the list was opened for gets no row.
			if(id!=imageId)
			{
				String name = (String) imageNamesById.get(id);
				imageIds.add(id);
				imageNames.add(name);
				imageDates.add(database.imageTable.getImageDate(id));
				imageTimes.add(database.imageTable.getImageTime(id));
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
	{
		bindImage((ChooseImageViewHolder) viewHolder, i);
	}

	public void bindImage(ChooseImageViewHolder viewHolder, int i)
	{
		viewHolder.nameView.setText((String) imageNames.get(i));
		viewHolder.dateView.setText((String) imageDates.get(i));
		viewHolder.timeView.setText((String) imageTimes.get(i));

		viewHolder.imageId = (int) imageIds.get(i);
		Bitmap bitmap = loadBitmap(viewHolder.imageId);
		if (bitmap != null)
		{
			viewHolder.thumbnail.setImageBitmap(bitmap);
		}
		else
		{
			viewHolder.thumbnail.setImageResource(R.drawable.nophoto);
		}

		// A fresh listener is made on every bind, and it reads holder.imageId only when clicked,
		// so a recycled holder opens the image it shows now.
		viewHolder.thumbnail.setOnClickListener(new ChooseImageClickListener(this,viewHolder));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i)
	{
		return inflateViewHolder(parent, i);
	}

	void launchQuickCompare(long selectedImageId)
	{
		Bundle bundle = new Bundle();
		Intent intent = new Intent(context, QuickCompareActivity.class);
		bundle.putLong("sessionId", sessionId);
		bundle.putLong("itemId", itemId);
		// imageId is the image the list was built around, and selectedImageId is the row that was
		// tapped.
		bundle.putLong("imageId", imageId);
		bundle.putLong("selectedImageId", selectedImageId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
