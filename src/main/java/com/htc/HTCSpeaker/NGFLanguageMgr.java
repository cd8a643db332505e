/*
 * Maps device locales to internal language codes, and from those codes to pack folder names, file
 * prefixes, wake-word files, voice names and engine IDs. It also decides whether a speech language
 * pack is usable on the device. The usability checks combine several sources: files under the
 * external-storage data directory and a system directory, download state from DownloadUtil, and
 * expected file counts kept in the "LangPack" shared preferences of another package's context.
 * isSupportedLocaleEx resolves locale to code, code to folder and folder to path, then checks that
 * the pack is present, downloading, complete and current, and returns one of the RESULT_ codes.
 * The command-group overload runs the same steps under CmdGroup/<group>/, copying the system copy
 * to external storage on a background thread when only that copy exists.
 */
package com.htc.HTCSpeaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.htc.HTCSpeaker.download.DownloadUtil;
import com.htc.lib0.customization.HtcWrapCustomizationManager;

import org.apache.commons.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Every method here is static and there are no instance fields, so the object from getInstance
 * carries no state and callers may use the static methods directly.
 */
public class NGFLanguageMgr {
	public static final String TAG = "NGFLanguageMgr";
	/**
	 * Status codes shared by checkPackageInstalled and both isSupportedLocaleEx overloads. They
	 * are plain distinct values, not bit flags, and no constant here has the value 5.
	 */
	public static final int RESULT_SUPPORT = 0;
	public static final int RESULT_NOT_INSTALL = 1;
	public static final int RESULT_NOT_SUPPORT = 2; // can't support this language package
    public static final int RESULT_LANGPACK_DOWNLOADING = 4;
    /**
     * Only the command-group overload of isSupportedLocaleEx returns this: the language has a pack
     * folder but the group has no command file and no stored language list naming it.
     */
    public static final int RESULT_WILL_SUPPORT = 6;
    /**
     * Set after the file-count check and overriding whatever that check decided, including a
     * failed count.
     */
    public static final int RESULT_GOT_NEW_VERSION = 3;
    
	 /**
	  * Compared with the integer read from the "region" setting in isChinaProject.
	  */
	 private static final int REGION_CHS = 3;
	/**
	 * Used as the suffix of preference keys such as "en-US:file_num", and as the text
	 * isContainFileNum searches for in a pack's version.txt.
	 */
	public static final String FILE_NUM_KEY = "file_num";
	public static final String FILE_SUFFIX = ".hsd";
	
	/**
	 * Internal language codes. They are not contiguous, and getPrilarenLanguageID maps each one to
	 * the same number except FR_CA. UNKOWN (0) marks a locale that getLanguageFromLocale cannot
	 * place.
	 */
	public static final int NGF_LANGUAGE_UNKOWN = 0;
	public static final int NGF_LANGUAGE_ZH_TW = 1;
	public static final int NGF_LANGUAGE_ZH_CN = 2;
	public static final int NGF_LANGUAGE_ZH_HK = 3;
	
	public static final int NGF_LANGUAGE_EN_US = 4;
	public static final int NGF_LANGUAGE_EN_GB = 5;
	public static final int NGF_LANGUAGE_DE_DE = 6;
	public static final int NGF_LANGUAGE_ES_US = 7;
	public static final int NGF_LANGUAGE_FR_FR = 8;
	public static final int NGF_LANGUAGE_IT_IT = 9;
	public static final int NGF_LANGUAGE_RU_RU = 11;
	public static final int NGF_LANGUAGE_PT_BR = 12;
	public static final int NGF_LANGUAGE_NL_NL = 16;
	public static final int NGF_LANGUAGE_JA_JP = 17;
	public static final int NGF_LANGUAGE_PL_PL = 19;
	public static final int NGF_LANGUAGE_TR_TR = 21;
	public static final int NGF_LANGUAGE_DA_DK = 22;
	public static final int NGF_LANGUAGE_SV_SE = 23;
	public static final int NGF_LANGUAGE_NB_NO = 24;
	public static final int NGF_LANGUAGE_FI_FI = 25;
	public static final int NGF_LANGUAGE_EL_GR = 26;
	public static final int NGF_LANGUAGE_PT_PT = 27;
	public static final int NGF_LANGUAGE_EN_AU = 31;
	public static final int NGF_LANGUAGE_ES_ES = 33;
	public static final int NGF_LANGUAGE_FR_CA = 118;
	
	public static final String NGF_LANGUAGE_PACKAGE_NAME_ZH_CN = "com.htc.htcspeak.lang.zhcn";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_ZH_HK = "com.htc.htcspeak.lang.zhhk";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_EN_AU = "com.htc.htcspeak.lang.enau";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_DE_DE = "com.htc.htcspeak.lang.dede";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_ES_ES = "com.htc.htcspeak.lang.eses";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_ES_US = "com.htc.htcspeak.lang.esus";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_FR_FR = "com.htc.htcspeak.lang.frfr";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_IT_IT = "com.htc.htcspeak.lang.itit";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_PT_BR = "com.htc.htcspeak.lang.ptbr";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_PT_PT = "com.htc.htcspeak.lang.ptpt";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_RU_RU = "com.htc.htcspeak.lang.ruru";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_JA_JP = "com.htc.htcspeak.lang.jajp";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_NL_NL = "com.htc.htcspeak.lang.nlnl"; 
	public static final String NGF_LANGUAGE_PACKAGE_NAME_PL_PL = "com.htc.htcspeak.lang.plpl";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_SV_SE = "com.htc.htcspeak.lang.svse";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_NB_NO = "com.htc.htcspeak.lang.nbno";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_TR_TR = "com.htc.htcspeak.lang.trtr";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_FI_FI = "com.htc.htcspeak.lang.fifi";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_EL_GR = "com.htc.htcspeak.lang.elgr";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_DA_DK = "com.htc.htcspeak.lang.dadk";
	public static final String NGF_LANGUAGE_PACKAGE_NAME_FR_CA = "com.htc.htcspeak.lang.frca";
	
	/**
	 * Joined to base paths without separators, so the trailing slash must stay. These fields are
	 * not final, and reassigning one changes every path derived from it.
	 */
	public static String COMMAND_GROUP_PARENT_PATH = "CmdGroup/";
	/**
	 * Prefix of the preference key that holds a group's supported-language list, for example
	 * "command_group_support_language_alarm" for the alarm group.
	 */
	public static String GROUP_SUPPORT_LANGUAGE = "command_group_support_language_";
	
	
	/**
	 * Returned by getLangPackageName for every recognized locale and placed into the store URI by
	 * goToPlayInstallPage.
	 */
	public static final String NGF_LANGUAGE_PRELOAD_PACKAGE = "preload_package";
	
