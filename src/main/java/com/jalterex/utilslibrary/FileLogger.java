/*
 * Appends text lines to a single file, creating it on construction when it is missing and writing
 * the optional header as its first line. After creating the file and after every write, it
 * broadcasts a media-scanner request for the file's Uri. I/O errors are printed rather than
 * thrown.
 */
package com.jalterex.utilslibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class FileLogger 
{
	private Context context;
	private File file;
	private Uri uri;
	private Integer counter;
	
	public FileLogger(Context context, String fileName, String tableHeader)
	{
		this.context = context;
		file = new File(fileName);
		uri = Uri.fromFile(file);
		counter = 0;
		
		try 
		{
			if (!file.exists()) 
			{
	            file.createNewFile();
	            
	            this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	            
	            if (tableHeader != null) 
	            {
	                // Only a freshly created file gets the header, so reopening an existing log
	                // does not repeat it.
	                writeLine(tableHeader);
	            }
	        }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void writeLine(String line)
	{
		line = line.concat("\n");
	    try {
	    	// true to append to the file
	    	FileOutputStream stream = new FileOutputStream(file, true);
	        try {
	            stream.write(line.getBytes());
	        } finally {
	            stream.close();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}
}
