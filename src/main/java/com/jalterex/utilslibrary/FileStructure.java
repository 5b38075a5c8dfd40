/*
 * Defines the app's folder tree on external storage and creates it. Every getter returns a
 * slash-terminated path built on getRootDirectory. createDirectories makes each missing folder in
 * parent-before-child order and places a marker file named by dummyFileName inside it. When every
 * mkdir succeeded, all the marker paths go to the media scanner, whose MediaScanCallback deletes
 * each one afterwards.
 */
package com.jalterex.utilslibrary;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class FileStructure
{
    private static String dummyFileName = ".dummy";
    
    public static String getRootDirectory()
    {
        // Root directory
        return Environment.getExternalStorageDirectory() + "/HBI-120/";
    }
    
	public static boolean createDirectories(Context context, boolean flagRaw)
	{
	    // Starts true and is ANDed with each mkdir result, so one failed mkdir makes the call
	    // return false. Folders that already exist, and failures to create marker files, do not
	    // affect it.
	    boolean success = true;
	    
	    File hbiDirectory = new File(getRootDirectory());
	    File imageDirectory = new File(getImagesDirectory());	    
	    File rawDirectory = new File(getRawDirectory());
	    File jpegDirectory = new File(getJpegDirectory());
	    File tiffDirectory = new File(getTiffDirectory());
	    File exportDirectory = new File(getExportDirectory());
	    File configDirectory = new File(getConfigurationDirectory());
	    File docDirectory = new File(getDocumentationDirectory());
	    File photoDirectory = new File(getPhotosDirectory());
	    File crashDirectory = new File(getCrashReportDirectory());
	    
	    // Each new directory gets a dummy file so the media scanner picks it up; the file is deleted once scanned
	    if(!hbiDirectory.exists())
	    {
	    	// mkdir creates one level only, so this root must come first; if it fails, every child
	    	// mkdir below fails too.
	    	success &= hbiDirectory.mkdir();
	    	
	    	// A File prints without a trailing slash, so the separator is added here, giving
	    	// .../HBI-120/.dummy.
	    	File dummyFile = new File(hbiDirectory + "/" + dummyFileName);
	    	
	    	try 
	    	{
	    		// A failure here is printed but does not change success, so a folder can exist
	    		// without its marker.
	    		dummyFile.createNewFile();
			} 
	    	catch (Exception e)
			{
	    		e.printStackTrace();
			}
	    }
	    	
	    if(!imageDirectory.exists())
	    {
	    	// Images must exist before Raw, JPEG and TIFF, which are created inside it below.
	    	success &= imageDirectory.mkdir();
	    	
	    	File dummyFile = new File(imageDirectory + "/" + dummyFileName);
	    	
	    	try
	    	{
	    		dummyFile.createNewFile();
			} 
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    }
	    	
	    // Raw is created only when flagRaw is true; when it is false, a missing Raw folder stays
	    // missing and does not lower success.
	    if(!rawDirectory.exists() && flagRaw)
	    {
	    	success &= rawDirectory.mkdir();
	    	
	    	File dummyFile = new File(rawDirectory + "/" + dummyFileName);
	    	
	    	try 
	    	{
	    		dummyFile.createNewFile();
			} 
	    	catch (Exception e)
			{
	    		e.printStackTrace();
			}
	    }

	    if(!jpegDirectory.exists())
	    {
	    	success &= jpegDirectory.mkdir();
	    	
	    	File dummyFile = new File(jpegDirectory + "/" + dummyFileName);
	    	
	    	try 
	    	{
	    		dummyFile.createNewFile();
			} 
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    }

	    if(!tiffDirectory.exists())
	    {
	    	success &= tiffDirectory.mkdir();
	    	
	    	File dummyFile = new File(tiffDirectory + "/" + dummyFileName);
	    	
	    	try 
	    	{
	    		dummyFile.createNewFile();
			} 
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    }

	    if(!exportDirectory.exists())
	    {
	    	success &= exportDirectory.mkdir();
	    	
	    	File dummyFile = new File(exportDirectory + "/" + dummyFileName);
	    	
	    	try 
	    	{
	    		dummyFile.createNewFile();
			} 
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    }

	    if(!configDirectory.exists())
	    {
	    	success &= configDirectory.mkdir();
	    	
	    	File dummyFile = new File(configDirectory + "/" + dummyFileName);
	    	
	    	try 
	    	{
	    		dummyFile.createNewFile();
			} 
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    }

	    if(!docDirectory.exists())
	    {
	    	success &= docDirectory.mkdir();
	    	
	    	File dummyFile = new File(docDirectory + "/" + dummyFileName);
	    	
	    	try 
	    	{
	    		dummyFile.createNewFile();
			} 
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    }

	    if(!photoDirectory.exists())
	    {
	    	success &= photoDirectory.mkdir();
	    	
	    	File dummyFile = new File(photoDirectory + "/" + dummyFileName);
	    	
	    	try 
	    	{
	    		dummyFile.createNewFile();
			} 
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    }

	    if(!crashDirectory.exists())
	    {
	    	success &= crashDirectory.mkdir();
	    	
	    	File dummyFile = new File(crashDirectory + "/" + dummyFileName);
	    	
	    	try 
	    	{
	    		dummyFile.createNewFile();
			} 
	    	catch (Exception e) 
			{
	    		e.printStackTrace();
			}
	    }
	    
	    // If any mkdir failed, no scan is requested, so markers made in this call stay on disk.
	    if(success)
	    {
	    	// Lists every marker path, including Raw when it was skipped and folders that already
	    	// existed and got no marker this time. Deleting a path that does not exist just
	    	// returns false.
	    	ArrayList<String> pathList = new ArrayList<String>();
	    	// The getters end in a slash, so no separator is needed here.
	    	pathList.add(getRootDirectory() + dummyFileName);
	    	pathList.add(getImagesDirectory() + dummyFileName);
	    	pathList.add(getRawDirectory() + dummyFileName);
	    	pathList.add(getJpegDirectory() + dummyFileName);
	    	pathList.add(getTiffDirectory() + dummyFileName);
	    	pathList.add(getExportDirectory() + dummyFileName);
	    	pathList.add(getConfigurationDirectory() + dummyFileName);
	    	pathList.add(getDocumentationDirectory() + dummyFileName);
	    	pathList.add(getPhotosDirectory() + dummyFileName);
	    	pathList.add(getCrashReportDirectory() + dummyFileName);
	    	
	    	// toArray fills the pre-sized array and returns it.
	    	String[] paths = new String[pathList.size()];
	    	paths = pathList.toArray(paths);
	    	
	    	// Null MIME types let the scanner infer them, and the callback fires once per path and
	    	// deletes that file.
	    	MediaScannerConnection.scanFile(context, paths , null, new MediaScanCallback());
	    }
        
        return success;
    }
	
    public static String getRawDirectory()
    {
        // Raw directory
        return getRootDirectory() + "Images/Raw/";
    }

    public static String getJpegDirectory()
    {
        // Jpeg directory
        return getRootDirectory() + "Images/JPEG/";
    }
    
    public static String getTiffDirectory()
    {
        // Tiff directory
        return getRootDirectory() + "Images/TIFF/";
    }
    
    public static String getImagesDirectory()
    {
        // Parent directory of Raw, JPEG, TIFF
        return getRootDirectory() + "Images/";
    }
    
    public static String getPhotosDirectory()
    {
        // Photos directory
        return getRootDirectory() + "Photos/";
    }
    
    public static String getExportDirectory()
    {
        // Export directory
        return getRootDirectory() + "Export/";
    }
    
    public static String getConfigurationDirectory()
    {
        // Configuration directory
        return getRootDirectory() + "Configuration/";
    }
    
    public static String getDocumentationDirectory()
    {
        // Documentation directory
        return getRootDirectory() + "Documentation/";
    }
    
    
    public static String getCrashReportDirectory()
    {
        // Crash directory
        return getRootDirectory() + "CrashReport/";
    }
}
