/*
 * Unpacks one language package zip in the background and swaps its language folder into place,
 * sending a result code to the caller's ResultReceiver. onHandleIntent builds the zip name and a
 * scratch folder from the intent extras and extracts the entries there. It then moves any existing
 * target aside, renames the extracted langSubDir folder onto the target, and restores the old
 * folder if that fails. After a successful swap it adds version.txt when the package brought none.
 * Result codes: 0 success, -1 file not found, -2 other exception, -3 language folder missing or
 * not renamed.
 */
package com.htc.HTCSpeaker.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.htc.HTCSpeaker.Logger;
import com.htc.HTCSpeaker.NGFLanguageMgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipService extends IntentService {
	
	private final static String TAG = "UnzipService";
	
	static final int BUFFER_SIZE = 4096;
	public static final int UNZIP_RESULT 	= 2001;
	public static final String result_field = "result";
	public static final String result_group = "group";
	
	/**
	 * Deletes depth-first and stops with false at the first entry that cannot be removed, leaving
	 * the rest in place.
	 */
	private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(children[i]);
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
	
	/**
	 * Writes lang=version with underscores turned into dots, so "en" and "1_2" give "en=1.2". An
	 * existing version.txt is left untouched; false comes only from a failed create or write.
	 */
	private boolean updateVersionTable(String path, String lang, String version)
	{
		boolean ret = true;
		String content = lang+"="+version.replace('_', '.'); //The ver. style in version.txt is like 1.0.1
		
		File verTableFile = new File(path + "/" + "version.txt");
		if(verTableFile.exists() == true)
			Log.d(TAG, "version file already existed");
		else
		{
			try
			{
				verTableFile.createNewFile();
				
				FileOutputStream outStream = new FileOutputStream(verTableFile);
				outStream.write(content.getBytes());
				outStream.close();
				
				Logger.d(TAG, "create version table, " + content);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.d(TAG, "create version fail");
				ret = false;
			}
		}
		return ret;
	}
	
	public UnzipService() {
		super("UnzipService");
	}
	
	@Override
	protected void onHandleIntent(Intent workIntent) {
		Log.d(TAG, "onHandleIntent");
		
		String lang		= workIntent.getStringExtra("lang");
		int group 		= workIntent.getIntExtra("group", 0);
		String version 	= workIntent.getStringExtra("version");		
		// With lang "en", version "1_2", srcZipPath "/sd/" and destPath "/data/en", the zip is
		// /sd/en_1_2.zip and the scratch folder is /data/en_en_1_2_bak/.
		String verStr 	= lang + "_" + version;
		String srcZipfile = workIntent.getStringExtra("srcZipPath") + verStr + ".zip";
		String destTempPath = workIntent.getStringExtra("destPath") + "_" + verStr + "_bak" + "/";
		String destPath = workIntent.getStringExtra("destPath");
		String langSubDir = workIntent.getStringExtra("langSubDir");	//files/inside/each/lang 
		
		ResultReceiver rec = workIntent.getParcelableExtra("receiver");
		
		Logger.d(TAG, "srcZipFile=" + srcZipfile);
		Logger.d(TAG, "destPath=" + destPath);		
		Logger.d(TAG, "destTempPath=" + destTempPath);
		
		File destTempDir = new File(destTempPath);
		// Emptied first so leftovers from an earlier run cannot mix into this extraction.
		if(destTempDir.exists()) {
			Log.d(TAG, "destTempPath already exist, clear all");
			deleteDir(destTempDir);
		}
		destTempDir.mkdirs();
		
		Bundle data = new Bundle();
		try {
			String filename;
			FileInputStream fis = new FileInputStream(srcZipfile);		
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			try {
		    ZipEntry entry;
		    String destTempCanonical = destTempDir.getCanonicalPath();
			
		    while((entry = zis.getNextEntry()) != null) {
	        	filename = entry.getName();		
	        	String tmpFileName = destTempPath + filename;
	        	Logger.d(TAG, "zip: " + filename);
	        	File tmpFile = new File(tmpFileName);
	        	String tmpCanonical = tmpFile.getCanonicalPath();
	        	// An entry whose canonical path leaves the scratch folder, such as ../x, aborts
	        	// the whole extraction with result -2. Matching the folder path plus a separator
	        	// stops a sibling folder like ..._bak2 from passing the prefix test.
	        	if(!tmpCanonical.equals(destTempCanonical)
	        			&& !tmpCanonical.startsWith(destTempCanonical + File.separator)) {
	        		throw new IOException("Zip entry outside target dir: " + filename);
	        	}
	        	
				if(entry.isDirectory()) {
					if(!tmpFile.exists()) {
						Logger.d(TAG, "mkdir=" + tmpFileName);
						tmpFile.mkdirs();
					}
					continue;
				}
				
	        	int count;
	        	byte data_t[] = new byte[BUFFER_SIZE];
	        	
	        	// File entries can arrive without their directory entry, so parent folders are
	        	// created on demand.
	        	File newParentFile = new File(tmpFile.getParent());
	        	if(!newParentFile.exists()) {
	        		Logger.d(TAG, "mkdir=" + tmpFile.getParent());
	        		newParentFile.mkdirs();
	        	}
	        	
	 	        FileOutputStream fos = new FileOutputStream(tmpFile);
		        BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE);
		        
		        try {
		        // read returns -1 at the end of the current entry, not at the end of the archive.
		        while((count = zis.read(data_t, 0 , BUFFER_SIZE)) != -1) {
		           dest.write(data_t, 0, count);
		        }	        
		        dest.flush();
		        } finally {
		        dest.close();
		        }
		  }	      
		  } finally {
		  zis.close();
		  }
		  
		  File destFile = new File(destPath);
		  boolean updateverok = false;
		  // File drops the trailing separator, so this is a sibling folder whose name ends in
		  // _bak_old.
		  File oldDir = new File(destTempDir.getAbsolutePath() + "_old");
		  // The old destPath is moved aside first so the rename has a free target; it is put back
		  // if the new folder cannot take its place.
		  if(destFile.exists()) {
			  deleteDir(oldDir);
			  boolean del = destFile.renameTo(oldDir);
			  Logger.d(TAG, "destPath already exist: " + destFile.getAbsolutePath() + ", moved aside: " + del);
		  }
		  
		  Logger.d(TAG, "=================" + destFile.getAbsolutePath());
		  
		  // Only this folder becomes the new target; everything else extracted is discarded with
		  // the scratch folder.
		  File langdir = new File(destTempDir.getAbsolutePath() + "/" + langSubDir);
		  if(langdir != null && langdir.exists()) {
			  Logger.d(TAG, "langdir = " + langdir.getAbsolutePath());
			    if(langdir.renameTo(destFile)) {
			    	updateverok = true;
			    	deleteDir(oldDir);
				} else {
					oldDir.renameTo(destFile);
				}
			    deleteDir(destTempDir);			    
		  }else {
			  Logger.d(TAG, "Error: zip dir not found: " + destTempDir.getAbsolutePath() + "/" + langSubDir);
			  oldDir.renameTo(destFile);
			  deleteDir(destTempDir);
		  }
		  
		  // updateverok is set only by a successful rename, so version.txt goes into the freshly
		  // installed folder.
		  if(updateverok) {
			  	boolean ubVersionTableSuccess = updateVersionTable(destPath, lang, version);
		  		Log.d(TAG, "update verison table=" + ubVersionTableSuccess);
		  		data.putInt(result_field, 0);
		  		
		  		// For a positive group, the reply also carries the group and a copyfrom/copyto
		  		// pair. The pair names the installed folder and a langSubDir folder under
		  		// NGFLanguageMgr.getPrilarenDataPath().
		  		if(group>0) {
		  			data.putInt(result_group, group);
		  			data.putString("copyfrom", destPath);
		  			data.putString("copyto", NGFLanguageMgr.getPrilarenDataPath() +"/"+ langSubDir);
		  		}		    
		  		Log.d(TAG, "ret = Success");
			  }
			  else {
				  data.putInt(result_field, -3);
				  Log.d(TAG, "ret = rename fail");
			  }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			data.putInt(result_field, -1);
			Log.d(TAG, "ret = FileNotFoundException");
		
		} catch(Exception e) {
			e.printStackTrace();
			data.putInt(result_field, -2);
			Log.d(TAG, "ret = Exception");
		}	
		
		// Without a receiver the result is built but not reported.
		if(rec != null) {
			rec.send(UNZIP_RESULT, data);
		}	
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestory");
		super.onDestroy();
	}	
}