	/**
	 * Group IDs understood by getGroupName and getCommandFile. Any other value gives a null group
	 * name and an empty command file.
	 */
	public static final int VOICE_COMMAND_GROUP_ALARM = 1;
	public static final int VOICE_COMMAND_GROUP_PHONE = 2;
	
	/**
	 * Read-only system copy of the speech data. The group check copies from here to external
	 * storage, and the trailing slash is required because sub-paths are appended directly.
	 */
	public static String BIN_PARENT_DIR = "/system/etc/HTCSpeakData/";

	static NGFLanguageMgr mNGFLanguageMgr = null;
    /**
     * Creates the shared instance lazily on first call and returns the same one afterwards.
     */
    public static NGFLanguageMgr getInstance(){
       if(null == mNGFLanguageMgr)
            mNGFLanguageMgr = new NGFLanguageMgr();
        return mNGFLanguageMgr;
    }
    
    /**
     * Returns a path relative to a data directory, using the same folder names as
     * getLanguagePackFolderName; for example, ES_US gives "es-MX/esmx_wake.bin". UNKOWN and any
     * unlisted code, such as FR_CA, return null.
     */
    public static String getWakeBinFromLanguage(int language) {
    	String wakeBinFilePath = null;
    	switch (language) {
    	case NGF_LANGUAGE_EN_US:
    		wakeBinFilePath = "en-US/enus_wake.bin";
    		break;
    	case NGF_LANGUAGE_EN_GB:
    		wakeBinFilePath = "en-GB/engb_wake.bin";
    		break;
		case NGF_LANGUAGE_EN_AU:
			wakeBinFilePath = "en-AU/enau_wake.bin";
			break;
    	case NGF_LANGUAGE_ZH_CN:
    		wakeBinFilePath = "zh-CN/zhcn_wake.bin";
			break;
    	case NGF_LANGUAGE_ZH_TW:
    		wakeBinFilePath = "zh-TW/zhtw_wake.bin";
    		break;
    	case NGF_LANGUAGE_ZH_HK:
    		wakeBinFilePath = "zh-HK/zhhk_wake.bin";
    		break;
    	case NGF_LANGUAGE_DE_DE:
    		wakeBinFilePath = "de-DE/dede_wake.bin";
    		break;
		case NGF_LANGUAGE_ES_ES:
			wakeBinFilePath = "es-ES/eses_wake.bin";
			break;
    	case NGF_LANGUAGE_ES_US:
    		wakeBinFilePath = "es-MX/esmx_wake.bin";
    		break;
    	case NGF_LANGUAGE_FR_FR:
    		wakeBinFilePath = "fr-FR/frfr_wake.bin";
    		break;
		case NGF_LANGUAGE_FR_CA:
			wakeBinFilePath = "fr-CA/frca_wake.bin";
			break;
    	case NGF_LANGUAGE_PT_BR:
    		wakeBinFilePath = "pt-BR/ptbr_wake.bin";
    		break;
		case NGF_LANGUAGE_PT_PT:
			wakeBinFilePath = "pt-PT/ptpt_wake.bin";
			break;
    	case NGF_LANGUAGE_JA_JP:
    		wakeBinFilePath = "ja-JP/jajp_wake.bin";
    		break;
    	case NGF_LANGUAGE_RU_RU:
    		wakeBinFilePath = "ru-RU/ruru_wake.bin";
    		break;
    	case NGF_LANGUAGE_IT_IT:
    		wakeBinFilePath = "it-IT/itit_wake.bin";
    		break;
    	case NGF_LANGUAGE_NL_NL:
    		wakeBinFilePath = "nl-NL/nlnl_wake.bin";
    		break;
    	case NGF_LANGUAGE_PL_PL:
    		wakeBinFilePath = "pl-PL/plpl_wake.bin";
    		break;
    	case NGF_LANGUAGE_TR_TR:
    		wakeBinFilePath = "tr-TR/trtr_wake.bin";
    		break;
    	case NGF_LANGUAGE_DA_DK:
    		wakeBinFilePath = "da-DK/dadk_wake.bin";
    		break;
    	case NGF_LANGUAGE_SV_SE:
    		wakeBinFilePath = "sv-SE/svse_wake.bin";
    		break;
    	case NGF_LANGUAGE_NB_NO:
    		wakeBinFilePath = "nb-NO/nbno_wake.bin";
    		break;
    	case NGF_LANGUAGE_FI_FI:
    		wakeBinFilePath = "fi-FI/fifi_wake.bin";
    		break;
    	case NGF_LANGUAGE_EL_GR:
    		wakeBinFilePath = "el-GR/elgr_wake.bin";
    		break;
    	}
    	return wakeBinFilePath;
    }
    
    /**
     * Only the country part is lowercased before comparison. Examples: zh_TW and zh_SG give ZH_TW
     * because any country other than cn or hk falls there. es_AR gives ES_ES, and both es_US and
     * es_MX give ES_US. fr_CA gives FR_FR, so FR_CA is never produced here, and an unmatched
     * language such as "ko" gives UNKOWN.
     */
    public static int getLanguageFromLocale(Locale locale) {
    	// This initial value is overwritten on every branch below, so it never reaches the caller.
    	int lang = NGF_LANGUAGE_ZH_CN;
		String language = locale.getLanguage();
		String country = locale.getCountry().toLowerCase();
		Log.d(TAG, String.format("getLanguageFromLocale: language:%s  country:%s", language, country));
		if (language.equals("zh")) {
			if (country.equals("cn")) {
				lang = NGF_LANGUAGE_ZH_CN;
			} else if (country.equals("hk")) {
				lang = NGF_LANGUAGE_ZH_HK;
			} else {
				lang = NGF_LANGUAGE_ZH_TW;
			}
		} else if (language.equals("en")) {
			if (country.equals("gb")) {
				lang = NGF_LANGUAGE_EN_GB;
			} else if (country.equals("au")) {
				lang = NGF_LANGUAGE_EN_AU;
			} else {
				lang = NGF_LANGUAGE_EN_US;
			}
		} else if (language.equals("es")) {
			if (country.equals("us") || country.equals("mx")) {
				lang = NGF_LANGUAGE_ES_US;
			} else {
				lang = NGF_LANGUAGE_ES_ES;
			}
		} else if (language.equals("pt")) {
			if (country.equals("br")) {
				lang = NGF_LANGUAGE_PT_BR;
			} else {
				lang = NGF_LANGUAGE_PT_PT;
			}
		} else if (language.equals("de")) {
			lang = NGF_LANGUAGE_DE_DE;
		} else  if (language.equals("fr")) {
			lang = NGF_LANGUAGE_FR_FR;
		} else  if (language.equals("el")) {
			lang = NGF_LANGUAGE_EL_GR;
		} else  if (language.equals("it")) {
			lang = NGF_LANGUAGE_IT_IT;
		} else  if (language.equals("fi")) {
			lang = NGF_LANGUAGE_FI_FI;
		} else if (language.equals("ja")) {
				lang = NGF_LANGUAGE_JA_JP;
		} else if (language.equals("nl")) {
			lang = NGF_LANGUAGE_NL_NL;
		} else if (language.equals("da")) {
			lang = NGF_LANGUAGE_DA_DK;
		} else if (language.equals("pl")) {
			lang = NGF_LANGUAGE_PL_PL;
		} else if (language.equals("ru")) {
			lang = NGF_LANGUAGE_RU_RU;
		} else if (language.equals("sv")) {
			lang = NGF_LANGUAGE_SV_SE;
		} else if (language.equals("nb")) {
			lang = NGF_LANGUAGE_NB_NO;
		} else if (language.equals("tr")) {
			lang = NGF_LANGUAGE_TR_TR;
		} else {
			lang = NGF_LANGUAGE_UNKOWN;
		}
		return lang;
	}
    
