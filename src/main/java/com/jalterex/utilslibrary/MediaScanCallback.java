/*
 * Deletes each file the media scanner reports as scanned and logs its path; FileStructure uses it
 * to remove its marker files.
 */
package com.jalterex.utilslibrary;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener
{
	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		Log.d("initialFileStructureSta", "SCAN COMPLETED: " + path);
		File f = new File(path);
		f.delete();
	}
}
