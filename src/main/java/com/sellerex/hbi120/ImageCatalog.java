/*
 * Builds an in-memory catalogue of stored images as a list of SampleBatch entries, each holding
 * SampleRun entries of Sample items, read through DatabaseHelper.imageTable. initialize must run
 * first, since it creates the albums list that every other method walks. The index lookups then
 * turn names into positions, and those positions select the item for getThumbnail and getImage.
 * Thumbnails come from the database by sample id and are rescaled to JPEG, while full images are
 * read from TIFF files whose paths are built from the three names.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jalterex.imagelibrary.Image;
import com.jalterex.utilslibrary.FileStructure;
import com.jalterex.utilslibrary.ImageInfo;
import com.jalterex.utilslibrary.Sample;
import com.jalterex.utilslibrary.SampleBatch;
import com.jalterex.utilslibrary.SampleRun;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

public class ImageCatalog {
	private int imageCount;

	private LinkedList albums;

	private DatabaseHelper databaseHelper;

	/**
	 * Keeps the aspect ratio with integer arithmetic, multiplying before dividing: a 400x300 input
	 * at width 100 gives 300*100/400 = 75. The result is re-encoded as JPEG at quality 20.
	 */
	private byte[] scaleToJpeg(byte[] jpegImage, int newWidth) {
		Bitmap inputBmp = BitmapFactory.decodeByteArray(jpegImage, 0,
				jpegImage.length);
		int newHeight = inputBmp.getHeight() * newWidth / inputBmp.getWidth();
		Log.d("scaleBitmap", "bmp.getWidth() " + inputBmp.getWidth()
				+ " bmp.getHeight() " + inputBmp.getHeight() + " newHeight "
				+ newHeight);
		Bitmap resizedBmp = Bitmap.createScaledBitmap(inputBmp, newWidth,
				newHeight, true);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		resizedBmp.compress(Bitmap.CompressFormat.JPEG, 20, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	/**
	 * Linear scan returning the position of the first batch whose name equals albumName exactly,
	 * or -1 when none matches.
	 */
	public int indexOfAlbum(String albumName) {
		ListIterator i = albums.listIterator();
		int idx = 0;
		while (i.hasNext()) {
			SampleBatch batch = (SampleBatch) i.next();
			if (batch.getName().equals(albumName)) {
				return idx;
			}
			idx++;
		}
		return -1;
	}

	/**
	 * albumIdx must be a valid position, since LinkedList.get throws IndexOutOfBoundsException
	 * otherwise.
	 */
	public int indexOfFolder(String folderName, int albumIdx) {
		ListIterator i = ((SampleBatch) albums.get(albumIdx)).getRuns()
				.listIterator();
		int idx = 0;
		while (i.hasNext()) {
			SampleRun run = (SampleRun) i.next();
			if (run.getName().equals(folderName)) {
				return idx;
			}
			idx++;
		}
		return -1;
	}

	public int indexOfImage(String imageName, int albumIdx, int folderIdx) {
		ListIterator i = ((SampleRun) ((SampleBatch) albums.get(albumIdx))
				.getRuns().get(folderIdx)).getItems().listIterator();
		int idx = 0;
		while (i.hasNext()) {
			Sample sample = (Sample) i.next();
			if (sample.getName().equals(imageName)) {
				return idx;
			}
			idx++;
		}
		return -1;
	}

	/**
	 * push inserts at the head, so the returned list is in reverse traversal order: images a then
	 * b in one run come back as b, a.
	 */
	public LinkedList listAllImages() {
		LinkedList currentImages = new LinkedList();

		ListIterator albumIter = albums.listIterator();
		while (albumIter.hasNext()) {
			SampleBatch batch = (SampleBatch) albumIter.next();
			String batchName = batch.getName();

			ListIterator runItr = batch.getRuns().listIterator();
			while (runItr.hasNext()) {
				SampleRun run = (SampleRun) runItr.next();
				String runName = run.getName();

				ListIterator sampleItr = run.getItems().listIterator();
				while (sampleItr.hasNext()) {
					Sample sample = (Sample) sampleItr.next();
					String sampleName = sample.getName();
					long sampleID = sample.getId();

					Log.d("initializeData", batchName + " " + runName + " "
							+ sampleName);
					ImageInfo imgInfo = new ImageInfo(batchName,
							runName, sampleName);

					currentImages.push(imgInfo);
				}
			}
		}

		return currentImages;
	}

	public void initialize(Context context) {
		if (context == null) {
			Log.e("CurrentImages.initializ", "context is null");
		}

		databaseHelper = DatabaseHelper.getInstance(context);

		imageCount = 0;
		// A fresh list means repeated calls rebuild the catalogue rather than append to it.
		albums = new LinkedList();

		// LinkedHashMap keeps keys in insertion order, so batches, runs and samples follow the
		// order in which the loader methods added them.
		Map<Long, String> sessionNames = new LinkedHashMap<Long, String>();
		DatabaseHelper.imageTable.loadSessions(sessionNames, false);
		for (final long sessionID : sessionNames.keySet()) {
			final String sessionName = sessionNames.get(sessionID);

			DatabaseHelper.imageTable.getSessionDate(sessionID);
			DatabaseHelper.imageTable.getSessionTime(sessionID);

			SampleBatch batch = new SampleBatch(sessionName, sessionID);

			Map<Long, String> folderNames = new LinkedHashMap<Long, String>();
			DatabaseHelper.imageTable.loadItems(sessionID, folderNames, false);

			for (final long folderID : folderNames.keySet()) {
				final String folderName = folderNames.get(folderID);

				SampleRun folder = new SampleRun(folderName, folderID);

				Map<Integer, String> imageNames = new LinkedHashMap<Integer, String>();
				DatabaseHelper.imageTable.loadImages(sessionID, folderID,
						imageNames, false);

				for (final long imageID : imageNames.keySet()) {
					// imageNames has Integer keys, so the long loop variable is cast back to int
					// before lookup; a boxed Long key would never equal an Integer key, and get
					// would return null.
					final String imageName = imageNames.get((int) imageID);

					folder.addSample(new Sample(imageName, imageID, null));

					imageCount++;

					Log.d("initializeData", sessionName + " " + folderName
							+ " " + imageName);
				}
				batch.addRun(folder);
			}
			albums.add(batch);
			folderNames.clear();
		}
	}

	/**
	 * Resolves the sample id from the three positions, loads its stored thumbnail bytes and
	 * returns them rescaled to 100 pixels wide.
	 */
	public byte[] getThumbnail(int albumIdx, int folderIdx, int imageIdx) {
		long sampleID = ((Sample) ((SampleRun) ((SampleBatch) albums
				.get(albumIdx)).getRuns().get(folderIdx)).getItems()
				.get(imageIdx)).getId();

		final byte thumbnail[] = DatabaseHelper.imageTable
				.getThumbnailImage(sampleID);

		byte[] byteArray = scaleToJpeg(thumbnail, 100);

		if (byteArray == null) {
			Log.d("getThumbnailByteStream", "image size null " + albumIdx + " "
					+ folderIdx + " " + imageIdx + " " + sampleID);
		} else {
			Log.d("getThumbnailByteStream", "image size " + byteArray.length
					+ " " + albumIdx + " " + folderIdx + " " + imageIdx + " "
					+ sampleID);
		}

		return byteArray;
	}

	public Image getImage(int albumIdx, int folderIdx, int imageIdx) {
		String batchName = ((SampleBatch) albums.get(albumIdx)).getName();
		String runName = ((SampleRun) ((SampleBatch) albums.get(albumIdx))
				.getRuns().get(folderIdx)).getName();
		String imageName = ((Sample) ((SampleRun) ((SampleBatch) albums
				.get(albumIdx)).getRuns().get(folderIdx)).getItems()
				.get(imageIdx)).getName();

		// The name is appended directly to the TIFF directory with no separator added: batch "B",
		// run "R" and image "I" give the directory followed by "B_R_I.tiff".
		String fullImageName = FileStructure.getTiffDirectory().concat(
				batchName + "_" + runName + "_" + imageName + ".tiff");

		Image newImage = Image.fromTiff(fullImageName);
		return newImage;
	}

}
