/*
 * Builds the grammar of a CListenerPro engine from two kinds of command. Flat single commands come
 * from string-array resources, and two command sets are built from cached data: contact names
 * under set 1001 and music names under set 1002. switchScenario chooses which single commands,
 * which digit grammar and which sets are active, clearing the single commands first. The first
 * enable of a set creates its cache manager, loads the cached file and starts a query. The
 * listener classes then store add and delete deltas in package fields, which updateContactData and
 * updateMusicData fold into the model or into the live set.
 */
package com.htc.HTCSpeaker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prilaren.clistenerproutility.CListenerPro;
import com.htc.HTCSpeaker.cache.BaseCacheManager;
import com.htc.HTCSpeaker.cache.ContactCacheManager;
import com.htc.HTCSpeaker.cache.ContentListsModel;
import com.htc.HTCSpeaker.cache.MusicCacheManager;
import com.htc.HTCSpeaker.cache.MusicListsModel;
import com.htc.HTCSpeaker.overlayui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GrammarManager {

	private final static String TAG = "GrammarManager";

	/**
	 * Contact ids are pre-incremented from this base, so the first contact ever added gets
	 * nCommandId 1001.
	 */
	public static final int ID_DYNAMIC_CONTACT = 1000;
	/**
	 * Each music category numbers its names from its own base. Albums start at 5001, artists at
	 * 10001, songs at 15001 and playlists at 2001. Playlists can reach 4999 before touching the
	 * album range.
	 */
	public static final int ID_ALBUM_TYPE_BASE = 5000;
	public static final int ID_SONG_TYPE_BASE = 15000;
    public static final int ID_ARTIST_TYPE_BASE = 10000;
	public static final int ID_PLAYLIST_TYPE_BASE = 2000;
	public static final int ID_COMMAND_SET_CONTACT = 1001;
	public static final int ID_COMMAND_SET_MUSIC = 1002;
	private static final int ID_PHONE_TYPE_BASE = 100;

	/**
	 * Ids under which switchScenario adds song, album, artist or playlist names as single commands
	 * through loadDynamicCmds. They are separate from the nCommandId bases above.
	 */
	public static final int ID_DYNAMIC_ALBUM = 2000;
	public static final int ID_DYNAMIC_ARTIST = 3000;
	public static final int ID_DYNAMIC_SONG = 4000;
	public static final int ID_DYNAMIC_PLAYLIST= 5000;

	/**
	 * Use for checking car home is installed or not
	 */
	private final static String PACKAGE_NAME_CAR_HOME = "com.htc.AutoMotive";

	/**
	 * Use for checking traffic is installed or not
	 */
	private final static String PACKAGE_NAME_TRAFFIC = "com.htc.AutoMotive.Traffic";

	/**
	 * Checked like the two packages above. Music commands need both this package and car home.
	 */
	private final static String PACKAGE_NAME_MUSIC = "com.htc.music";

	/**
	 * Every load and delete goes to this engine, and resetEngine replaces it. loadPhoneNum,
	 * loadCallOnlySingleCmds and the two Ex builders call it without a null check, so they require
	 * it to be set.
	 */
	private CListenerPro mEngine;
	private Context mContext;
	/**
	 * The next id handed out is this value + 1, and the same holds for the album, artist, song and
	 * playlist counters. The music counters restart at their bases on each music set rebuild; the
	 * contact counter is never reset, not even by resetEngine, so contact ids keep rising.
	 */
	private int mContactID = ID_DYNAMIC_CONTACT;
	private int mPlaylistID = ID_PLAYLIST_TYPE_BASE;
	private int mAlbumID = ID_ALBUM_TYPE_BASE;
	private int mArtistID = ID_ARTIST_TYPE_BASE;
	private int mSongID = ID_SONG_TYPE_BASE;
	/**
	 * The last scenario set while an engine existed, or -1 for none. resetEngine restores -1
	 * before switching to 0.
	 */
	private int mScenario = -1;
	/**
	 * Package-visible so the cache listeners can post completion messages through it.
	 */
	Handler mHandler;
	/**
	 * Kept as fields so that release can remove these same instances from the handler queue.
	 */
	private Runnable mContactRunnable = new ContactCmdsRunnable(this);
	private Runnable mMusicRunnable = new MusicCmdsRunnable(this);
	/**
	 * Each listener is registered once, when its cache manager is created in loadContactData or
	 * loadMusicData.
	 */
	private BaseCacheManager.CacheManagerListener contactCacheListerner = new ContactCacheListener(this);
	private BaseCacheManager.CacheManagerListener musicCacheListerner = new MusicCacheListener(this);
	/**
	 * Pending contact deltas written by ContactCacheListener. updateContactData handles each one
	 * and then resets it to null. A second callback arriving before that replaces the first list;
	 * it does not merge with it.
	 */
	List<String> mListContactForAdd;
	List<String> mListContactForDel;
	/**
	 * Pending music deltas, one per callback, handled and reset to null by updateMusicData.
	 */
	MusicListsModel mMusicListsModelForAdd;
	MusicListsModel mMusicListsModelForDel;

	/**
	 * True only after a contact set was created successfully. mIsNullContact marks a build that
	 * found no names. isContactLoaded accepts either, so an empty contact list also reports ready.
	 */
	private boolean mIsContactLoaded;
	private boolean mIsNullContact;
	/**
	 * The same pair for music. enableMusicCmds also sets mIsMusicLoaded when car home or the music
	 * app is missing.
	 */
	private boolean mIsMusicLoaded;
	private boolean mIsNullMusic;
	/**
	 * Created lazily by loadContactData. The model holds the names the contact set is built from,
	 * and updateContactData edits it in place before the first build.
	 */
	private ContactCacheManager mContactManager;
	private ContentListsModel mContactListsModel;
	// Special commands
	private String[] mCmdsCall;
	private String[] mCmdsPlay;
	private String[] mCmdsNavigate;
	private String[] mCmdsCheckSMS;
	private String[] mCmdsGoogle;
	private String[] mCmdsYes;
	private String[] mCmdsNo;
	private String[] mCmdsHelp;
	private String[] mCmdsMore;
	private String[] mCmdsExit;
	private String[] mCmdsCancel;

	/**
	 * Filled once by checkRelatedAppsStatus in the constructor; resetEngine does not check them
	 * again.
	 */
	private boolean mIsCarHomeInstalled;
	private boolean mIsTrafficInstalled;
	private boolean mIsMusicInstalled;

	private MusicCacheManager mMusicManager;
	private MusicListsModel mMusicListsModel;
	/**
	 * When false, the call and SMS words, the digit grammar and the contact set are all left out,
	 * and isContactLoaded reports true.
	 */
	private boolean mIsSupportPhone;

	/**
	 * Reads the command strings and the installed-app flags but makes no engine calls. The grammar
	 * stays empty until switchScenario or an enable method runs.
	 */
	public GrammarManager(CListenerPro engine, Context context) {
		mEngine = engine;
		mContext = context;

		loadResources();

		checkRelatedAppsStatus();

		mIsSupportPhone = true;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setIsSupportPhone(boolean isSupport) {
		mIsSupportPhone = isSupport;
	}

	/**
	 * Clearing the loaded and null flags makes the enable methods reload data and build both sets
	 * in the new engine. Without that, they would only toggle sets the new engine does not have.
	 * Switching to scenario 0 then rebuilds the top-level grammar.
	 */
	public void resetEngine(CListenerPro engine) {
		mEngine = engine;

		// reset all status
		mScenario = -1;
		mIsContactLoaded = false;
		mIsMusicLoaded = false;
		mIsNullContact = false;
		mIsNullMusic = false;

		loadResources();
		switchScenario(0);
	}

	/**
	 * Rereads every command array from resources, which is why onConfigurationChange and
	 * resetEngine call it. Words already in the engine stay until the next load.
	 */
	private void loadResources() {
		Resources r = mContext.getResources();

		mCmdsCall = r.getStringArray(R.array.call_cmd);
		mCmdsPlay = r.getStringArray(R.array.play_cmd);
		mCmdsNavigate = r.getStringArray(R.array.navigate_cmd);
		mCmdsCheckSMS = r.getStringArray(R.array.checkmessage_cmd);
		mCmdsGoogle = r.getStringArray(R.array.google_cmd);
		mCmdsYes = r.getStringArray(R.array.yes_cmd);
		mCmdsNo = r.getStringArray(R.array.no_cmd);
		mCmdsHelp = r.getStringArray(R.array.help_cmd);
		mCmdsMore = r.getStringArray(R.array.more_cmd);
		mCmdsExit = r.getStringArray(R.array.exit_cmd);
		mCmdsCancel = r.getStringArray(R.array.cancel_cmd);
	}

	/**
	 * Probes each package with getPackageInfo, and a NameNotFoundException means it is not
	 * installed. isInstall is reassigned on both paths for every package, so no result carries
	 * over to the next one.
	 */
	private void checkRelatedAppsStatus() {
		boolean isInstall = true;

		PackageManager pm = mContext.getPackageManager();
		try {
			pm.getPackageInfo(PACKAGE_NAME_CAR_HOME, PackageManager.GET_ACTIVITIES);
			isInstall = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstall = false;
		}
		mIsCarHomeInstalled = isInstall;
		Log.d(TAG, "Car Home installed? " + isInstall);

		try {
			pm.getPackageInfo(PACKAGE_NAME_TRAFFIC, PackageManager.GET_ACTIVITIES);
			isInstall = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstall = false;
		}
		mIsTrafficInstalled = isInstall;
		Log.d(TAG, "Traffic installed? " + isInstall);

		try {
			pm.getPackageInfo(PACKAGE_NAME_MUSIC, PackageManager.GET_ACTIVITIES);
			isInstall = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstall = false;
		}
		mIsMusicInstalled = isInstall;
		Log.d(TAG, "Music installed? " + isInstall);
	}

	/**
	 * Drops pending posted rebuilds and deinitialises whichever cache managers were created. The
	 * engine itself is left to the caller.
	 */
	public void release() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mContactRunnable);
			mHandler.removeCallbacks(mMusicRunnable);
		}

		if (mContactManager != null) {
			mContactManager.deinit();
		}

		if (mMusicManager != null) {
			mMusicManager.deinit();
		}
	}

	/**
	 * Only the string arrays change here. The new words reach the engine at the next
	 * switchScenario or set build.
	 */
	public void onConfigurationChange() {
		loadResources();
	}

	/**
	 * With phone support off, the contact set is not required, so this returns true at once.
	 */
	public boolean isContactLoaded() {
		Log.i(TAG, "mIsSupportPhone = " + mIsSupportPhone);
		if (!mIsSupportPhone) {
			return true;
		}
		Log.i(TAG, "mIsContactLoaded = " + mIsContactLoaded);
		Log.i(TAG, "mIsNullContact = " + mIsNullContact);
		return mIsContactLoaded | mIsNullContact;
	}

	public boolean isMusicLoaded() {
		Log.i(TAG, "mIsMusicLoaded = " + mIsMusicLoaded);
		Log.i(TAG, "mIsNullMusic = " + mIsNullMusic);
		return mIsMusicLoaded | mIsNullMusic;
	}

	public int getScenario() {
		return mScenario;
	}

	/**
	 * Each case starts by deleting all single commands, so none carry over from the previous
	 * scenario; the command sets are only toggled. 0 is the full top level, 1 yes/no only, 2
	 * contacts with the call action skipped, 3 to 6 numbered song, album, artist or playlist
	 * lists, 7 music with the play action skipped, 8 and 9 call-focused, and 10 empty.
	 */
	public void switchScenario(int scenario) {
		Log.i(TAG, "switchScenario " + scenario);
		if (mEngine == null) {
			return;
		}

		// Stored before the switch, so an unrecognised scenario value is still recorded even
		// though it changes nothing.
		mScenario = scenario;

		switch (scenario) {
		case 0:
			unloadAllSingleCmd();
			loadAllSingleCmds();
			loadPhoneNum(true);
			enableContactCmds(true);
			skipCallActionCommand(false);
			enableMusicCmds(true);
			skipMusicActionCommand(false);
			loadCancelOrExitCmds(true);
			break;
		case 1:
			unloadAllSingleCmd();
			loadPhoneNum(false);
			enableContactCmds(false);
			enableMusicCmds(false);
			loadCommonCmds(true);
			loadCancelOrExitCmds(true);
			break;
		case 2:
			unloadAllSingleCmd();
			loadPhoneNum(false);
			enableContactCmds(true);
			skipCallActionCommand(true);
			enableMusicCmds(false);
			loadCommonCmds(true);
			loadCancelOrExitCmds(true);
			break;
		case 3:
			unloadAllSingleCmd();
			loadPhoneNum(false);
			enableContactCmds(false);
			enableMusicCmds(false);
			// The music model may not be held yet, so it is read from the cache file here.
			// mMusicManager is created only by loadMusicData, so a music enable must come first.
			if (mMusicListsModel == null) {
				mMusicListsModel = (MusicListsModel) mMusicManager.loadFile();
			}
			if (mMusicListsModel != null) {
				List<String> ss = mMusicListsModel.getSongs();
				if (ss != null && ss.size() > 0) {
					// Each name goes in with its one-based position, all under 4000. For example,
					// songs [A, B] add A, 1, B and 2, so either the name or the number is
					// recognised.
					loadDynamicCmds(ss.toArray(new String[ss.size()]), ID_DYNAMIC_SONG, false);
				}
			}
			loadCommonCmds(true);
			loadCancelOrExitCmds(true);
			break;
		case 4:
			unloadAllSingleCmd();
			loadPhoneNum(false);
			enableContactCmds(false);
			enableMusicCmds(false);
			if (mMusicListsModel == null) {
				mMusicListsModel = (MusicListsModel) mMusicManager.loadFile();
			}
			if (mMusicListsModel != null) {
				// Same as the song case, with albums under ID_DYNAMIC_ALBUM.
				List<String> ss = mMusicListsModel.getAlbums();
				if (ss != null && ss.size() > 0) {
					loadDynamicCmds(ss.toArray(new String[ss.size()]), ID_DYNAMIC_ALBUM, false);
				}
			}
			loadCommonCmds(true);
			loadCancelOrExitCmds(true);
			break;
		case 5:
			unloadAllSingleCmd();
			loadPhoneNum(false);
			enableContactCmds(false);
			enableMusicCmds(false);
			if (mMusicListsModel == null) {
				mMusicListsModel = (MusicListsModel) mMusicManager.loadFile();
			}
			if (mMusicListsModel != null) {
				List<String> ss = mMusicListsModel.getArtists();
				if (ss != null && ss.size() > 0) {
					loadDynamicCmds(ss.toArray(new String[ss.size()]), ID_DYNAMIC_ARTIST, false);
				}
			}
			loadCommonCmds(true);
			loadCancelOrExitCmds(true);
			break;
		case 6:
			unloadAllSingleCmd();
			loadPhoneNum(false);
			enableContactCmds(false);
			enableMusicCmds(false);
			if (mMusicListsModel == null) {
				mMusicListsModel = (MusicListsModel) mMusicManager.loadFile();
			}
			if (mMusicListsModel != null) {
				List<String> ss = mMusicListsModel.getPlaylists();
				if (ss != null && ss.size() > 0) {
					loadDynamicCmds(ss.toArray(new String[ss.size()]), ID_DYNAMIC_PLAYLIST, false);
				}
			}
			loadCommonCmds(true);
			loadCancelOrExitCmds(true);
			break;
		case 7:
			unloadAllSingleCmd();
			loadPhoneNum(false);
			enableContactCmds(false);
			enableMusicCmds(true);
			skipMusicActionCommand(true);
			loadCommonCmds(true);
			loadCancelOrExitCmds(true);
			break;
		case 8:
			unloadAllSingleCmd();
			// Scenario 8 adds the call, help and more words plus the digit grammar. Scenario 9
			// adds only the call words and turns digits off.
			loadCallOnlySingleCmds(false);
			enableContactCmds(true);
			skipCallActionCommand(false);
			enableMusicCmds(false);
			loadPhoneNum(true);
			loadCancelOrExitCmds(true);
			break;
		case 9:
			unloadAllSingleCmd();
			loadCallOnlySingleCmds(true);
			enableContactCmds(true);
			skipCallActionCommand(false);
			enableMusicCmds(false);
			loadPhoneNum(false);
			loadCancelOrExitCmds(true);
			break;
		case 10:
			unloadAllSingleCmd();
			loadPhoneNum(false);
			enableContactCmds(false);
			enableMusicCmds(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the top-level words, each array under its own id: call 1, play 2, navigate 8, check
	 * message 7, Google 20 and help 9. Play needs car home and music, navigate needs car home and
	 * traffic, and Google is skipped for China projects. Nothing is cleared first, so callers run
	 * unloadAllSingleCmd before it.
	 */
	public void loadAllSingleCmds() {
		Log.i(TAG, "loadAllSingleCmds+++");
		if (mEngine == null) {
			return;
		}

		// Add all of single commands to engine. 
		// ************************ Call ************************
		if (mIsSupportPhone) {
			for (String cmd : mCmdsCall) {
				mEngine.addSingleCommand(cmd, 1);
			}
		}

		// ************************ Play music ************************
		if (mIsCarHomeInstalled && mIsMusicInstalled) {
			for (String cmd : mCmdsPlay) {
				mEngine.addSingleCommand(cmd, 2);
			}
		}

		// ************************ Navigate ************************
		if (mIsCarHomeInstalled && mIsTrafficInstalled) {
			for (String cmd : mCmdsNavigate) {
				mEngine.addSingleCommand(cmd, 8);
			}
		}

		// ************************ Check Message ************************
		if (mIsSupportPhone) {
			for (String cmd : mCmdsCheckSMS) {
				mEngine.addSingleCommand(cmd, 7);
			}
		}

		// ************************ Google ************************
		if (!NGFLanguageMgr.isChinaProject()) {
			for (String cmd : mCmdsGoogle) {
				mEngine.addSingleCommand(cmd, 20);
			}
		}

		// ************************ Help ************************
		for (String cmd : mCmdsHelp) {
			mEngine.addSingleCommand(cmd, 9);
		}
		Log.i(TAG, "loadAllSingleCmds---");
	}

	/**
	 * Adds the call words under 1. Unless call_only is set, it also adds help under 9 and more
	 * under 95.
	 */
	public void loadCallOnlySingleCmds(boolean call_only) {
		Log.i(TAG, "loadCallOnlySingleCmds---");

		// ************************ Call ************************
		if (mIsSupportPhone) {
			for (String cmd : mCmdsCall) {
				mEngine.addSingleCommand(cmd, 1);
			}
		}

		if (!call_only) {
			// ************************ Help ************************
			for (String cmd : mCmdsHelp) {
				mEngine.addSingleCommand(cmd, 9);
			}

			// ************************ More ************************
			for (String cmd : mCmdsMore) {
				mEngine.addSingleCommand(cmd, 95);
			}
		}
		Log.i(TAG, "loadCallOnlySingleCmds---");
	}

	/**
	 * Removes every single command at once, including yes/no, exit/cancel/more and the numbered
	 * name lists. Command sets are not affected.
	 */
	public void unloadAllSingleCmd() {
		Log.i(TAG, "unloadAllSingleCmd+++");

		// Delete all single commands
		if (mEngine != null) {
			mEngine.deleteAllSingleCommand();
		}

		Log.i(TAG, "unloadAllSingleCmd---");
	}

	/**
	 * Turns digit recognition on with the call words in front, or off by passing null arrays.
	 */
	public void loadPhoneNum(boolean load) {
		Log.i(TAG, "loadPhoneNum " + load);
		if (!mIsSupportPhone) {
			Log.i(TAG, "isSupportPhone = " + mIsSupportPhone + ", set enable to false");
			load = false;
		}

		String[] digitCmds = null;
		int[] digitEssIndexes = null;

		if (load) {
			digitCmds = mCmdsCall;
			digitEssIndexes = new int[] { 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		}

		// Both arguments are null when load is false or phone support is off.
		mEngine.enableDigit(digitCmds, digitEssIndexes,
				CListenerPro.EDigitRecognitionOrder.AUTO_SET_BY_LANGUAGE);
	}

	/**
	 * Every entry, name or number, shares the one id, so unloadDynamicCmds with that id removes
	 * the whole list.
	 */
	public void loadDynamicCmds(String[] cmds, int id, boolean onlyAdd) {
		Log.i(TAG, "loadDynamicCmds+++" + id);

		// Add each command, and unless onlyAdd its sequence number too, under the given id.
		if (cmds == null || mEngine == null) {
			return;
		}

		// Numbering advances only when numbers are added. For example, three names give 1, 2 and
		// 3.
		int index = 1;
		for (String cmd : cmds) {
			Logger.d(TAG, "dynamic cmd = " + cmd);
			mEngine.addSingleCommand(cmd, id);
			if (!onlyAdd) {
				mEngine.addSingleCommand(Integer.toString(index), id);
				index++;
			}
		}
		Log.i(TAG, "loadDynamicCmds---");
	}

    /**
     * Yes words go under 90 and no words under 91. Unloading deletes by id, so every word with
     * that id goes at once.
     */
    public void loadCommonCmds(boolean load){
        Log.i(TAG, "loadCommonCmds "+load);
        if (mEngine == null) {
            return;
        }

        // Add or remove the yes/no commands
        if (load) {
            for (String cmd : mCmdsYes) {
                mEngine.addSingleCommand(cmd, 90);
            }
            for (String cmd : mCmdsNo) {
                mEngine.addSingleCommand(cmd, 91);
            }
        } else {
            mEngine.deleteSingleCommand(90);
            mEngine.deleteSingleCommand(91);
        }
    }

	/**
	 * Exit goes under 93, cancel under 92 and more under 95. With false, those three ids are
	 * deleted.
	 */
	public void loadCancelOrExitCmds(boolean enable) {
		Log.i(TAG, "loadCancelOrExitCmds "+enable);
		if (mEngine == null) {
			return;
		}
		if (enable) {
			// ************************ Exit ************************
			for (String cmd : mCmdsExit) {
				mEngine.addSingleCommand(cmd, 93);
			}

			// ************************ Cancel ************************
			for (String cmd : mCmdsCancel) {
				mEngine.addSingleCommand(cmd, 92);
			}

			// ************************ More ************************
			for (String cmd : mCmdsMore) {
				mEngine.addSingleCommand(cmd, 95);
			}
		} else {
			mEngine.deleteSingleCommand(93);
			mEngine.deleteSingleCommand(92);
			mEngine.deleteSingleCommand(95);
		}
	}

	public void unloadDynamicCmds(int id) {
		Log.i(TAG, "unloadDynamicCmds+++");

		// Delete the single commands with the given id
		int ret = 999;
		if (mEngine != null) {
			ret = mEngine.deleteSingleCommand(id);
		}

		Log.i(TAG, "unloadDynamicCmds---" + ret);
	}

	/**
	 * The first enable loads cached data and builds the set; later calls only switch the existing
	 * set on or off. Disabling before any load does nothing. After an empty or failed build,
	 * mIsContactLoaded is false again, so the next enable reloads and retries.
	 */
	public void enableContactCmds(boolean enable) {
		Log.i(TAG, "enableContactCmds " + enable + " " + mIsContactLoaded);
		if (!mIsSupportPhone) {
			Log.i(TAG, "isSupportPhone = " + mIsSupportPhone + ", set enable to false");
			enable = false;
		}

		if (enable && mIsContactLoaded == false) {
			// false -> true, load data & command set for contact
			loadContactData();
			loadContactCmdsEx();
		} else if (mIsContactLoaded && mEngine != null) {
			mEngine.enableCommandSet(ID_COMMAND_SET_CONTACT, enable);
		}
	}

	/**
	 * The same lazy build-then-toggle scheme for music, gated on car home and the music app being
	 * installed.
	 */
	public void enableMusicCmds(boolean enable) {
		if (mIsCarHomeInstalled && mIsMusicInstalled) {
			Log.i(TAG, "enableMusicCmds " + enable + " " + mIsMusicLoaded);

			if (enable && mIsMusicLoaded == false) {
				// false -> true, load data & command set for music
				loadMusicData();
				loadMusicCmdsEx();
			} else if (mIsMusicLoaded && mEngine != null) {
				mEngine.enableCommandSet(ID_COMMAND_SET_MUSIC, enable);
			}
		} else {
			// car home or music app is not installed, just mark music as loaded
			mIsMusicLoaded = true;
		}
	}

	/**
	 * Creates and registers the manager once. Every call then reads the cached list from file into
	 * the model and starts a query, and the registered listener receives the resulting add, delete
	 * and complete callbacks.
	 */
	public void loadContactData() {
		Log.i(TAG, "loadContactData");
		if (mContactManager == null) {
			mContactManager = new ContactCacheManager();
			mContactManager.init(mContext);
			mContactManager.registerCacheManagerListener(contactCacheListerner);
		}
		// Replaces any model that updateContactData edited with the contents of the file.
		mContactListsModel = (ContentListsModel) mContactManager.loadFile();
		mContactManager.query();
	}

	private void skipCallActionCommand(boolean skip) {
		Log.i(TAG, "skipCallActionCommand " + skip);
		if (mEngine == null) {
			return;
		}

		if (skip) {
			mEngine.setActionCmdMode(ID_COMMAND_SET_CONTACT, CListenerPro.EActionCommandMode.ACTION_CMD_MODE_SKIP);
		} else {
			mEngine.setActionCmdMode(ID_COMMAND_SET_CONTACT, CListenerPro.EActionCommandMode.ACTION_CMD_MODE_NECESSARY);
		}
	}

	/**
	 * Music counterpart of loadContactData.
	 */
	public void loadMusicData() {
		Log.i(TAG, "loadMusicData");
		if (mMusicManager == null) {
			mMusicManager = new MusicCacheManager();
			mMusicManager.init(mContext);
			mMusicManager.registerCacheManagerListener(musicCacheListerner);
		}
		mMusicListsModel = (MusicListsModel) mMusicManager.loadFile();
		mMusicManager.query();
	}

	private void skipMusicActionCommand(boolean skip) {
		Log.i(TAG, "skipMusicActionCommand " + skip);
		if (mEngine == null) {
			return;
		}

		if (skip) {
			mEngine.setActionCmdMode(ID_COMMAND_SET_MUSIC, CListenerPro.EActionCommandMode.ACTION_CMD_MODE_SKIP);
		} else {
			mEngine.setActionCmdMode(ID_COMMAND_SET_MUSIC, CListenerPro.EActionCommandMode.ACTION_CMD_MODE_NECESSARY);
		}
	}

	/**
	 * Applies the pending contact deltas. Before a set exists it edits the model and builds the
	 * set from it, which rebuilds even when nothing is pending. Once a set exists, it sends the
	 * deltas straight to the engine and posts 6002. Every delta is reset to null once handled.
	 */
	public void updateContactData() {
	    Log.d(TAG, "updateContactData+++");
		if (mEngine == null) {
			Log.w(TAG, "engine is null....return");
			return;
		}

		if (mIsContactLoaded == false) {
			// none command set, use modle to create command set
			if (mListContactForAdd != null) {
				// add command
				if (mContactListsModel == null) {
					mContactListsModel = new ContentListsModel();
					mContactListsModel.setStrs(mListContactForAdd);
				} else if (mContactListsModel.getStrs() == null) {
					mContactListsModel.setStrs(mListContactForAdd);
				} else {
					// Names are appended without a duplicate check, so a name already in the model
					// appears twice.
					mContactListsModel.getStrs().addAll(mListContactForAdd);
				}
				mListContactForAdd = null;
			}
			if (mListContactForDel != null) {
				// delete command
				if (mContactListsModel == null) {
					// Deletions need the file contents when no model is held. If the file yields
					// none, the delete list is simply dropped.
					mContactListsModel = (ContentListsModel) mContactManager.loadFile();
				}
				if (mContactListsModel != null && mContactListsModel.getStrs() != null) {
					for (String s : mListContactForDel) {
						// List.remove drops only the first equal entry, so a duplicated name loses
						// one copy per delete.
						mContactListsModel.getStrs().remove(s);
					}
				}
				mListContactForDel = null;
			}
			// create command set
			loadContactCmdsEx();
		} else {
			// have command set, use delta to update existing command set
			ArrayList<CListenerPro.CommandInfo> commandinfo = new ArrayList<CListenerPro.CommandInfo>();

			if (mListContactForAdd != null) {
				for (String s : mListContactForAdd) {
					Logger.d(TAG, "add contact: "+s);
					CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
					info.bIsName = true;
					info.sCommand = s;
					// New contacts continue from the counter. For example, after a build of 3
					// names starting from 1000 the counter is 1003, so the next added contact gets
					// 1004.
					info.nCommandId = ++mContactID;
					commandinfo.add(info);
				}
				int ret = mEngine.addCommands(ID_COMMAND_SET_CONTACT, commandinfo, null, CListenerPro.ECommandType.DATA, true);
				Log.i(TAG, "add new contact = " + ret);
				mListContactForAdd = null;
			}

			if (mListContactForDel != null) {
				for (String s : mListContactForDel) {
				    Logger.d(TAG, "delete contact: "+s);
					// Deletion is by name within the set, so the id counter does not move.
					mEngine.deleteCommand(ID_COMMAND_SET_CONTACT, s, CListenerPro.ECommandType.DATA);
				}
				mListContactForDel = null;
			}
			// Posted only in this branch. The build branch signals through the 6005 message from
			// loadContactCmdsEx instead.
			mHandler.sendEmptyMessage(6002);
			Log.d(TAG, "updateContactData---");
		}
	}

	/**
	 * Music counterpart of updateContactData. It merges each category into the model before a set
	 * exists, or sends per-category deltas to the live set afterwards and posts 6004.
	 */
	public void updateMusicData() {
        Log.d(TAG, "updateMusicData+++");
		if (mEngine == null) {
			Log.w(TAG, "engine is null....return");
			return;
		}

		if (mIsMusicLoaded == false) {
			// none command set, use modle to create command set
			if (mMusicListsModelForAdd != null) {
				// add command
				if (mMusicListsModel == null) {
					// With no model yet, the add delta becomes the whole model.
					mMusicListsModel = mMusicListsModelForAdd;
				} else {
					// albums
					if (mMusicListsModelForAdd.getAlbums() != null) {
						if (mMusicListsModel.getAlbums() == null) {
							mMusicListsModel.setAlbums(mMusicListsModelForAdd.getAlbums());
						} else {
							mMusicListsModel.getAlbums().addAll(mMusicListsModelForAdd.getAlbums());
						}

					}
					// artists
					if (mMusicListsModelForAdd.getArtists() != null) {
						if (mMusicListsModel.getArtists() == null) {
							mMusicListsModel.setArtists(mMusicListsModelForAdd.getArtists());
						} else {
							mMusicListsModel.getArtists().addAll(mMusicListsModelForAdd.getArtists());
						}

					}

					// songs
					if (mMusicListsModelForAdd.getSongs() != null) {
						if (mMusicListsModel.getSongs() == null) {
							mMusicListsModel.setSongs(mMusicListsModelForAdd.getSongs());
						} else {
							mMusicListsModel.getSongs().addAll(mMusicListsModelForAdd.getSongs());
						}

					}

					// playlists
					if (mMusicListsModelForAdd.getPlaylists() != null) {
						if (mMusicListsModel.getPlaylists() == null) {
							mMusicListsModel.setPlaylists(mMusicListsModelForAdd.getPlaylists());
						} else {
							mMusicListsModel.getPlaylists().addAll(mMusicListsModelForAdd.getPlaylists());
						}
					}
				}
				mMusicListsModelForAdd = null;
			}
			if (mMusicListsModelForDel != null) {
				// delete command
				if (mMusicListsModel == null) {
					// If neither a held model nor the file gives one, the delete is dropped and
					// the method returns without building a set.
					mMusicListsModel = (MusicListsModel) mMusicManager.loadFile();
					if (mMusicListsModel == null) {
						mMusicListsModelForDel = null;
						return;
					}
				}
				// albums
				if (mMusicListsModelForDel.getAlbums() != null && mMusicListsModel.getAlbums() != null) {
					for (String s : mMusicListsModelForDel.getAlbums()) {
						mMusicListsModel.getAlbums().remove(s);
					}
				}
				// artists
				if (mMusicListsModelForDel.getArtists() != null && mMusicListsModel.getArtists() != null)
				{
					for (String s : mMusicListsModelForDel.getArtists()) {
						mMusicListsModel.getArtists().remove(s);
					}
				}

				// songs
				if (mMusicListsModelForDel.getSongs() != null && mMusicListsModel.getSongs() != null) {
					for (String s : mMusicListsModelForDel.getSongs()) {
						mMusicListsModel.getSongs().remove(s);
					}
				}
				// playlists
				if (mMusicListsModelForDel.getPlaylists() != null && mMusicListsModel.getPlaylists() != null) {
					for (String s : mMusicListsModelForDel.getPlaylists()) {
						mMusicListsModel.getPlaylists().remove(s);
					}
				}
				mMusicListsModelForDel = null;
			}
			// create command set
			loadMusicCmdsEx();
		} else {
			// have command set, use delta to update existing command set
			ArrayList<CListenerPro.CommandInfo> commandinfo = new ArrayList<CListenerPro.CommandInfo>();

			if (mMusicListsModelForAdd != null) {
				// add command
				// albums
				if (mMusicListsModelForAdd.getAlbums() != null) {
					for (String s : mMusicListsModelForAdd.getAlbums()) {
					    Logger.d(TAG, "add album: "+s);
						CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
						info.bIsName = true;
						info.sCommand = s;
						// Each category draws from its own counter. For example, after a build
						// with 2 albums mAlbumID is 5002, so a new album gets 5003.
						info.nCommandId = ++mAlbumID;
						commandinfo.add(info);
					}
				}
				// artists
				if (mMusicListsModelForAdd.getArtists() != null) {
					for (String s : mMusicListsModelForAdd.getArtists()) {
					    Logger.d(TAG, "add artist: "+s);
						CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
						info.bIsName = true;
						info.sCommand = s;
						info.nCommandId = ++mArtistID;
						commandinfo.add(info);
					}
				}

				// songs
				if (mMusicListsModelForAdd.getSongs() != null) {
					for (String s : mMusicListsModelForAdd.getSongs()) {
					    Logger.d(TAG, "add song: "+s);
						CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
						info.bIsName = true;
						info.sCommand = s;
						info.nCommandId = ++mSongID;
						commandinfo.add(info);
					}
				}
				// playlists
				if (mMusicListsModelForAdd.getPlaylists() != null) {
					for (String s : mMusicListsModelForAdd.getPlaylists()) {
					    Logger.d(TAG, "add playlist: "+s);
						CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
						info.bIsName = true;
						info.sCommand = s;
						info.nCommandId = ++mPlaylistID;
						commandinfo.add(info);
					}
				}

				// Unlike the contact path, an add delta whose categories are all null or empty
				// makes no engine call.
				if (commandinfo.size() > 0) {
					int ret = mEngine.addCommands(ID_COMMAND_SET_MUSIC, commandinfo, null, CListenerPro.ECommandType.DATA, true);
					Log.i(TAG, "add new music = " + ret);
				}
				mMusicListsModelForAdd = null;
			}

			if (mMusicListsModelForDel != null) {
				// delete command
				// albums
				if (mMusicListsModelForDel.getAlbums() != null) {
					for (String s : mMusicListsModelForDel.getAlbums()) {
					    Logger.d(TAG, "delete album: "+s);
						// Deletes go by name only, so the category a name came from does not
						// affect the call.
						mEngine.deleteCommand(ID_COMMAND_SET_MUSIC, s, CListenerPro.ECommandType.DATA);
					}
				}
				// artists
				if (mMusicListsModelForDel.getArtists() != null) {
					for (String s : mMusicListsModelForDel.getArtists()) {
					    Logger.d(TAG, "delete artist: "+s);
						mEngine.deleteCommand(ID_COMMAND_SET_MUSIC, s, CListenerPro.ECommandType.DATA);
					}
				}

				// songs
				if (mMusicListsModelForDel.getSongs() != null) {
					for (String s : mMusicListsModelForDel.getSongs()) {
					    Logger.d(TAG, "delete song: "+s);
						mEngine.deleteCommand(ID_COMMAND_SET_MUSIC, s, CListenerPro.ECommandType.DATA);
					}
				}
				// playlists
				if (mMusicListsModelForDel.getPlaylists() != null) {
					for (String s : mMusicListsModelForDel.getPlaylists()) {
					    Logger.d(TAG, "delete playlist: "+s);
						mEngine.deleteCommand(ID_COMMAND_SET_MUSIC, s, CListenerPro.ECommandType.DATA);
					}
				}
				mMusicListsModelForDel = null;
			}
			mHandler.sendEmptyMessage(6004);
			Log.d(TAG, "updateMusicData---");
		}
	}

	/**
	 * Defers loadContactCmdsEx to the handler's thread, and does nothing without a handler.
	 */
	private void loadContactCmds() {
		if (mHandler != null) {
			mHandler.post(mContactRunnable);
		}
	}

	/**
	 * Decides from the default locale at call time: DATA_OPTION_ACTION for German ("de"),
	 * AUTO_SET_BY_LANGUAGE otherwise. A locale change therefore applies at the next set build.
	 */
	private CListenerPro.ECommandRecognitionOrder getRecognitionOrder() {
		CListenerPro.ECommandRecognitionOrder resultOrder = CListenerPro.ECommandRecognitionOrder.AUTO_SET_BY_LANGUAGE;
		Locale defaultLocale = Locale.getDefault();
		String lang = defaultLocale.getLanguage();
		if (lang.equals("de")) {
			// German uses the DATA_OPTION_ACTION order
			resultOrder = CListenerPro.ECommandRecognitionOrder.DATA_OPTION_ACTION;
			Log.d(TAG, "language is German, use DATA_OPTION_ACTION");
		}

		return resultOrder;
	}

	/**
	 * Rebuilds the contact set from mContactListsModel. It destroys the old set, gives each name a
	 * fresh id and creates the set with the call words as actions under id 1. Every path ends by
	 * posting 6005 at the front of the queue when a handler exists.
	 */
	final void loadContactCmdsEx() {
		Log.i(TAG, "loadContactCmds+++");
		if (mContactListsModel == null) {
			mContactListsModel = new ContentListsModel();
		}

		// Set optimistically and corrected below, leaving one of three states: built, empty
		// (mIsNullContact true) or failed (both false).
		mIsContactLoaded = true;
		mIsNullContact = false;

		// Destroy old command set first
		mEngine.destroyCommandSet(ID_COMMAND_SET_CONTACT);

		ArrayList<CListenerPro.CommandInfo> commandinfo = new ArrayList<CListenerPro.CommandInfo>();

		// Add contact data command
		if (mContactListsModel.getStrs() != null) {
			for (String s : mContactListsModel.getStrs()) {
				CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
				info.bIsName = true;
				info.sCommand = s;
				// mContactID keeps rising across rebuilds. For example, two builds of 2 names each
				// give 1001 to 1002 and then 1003 to 1004.
				info.nCommandId = ++mContactID;
				commandinfo.add(info);
				Logger.d(TAG, "contact name = " + s);
			}
		}

		// Create contact command set only if the data is not null
		if (commandinfo.size() > 0) {
			// Add main/action commands
			ArrayList<CListenerPro.CommandInfo> commandinfo_main = new ArrayList<CListenerPro.CommandInfo>();
			for (String cmd : mCmdsCall) {
				CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
				info.sCommand = cmd;
				// Every call word shares action id 1, the same id the call words use as single
				// commands.
				info.nCommandId = 1;
				commandinfo_main.add(info);
			}

			// Flag arrays sized to the two lists. After the call, each true entry in bOptions is
			// counted as an added contact.
			boolean[] bCommands = new boolean[commandinfo_main.size()];
			boolean[] bOptions = new boolean[commandinfo.size()];
			CListenerPro.ECommandRecognitionOrder resultOrder = getRecognitionOrder();
			// Start to create command set
			int ret = mEngine.createCommandSet(ID_COMMAND_SET_CONTACT, commandinfo_main, bCommands,
					commandinfo, bOptions, null, null, resultOrder, true);
			Log.i(TAG, "createCommandSet contact, result=" + ret);
			// A negative result counts as failure. Loaded stays false so the next enable retries,
			// and mIsNullContact stays false so isContactLoaded reports not ready.
			if(ret>=0)
			{
				Logger.d(TAG, "Total contact size = "
						+ commandinfo.size());

				int count = 0;
				for (boolean ok : bOptions) {
					if (ok) {
						count++;
					}
				}
				Logger.d(TAG, "Total added contact size = " + count);
			}
			else
			{
				mIsContactLoaded = false;
				Log.w(TAG, "Load contact failed...ret="+ret);
			}
		} else {
			mIsContactLoaded = false;
			mIsNullContact = true;
			Log.i(TAG, "skip creating contact command set due to null contact");
		}

		if (mHandler != null) {
			Message m = mHandler.obtainMessage(6005);
			// Placed at the front so this message is handled before messages already waiting in
			// the queue.
			mHandler.sendMessageAtFrontOfQueue(m);
		}

		Log.i(TAG, "loadContactCmds---");
	}

	/**
	 * Defers loadMusicCmdsEx to the handler's thread, and does nothing without a handler.
	 */
	private void loadMusicCmds() {
		if (mHandler != null) {
			mHandler.post(mMusicRunnable);
		}
	}
	/**
	 * Music counterpart of loadContactCmdsEx. Four categories are numbered from their own bases,
	 * the play words are the actions under id 2, and the message posted is 6006.
	 */
	final void loadMusicCmdsEx() {
		Log.i(TAG, "loadMusicCmds+++");
		if (mMusicListsModel == null) {
			mMusicListsModel = new MusicListsModel();
		}

		mIsMusicLoaded = true;
		mIsNullMusic = false;

		// Destroy old command set first
		mEngine.destroyCommandSet(ID_COMMAND_SET_MUSIC);

		// The old set is gone, so each category's ids start again from its base.
		mAlbumID = ID_ALBUM_TYPE_BASE;
		mArtistID = ID_ARTIST_TYPE_BASE;
		mSongID = ID_SONG_TYPE_BASE;
		mPlaylistID = ID_PLAYLIST_TYPE_BASE;

		ArrayList<CListenerPro.CommandInfo> commandinfo = new ArrayList<CListenerPro.CommandInfo>();

		// Add album data command
		if (mMusicListsModel.getAlbums() != null) {
			for (String s : mMusicListsModel.getAlbums()) {
				CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
				info.bIsName = true;
				info.sCommand = s;
				info.nCommandId = ++mAlbumID;
				commandinfo.add(info);
				Logger.d(TAG, "album name = " + s + " ID = " + mAlbumID);
			}
		}

		// Add artist data command
		if (mMusicListsModel.getArtists() != null) {
			for (String s : mMusicListsModel.getArtists()) {
				CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
				info.bIsName = true;
				info.sCommand = s;
				info.nCommandId = ++mArtistID;
				commandinfo.add(info);
				Logger.d(TAG, "artist name = " + s + " ID = "+ mArtistID);
			}
		}

		// Add song data command
		if (mMusicListsModel.getSongs() != null) {
			for (String s : mMusicListsModel.getSongs()) {
				CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
				info.bIsName = true;
				info.sCommand = s;
				info.nCommandId = ++mSongID;
				commandinfo.add(info);
				Logger.d(TAG, "song name = " + s + " ID = " + mSongID);
			}
		}

		// Add playlist data command
		if (mMusicListsModel.getPlaylists() != null) {
			for (String s : mMusicListsModel.getPlaylists()) {
				CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
				info.bIsName = true;
				info.sCommand = s;
				info.nCommandId = ++mPlaylistID;
				commandinfo.add(info);
				Logger.d(TAG, "playlist name = " + s + " ID = " + mPlaylistID);
			}
		}

		// Create music command set only if the data is not null
		if (commandinfo.size() > 0) {
			// Add main/action commands
			ArrayList<CListenerPro.CommandInfo> commandinfo_main = new ArrayList<CListenerPro.CommandInfo>();
			for (String s : mCmdsPlay) {
				CListenerPro.CommandInfo info = new CListenerPro.CommandInfo();
				info.sCommand = s;
				info.nCommandId = 2;
				commandinfo_main.add(info);
			}

			boolean[] bCommands = new boolean[commandinfo_main.size()];
			boolean[] bOptions = new boolean[commandinfo.size()];
			CListenerPro.ECommandRecognitionOrder resultOrder = getRecognitionOrder();
			// Same call shape as the contact build; only the set id, the lists and the flag arrays
			// differ.
			int ret =  mEngine.createCommandSet(ID_COMMAND_SET_MUSIC, commandinfo_main, bCommands,
					commandinfo, bOptions, null, null, resultOrder, true);
			Log.i(TAG, "createCommandSet music, result=" + ret);
			if (ret >= 0) {
				Logger.d(TAG, "Total music size = "
						+ commandinfo.size());

				int count = 0;
				for (boolean ok : bOptions) {
					if (ok) {
						count++;
					}
				}
				Logger.d(TAG, "Total added music size = " + count);
			}
			else
			{
				// As for contacts, a failure leaves both flags false so that isMusicLoaded reports
				// not ready.
				mIsMusicLoaded = false;
				Log.w(TAG, "Load music failed...ret="+ret);
			}
		} else {
			mIsMusicLoaded = false;
			mIsNullMusic = true;
			Log.i(TAG, "skip creating music command set due to null music");
		}

		if (mHandler != null) {
			Message m = mHandler.obtainMessage(6006);
			mHandler.sendMessageAtFrontOfQueue(m);
		}

		Log.i(TAG, "loadMusicCmds---");
	}


}