    /**
     * Builds a new customization manager on each call and reads the integer "region" setting from
     * the "System" reader with a default of 0. The result is true only when that value equals
     * REGION_CHS.
     */
    public static boolean isChinaProject() {
		HtcWrapCustomizationManager custMgr = new HtcWrapCustomizationManager();
		int regionCode = custMgr.getCustomizationReader("System", 1, false).readInteger("region", 0);
		return (regionCode == REGION_CHS);
	}
    
    /**
     * Reports whether the base language pack for the given locale is usable. The steps, in order,
     * are: region restriction, the folder existing, a download in progress, the global config and
     * common files, the file count, and a newer version. Each step can end the check or change the
     * result. The result starts as RESULT_NOT_INSTALL, which is what is returned when the common
     * files are missing or the count is short.
     */
    public static int isSupportedLocaleEx(Context context, Locale locale) {
    	Log.d(TAG, "isSupportedLocaleEx PackageName " + context.getPackageName());
    	int result = NGFLanguageMgr.RESULT_NOT_INSTALL;
    	
    	Locale target_Locale = locale;
    	
    	// On a China-region device, any locale not mapping to ZH_CN is rejected before the disk is
    	// touched; for example zh_TW and zh_HK both return RESULT_NOT_SUPPORT.
    	if (isChinaProject()) {
    		Log.d(TAG , "China Sku: locale = " + target_Locale.toString());
    		if (NGF_LANGUAGE_ZH_CN != getLanguageFromLocale(target_Locale) ) {
    			Log.e(TAG, "China Sku: only support Simplified Chinese");
    			return NGFLanguageMgr.RESULT_NOT_SUPPORT;
    		}
    	}

        int newLanguage=getLanguageFromLocale(target_Locale);

        // Example: en_GB gives code 5, then folder "en-GB", then the path
        // "<external>/HTCSpeakData/en-GB". An unknown locale gives a null folder and a null path,
        // which checkPackageInstalled turns into RESULT_NOT_SUPPORT.
        String language_path = getLangPackPath(getPrilarenDataPath(), getLanguagePackFolderName(newLanguage));
        int install_state = checkPackageInstalled(context, language_path);
        
        if(install_state == RESULT_NOT_SUPPORT){
        	Log.d(TAG, "isSupportedLocaleEx: 2");
            return NGFLanguageMgr.RESULT_NOT_SUPPORT;
        }
        
        // Recomputes the same code as newLanguage; it is the value used for the download and
        // version lookups below.
        int languageCode = getLanguageFromLocale(target_Locale);
        // Runs before the completeness checks, so a pack whose files already exist still reports
        // RESULT_LANGPACK_DOWNLOADING while a download for its prefix is active.
        if (DownloadUtil.isDownloadingLangPack(context, getLangPackFilePrefix(languageCode))) {
            result = NGFLanguageMgr.RESULT_LANGPACK_DOWNLOADING;
        } else {
            if (install_state == RESULT_SUPPORT) {
                // Both common/version.hsd and the common and en-US dependency directories must be
                // in place. Otherwise the result stays RESULT_NOT_INSTALL and the new-version
                // check is skipped.
                boolean filePathExist = new File(getConfigFilePath()).exists();
                if (!filePathExist || isDependencyFilesNumberIncorrect()) {
                    Log.d(TAG, "hsd file lost");
                } else {
                    // getCorrectFileNum returns -1 when the context is null or the package is
                    // missing, and its default is 0. In both cases the count comparison in
                    // isFileNumCorrect always passes, leaving only the version.txt requirement.
                    int correctFileNum = 0;
                    correctFileNum = getCorrectFileNum(context, languageCode);
                    if (isFileNumCorrect(language_path, correctFileNum)) {
                        result = NGFLanguageMgr.RESULT_SUPPORT;
                        Log.d(TAG, "support");
                    } else {
                        // apk lost or incomplete
                        Log.d(TAG, "file num incorrect!!!");
                    }
                    
                    // Only reached when the common files are present, and it replaces both
                    // RESULT_SUPPORT and RESULT_NOT_INSTALL.
                    if (DownloadUtil.isGotNewVersion(context, languageCode)) {
                        result = NGFLanguageMgr.RESULT_GOT_NEW_VERSION;
                    }
                }
            } else {
                // Only RESULT_NOT_INSTALL can reach here, because RESULT_NOT_SUPPORT returned
                // earlier and RESULT_SUPPORT is handled above.
                result = install_state;
            }
        }
        Log.d(TAG, "isSupportedLocaleEx: " + result);
        return result;
    }
    
