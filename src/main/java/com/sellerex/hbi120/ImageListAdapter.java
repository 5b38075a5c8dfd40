/*
 * Shows the images of one session item as cards in a RecyclerView and launches the image viewer
 * when a thumbnail is tapped. load must run first: it reads titles, dates, times and suspicious
 * flags from the database into position lists and id-keyed maps, and until then getItemCount is 0.
 * bindImage fills a card and attaches listeners that write back into selectedFlags,
 * suspiciousFlags and the database through the adapter's fields.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the images of one session. After load, every list position and every map key follow the
 * order from loadImages.
 */
public class ImageListAdapter extends android.support.v7.widget.RecyclerView.Adapter {

	private static final String TAG = ImageListAdapter.class.getName();
	
	private Context context;
	/**
	 * Keyed by Long image id; filled by load from the database and updated in memory by
	 * SuspiciousCheckListener.
	 */
	Map suspiciousFlags;
	/**
	 * Keyed by Long image id, all false after load, toggled by SelectCheckListener and handed out
	 * by getSelections.
	 */
	Map selectedFlags;
	/**
	 * Long image ids in list order; a card's position indexes this list, and the ids index the two
	 * flag maps.
	 */
	ArrayList imageIds;
	/**
	 * Session date and time, passed with each suspicious change to the activity log.
	 */
	String dateText;
	String timeText;

	DatabaseHelper store;

	/**
	 * Session and item from the last load, used by SuspiciousChangeListener when writing the
	 * suspicious state.
	 */
	long sessionId = 0;
	long itemId = 0;

	private ArrayList names;
	private ArrayList dates;
	private ArrayList times;
	/**
	 * Integer-keyed titles filled by loadImages; its size is the item count.
	 */
	private Map titles;

    public ImageListAdapter( Context context ) {
        this.context = context;
        store = DatabaseHelper.getInstance( context );
    }


    /**
     * The viewer receives the image id as the "imageId" extra.
     */
    void openImage( long imageId ) {
        Intent i = new Intent( context, ViewImageActivity.class );
        Bundle extras = new Bundle();
        extras.putLong( "imageId", imageId );
        i.putExtras( extras );
        context.startActivity(i);
    }

	/**
	 * Decodes the stored thumbnail bytes, returning null when none are stored, when decoding
	 * fails, or when decoding runs out of memory.
	 */
	private Bitmap loadThumbnail( long imageId ) {
		Bitmap bitmap = null;
		byte[] bytes = store.imageTable.getThumbnailImage( imageId );
		if( bytes != null ) {
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			try {
				bitmap = BitmapFactory.decodeStream(stream);
			} catch( OutOfMemoryError e ) {
				Log.i(TAG, "OutOfMemoryError: getBitmap" );		
			}
		}
		return bitmap;
	}
	
	@Override
	public int getItemCount() {
		return titles == null ? 0 : titles.size();
	}

	public ImageViewHolder inflateImageCard( ViewGroup parent, int viewType ) {
		View card = LayoutInflater.from( parent.getContext() ).inflate( R.layout.image_card, parent, false );
		return( new ImageViewHolder( this, card ));
	}

	/**
	 * get all the image data and store in local arrays
     */
	public void load( long sessionId, long itemId ) {
        this.sessionId = sessionId;
        this.itemId = itemId;
		imageIds = new ArrayList<Long>();
		names = new ArrayList<String>();
		dates = new ArrayList<String>();
		times = new ArrayList<String>();
		suspiciousFlags = new LinkedHashMap<Long,Boolean>();
		titles = new LinkedHashMap<Integer,String>();
		selectedFlags = new LinkedHashMap<Long,Boolean>();
		store.imageTable.loadImages( sessionId, itemId, titles, true );
		// Keys come back as Integer; each is widened to a long id, and boxing it as Long keys the
		// flag maps so bindImage's lookups with imageIds entries match.
		for( Object key : titles.keySet() ) {
			long imageId = ((Integer) key).intValue();
			String name = (String)titles.get( (int)imageId );
			imageIds.add( imageId );
			names.add(name);
			// Date, time and suspicious state are separate queries per image, so load cost grows
			// with the number of images.
			dates.add(store.imageTable.getImageDate(imageId));
			times.add(store.imageTable.getImageTime(imageId));
			suspiciousFlags.put(imageId, store.imageTable.isImageSuspicious( imageId));
			selectedFlags.put( imageId, false );
		}
		dateText = store.imageTable.getSessionDate( sessionId );
		timeText = store.imageTable.getSessionTime( sessionId );
	}
	
	@Override
	public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int pos) {
		bindImage( (ImageViewHolder)holder, pos );
	}

	public void bindImage( ImageViewHolder holder, int pos ) {

		holder.nameView.setText((CharSequence) names.get(pos));
		holder.dateView.setText((CharSequence) dates.get(pos));
		holder.timeView.setText((CharSequence) times.get(pos));

		// Set before the listeners are attached so they act on the image now shown in this
		// recycled card.
		holder.imageId = (long) imageIds.get(pos);

		// Thumbnails are decoded from the database on every bind, not cached; a null result shows
		// the nophoto drawable.
		Bitmap bitmap = loadThumbnail(holder.imageId);
		if (bitmap != null) {
			holder.thumbnailView.setImageBitmap(bitmap);
		} else {
			holder.thumbnailView.setImageResource(R.drawable.nophoto);
		}
		// Unboxing needs an entry for every id, which load provides by putting false for each.
		boolean isChecked = (boolean) selectedFlags.get(imageIds.get(pos));
		holder.selectBox.setChecked(isChecked);

		isChecked = (boolean) suspiciousFlags.get(imageIds.get(pos));
		holder.suspiciousBox.setChecked(isChecked);


		// Each bind attaches new listeners in place of those from the card's previous binding.
		holder.thumbnailView.setOnClickListener( new ImageClickListener(this, holder));
		holder.selectBox.setOnClickListener( new SelectCheckListener( this, holder ));
		holder.suspiciousBox.setOnClickListener( new SuspiciousCheckListener( this, holder ));
		// Attached after setChecked, so binding a new card sets the box without a database write
		// or log entry.
		holder.suspiciousBox.setOnCheckedChangeListener( new SuspiciousChangeListener( this, holder ));
	}


	/**
	 * RecyclerView passes the view type here; every card uses the same layout.
	 */
	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		return( inflateImageCard( viewGroup, position ));
	}

	/**
	 * Returns the live map, so later clicks show through to the caller until a new load swaps in
	 * another map.
	 */
	public Map getSelections() { return( selectedFlags ); }
}
