/*
 * Keeps the on-device speech data in step with a language-pack server. It fetches the version info
 * file at most once a day and copies its key=value lines into the LangPack shared preferences. It
 * then compares those versions with the version.txt in the local language folders and starts
 * DownloadLangService to fetch a newer pack. The instance methods share mContext, mLocale,
 * mReceiver and mGroup with the inner DownloadTask, so setLocalAndResultReceiver must be called
 * before a version check if the pack download should follow; onPostExecute clears those fields
 * afterwards. Flags in the preferences mark a running version check or pack download. The static
 * helpers also seed the data path from bin files already on the phone.
 */
package com.htc.HTCSpeaker.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.htc.HTCSpeaker.Logger;
import com.htc.HTCSpeaker.NGFLanguageMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class DownloadUtil {
	
	private static final String TAG = "DownloadUtil";
	
	/**
	 * Package whose context is opened to read and write the LangPack preferences, so every caller
	 * uses that package's preference file rather than its own.
	 */
	public static final String SPEAK_PACKAGE_NAME = "com.htc.HTCSpeaker";
	/**
	 * Name of the preference file holding downloaded version values, in-flight flags and
	 * last-check times.
	 */
	public static final String SP_NAME_FOR_LANG_PACK = "LangPack";
	
	// The language-pack server's addresses are settings; these are their defaults.
	public static String URI_LANG_SERVER = "http://langpack.example/language-pack";
	
	/**
	 * The receiver, locale and group wait here until DownloadTask finishes, which reads them in
	 * onPostExecute and then resets them.
	 */
	private ResultReceiver mReceiver;
	private Locale mLocale;
	private Context mContext;
	/**
	 * Zero selects the plain language-pack path in onPostExecute; any positive value selects the
	 * command-group path.
	 */
	private int mGroup;
	/**
	 * Suffix appended to a language prefix (and, for groups, to a group name) to form the key of
	 * the "pack download running" flag.
	 */
	private static final String SP_KEY_IS_DOWNLOADING = "_isDl";
	/**
	 * startDownloadLangPack for a group appends "/" plus the group name to this base.
	 */
	public static String URI_LANG_SERVER_GROUP = "http://langpack.example/language-pack/test/speakdata";	 
	
	/**
	 * Without a locale set here, the next DownloadTask only stores versions and starts no pack
	 * download.
	 */
	public void setLocalAndResultReceiver(Locale local, ResultReceiver resultReceiver) {
		Log.d(TAG, "setLocalAndResultReceiver");
		mLocale = local;
		mReceiver = resultReceiver;
	}
	
	/**
	 * A positive group makes the next DownloadTask store group versions and download that group's
	 * pack.
	 */
	public void setLocalAndResultReceiver(Locale local, ResultReceiver resultReceiver, int group) {
		Log.d(TAG, "setLocalAndResultReceiver");
		mLocale = local;
		mReceiver = resultReceiver;
		this.mGroup = group;
	}
	
	//Download HSD(Version info) file from server.
	public void getNewestVersionFromServer(Context context) {
		// The version info for plain packs lands in the common folder under the data path.
		String destPath = NGFLanguageMgr.getPrilarenDataPath();
		Bundle data = new Bundle();
		data.putString("serverPath", URI_LANG_SERVER);
		data.putString("destPath", destPath + "common/");
		mContext = context;

		long tick = System.currentTimeMillis();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_FOR_LANG_PACK, Context.MODE_MULTI_PROCESS);
		// The flag blocks a second task while one is in flight, even from another process, because
		// the preferences are opened in multi-process mode.
		boolean isDownloadingVersion = sp.getBoolean("isUpdatingVersion", false);
		long prev_tick = sp.getLong("versionUpdateTime", 0);
		if (!isDownloadingVersion){
			//only check version every 24hrs.
			File localVerfile = new File(NGFLanguageMgr.getConfigFilePath());
			// Skip when a local version file exists and the last check lies 0 to 86,400,000 ms
			// back; e.g. prev 1,000 and tick 90,000,000 give 89,999,000 > 86,400,000, so it
			// downloads. A negative difference means the clock moved back, which also forces a
			// download.
			if (localVerfile.exists() && (tick - prev_tick) <= 24*60*60*1000 && tick - prev_tick >= 0){
				Log.d(TAG, "curr_time=" + tick + ", prev_time=" + prev_tick);
			}else{
				// The flag is set before execute so a concurrent call sees it;
				// writeVersionToSharedPreference clears it when the task ends.
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isUpdatingVersion", true);
				edit.apply();
				new DownloadTask().execute(data);
			}
			
		}
		Logger.d("DownloadUtil", "destPath = " + destPath);
				
	}
	
	//Download HSD(Version info) file from server.
	public void getGroupNewestVersionFromServer(Context context) {
		
		// onPostExecute tests mGroup > 0, so a non-positive group is raised to Integer.MAX_VALUE
		// to force the group branch there.
		if(mGroup <= 0){
			mGroup = Integer.MAX_VALUE;
		}
		String destPath = NGFLanguageMgr.getPrilarenDataPath();
		Bundle data = new Bundle();
		data.putString("serverPath", URI_LANG_SERVER_GROUP);
		// Group version info goes to a version folder under the command-group parent path.
		data.putString("destPath", destPath + NGFLanguageMgr.COMMAND_GROUP_PARENT_PATH + "version/");
		mContext = context;

		long tick = System.currentTimeMillis();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_FOR_LANG_PACK, Context.MODE_MULTI_PROCESS);
		// Group checks use their own flag and timestamp, so they throttle independently of plain
		// checks.
		boolean isDownloadingVersion = sp.getBoolean("isGroupUpdatingVersion", false);
		long prev_tick = sp.getLong("groupVersionUpdateTime", 0);
		if (!isDownloadingVersion){
			//only check version every 24hrs.
			File localVerfile = new File(NGFLanguageMgr.getCommandGroupConfigFilePath());
			if (localVerfile.exists() && (tick - prev_tick) <= 24*60*60*1000 && tick - prev_tick >= 0){
				Log.d(TAG, "curr_time=" + tick + ", prev_time=" + prev_tick);
			}else{
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isGroupUpdatingVersion", true);
				edit.apply();
				new DownloadTask().execute(data);
			}
			
		}
		Logger.d(TAG, "destPath = " + destPath);

	}

	//Downloads the version info, stores it, and starts the language pack download if a newer version was found.
	class DownloadTask extends AsyncTask<Bundle, Integer, Boolean> {

		/**
		 * Runs on a worker thread; each caller passes one bundle, and with several only the last
		 * result is returned.
		 */
		@Override
		protected Boolean doInBackground(Bundle... params) {
			Boolean ret = false;
			for (Bundle param : params){
				ret = new LangVersion().getNewestVersion(param);
			}	
			return ret;
		}
		
		/**
		 * Runs on the main thread after doInBackground. The version file is copied to preferences
		 * whatever the result, which also clears the in-flight flag and restarts the 24-hour
		 * window; a pack download starts only if a locale was set and a newer version was
		 * reported.
		 */
		@Override
        protected void onPostExecute(Boolean result) {
			Log.i(TAG, "Download complete, new version = " + result);
			if (mContext != null){
				if(mGroup > 0){
					writeGroupVersionToSharedPreference(mContext, NGFLanguageMgr.getCommandGroupConfigFilePath());
				}else{
					writeVersionToSharedPreference(mContext,NGFLanguageMgr.getConfigFilePath());
				}
				
				if (mLocale != null && result) {
					Log.i(TAG, "HSD download over,download language file now");
					if(mGroup > 0){
						startDownloadLangPack(mContext, mLocale, mReceiver,mGroup);
					}else{
						startDownloadLangPack(mContext, mLocale, mReceiver);
					}
				}
			}
			//Reset the status
			mLocale = null;
			// Cleared so a later task started without new settings does not reuse this request's
			// receiver or group.
			mReceiver = null;
			mGroup = 0;
        }
	}
	
	//write the HSD info to SharedPreferences. 
	public void writeVersionToSharedPreference(Context context,  String localVerFile) {
		// Each line split on "=" becomes a string preference: "a=1.2" stores a -> "1.2", "a=b=c"
		// keeps only "b", and a line without "=" is skipped.
		Log.d(TAG, "writeVersionToSharedPreference: " + localVerFile);
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_FOR_LANG_PACK, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor spEdit = sp.edit();
		try {
			File verFile = new File(localVerFile);
			if (verFile.exists()){
				FileReader verFileReader = new FileReader(verFile);
				BufferedReader verFileBufferedReader = new BufferedReader(verFileReader);
				String line = null;

				while ((line = verFileBufferedReader.readLine()) != null){
					if (line != null){
						String[] temp = line.split("=");
						if (temp.length >= 2){
							Logger.d(TAG, temp[0] + "=" + temp[1]);
							spEdit.putString(temp[0], temp[1]);
						}	
					}
				}
				
				verFileBufferedReader.close();
				verFileReader.close();
			}	
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Runs even when the file is missing or reading failed, so a failed check still waits
		// another 24 hours.
		if (sp != null && spEdit != null){
			spEdit.putBoolean("isUpdatingVersion", false);
			spEdit.putLong("versionUpdateTime", System.currentTimeMillis());
			spEdit.apply();
		}	
	}
	
	//write the HSD info to SharedPreferences. 
		public void writeGroupVersionToSharedPreference(Context context,  String localVerFile) {
			// Same parsing as writeVersionToSharedPreference, but it clears and stamps the group
			// keys that getGroupNewestVersionFromServer checks.
			Log.d(TAG, "write Group VersionToSharedPreference: " + localVerFile);
			SharedPreferences sp = context.getSharedPreferences(SP_NAME_FOR_LANG_PACK, Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor spEdit = sp.edit();
			try {
				File verFile = new File(localVerFile);
				if (verFile.exists()){
					FileReader verFileReader = new FileReader(verFile);
					BufferedReader verFileBufferedReader = new BufferedReader(verFileReader);
					String line = null;

					while ((line = verFileBufferedReader.readLine()) != null){
						if (line != null){
							String[] temp = line.split("=");
							if (temp.length >= 2){
								Logger.d(TAG, temp[0] + "=" + temp[1]);
								spEdit.putString(temp[0], temp[1]);
							}	
						}
					}
					
					verFileBufferedReader.close();
					verFileReader.close();
				}	
			} catch (Exception e){
				e.printStackTrace();
			}
			
			if (sp != null && spEdit != null){
				spEdit.putBoolean("isGroupUpdatingVersion", false);
				spEdit.putLong("groupVersionUpdateTime", System.currentTimeMillis());
				spEdit.apply();
			}	
		}
	
	//Get current version from local file.
	public static float getCurrentVersion(int sysLang) {
		// Stays -1 when the folder, version.txt or its first line is missing or unparseable, so
		// any non-negative newest version counts as newer.
		float curVer = -1f;
		
		BufferedReader verFileBufferedReader = null;
		String verFilePath = NGFLanguageMgr.getPrilarenDataPath()
				+ NGFLanguageMgr.getLanguagePackFolderName(sysLang);
		File etcPathFile = new File(verFilePath);
		if (etcPathFile != null && etcPathFile.exists()) {
			File verFilePathFile = new File(verFilePath + "/version.txt");
			if (verFilePathFile != null && verFilePathFile.exists()) {
				try {
					verFileBufferedReader = new BufferedReader(new FileReader(verFilePathFile));
					if (verFileBufferedReader != null) {
						String line = null;
						// Only the first line is read; "version=1.05" yields 1.05, and a
						// NumberFormatException from Float.valueOf is caught below, leaving -1.
						line = verFileBufferedReader.readLine();
						if (line != null) {
							String[] temp = line.split("=");
							if (temp.length > 1 && temp[1] != null) {
								curVer = Float.valueOf(temp[1]);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (verFileBufferedReader != null) {
						try {
							verFileBufferedReader.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return curVer;
	}
	
	
	//Check whether the newest group version is newer than the local one.
			public static boolean isGotNewVersion(Context context, int sysLang, int group) {
				float newVer = getNewestVersion(context, sysLang, group);
				float curVer = getCurrentVersion(sysLang, group);
				Log.d(TAG, "Group check isGotNewVersion, curVer = " + curVer + "\t newVer = "+newVer);
				// Strictly greater, so an equal version is not new; with no local file, curVer -1
				// makes any stored version new.
				return (newVer > curVer);
			}
			
			
			//Get newest version from Shared Preference
			public static float getNewestVersion(Context context, int sysLang, int group) {
				float newVer = -1f;
				
				String prefix = NGFLanguageMgr.getLangPackFilePrefix(sysLang);
				String subDir = NGFLanguageMgr.getLanguagePackFolderName(sysLang);
				String groupName = NGFLanguageMgr.getGroupName(group);
				// The key has the form groupName_subDir:prefix; a missing key yields the default
				// "1.01", which beats the -1 of a missing local file.
				String key = groupName + "_" + subDir + ":" + prefix;
				String defaultVersion = "1.01";
				String ver = NGFLanguageMgr.getValueFromSpeakSPreference(context, SP_NAME_FOR_LANG_PACK, key, defaultVersion);
				Log.d(TAG, "getNewestVersion with group: " + "key = " + key+ " ver = " + ver);
				
				try {
					// An unparseable stored value leaves -1, which makes startDownloadLangPack
					// return without downloading.
					newVer = Float.parseFloat(ver);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
				
				return newVer;
			}
	
	//Get current version of a command group from local file.
	public static float getCurrentVersion(int sysLang, int group) {
		float curVer = -1f;
		
		BufferedReader verFileBufferedReader = null;
		// Same as getCurrentVersion(int), but the language folder sits under this group's path.
		String verFilePath = NGFLanguageMgr.getGroupPath(NGFLanguageMgr.getPrilarenDataPath(), group)
				+ NGFLanguageMgr.getLanguagePackFolderName(sysLang);
		File etcPathFile = new File(verFilePath);
		if (etcPathFile != null && etcPathFile.exists()) {
			File verFilePathFile = new File(verFilePath + "/version.txt");
			if (verFilePathFile != null && verFilePathFile.exists()) {
				try {
					verFileBufferedReader = new BufferedReader(new FileReader(verFilePathFile));
					if (verFileBufferedReader != null) {
						String line = null;
						line = verFileBufferedReader.readLine();
						if (line != null) {
							String[] temp = line.split("=");
							if (temp.length > 1 && temp[1] != null) {
								curVer = Float.valueOf(temp[1]);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (verFileBufferedReader != null) {
						try {
							verFileBufferedReader.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return curVer;
	}
	
	//Check whether the newest version is newer than the local one.
		public static boolean isGotNewVersion(Context context, int sysLang) {
			// Same comparison as the group variant, using keys without a group name.
			float newVer = getNewestVersion(context, sysLang);
			float curVer = getCurrentVersion(sysLang);
			Log.d(TAG, "curVer = " + curVer);
			return (newVer > curVer);
		}
		
		//get prefix from file
		public static String getPrefix(File filepath) {
			// For a file at /data/en-US/a.bin the prefix is "en-US:", the folder name plus a
			// colon.
			return filepath.getParentFile().getName() + ":";
		}
		
		//Get newest version from Shared Preference
		public static float getNewestVersion(Context context, int sysLang) {
			float newVer = -1f;
			if (context != null) {
				try {
					// Reads the preferences of SPEAK_PACKAGE_NAME; if that package is not
					// installed or the stored value is not a float, -1 is returned.
					Context speakContext = context.createPackageContext(
							DownloadUtil.SPEAK_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
					if(speakContext != null){
					String prefix = NGFLanguageMgr.getLangPackFilePrefix(sysLang);
					String subDir = NGFLanguageMgr.getLanguagePackFolderName(sysLang);
					// The key subDir:prefix has no group part, so it differs from group keys for
					// the same language.
					String key = subDir + ":" + prefix;
					String defaultVersion = "1.01";

					SharedPreferences sp = speakContext.getSharedPreferences(SP_NAME_FOR_LANG_PACK, Context.MODE_MULTI_PROCESS);
					String ver = sp.getString(key, defaultVersion);
					newVer = Float.parseFloat(ver);
					Log.d(TAG, "getNewestVersion " + prefix + " " + newVer);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return newVer;
		}

	//check if language package is existed.
	public boolean isLanguagePackExisted() {

		final String prilarenDataPathRoot = NGFLanguageMgr.getPrilarenDataPath();

		// The copy runs on its own thread and is not awaited, so the check below sees the language
		// folder only if it exists at this moment.
		new Thread(new Runnable() {
			@Override
			public void run() {
				copyBinFilesToStorage(prilarenDataPathRoot);
			}
		}).start();

		boolean isLangFileExist = false;
		Locale sysLocale = Locale.getDefault();
		String strLang = NGFLanguageMgr
				.getLanguagePackFolderName(NGFLanguageMgr
						.getLanguageFromLocale(sysLocale));

		// Only the folder for the default locale's language is checked; its contents are not.
		File file = new File(prilarenDataPathRoot + strLang);
		if (file != null && file.exists() && file.isDirectory()) {
			isLangFileExist = true;
		}

		return isLangFileExist;
	}
	
	//check if downloading language pack is running
	public static boolean isDownloadingLangPack(Context context, String subDir){
		// True only when the flag for subDir + "_isDl" is set in that package's preferences; a
		// missing package yields false.
		boolean isDownloadingLangPack = false;
		if (context != null){
			try {
				Context speakContext = context.createPackageContext(
						SPEAK_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
				SharedPreferences sp = speakContext.getSharedPreferences(SP_NAME_FOR_LANG_PACK, Context.MODE_MULTI_PROCESS);
				boolean isDownloadingLang = sp.getBoolean(subDir + SP_KEY_IS_DOWNLOADING, false);
				if (subDir != null && isDownloadingLang){
					isDownloadingLangPack = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "isDownloadingLangPack " + isDownloadingLangPack);
		}
		return isDownloadingLangPack;
	}

	//Copy binary files to storage if there is available bin files located in Phone.
	public static void copyBinFilesToStorage(String destDir) {
		// Runs in three steps: move aside a data folder that lacks shipped files, copy the common
		// bin tree, then copy the current language and the command-group files where they are
		// absent.
		Log.d(TAG,"copyBinFilesToStorage+++");
		try {
			if(isDependencyFilesLost()){
				Log.d(TAG, "version file does not exist");
				File old = new File(destDir);
				if(old.exists()){

					// The folder is renamed before deletion so the original path is free at once
					// and the copy below can recreate it while the old tree is removed.
					final File fForDelete = new File(destDir.replace("HTCSpeakData", "HTCSpeakDataTemp"));
					boolean ret = old.renameTo(fForDelete);
					Log.d(TAG, "rename HTCSpeakData: "+ ret);

					if(ret){
						// Deletion of the renamed tree runs on a separate thread, so this method
						// does not wait for it.
						Thread delThread = new Thread(){
							public void run(){
								try{
									FileUtils.forceDelete(fForDelete);
									Log.d(TAG, "Thread: delete HTCSpeakDataTemp folder");
								}catch(Exception e){
									e.printStackTrace();
								}
								
							}
						};

						delThread.start();


					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		File srcDir = new File(NGFLanguageMgr.BIN_PARENT_DIR);
		// The whole bin tree is copied only when the data root is absent, so an existing root is
		// never merged or overwritten.
		File file = new File(destDir);

		//copy common bin folder
		if (file != null && !file.exists()) {
			Logger.d(TAG, "srcDir = " + srcDir + ", destDir = " + destDir);
			try {
				FileUtils.copyDirectory(srcDir, file);
				file.setReadable(true);
			} catch (IOException e) {
				Log.e(TAG,"copy bin files fail");
				e.printStackTrace();
			}
		}

		//copy specific language dictionary.
		Locale sysLocale = Locale.getDefault();
		String strLang = NGFLanguageMgr
				.getLanguagePackFolderName(NGFLanguageMgr
						.getLanguageFromLocale(sysLocale));

		// The language folder for the default locale is copied only if absent locally and present
		// in the bin source.
		file = new File(destDir + strLang);
		if (file != null && !file.exists()) {
			srcDir = new File(NGFLanguageMgr.BIN_PARENT_DIR + strLang);
			if (srcDir != null && srcDir.exists()) {
				Logger.d(TAG, "srcDir = " + srcDir.getAbsolutePath() + ", destDir = " + file.getAbsolutePath());
				try {
					FileUtils.copyDirectory(srcDir, file);
					file.setReadable(true);
				} catch (IOException e) {
					Log.e(TAG,"copy bin specific language files fail");
					e.printStackTrace();
				}
			}
		}

		//copy bin command Group files
		file = new File(NGFLanguageMgr.getCommandGroupConfigFilePath());
		// The presence of the command-group config file decides whether the whole group tree is
		// copied.
		if (file != null && !file.exists()) {
			File targetFile = new File(NGFLanguageMgr.getPrilarenDataPath() + NGFLanguageMgr.COMMAND_GROUP_PARENT_PATH);
			srcDir = new File(NGFLanguageMgr.BIN_PARENT_DIR + NGFLanguageMgr.COMMAND_GROUP_PARENT_PATH);
			Logger.d(TAG, "copy group bin, sourceFile = " + srcDir.getAbsolutePath() + ", targetFile = " + targetFile.getAbsolutePath());
			if (srcDir != null && srcDir.exists()) {
				try {
					FileUtils.copyDirectory(srcDir, targetFile);
					targetFile.setReadable(true);
				} catch (IOException e) {
					Log.e(TAG,"copy bin command Group files fail");
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG,"copyBinFilesToStorage---");
	}
	

	//check if neccessary bin files are lost, i.e. the system common/ and en-US/ files
	//are not all present in the data path.
	public static boolean isDependencyFilesLost(){
		// Stays true unless all four folders exist and both data folders hold every source file
		// name.
		boolean lost = true;

		try {
			File srcCommonDir = new File(NGFLanguageMgr.BIN_PARENT_DIR + "common/");
			File destCommonDir = new File(NGFLanguageMgr.getPrilarenDataPath() + "common/");

			File srcUSDir = new File(NGFLanguageMgr.BIN_PARENT_DIR + "en-US/");
			File destUSDir = new File(NGFLanguageMgr.getPrilarenDataPath() + "en-US/");

			if(srcCommonDir.exists()&&destCommonDir.exists()&&srcUSDir.exists()&&destUSDir.exists()){
				// Count check first: fewer local entries than source entries already means
				// something is lost.
				if(srcCommonDir.listFiles().length <= destCommonDir.listFiles().length &&
						srcUSDir.listFiles().length <= destUSDir.listFiles().length ){

					List<String> srcCommonfiles = Arrays.asList(srcCommonDir.list());
					List<String> destCommonfiles = Arrays.asList(destCommonDir.list());
					// Compares file names only, not sizes or contents.
					boolean fileListMatchCommon = destCommonfiles.containsAll(srcCommonfiles);

					if(fileListMatchCommon){
						List<String> srcUSfiles = Arrays.asList(srcUSDir.list());
						List<String> destUSfiles = Arrays.asList(destUSDir.list());
						boolean fileListMatchUS = destUSfiles.containsAll(srcUSfiles);

						if(fileListMatchUS){
							lost = false;
						}										
					}
				}
			}

		} catch (Exception e) {

			// listFiles and list return null for a path that cannot be listed, so indexing them
			// throws here, and the comment below applies.
			e.printStackTrace();
			//an error while comparing is treated as nothing lost
			lost = false;
		} 

		if (!lost) {
			Log.d(TAG, "all right");
		}
		return lost;
	}

	//Entry point for downloading the specific language pack of current language.
	public static void startDownloadLangPack(Context context, Locale local, ResultReceiver resultReceiver) {
		
		Log.i(TAG, "try downloading language pack!!!");
		// Maps the locale to the language id that keys every name, path and preference below.
		int sysLang = NGFLanguageMgr.getLanguageFromLocale(local);
		float newerVersion = getNewestVersion(context,sysLang);

		// -1 means the package is missing or the stored version is unparseable; nothing is flagged
		// or started.
		if(newerVersion<0){
			Log.i(TAG, "newVersion:"+newerVersion);
			return;
		}
		
		Context speakContext = null;
		try {
			
			speakContext = context.createPackageContext(SPEAK_PACKAGE_NAME,
							Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences sp = speakContext.getSharedPreferences(SP_NAME_FOR_LANG_PACK, Context.MODE_MULTI_PROCESS);
           
			if (sp != null){
				SharedPreferences.Editor edit = sp.edit();
				// The flag is keyed by language prefix plus "_isDl" and is set before the service
				// starts.
				edit.putBoolean(NGFLanguageMgr.getLangPackFilePrefix(sysLang) + SP_KEY_IS_DOWNLOADING, true);
				edit.apply();
			}
		}catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
		}

		// The service runs in the context of SPEAK_PACKAGE_NAME, but it is started through the
		// caller's context.
		if (speakContext != null) {
			final Intent intent = new Intent();
			intent.setClass(speakContext, DownloadLangService.class);
			intent.putExtra("nLang", sysLang);
			intent.putExtra("lang",NGFLanguageMgr.getLangPackFilePrefix(sysLang));
			intent.putExtra("langSubDir",NGFLanguageMgr.getLanguagePackFolderName(sysLang));
			// The version travels as text, e.g. 1.05f becomes "1.05".
			intent.putExtra("version",Float.toString(newerVersion));
			intent.putExtra("serverPath",URI_LANG_SERVER);
			intent.putExtra("destPath",NGFLanguageMgr.getPrilarenDataPath() + NGFLanguageMgr.getLanguagePackFolderName(sysLang));
			intent.putExtra("dataRoot", "HTCSpeakData/");
			intent.putExtra("spName",SP_NAME_FOR_LANG_PACK);
			// The service reports to this receiver; it may be null when no caller asked for
			// results.
			intent.putExtra("receiver",resultReceiver);
			context.startService(intent);
		}

	}
	
	//Entry point for downloading the language pack of current language for a command group.
	public static void startDownloadLangPack(Context context, Locale local, ResultReceiver resultReceiver, int commandGroup) {
		
		int sysLang = NGFLanguageMgr.getLanguageFromLocale(local);
		// Reads the group key groupName_subDir:prefix, defaulting to 1.01 when absent.
		float newerVersion = getNewestVersion(context,sysLang,commandGroup);
		Log.i(TAG, "newVersion:"+newerVersion);

		if(newerVersion<0){
			return;
		}
		
		Context speakContext = null;
		try {
			
			speakContext = context.createPackageContext(SPEAK_PACKAGE_NAME,
							Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences sp = speakContext.getSharedPreferences(SP_NAME_FOR_LANG_PACK, Context.MODE_MULTI_PROCESS);
           
			if (sp != null){
				SharedPreferences.Editor edit = sp.edit();
				// The group flag key adds the group name and "_" before the prefix, so plain and
				// group downloads of one language keep separate flags.
				String isDownloading = NGFLanguageMgr.getGroupName(commandGroup) + "_" + NGFLanguageMgr.getLangPackFilePrefix(sysLang) + SP_KEY_IS_DOWNLOADING;
				edit.putBoolean(isDownloading, true);
				edit.apply();
			}
		}catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
		}

		// Without the package context there is nothing to start, though nothing else is undone
		// here.
		if (speakContext == null) {
			return;
		}

		final Intent intent = new Intent();
		intent.setClass(speakContext, DownloadLangService.class);
		intent.putExtra("nLang", sysLang);
		intent.putExtra("lang",NGFLanguageMgr.getLangPackFilePrefix(sysLang));
		intent.putExtra("langSubDir",NGFLanguageMgr.getLanguagePackFolderName(sysLang));
		intent.putExtra("version",Float.toString(newerVersion));
		// The server path gets the group name as a further segment, so each group has its own
		// folder on the server.
		intent.putExtra("serverPath",URI_LANG_SERVER_GROUP+"/"+NGFLanguageMgr.getGroupName(commandGroup));
		intent.putExtra("destPath",NGFLanguageMgr.getGroupPath(NGFLanguageMgr.getPrilarenDataPath(), commandGroup) + NGFLanguageMgr.getLanguagePackFolderName(sysLang));
		intent.putExtra("dataRoot", "HTCSpeakData/");
		intent.putExtra("spName",SP_NAME_FOR_LANG_PACK);
		intent.putExtra("receiver",resultReceiver);
		// The extra "group" is added only here; the plain overload sends no group.
		intent.putExtra("group", commandGroup);
		context.startService(intent);

	}
	
	
}
