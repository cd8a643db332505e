/*
 * Downloads a language version table over HTTP and turns its lines into float preferences.
 * getNewestVersion reads the server root and target folder from a Bundle, fetches
 * version/version.hsd under the server root, and saves it as version.hsd in the target folder. It
 * also reports a non-200 status back through the same Bundle. updateVersionTable later reads
 * version.hsd from a folder string. Both methods append the file name directly to the folder
 * string, so passing the same string to each makes the second read what the first wrote.
 */
package com.htc.HTCSpeaker.download;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.htc.HTCSpeaker.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LangVersion
{
	private static final String TAG = "LangVersion";
	private static final String VERSION_PATH = "version/";
	private static final String VERSION_FILENAME = "version.hsd";
	
	public static final int UPDATE_UI_PROGRESS		= 1001;
	/**
	 * Key for the percentage put into each progress Bundle built during the download.
	 */
	public static final String progress_field = "value";
	
	public static final int HTTP_ERROR_RESPONSE = 1002;
	/**
	 * Key under which getNewestVersion stores the HTTP status in the caller's Bundle when the
	 * answer is not 200.
	 */
	public static final String httperr_field = "error";
	
	public static final int URL_ERROR_RESPONSE 		= 1003;
	public static final int VERSION_RESULT 	= 1004;

	/**
	 * Returns true only when progress ends at 100. That happens when every byte of a reported
	 * Content-Length arrived, or when no length was reported and the stream was read to its end.
	 * An IOException is printed and gives false unless 100 was already reached.
	 */
	public boolean getNewestVersion(Bundle data) {
        int count = 0;
        int progress = -1;
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        
        String serverPath = data.getString("serverPath") + "/";
        // The folder string is used as a prefix, so it needs a trailing separator for version.hsd
        // to land inside it; the parent folder is created if missing.
        String destPath = data.getString("destPath") + VERSION_FILENAME;
        String url_str = "";
        File tmpFile = new File(destPath);
        File tmpFolder = tmpFile.getParentFile();
        
        if(!tmpFolder.exists()) {
        	tmpFolder.mkdirs();
        }
        
        // For a serverPath S the request goes to S/version/version.hsd.
        url_str = serverPath + VERSION_PATH + VERSION_FILENAME;

        Logger.d(TAG, "try downloading version table: " + url_str);
        try
        {
            URL url = new URL(url_str);
            connection = (HttpURLConnection)url.openConnection();
            connection.connect();
 
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
            	Logger.d(TAG, "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
            	connection.disconnect();
                data.putInt(httperr_field, connection.getResponseCode());
                return false;
            }
 
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
 
            // download the file
            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(destPath);
            Logger.d(TAG, destPath);
            byte data_t[] = new byte[1024];
            long total = 0;
            
            while ((count = input.read(data_t)) != -1) {
                total += count;
                // Percentage of the Content-Length received so far: a 2500-byte file read in
                // 1024-byte chunks steps through 40, 81 and 100. An unknown length (-1) keeps it
                // at -1.
                int progress_tmp = fileLength >= 0 ? (int)(total * 100 / fileLength) : -1;
                if(progress_tmp > progress) {
                	progress = progress_tmp;
                	Bundle progressBundle = new Bundle();
                	progressBundle.putInt(progress_field, progress);
                }
                output.write(data_t, 0, count);
            }
            // With no length reported, reaching the end of the stream is the only completion
            // signal, so it counts as success.
            if (fileLength < 0) {
                progress = 100;
            }
        }
        catch (IOException e) {
        	e.printStackTrace();
        }
        finally
        {
            try
            {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            }
            catch (IOException ignored)
            {
            }
 
            if (connection != null)
                connection.disconnect();
        }
        Log.d(TAG, "progress=" + progress);
        return (progress == 100);
    }
	
	public void updateVersionTable(SharedPreferences.Editor editor, String path)
	{
		float maxversion = 0;
		try {
			FileReader fReader = null;
			BufferedReader bReader = null;
			
			File aFile = new File(path + VERSION_FILENAME);
			if(aFile.exists() == true)
			{
				fReader = new FileReader(aFile);
				bReader = new BufferedReader(fReader);
				for(String line = bReader.readLine(); line != null; line = bReader.readLine())
				{
					// Reset for each line so one key's maximum never carries into the next; a line
					// with no qualifying value saves -1.
					maxversion = -1;
					if(line != null)
					{
						// Lines are read as key=v1;v2;... and any text after a second "=" is
						// ignored.
						String part_version[] = line.split("=");
						if(part_version.length >= 2)
						{
							Logger.d(TAG, part_version[0] + "=" + part_version[1]);
							for(String part : part_version[1].split(";"))
							{
								try
								{
									float version = Float.parseFloat(part);
									// Keeps the largest value above 1 whose integer part is 1. For
									// example, "1.0;1.2;2.1;1.5" keeps 1.5, because 1.0 is not
									// above 1 and 2.1 lies outside 1.x.
									if(version > 1 && version > maxversion && 1 == (int)version)
										maxversion = version;
								}
								catch (NumberFormatException nfe)
								{
									nfe.printStackTrace();
								}
							}

							if(editor != null)
							{
								Log.d(TAG, "save " + part_version[0] + "=" + maxversion);
								editor.putFloat(part_version[0], maxversion);
								// Each key is applied as soon as its line is read, so keys from
								// earlier lines stay saved if a later line throws.
								editor.apply();
							}
						}
					}
				}
				bReader.close();
				fReader.close();
			}
			else
			{
				Log.d(TAG, "updateVersionTable file not exist");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
