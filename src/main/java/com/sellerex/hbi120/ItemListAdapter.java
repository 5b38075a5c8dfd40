/*
 * Lists the items of one session as cards, each with thumbnail, name, image count, description and
 * a suspicious marker, and opens an item's images when its thumbnail is tapped. load reads all
 * item data, including decoded thumbnails, into position-aligned lists at once, and getItemCount
 * stays 0 until it has run. bindItem fills a card from those lists and attaches
 * CardItemClickListener and CardSelectListener.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the items of one session. Every list is index-aligned with itemIds in the order from
 * loadItems.
 */
public class ItemListAdapter extends  android.support.v7.widget.RecyclerView.Adapter  {
	Context context;
	/**
	 * Keyed by Long item id, all false after load; returned live by getSelections.
	 */
	Map selectedFlags;
	ArrayList itemIds;
	ArrayList itemNameList;
	/**
	 * Suspicious image count per position; bindItem only uses the true/false flags derived from
	 * it.
	 */
	ArrayList suspiciousCounts;
	long sessionId = 0;
	long itemIndex = 0;
	DatabaseHelper store;
	
	/**
	 * Thumbnails decoded during load, one entry per item, null where an item has none or its bytes
	 * do not decode.
	 */
	private ArrayList bitmaps;
	private ArrayList suspiciousFlags;
	/**
	 * Long-keyed item names from loadItems; its key order sets every position and its size is the
	 * item count.
	 */
	private Map itemNames;
	ArrayList imageCounts;
	private ArrayList descriptions;
	
	/**
	 * The card viewer receives both the item and its session as extras.
	 */
	void openItem( long itemId ) {
        Intent intent = new Intent(context, CardViewImageActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("itemId", itemId);
        extras.putLong("sessionId", sessionId);
        intent.putExtras(extras);
        context.startActivity(intent);
	}

	public ItemListAdapter(Context context) {
		this.context = context;
        store = DatabaseHelper.getInstance(context);
	}

	@Override
	public int getItemCount() {
		return( itemNames == null ? 0 : itemNames.size());
	}

	public ItemViewHolder inflateItemCard(ViewGroup parent, int viewType ) {
        View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_card, parent, false);
        return( new ItemViewHolder(this, v ));
	}

    public void load(long sessionId) {
        this.sessionId = sessionId;

		itemNameList = new ArrayList<String>();
		itemNames = new LinkedHashMap<Long, String>();
		imageCounts = new ArrayList<Integer>();
		// Lookups below box the id as Integer, so a thumbnail is found only if loadThumbnailPhotos
		// stores Integer keys; a Long key would never match.
		Map thumbnailsMap = new LinkedHashMap<Long, byte[]>();
		bitmaps = new ArrayList<Bitmap>();
		suspiciousFlags = new ArrayList<Boolean>();
        suspiciousCounts = new ArrayList<Integer>();
		descriptions = new ArrayList<String>();
		selectedFlags = new LinkedHashMap<Long, Boolean>();
        itemIds = new ArrayList<Long>();

        store.imageTable.loadThumbnailPhotos( sessionId, thumbnailsMap );
        // The loop casts each key to Long, so loadItems must fill this map with Long keys.
        store.imageTable.loadItems(sessionId, itemNames, true );
        for( Object key : itemNames.keySet() ) {
			long itemId = ((Long)key).longValue();
            String name = (String)itemNames.get( itemId );
            itemNameList.add(name);
            itemIds.add(itemId);
            imageCounts.add(store.imageTable.getImageCount( itemId ));
            // The per-item suspicious count goes into suspiciousCounts. A count above 0 sets the
            // item's flag.
            int suspiciousCount = store.imageTable.getSuspiciousImageCount( sessionId, itemId );
            if( suspiciousCount > 0 ) {
                suspiciousFlags.add( true );
            } else {
                suspiciousFlags.add( false );
            }
            suspiciousCounts.add( suspiciousCount );
            descriptions.add(store.imageTable.getItemDescription( itemId ));
			byte[] bytes;
			Bitmap bitmap;
			// All thumbnails are decoded during load and kept in memory together, not on bind.
			if( thumbnailsMap.containsKey( (int) itemId )) {
				bytes = (byte[]) thumbnailsMap.get( (int) itemId );
				bitmap = BitmapFactory.decodeStream( new ByteArrayInputStream( bytes ));
			} else {
				bitmap = null;
			}
            bitmaps.add(bitmap);
            // Selections start cleared on every load.
            selectedFlags.put( itemId, false );
        }

    }

	
	@Override
	public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int pos) {
		bindItem( (ItemViewHolder)holder, pos );
	}

	/**
	 * Fills a card from the lists at pos and attaches fresh listeners for opening and selecting
	 * the item.
	 */
	public void bindItem( ItemViewHolder holder, int pos ) {
		// An empty list, a position past its end and a null entry all show the nophoto drawable.
		if( !bitmaps.isEmpty()) {
			if( pos < bitmaps.size()) {
				if( (Bitmap)bitmaps.get( pos ) == null ) {
					holder.thumbnailView.setImageResource( R.drawable.nophoto );
				} else {
					holder.thumbnailView.setImageBitmap( (Bitmap)bitmaps.get( pos ));
				}
			} else {
				holder.thumbnailView.setImageResource( R.drawable.nophoto );
			}
		} else {
			holder.thumbnailView.setImageResource( R.drawable.nophoto );
		}
		String item = (String)itemNameList.get( pos );
		holder.nameView.setText( item );
		// Shows the count with the localised word, as in "3 images".
		holder.imagesCountView.setText( imageCounts.get( pos ) + " " + context.getString( R.string.images ));
		String desc = (String)descriptions.get( pos );
		// A null description shows the localised placeholder in angle brackets, while an empty one
		// shows the fixed English "<no description>".
		if( desc == null ) {
			holder.descriptionView.setText( "<" + context.getString( R.string.no_description ) + ">" );
		} else if( desc.length() == 0 ) {
			holder.descriptionView.setText( "<no description>" );
		} else {
			holder.descriptionView.setText( desc );
		}
		
		// The marker is hidden with GONE, so it takes no space when the item has no suspicious
		// images.
		if( ((Boolean)suspiciousFlags.get( pos )).booleanValue()) {
			holder.suspiciousView.setVisibility(View.VISIBLE);
		}  else {
			holder.suspiciousView.setVisibility(View.GONE);
		}
		
		// Looked up by the item's Long id, which load entered as false for every item.
		boolean isChecked = ((Boolean)selectedFlags.get(itemIds.get(pos))).booleanValue();	
		holder.selectBox.setChecked(isChecked);
		holder.thumbnailView.setOnClickListener( new CardItemClickListener(this,holder));
		holder.selectBox.setOnClickListener( new CardSelectListener( this, holder ));
	}


	/**
	 * RecyclerView passes the view type here; every card uses the item_card layout.
	 */
	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		return( inflateItemCard( viewGroup, position ));
	}

	/**
	 * Returns the live map, which a later load replaces with a new one.
	 */
	public Map getSelections() { return( selectedFlags ); }
}
