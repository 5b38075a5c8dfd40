/*
 * Loads instrument settings from instrument_params.xml into the static fields of InstrumentParams,
 * SourceParams, DetectorParams and ChopperWheelParams. The constructor does all of the work. With
 * encryption mode off, an existing readable file is first encrypted into instrument_params.hbe and
 * deleted. An existing .hbe is then decrypted back into the readable file. If neither file exists,
 * the default is copied from assets and a toast is shown. The readable file is then parsed with an
 * XmlPullParser, which hands the source, detector and chopperWheel elements to their own section
 * parsers. Afterwards one of the two copies is deleted, and media-scan broadcasts keep the visible
 * file list current.
 */
package com.jalterex.femlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class InstrumentParamLoader {
	
	/**
	 * Read only by the constructor. When false, a readable file is encrypted on entry and the
	 * readable copy is deleted after parsing. When true, the .hbe is deleted after parsing and
	 * only the readable copy remains.
	 */
	static public Boolean useEncrypted = false;
	
	/**
	 * Element names that switch parsing to a section parser; each section parser also watches for
	 * its own name as an end tag to know when to stop.
	 */
	private String sourceTag = "source", detectorTag = "detector", chopperWheelTag = "chopperWheel";


	
	/**
	 * configFilePath is joined directly to the file names, so it must end with a path separator.
	 * Each stage catches and prints its own errors, and any field not reached keeps its previous
	 * value.
	 */
	public InstrumentParamLoader(String configFilePath, Context ctx) {
		
		//try to open the unencrypted file path.
		String unencryptedFile = configFilePath + "instrument_params.xml";
		String encryptedFile = configFilePath + "instrument_params.hbe";
		File unencFd = new File(unencryptedFile);
		File encFd = new File(encryptedFile);
		//try to create the key
		AesFileCipher cipher = new AesFileCipher();
		cipher.setKeyAndIv("7654321987654321".getBytes(),"0000000000000000".getBytes());
		
		//if the unencrypted file exists and encrypted mode is off
		if(unencFd.exists() && !useEncrypted){
			//try to encrypt the file; first delete old encrypted instrument_params.hbe
			try {
				//if the encrypted file EXISTS, delete it
				if(encFd.exists()){
					// The old .hbe is deleted before encryption so a fresh file is written; the
					// broadcast lets the media scanner drop the deleted entry.
					encFd.delete();
					ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(encFd)));
				}
				// The readable file is deleted only if encryptFile does not throw; on failure it
				// survives and is parsed directly below.
				AesFileCipher.encryptFile("7654321987654321",unencFd, encFd);
				//then delete unencrypted file
				unencFd.delete();
				ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(unencFd)));
				if(encFd.exists()) {
					//rescan the new encrypted file
					ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(encFd)));
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 

			
		}					
		
		//now try to read it
		if(encFd.exists())
			try {
				// Decryption overwrites the readable file, so when an .hbe exists its contents
				// take precedence over any readable copy.
				AesFileCipher.decryptFile("7654321987654321",encFd, unencFd);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		//if there was no file at all
		else if(!unencFd.exists()) {
			//create a new default from the assets
			Log.d("InstrumentParamLoader", "creating new " + "instrument_params.xml");
			
			// The default is copied from assets only when neither file exists; the toast sits
			// outside the try, so it appears even if the copy fails.
			byte[] buffer=null;
			try {
			InputStream is = ctx.getAssets().open("instrument_params.xml");
			int size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			FileOutputStream fos = new FileOutputStream(unencryptedFile);
		    fos.write(buffer);
		    fos.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
						
			Toast.makeText(ctx.getApplicationContext(),"Default Params file used. Should be Customized.",Toast.LENGTH_LONG).show();	
		}
		else
			Log.d("InstrumentParamLoader", "using existing " + "instrument_params.xml");

		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlParser = factory.newPullParser();      

			// tagName holds the most recent start-tag name and is cleared at every end tag, so a
			// TEXT event is matched to its enclosing element. Whitespace that follows an end tag
			// arrives while tagName is null and is ignored.
			String tagName = null;
			int eventType;
			String token = null;

			InputStreamReader xmlReader = new InputStreamReader(new FileInputStream(unencFd));
			xmlParser.setInput(xmlReader);
			eventType = xmlParser.next();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				token = xmlParser.getText();

				if (eventType == XmlPullParser.START_TAG) {
					tagName = xmlParser.getName();
				}
				// Each section parser consumes everything up to its closing tag, so a serialNumber
				// inside source lands in SourceParams and only one outside the sections reaches
				// this branch.
				if (tagName != null && eventType == XmlPullParser.TEXT
						&& "serialNumber".compareTo(tagName) == 0) {
					InstrumentParams.serialNumber = token;
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "oneHandedOperation".compareTo(tagName) == 0) {
					// Any text other than true, in any letter case, stores false.
					InstrumentParams.oneHandedOperation = token.equalsIgnoreCase("true") ? true : false;
				}
				else if (eventType == XmlPullParser.START_TAG
						&& sourceTag.compareTo(tagName) == 0) {
					// Each section parser returns one event past its closing tag, and the next()
					// at the bottom of this loop then advances once more. Whatever directly
					// follows a section's closing tag is therefore never examined here, and
					// tagName keeps the section name until the next end tag.
					parseSource(xmlParser);
				}
				else if (eventType == XmlPullParser.START_TAG
						&& detectorTag.compareTo(tagName) == 0) {
					parseDetector(xmlParser);
				}
				else if (eventType == XmlPullParser.START_TAG
						&& chopperWheelTag.compareTo(tagName) == 0) {
					parseChopperWheel(xmlParser);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "scanHardStopSeconds".compareTo(tagName) == 0) {
					// A non-numeric value throws here; the outer catch then abandons the rest of
					// the document and skips the file cleanup below.
					InstrumentParams.scanHardStopSeconds = Integer.parseInt(token);
				}
				if (eventType == XmlPullParser.END_TAG) {
					tagName = null;      
				}
				eventType = xmlParser.next();
			}
			xmlReader.close();
			//outside encrypted mode remove the readable copy, otherwise remove the encrypted one
			if(!useEncrypted){
				if(unencFd.exists()){
					unencFd.delete();
				}
			}	
			else if(encFd.exists()){
				encFd.delete();
				ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(encFd)));
			}
			// The readable file's scan broadcast is sent in both modes, since that file either was
			// just deleted or was just rewritten by decryption.
			ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(unencFd)));
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("InstrumentParamLoader", "finished");
	}

	/**
	 * Expects the parser to be on the source start tag; otherwise inSection stays false and it
	 * returns without reading. Children are matched by the same latest-start-tag scheme as the
	 * main loop, and each value overwrites the matching SourceParams field.
	 */
	private void parseSource(XmlPullParser xmlParser)
	{
		Log.d("InstrumentParamLoader", "loadSource");
		try {
			int eventType = xmlParser.getEventType();
			boolean inSection = false;
			if (eventType == XmlPullParser.START_TAG) {
				String token = sourceTag;
				if (token.compareTo(xmlParser.getName()) == 0) {
					inSection = true;
				}
			}
			String tagName = null;
			if (inSection) {
				eventType = xmlParser.next();
			}
			while (inSection)
			{
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xmlParser.getName();
				}
				String token = xmlParser.getText();

				if (tagName != null && eventType == XmlPullParser.TEXT
						&& "manufacturer".compareTo(tagName) == 0) {
					SourceParams.manufacturer = token;
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "serialNumber".compareTo(tagName) == 0) {
					SourceParams.serialNumber = token;
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "maxVoltage".compareTo(tagName) == 0) {
					// Float.valueOf and Integer.valueOf throw on malformed text, which jumps to
					// the catch below and ends this parser partway through the section.
					SourceParams.maxVoltage = Float.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "maxCurrent".compareTo(tagName) == 0) {
					SourceParams.maxCurrent  = Float.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "minVoltage".compareTo(tagName) == 0) {
					SourceParams.minVoltage = Float.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "minCurrent".compareTo(tagName) == 0) {
					SourceParams.minCurrent  = Float.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "systemCheckSeconds".compareTo(tagName) == 0) {
					SourceParams.systemCheckSeconds  = Integer.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "systemCheckRunTimeSeconds".compareTo(tagName) == 0) {
					SourceParams.systemCheckRunTimeSeconds  = Integer.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "systemCheckTargetVersion".compareTo(tagName) == 0) {
					SourceParams.systemCheckTargetVersion  = Integer.valueOf(token);
				}
				if (eventType == XmlPullParser.END_TAG) {
					tagName = null;
				}  
				// Child end tags only clear tagName; only the section's own end tag stops the
				// loop, so nested children at any depth stay inside this parser.
				if (eventType == XmlPullParser.END_TAG && sourceTag.compareTo(xmlParser.getName()) == 0) {
					inSection = false;
				}
				eventType = xmlParser.next();
			}
		} 
		catch (Exception e) {
			// After an early exit the main loop resumes in the middle of the section, so any later
			// child named like a top-level element, such as serialNumber, is stored as a top-level
			// value.
			e.printStackTrace();
		}
	}

	/**
	 * Same scheme as parseSource, applied to the detector element and its two channel voltages.
	 */
	private void parseDetector(XmlPullParser xmlParser)
	{
		Log.d("InstrumentParamLoader", "loadDetector");
		try {
			int eventType = xmlParser.getEventType();
			boolean inSection = false;
			String token = null;
			if (eventType == XmlPullParser.START_TAG) {
				token = detectorTag;
				if (token.compareTo(xmlParser.getName()) == 0) {
					inSection = true;
				}
			}
			String tagName = null;
			if (inSection) {
				eventType = xmlParser.next();
			}
			while (inSection)
			{
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xmlParser.getName();
				}
				token = xmlParser.getText();
				String aToken = xmlParser.getName();

				if (tagName != null && eventType == XmlPullParser.TEXT
						&& "chanAVoltage".compareTo(tagName) == 0) {
					DetectorParams.chanAVoltage = Float.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "chanBVoltage".compareTo(tagName) == 0) {
					DetectorParams.chanBVoltage = Float.valueOf(token);
				}
				if (eventType == XmlPullParser.END_TAG) {
					tagName = null;
				}  
				if (eventType == XmlPullParser.END_TAG && detectorTag.compareTo(xmlParser.getName()) == 0) {
					inSection = false;
				}
				eventType = xmlParser.next();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same scheme for chopperWheel: slopes parse as Float, while intercepts and rpm parse as
	 * Integer, so an intercept written as 12.5 throws and ends the section at that element.
	 */
	private void parseChopperWheel(XmlPullParser xmlParser)
	{
		Log.d("InstrumentParamLoader", "loadChopperWheel");
		try {
			int eventType = xmlParser.getEventType();
			boolean inSection = false;
			if (eventType == XmlPullParser.START_TAG) {
				String token = chopperWheelTag;
				if (token.compareTo(xmlParser.getName()) == 0) {
					inSection = true;
				}
			}
			String tagName = null;
			if (inSection) {
				eventType = xmlParser.next();
			}
			while (inSection)
			{
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xmlParser.getName();
				}
				String token = xmlParser.getText();

				if (tagName != null && eventType == XmlPullParser.TEXT
						&& "slot1Slope".compareTo(tagName) == 0) {
					ChopperWheelParams.slot1Slope = Float.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "slot2Slope".compareTo(tagName) == 0) {
					ChopperWheelParams.slot2Slope = Float.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "slot3Slope".compareTo(tagName) == 0) {
					ChopperWheelParams.slot3Slope = Float.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "slot4Slope".compareTo(tagName) == 0) {
					ChopperWheelParams.slot4Slope = Float.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "slot1Intercept".compareTo(tagName) == 0) {
					ChopperWheelParams.slot1Intercept = Integer.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "slot2Intercept".compareTo(tagName) == 0) {
					ChopperWheelParams.slot2Intercept = Integer.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "slot3Intercept".compareTo(tagName) == 0) {
					ChopperWheelParams.slot3Intercept = Integer.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "slot4Intercept".compareTo(tagName) == 0) {
					ChopperWheelParams.slot4Intercept = Integer.valueOf(token);
				}
				else if (tagName != null && eventType == XmlPullParser.TEXT
						&& "rpm".compareTo(tagName) == 0) {
					ChopperWheelParams.rpm = Integer.valueOf(token);
				}
				if (eventType == XmlPullParser.END_TAG) {
					tagName = null;
				}  
				if (eventType == XmlPullParser.END_TAG && chopperWheelTag.compareTo(xmlParser.getName()) == 0) {
					inSection = false;
				}
				eventType = xmlParser.next();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