    /**
     * Group variant. Its result starts as RESULT_SUPPORT, so every path that is not supported sets
     * its code explicitly. The locale argument chooses the pack folder. The command-file check and
     * the stored-list check both use the default locale instead, so they can disagree when the two
     * locales differ.
     */
    public static int isSupportedLocaleEx(Context context, Locale locale, int commandGroup) {
    	int result = RESULT_SUPPORT;
    	
    	Log.d(TAG, "isSupportedLocaleEx group:" + getGroupName(commandGroup));
         
    	int languageCode = getLanguageFromLocale(locale);
    	// This applies when the group has no command file for the current language. A language
    	// without a pack folder is reported as RESULT_NOT_SUPPORT. One with a folder is
    	// RESULT_WILL_SUPPORT unless the stored group language list already names it, in which
    	// case the file checks below still run.
    	if(!isSupportGroupCurrentLanguage(commandGroup)){
    		// With no folder name there is no path to look under, so the language is rejected
    		// without reading preferences.
    		if(getLanguagePackFolderName(languageCode)==null){
    			Log.d(TAG, "RESULT_NOT_SUPPORT = language not one of 24");
        		return RESULT_NOT_SUPPORT;
    		}
    		if(!isSupportedLocaleFromConfig(context, locale, commandGroup)){
    			Log.d(TAG, "RESULT_WILL_SUPPORT = config not exist");
    			return RESULT_WILL_SUPPORT;
    		}
    		Log.d(TAG, "RESULT_SUPPORT/Not_Install = config already exist");
    	}
        
        // Example: the alarm group and ZH_CN give "<external>/HTCSpeakData/CmdGroup/alarm/zh-CN".
        // getLangPackPath returns null for a language with no folder.
        String groupLangPackPath = getLangPackPath(getGroupPath(getPrilarenDataPath(), commandGroup), getLanguagePackFolderName(languageCode));
        Log.d(TAG,"GroupLangPackPath = " + groupLangPackPath);
        // Checks the external-storage copy first, because only that copy gets the count and
        // version checks.
        int installState = checkPackageInstalled(context, groupLangPackPath);
        
        boolean isSame = false;
        // Matching system path, for example "/system/etc/HTCSpeakData/CmdGroup/alarm/zh-CN", used
        // only when the external copy is absent.
        String binFilePath = getLangPackPath(getGroupPath(BIN_PARENT_DIR, commandGroup), getLanguagePackFolderName(languageCode));
       
        if(installState == RESULT_NOT_INSTALL){
        	//second check if bin has this language
        	Log.d(TAG,"GroupLangbinPackPath = " + binFilePath);
        	// Replaces the earlier state, so a language missing from both places ends as
        	// RESULT_NOT_INSTALL, and a null path as RESULT_NOT_SUPPORT.
        	installState = checkPackageInstalled(context, binFilePath);
        	if(installState == RESULT_SUPPORT){
        		Log.d(TAG,"copy group lang from bin to sdcard ");
        		// Marks the result as supported without count or version checks. copyFile runs on
        		// its own thread, so the external copy may still be incomplete when this method
        		// returns.
        		isSame = true;
        		// copy bin to sdcard
        		copyFile(binFilePath,groupLangPackPath);
        	}
        }
        
        // Happens only for a null or empty pack path, that is, a language with no folder name.
        if(installState == RESULT_NOT_SUPPORT){
        	result = RESULT_NOT_SUPPORT;
        }
        else if (DownloadUtil.isDownloadingLangPack(context, getGroupName(commandGroup)+"_"+getLangPackFilePrefix(languageCode))) {
        	// language pack is being downloaded
            result = RESULT_LANGPACK_DOWNLOADING;
        }else{
        	// The download check sits above this on purpose, so an active download for
        	// "<group>_<prefix>", such as "alarm_zhcn", wins over an installed copy.
        	if (installState == RESULT_SUPPORT) {
        		if(isSame){
        			result = RESULT_SUPPORT;
        		}else {
        			int correctFileNum = 0;
        			// Reads "<group>_<folder>:file_num" from preferences and gives -1 when it
        			// cannot be parsed. A negative expectation always satisfies isFileNumCorrect's
        			// count test.
        			correctFileNum = getCorrectFileNum(context, languageCode,commandGroup);
        			if (isFileNumCorrect(groupLangPackPath, correctFileNum)) {
        				result = RESULT_SUPPORT;
        				Log.d(TAG, "support");
        			} else {
        				Log.d(TAG, "file num incorrect!!!");
        				// Unlike the base-pack overload, this one must set the failure explicitly,
        				// because the result started as RESULT_SUPPORT.
        				result = RESULT_NOT_INSTALL;
        			}
        			
        			// Overrides the count outcome in either direction, as in the base-pack
        			// overload.
        			if (DownloadUtil.isGotNewVersion(context, languageCode,commandGroup)) {
        				result = NGFLanguageMgr.RESULT_GOT_NEW_VERSION;
        			}
        		}
        	}else{
        		//Not support or not install
        		result = installState;
        	}
        }
        return result;
    }
    
    static public void copyFile(final String sourceDir, final String targetDir){
		// Starts a new thread on every call and returns at once. The caller gets no completion
		// signal, and any failure is printed and dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Copies the whole directory tree into the target, creating the target
					// directory when it is missing.
					FileUtils.copyDirectory(new File(sourceDir), new File(targetDir));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
    
    /**
     * Plain concatenation, so the base must end in '/'. Example: getGroupPath(BIN_PARENT_DIR, 1)
     * gives "/system/etc/HTCSpeakData/CmdGroup/alarm/". An unknown group inserts the text "null".
     */
    public static String getGroupPath(String PrilarenDataPath, int commandGroup) {
    	return PrilarenDataPath + COMMAND_GROUP_PARENT_PATH+getGroupName(commandGroup) + "/";
    }
    // checks whether the group's language list stored in the LangPack preferences contains the default locale's language
    public static boolean isSupportedLocaleFromConfig(Context context, Locale locale, int commandGroup){
    	Log.d(TAG, "isSupport from config " + getGroupName(commandGroup));
    	boolean resultFromConfig = false;
    	// Null as the default means "no stored list", which is reported as false. A null context
    	// also yields null here.
    	String langFromConfig = getValueFromSpeakSPreference(context, "LangPack", GROUP_SUPPORT_LANGUAGE+getGroupName(commandGroup), null);
    	if(langFromConfig!=null){
    		Log.d(TAG, "langFromConfig : " + langFromConfig);
    		//check locale is inside or not
    		int languageCode = getLanguageFromLocale(Locale.getDefault());
    		String groupApk = getLangPackFilePrefix(languageCode);
    		// The stored value is a semicolon-separated list of file prefixes, matched exactly.
    		// For example, "enus;zhcn" matches when the default locale maps to ZH_CN, while "zh"
    		// alone would not.
    		String[] langArray = langFromConfig.split(";");
    		for(String lang : langArray){
    			if(lang.equals(groupApk)){
    				resultFromConfig = true;
    				break;
    			}
    		}
    	}
    	else{
    		Log.d(TAG, "config not exist will support data");
    		resultFromConfig = false;
    	}
    	return resultFromConfig;
    }
    
    // the group have support language, rather than parent lang
    public static boolean isSupportGroupCurrentLanguage(int commandGroup){
    	boolean isSupport = false;
    	//check sdcard
    	File groupLangFile = new File(getGroupPath(getPrilarenDataPath(), commandGroup)+getCommandFile(commandGroup));
    	//check bin
    	File binFile = new File(getGroupPath(BIN_PARENT_DIR, commandGroup)+getCommandFile(commandGroup));
    	
    	Log.d(TAG, "SDdCard = " + groupLangFile.getAbsolutePath() + ", binfile = "+binFile.getAbsolutePath());
    	
    	// The system copy is checked first, and either copy alone is enough for true.
    	if(binFile!=null && binFile.exists()){
    		isSupport = true;
    		Log.d(TAG, "binDir exist command file");
    	}else if(groupLangFile!=null && groupLangFile.exists()){
    		isSupport = true;
    		Log.d(TAG, "SDdCard exist command file");
    	}
    	return isSupport;
    }
    
    /**
     * Any group other than the two constants gives null, which appears as "null" when concatenated
     * into paths and keys.
     */
    public static String getGroupName(int group){
    	String groupName = null;
    	switch(group){
	    	case VOICE_COMMAND_GROUP_ALARM:
	    		groupName = "alarm";
	    		break;
	    	case VOICE_COMMAND_GROUP_PHONE:
	    		groupName = "phone";
	    		break;
	    }
    	return groupName;
    }
    /**
     * Depends on the device default locale, not on a parameter. It returns "" for any group or
     * language without an entry.
     */
    public static String getCommandFile(int group){
		String groupFilePath = "";
    	int languageCode = getLanguageFromLocale(Locale.getDefault());
    	switch(group) {
	    	case VOICE_COMMAND_GROUP_ALARM:
	    		groupFilePath = getBinFileByAlarm(languageCode);
	    		break;
	    	case VOICE_COMMAND_GROUP_PHONE:
	    		groupFilePath = getBinFileByPhone(languageCode);
	    		break;
    	}
    	return groupFilePath;
    }
    
    
    /**
     * Only EN_US, ZH_CN and ZH_TW have incoming-call command files; every other code gives "".
     */
    public static String getBinFileByPhone(int lang){
		String binFile = "";
		switch(lang){
			case NGFLanguageMgr.NGF_LANGUAGE_EN_US:
				binFile = "en-US/PHTC_IncomeCall_USA.bin";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ZH_CN:
				binFile = "zh-CN/PHTC_IncomeCall_CHS.bin";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ZH_TW:
				binFile = "zh-TW/PHTC_IncomeCall_CHT.bin";
				break;
				
		}
		return binFile;
	}
	/**
	 * Same three languages as getBinFileByPhone, using the clock-alarm files; other codes give "".
	 */
	public static String getBinFileByAlarm(int lang){
		String binFile = "";
		switch(lang){
			case NGFLanguageMgr.NGF_LANGUAGE_EN_US:
				binFile = "en-US/PHTC_ClockAlarm_USA.bin";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ZH_CN:
				binFile = "zh-CN/PHTC_ClockAlarm_CHS.bin";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ZH_TW:
				binFile = "zh-TW/PHTC_ClockAlarm_CHT.bin";
				break;
				
		}
		return binFile;
	}
	
	// true when a required directory is missing or the sdcard copy has fewer files than the system copy
	public static boolean isDependencyFilesNumberIncorrect() {
		Log.d(TAG, "isDependencyFilesNumberIncorrect :-)");
		File systemCommonDir = new File(BIN_PARENT_DIR + "common/");
		File dataCommonDir = new File(getPrilarenDataPath() + "common/");
		File systemEnUsDir = new File(BIN_PARENT_DIR + "en-US/");
		File dataEnUsDir = new File(getPrilarenDataPath() + "en-US/");
		// The existence tests come first, so listFiles is only reached once all four directories
		// exist. Only file counts are compared, so extra files on the external side pass, and
		// differing names go unnoticed.
		return !systemCommonDir.exists() || !dataCommonDir.exists() || !systemEnUsDir.exists() || !dataEnUsDir.exists()
				|| systemCommonDir.listFiles().length > dataCommonDir.listFiles().length
				|| systemEnUsDir.listFiles().length > dataEnUsDir.listFiles().length;
	}
    
	/**
	 * Returns -1 unless a version is found. The pack folder and common/version.hsd must both
	 * exist. The version is read from that global config, not from the pack's own version.txt,
	 * which only supplies the line prefix searched for.
	 */
	public static float getLanguagePackVersion(String prilarenDataPath, int languageID) {
		 float currentVersion = -1;
		 String folderName = getLanguagePackFolderName(languageID);
		 String langPackPath = prilarenDataPath + folderName;
		 String filePrefix = getLangPackFilePrefix(languageID);
		 File commonDir = new File(langPackPath);
		 // A null folder name makes this path end in "null", which normally does not exist and so
		 // leads to -1.
		 if (commonDir != null && commonDir.exists()) {
			File hsdFile = new File(langPackPath + "/version.txt");
			File testFile = new File(getConfigFilePath());
			if (testFile != null && testFile.exists()) {
				BufferedReader bf = null;
				try {
					// DownloadUtil.getPrefix reads the pack's version.txt. A failure there lands
					// in the catch blocks before any line is read.
					String prefix = DownloadUtil.getPrefix(hsdFile);
					bf = new BufferedReader(new FileReader(testFile));
					// The loop exits only on end of file or an exception. Every matching line
					// overwrites currentVersion, so the last match wins.
					while(bf!=null) {
						String lineInfo = bf.readLine();
						if (lineInfo == null) {
							break;
						}
						if (lineInfo.contains(prefix)) {
							// Example: a line containing the prefix and ending in ":enus=1.2"
							// gives "enus=1.2", then {"enus", "1.2"}, then 1.2 when filePrefix is
							// "enus". The first part must equal filePrefix exactly.
							String newVersionString = lineInfo.substring(lineInfo.lastIndexOf(":") + 1);
							String[] pairInfo = newVersionString.split("=");
							if (pairInfo[0].equals(filePrefix) && pairInfo[1] != null) {
								currentVersion = Float.valueOf(pairInfo[1]);
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (bf != null) {
						try {
							bf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}	
			}
		 }
		 // After a NumberFormatException partway through, the value from the last line parsed
		 // before it is kept.
		 return currentVersion;
	}
    
    
    /**
     * The folder names double as directory names under the data paths. ES_US maps to "es-MX".
     * FR_CA and UNKOWN have no case and give null, which downstream checks turn into
     * RESULT_NOT_SUPPORT.
     */
    public static String getLanguagePackFolderName(int languageID) {
		String langPackFolderName = null;
		switch (languageID) {
			case NGF_LANGUAGE_EN_US: {
				langPackFolderName = "en-US";
			}
			break;
			case NGF_LANGUAGE_EN_GB: {
				langPackFolderName = "en-GB";
			}
			break;
			case NGF_LANGUAGE_EN_AU: {
				langPackFolderName = "en-AU";
			}
			break;
			case NGF_LANGUAGE_ZH_CN: {
				langPackFolderName = "zh-CN";
			}
			break;
			case NGF_LANGUAGE_ZH_TW: {
				langPackFolderName = "zh-TW";
			}
			break;
			case NGF_LANGUAGE_ZH_HK: {
				langPackFolderName = "zh-HK";
			}
			break;
			case NGF_LANGUAGE_DE_DE: {
				langPackFolderName = "de-DE";
			}
			break;
			case NGF_LANGUAGE_ES_ES: {
				langPackFolderName = "es-ES";
			}
			break;
			// Same "es-MX" naming as the wake file and the "esmx" prefix, so these three must be
			// changed together.
			case NGF_LANGUAGE_ES_US: {
				langPackFolderName = "es-MX";
			}
			break;
			case NGF_LANGUAGE_FR_FR: {
				langPackFolderName = "fr-FR";
			}
			break;
			case NGF_LANGUAGE_IT_IT: {
				langPackFolderName = "it-IT";
			}
			break;
			case NGF_LANGUAGE_PT_BR: {
				langPackFolderName = "pt-BR";
			}
			break;
			case NGF_LANGUAGE_PT_PT: {
				langPackFolderName = "pt-PT";
			}
			break;
			case NGF_LANGUAGE_RU_RU: {
				langPackFolderName = "ru-RU";
			}
			break;
			case NGF_LANGUAGE_JA_JP: {
				langPackFolderName = "ja-JP";
			}
			break;
			case NGF_LANGUAGE_NL_NL: {
				langPackFolderName = "nl-NL";
			}
			break;
			case NGF_LANGUAGE_PL_PL: {
				langPackFolderName = "pl-PL";
			}
			break;
			case NGF_LANGUAGE_TR_TR: {
				langPackFolderName = "tr-TR";
			}
			break;
			case NGF_LANGUAGE_DA_DK: {
				langPackFolderName = "da-DK";
			}
			break;

			case NGF_LANGUAGE_SV_SE: {
				langPackFolderName = "sv-SE";
			}
			break;
			case NGF_LANGUAGE_NB_NO: {
				langPackFolderName = "nb-NO";
			}
			break;
			case NGF_LANGUAGE_FI_FI: {
				langPackFolderName = "fi-FI";
			}
			break;
			case NGF_LANGUAGE_EL_GR: {
				langPackFolderName = "el-GR";
			}
			break;
		}
		return langPackFolderName;
	}
    
    /**
     * Returns the expected number of entries in a base pack's folder, as stored in preferences. It
     * returns -1 when the context is null or the package context cannot be created.
     */
    public static int getCorrectFileNum(Context context, int languageID) {
        if (context != null) {
    		try {
    			// Reads preferences belonging to the package named here rather than the caller's
    			// own. CONTEXT_IGNORE_SECURITY allows creating that context without the security
    			// checks.
    			Context dummyContext = context.createPackageContext("com.htc.HTCSpeaker", Context.CONTEXT_IGNORE_SECURITY);
    			if (dummyContext != null) {
    	            String langPackPrefix = getLangPackFilePrefix(languageID);
    	            String folderName = getLanguagePackFolderName(languageID);
    	            // MODE_MULTI_PROCESS makes the platform reload values written by another
    	            // process when the preferences are fetched again.
    	            SharedPreferences prefs = dummyContext.getSharedPreferences("LangPack", Context.MODE_MULTI_PROCESS);
    		        // Values are stored as strings. Example key: "en-US:file_num". A missing key
    		        // gives "0", which the caller's count test always passes.
    		        int result =Integer.parseInt(prefs.getString(folderName + ":" + FILE_NUM_KEY, "0"));
    		        Log.d(TAG, "getNewestVersion " + langPackPrefix + " " + result);
    				return result;
    			}			
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
    	}
        return -1;
    }
    
    /**
     * Group version of the expected count. The key joins group and folder, for example
     * "alarm_zh-CN:file_num", and "0" is the default.
     */
    public static int getCorrectFileNum(Context context, int languageID, int group) {
    	String langPackPrefix = getLangPackFilePrefix(languageID);
    	String folderName = getLanguagePackFolderName(languageID);
    	String TotalNum = getValueFromSpeakSPreference(context, "LangPack", getGroupName(group)+"_" + folderName + ":" + FILE_NUM_KEY, "0");
    	int result = -1;
		try{
			// A null from getValueFromSpeakSPreference, for example with a null context, makes
			// parseInt throw NumberFormatException, so the method returns -1.
			result = Integer.parseInt(TotalNum);
	        Log.d(TAG, "getNewestVersion " + langPackPrefix + ":" + result);
		}catch(NumberFormatException nfe) {
			Log.d(TAG, "NumberFormatException :" + nfe.getMessage());
			nfe.printStackTrace();
		}catch(Exception e){
			Log.d(TAG, "Exception :" + e.getMessage());
			e.printStackTrace();
		}
        return result;
    }
    
    /**
     * Returns the string stored under key in the named preferences file of the same package
     * getCorrectFileNum uses, or the default when absent. A null context or a failed lookup gives
     * null, not the default.
     */
    public static String getValueFromSpeakSPreference(Context context, String file, String key, String defualtString){
    	String result = null;
    	if(context!=null){
    		try {
    			Context dummyContext = context.createPackageContext("com.htc.HTCSpeaker", Context.CONTEXT_IGNORE_SECURITY);
    			if (dummyContext != null) {
    				SharedPreferences prefs = dummyContext.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
    		        result =prefs.getString(key, defualtString);
    			}			
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(TAG, "NameNotFoundException :" + e.getMessage());
				e.printStackTrace();
			} catch (Exception e){
				Log.d(TAG, "Exception :" + e.getMessage());
				e.printStackTrace();
			}
    	}
    	return result;
    }
    
    /**
     * A pack counts as complete only when version.txt exists in it, contains the file_num marker,
     * and the folder has at least correct_num entries.
     */
    private static boolean isFileNumCorrect(String languagePackPath, int correct_num) {
    	boolean result = false;
    	String hsdFilePath = languagePackPath + "/version.txt";
    	String configFilePath = getConfigFilePath();
    	try {
    		File cfgFile = null;
	        cfgFile = new File(hsdFilePath); 
	        if(cfgFile==null || !cfgFile.exists()){
	        	return false;
	        }
	        
	        // Only the presence of the marker is checked here; the number after it in version.txt
	        // is not compared.
	        if (isContainFileNum(cfgFile)) {
	        	// list() counts every entry, including version.txt itself and any subdirectories.
	        	// Example: expected 5, folder with 4 data files plus version.txt gives 5, which
	        	// passes.
	        	int currentFileNums = new File(languagePackPath).list().length;
		        // Greater than or equal, so extra files pass, and a negative expected count from a
		        // failed preference read always passes.
		        if(currentFileNums >= correct_num) {
		        	Log.d(TAG, "file num is correct: current = "+currentFileNums+", correct = "+correct_num);
		            result = true;
		        } else {
		        	Log.d(TAG, "file num is not correct: current = " + currentFileNums + ", correct = " + correct_num);
		            result = false;
		        }
	        } else {
	        	result = false;
	        }
	        return result;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			return result;
		}
    }
    
    /**
     * True if any line contains the file_num key text anywhere; an unreadable file gives false.
     */
    private static boolean isContainFileNum(File cfgFile) {
        boolean result = false;
        BufferedReader bf = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(cfgFile);
            bf = new BufferedReader(fileReader);
            String lineInfo;
            while ((lineInfo = bf.readLine()) != null) {
                if (lineInfo.contains(FILE_NUM_KEY)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed separately; closing the BufferedReader after its underlying
            // reader is already closed is harmless.
            if (fileReader != null) {
                try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            if (bf != null) {
                try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        return result;
    }
    
    
    public static String getLangObbPath(String pkgName) {
    	// Example for package "p": "<external>/Android/obb/p/main.1.p.obb". The file's existence
    	// is not checked.
    	File internalMediaPath = new File(Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + pkgName);
    	String languageObbFile = internalMediaPath + File.separator + "main.1." + pkgName + ".obb";
    	Logger.i(TAG, "obb file path: " + languageObbFile);
    	return languageObbFile;
    }
    
    /**
     * No separator is inserted, so the base must end in '/'. For example, getPrilarenDataPath()
     * plus "en-US" gives ".../HTCSpeakData/en-US" with no trailing slash. A null or empty folder
     * gives null.
     */
    public static String getLangPackPath(String prilarenDataPath, String folderName) {
        String languagePackPath = null;
        if (folderName != null && folderName.length() != 0) {
            languagePackPath = prilarenDataPath + folderName;
            Logger.i(TAG, "lang pack path = "+languagePackPath);
        }
        return languagePackPath;
    }
    
    /**
     * Short tags for each language, used as download keys (with "<group>_" added for groups), in
     * stored language lists and in version lines. ES_US gives "esmx", matching its folder and wake
     * file. UNKOWN and other unlisted codes give null.
     */
    public static String getLangPackFilePrefix(int languageId){
		String result = null;
		switch (languageId) {
		case NGFLanguageMgr.NGF_LANGUAGE_EN_US:
			result = "enus";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_EN_GB:
			result = "engb";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_EN_AU:
			result = "enau";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_ZH_CN:
			result = "zhcn";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_ZH_TW:
			result = "zhtw";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_ZH_HK:
			result = "zhhk";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_DE_DE:
			result = "dede";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_ES_US:
			result = "esmx";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_ES_ES:
			result="eses";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_FR_FR:
			result = "frfr";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_FR_CA:
			result = "frca";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_IT_IT:
			result = "itit";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_PT_BR:
			result = "ptbr";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_PT_PT:
			result = "ptpt";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_RU_RU:
			result = "ruru";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_JA_JP:
			result = "jajp";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_NL_NL:
			result = "nlnl";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_PL_PL:
			result = "plpl";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_TR_TR:
			result = "trtr";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_DA_DK:
			result = "dadk";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_SV_SE:
			result = "svse";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_NB_NO:
			result = "nbno";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_FI_FI:
			result="fifi";
			break;
		case NGFLanguageMgr.NGF_LANGUAGE_EL_GR:
			result = "elgr";
			break;
		}
		Log.d(TAG, "getLangPackFilePrefix: language = "+languageId+", prefix = "+result);
		return result;
	}
    
    /**
     * Returns false for every locale.
     */
    public static boolean isPreloadLanguage(Locale locale) {
        return false;
    }
    
    /**
     * Opens a store details page for the locale's package. getLangPackageName returns
     * NGF_LANGUAGE_PRELOAD_PACKAGE for every recognized locale, so the id is always that constant.
     * An unrecognized locale gives null, and nothing is launched.
     */
    public static void goToPlayInstallPage(Context context, Locale locale) {
        String packageName = getLangPackageName(locale);
        final String localePackageName = packageName;
        if (localePackageName != null && localePackageName.length() > 0) {
            final Intent installMarketPlaceIntent = new Intent(Intent.ACTION_VIEW);
            installMarketPlaceIntent.setData(Uri.parse("market://details?id=" + localePackageName));
            // NEW_TASK lets startActivity work when the context is not an Activity, such as a
            // service or application context.
            installMarketPlaceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installMarketPlaceIntent);
        }
    }
    
    /**
     * Every recognized language and country combination yields the same constant, so the country
     * branches do not change the result. An unrecognized language returns null.
     */
    public static String getLangPackageName(Locale locale) {
		String language = locale.getLanguage();
		String country = locale.getCountry().toLowerCase();
		Log.d(TAG, String.format("getLangPackageName: language:%s  country:%s", language, country));
		
		String packageName = null;
		if (language.equals("zh")) {
			if (country.equals("cn")) {
			    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			} else if (country.equals("hk")) {
			    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			} else {
			    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			}
		} else if (language.equals("en")) {
			if (country.equals("gb")) {
			    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			}else if(country.equals("au")){
			    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			} else {
			    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			}
		} else if (language.equals("es")) {
			if (country.equals("us")) {
			    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			} else {
			    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			}
		} else if (language.equals("pt")) {
			if (country.equals("br")) {
			    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			} else {
			    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			}
		} else if (language.equals("de")) {
		    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		} else  if (language.equals("fr")) {
			if (country.equals("ca")){
				packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			}else {
				packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
			}
		} else  if (language.equals("el")) {
			packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		} else  if (language.equals("it")) {
		    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		} else  if (language.equals("fi")) {
		    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		} else if (language.equals("ja")) {
		    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		} else if (language.equals("nl")) {
		    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		} else if (language.equals("da")) {
		    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		} else if (language.equals("pl")) {
		    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		} else if (language.equals("ru")) {
		    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		} else if (language.equals("sv")) {
		    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		} else if (language.equals("nb")) {
		    packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		} else if (language.equals("tr")) {
			packageName = NGF_LANGUAGE_PRELOAD_PACKAGE;
		}
		Log.d(TAG, "language package name = "+packageName);
		return packageName;
	}
	
	/**
	 * The context is not used. The result depends only on the path: null or empty gives
	 * RESULT_NOT_SUPPORT, an existing file or directory gives RESULT_SUPPORT, and anything else
	 * gives RESULT_NOT_INSTALL.
	 */
	public static int checkPackageInstalled(Context context, String filePath) {
        int ret = RESULT_NOT_INSTALL;

        if(filePath == null || filePath.length() == 0){
            ret = RESULT_NOT_SUPPORT;
        }
        else{
            File file = new File(filePath);
            Logger.d(TAG, filePath);
            // exists() is true for directories too, which is how pack folders are detected.
            if (file.exists()) {
                ret = RESULT_SUPPORT;
                Log.d(TAG, "support");
            } else {
            	Log.d(TAG, "audio files not exist");
            }
        }
        
		Log.d(TAG, "result of lang pack installed: " + ret);
        return ret;
    }
	
	
	/**
	 * Example: "<external>/HTCSpeakData/common/version.hsd". Its existence gates the base-pack
	 * result and the version lookup.
	 */
	public static String getConfigFilePath() {
	    return getPrilarenDataPath() + "common/" + "version" + FILE_SUFFIX;
	}
	
	/**
	 * Example: "<external>/HTCSpeakData/CmdGroup/version/version.hsd".
	 */
	public static String getCommandGroupConfigFilePath() {
	    return getPrilarenDataPath() + COMMAND_GROUP_PARENT_PATH + "version/" + "version" + FILE_SUFFIX;
	}
	
	/**
	 * The returned base always ends in '/', which every concatenating path helper above relies on.
	 */
	public static String getPrilarenDataPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/HTCSpeakData/";
	}
	
	/**
	 * Reads the "lang_file" string resource from the fixed package named below and returns "" when
	 * that package is not installed.
	 */
	public static String getObbFileName(Context context) {
			String obbFileName = "";
			try {
				Context dummyContext = context.createPackageContext("com.htc.htcspeak.lang.zhtw", Context.CONTEXT_IGNORE_SECURITY);
				if (dummyContext != null) {
					Resources res = dummyContext.getResources();
					// getIdentifier looks the resource up by name inside the other package's
					// resources, because its numeric ID is not known at build time.
					int resId = res.getIdentifier("lang_file", "string", "com.htc.htcspeak.lang.zhtw");
					obbFileName = dummyContext.getResources().getString(resId);
					Logger.d(TAG, "obb file is " + obbFileName);
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Can't find the langauge apk context");
			}
			return obbFileName;
	}
	
	/**
	 * Returns the engine voice name for a code. FR_CA, UNKOWN and any unlisted code give null.
	 */
	public static String getPrilarenVoiceName(int languageCode) {
		String voiceName = null;
		switch(languageCode) {
			case NGFLanguageMgr.NGF_LANGUAGE_DE_DE:
				voiceName = "Gerda_DE"; 
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_EN_US:
				voiceName = "Anita_USA";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_EN_GB:
				voiceName = "Anita_UK";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_EN_AU:
				voiceName = "Anita_AU";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ES_US:
				voiceName = "Elodia_MX";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ES_ES:
				voiceName = "Drina_ES";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_FR_FR:
				voiceName = "Chloe_FR";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_IT_IT:
				voiceName = "Sally_IT";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_PT_BR:
				voiceName = "Belle_BR";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_PT_PT:
				voiceName = "Tatiana_PT";
				break;				
			case NGFLanguageMgr.NGF_LANGUAGE_RU_RU:
				voiceName = "Anfisa_RU";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ZH_CN:
				voiceName = "Amber_CN";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ZH_TW:
				voiceName = "Ally_TW";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ZH_HK:
				voiceName = "Alice_HK";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_JA_JP:
				voiceName = "Yuki_JP";
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_NL_NL:
				voiceName = "Nancy_NL";
				break;
	    	case NGFLanguageMgr.NGF_LANGUAGE_PL_PL:
	    		voiceName = "Pamela_PL";
	    		break;
	    	case NGFLanguageMgr.NGF_LANGUAGE_TR_TR:
	    		voiceName = "Aydan_TR";
	    		break;			
	    	case NGFLanguageMgr.NGF_LANGUAGE_DA_DK:
	    		voiceName = "Aase_DK";
	    		break;		
			case NGFLanguageMgr.NGF_LANGUAGE_SV_SE:
	    		voiceName = "Katherine_SE";
	    		break;
			case NGFLanguageMgr.NGF_LANGUAGE_NB_NO:
	    		voiceName = "Ada_NO";
	    		break;
	    	case NGFLanguageMgr.NGF_LANGUAGE_FI_FI:
	    		voiceName = "Heli_FI";
	    		break;
	    	case NGFLanguageMgr.NGF_LANGUAGE_EL_GR:
	    		voiceName = "Alexandra_GR";
	    		break;
		}
		return voiceName;
	}
	
	public static short getPrilarenLanguageID(int languageCode) {
		Log.d(TAG, "getPrilarenLanguageID:"+languageCode);
		// Each listed code maps to the same number it already has, as a short. FR_CA (118), UNKOWN
		// and other unlisted codes give -1.
		short languageID = -1;
		switch(languageCode) {
			case NGFLanguageMgr.NGF_LANGUAGE_DE_DE:
				languageID = 6; 
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_EN_US:
				languageID = 4;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_EN_GB:
				languageID = 5;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_EN_AU:
				languageID = 31;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ES_US:
				languageID = 7;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ES_ES:
				languageID = 33;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_FR_FR:
				languageID = 8;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_IT_IT:
				languageID = 9;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_PT_BR:
				languageID = 12;
				break;	
			case NGFLanguageMgr.NGF_LANGUAGE_PT_PT:
				languageID = 27;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_RU_RU:
				languageID = 11;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ZH_CN:
				languageID = 2;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ZH_TW:
				languageID = 1;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_ZH_HK:
				languageID = 3;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_JA_JP:
				languageID = 17;
				break;
			case NGFLanguageMgr.NGF_LANGUAGE_NL_NL:
				languageID = 16;
				break;
	    	case NGFLanguageMgr.NGF_LANGUAGE_PL_PL:
	    		languageID = 19;
	    		break;
	    	case NGFLanguageMgr.NGF_LANGUAGE_TR_TR:
	    		languageID = 21;
	    		break;
	    	case NGFLanguageMgr.NGF_LANGUAGE_DA_DK:
	    		languageID = 22;
	    		break;	
			case NGFLanguageMgr.NGF_LANGUAGE_SV_SE:
	    		languageID = 23;
	    		break;
			case NGFLanguageMgr.NGF_LANGUAGE_NB_NO:
	    		languageID = 24;
	    		break;
	    	case NGFLanguageMgr.NGF_LANGUAGE_FI_FI:
	    		languageID = 25;
	    		break;
	    	case NGFLanguageMgr.NGF_LANGUAGE_EL_GR:
	    		languageID = 26;
	    		break;
		}
		return languageID;
	}
}
