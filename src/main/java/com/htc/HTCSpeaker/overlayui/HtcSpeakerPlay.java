/*
 * Runs a voice-driven music picker overlay. It takes spoken names, with their confidences and
 * categories, from the creation extras and looks each one up in the media library on a worker
 * thread. It then lists the hits, reads them aloud one at a time and plays the one the user picks.
 * All list state changes on the SearchHandler thread: the worker thread only reads the three input
 * lists, posts one MSG_ADD_VR_ENTRY per hit and then posts MSG_SHOW_RESULT. Speech, search-state
 * and pick callbacks from the base view drive the rest through the flags mbSayAgain, mbPlayMusic
 * and mbEndOfList, which decide what happens when a spoken prompt finishes.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.HTCSpeaker.Action.MusicUtil;

import java.util.ArrayList;

public class HtcSpeakerPlay  extends BaseOverlayView {	
	
	public static final String TAG = "HtcSpeakerPlay";
	
	/* Working mode */
	private static final int   MODE_WORKING = 0;
	private static final int   MODE_NO_MATCH = 1;
	private static final int   MODE_MATCH = 2;
	
	/**
	 * Message codes handled by SearchHandler. MSG_ADD_VR_ENTRY and MSG_SHOW_RESULT come from the
	 * search thread; the others come from this view's callbacks, from onCreate or from the handler
	 * itself.
	 */
	private static final int   MSG_SEARCH_MUSIC = 1;
	private static final int   MSG_SHOW_RESULT = 2;
    private static final int   MSG_TEXT_TO_SPEECH = 3;	
    private static final int   MSG_PLAY_MUSIC = 4;
    private static final int   MSG_END_OF_LIST = 5;
    private static final int   MSG_EMPTY_LIST = 6;
    private static final int   MSG_ADD_VR_ENTRY = 7;  
    
    /**
     * Cap on entries kept in mMusicList. MSG_ADD_VR_ENTRY drops hits once 20 are stored, so names
     * later in mNameList can lose all their hits.
     */
    private static final int MAX_ITEM = 20;
    
    /**
     * Delay in milliseconds before a queued prompt, such as the next item, the end of the list or
     * the empty list, is handled.
     */
    private static final int DELAY_NEXT_MUSIC_NUMBER = 300;
    
    Context mContext;
    
    
    /**
     * Parallel input lists from the extras, where entry i of each describes one recognized name.
     * The search thread reads confidence and category at the same index, so those two lists must
     * be at least as long as mNameList.
     */
    ArrayList<String> mNameList = null;
	ArrayList<Integer> mConfidenceList = null;
	ArrayList<Integer> mCategoryList = null;
    /**
     * Index into mMusicList of the item last read aloud. It stays -1 until the first item is
     * spoken, so a read-next request starts at 0.
     */
    int mSelectedIndex = -1;
    ArrayList<VRMusicEntry> mMusicList;
    /**
     * Set once the end-of-list prompt has been queued. The next search-state action 4 or 5 clears
     * it and restarts instead of acting on mSelectedIndex.
     */
    boolean mbEndOfList = false;
    
    /**
     * When a prompt finishes, mbSayAgain asks the user to speak again and takes priority over
     * mbPlayMusic, which plays mPlayMusicIndex and closes the overlay.
     */
    boolean mbSayAgain = false;
    boolean mbPlayMusic = false;
    
    /**
     * Index to play after a finished prompt, or after the engine goes idle following a list tap.
     */
    int mPlayMusicIndex = -1;
    private boolean mbClickItem = false;
    /**
     * Read by SearchHandler before each message; volatile so that a write from another thread is
     * seen there.
     */
    volatile boolean mbDestroyed = false;
    
    
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this view,
     * so every message below runs on that thread.
     */
    Handler mHandler = new SearchHandler(this);
    Runnable mSearchMusicRunnable = new SearchMusicRunnable(this);
    
    HtcSpeakerUiService mService;

    /**
     * A music search result. The category is 2 for a track, 3 for an artist,
     * 4 for an album and 5 for a playlist.
     */
    class VRMusicEntry{
    	public String mArtistName = "";
    	public String mAlbumName = "";
		public String mTrackName = "";
		public String mPlaylistName = "";
		public long mArtistId = 0;
		public long mAlbumId = 0;
		public long mTrackId = 0;
		public long mPlaylistId = 0;
		public int mConfidence;
		public int mCategory;
		/**
		 * Position in mNameList of the name whose search produced this entry. It is -1 until
		 * withNameIndex sets it, and playMusicBySelectedName matches on it.
		 */
		public int mNameIndex = -1;
		
		/**
		 * Returns this, so the search thread can set the index inline while building the message
		 * object.
		 */
		private VRMusicEntry withNameIndex(int nameIndex) {
			mNameIndex = nameIndex;
			return this;
		}
		
		public VRMusicEntry(String artistName, String albumName, String trackName, String playlistName,
				long artistId, long albumId, long trackId, long plalistId, int confidence, int category){
			mArtistName = artistName;
			mAlbumName = albumName;
			mTrackName = trackName;
			mPlaylistName = playlistName;
			mArtistId = artistId;
			mAlbumId = albumId;
			mTrackId = trackId;
			mPlaylistId = plalistId;
			mConfidence = confidence;
			mCategory = category;
		}
		
		/**
		 * Return the spoken name of the music item.
	     * Ex. Song fighter of artist SKY and album thrill 
	     */
        public String getMusicTTSName(){
			// Uses the outer view's mContext, which onCreate sets before any entry is built. A
			// track reads as song, album, artist; an artist as artist, album; an album as album,
			// artist; any category outside 2 to 5 reads as the unknown string.
			Resources res = mContext.getResources();
			String musicTitle = "";		
			
			switch (mCategory)
			{
			    case 2:
			    	musicTitle = String.format(res.getString(R.string.music_type_song_name), mTrackName)+ ", "
							+ String.format(res.getString(R.string.music_type_album_name), mAlbumName)+ ", "
							+ String.format(res.getString(R.string.music_type_artist_name), mArtistName);
			    	break;
			    case 3:
			    	musicTitle = String.format(res.getString(R.string.music_type_artist_name), mArtistName)+ ", "
							+ String.format(res.getString(R.string.music_type_album_name), mAlbumName);
			    	break;
			    case 4:
			    	musicTitle = String.format(res.getString(R.string.music_type_album_name), mAlbumName)+ ", "
							+ String.format(res.getString(R.string.music_type_artist_name), mArtistName);
			    	break;
			    case 5:
			    	musicTitle = String.format(res.getString(R.string.music_type_Playlist_name), mPlaylistName);
			    	break;
			    default:
			    	musicTitle = res.getString(R.string.music_unknown);
			    	break;
			}
					    
			return musicTitle;
			
		}
		
		/**
		 * Return the displayed name of the music item.
	     */
        public String getMusicDisplayName(){
			Resources res = mContext.getResources();
			String musicTitle = "";
			
			switch (mCategory)
			{			    
			    case 2:
			    	musicTitle = String.format(res.getString(R.string.music_type_song_name), mTrackName);
			    	break;
			    case 3:
			    	musicTitle = String.format(res.getString(R.string.music_type_artist_name), mArtistName);
			    	break;
			    case 4:
			    	musicTitle = String.format(res.getString(R.string.music_type_album_name), mAlbumName);
			    	break;
			    case 5:
			    	musicTitle = String.format(res.getString(R.string.music_type_Playlist_name), mPlaylistName);
			    	break;
			    default:
			    	musicTitle = mContext.getResources().getString(R.string.music_unknown);
			    	break;
			}
		    
			return musicTitle;
			
		}
		
		/**
		 * Return the description shown below the name of the music item.
	     */
        public String getMusicDescription(){
			Resources res = mContext.getResources();
			String musicDescription = "";
			
			switch (mCategory)
			{			    
			    case 2:
			    	musicDescription = String.format(res.getString(R.string.music_type_album_name), mAlbumName)+ ", "
					+ String.format(res.getString(R.string.music_type_artist_name), mArtistName);
			    	break;
			    case 3:
			    	musicDescription = String.format(res.getString(R.string.music_type_album_name), mAlbumName);
			    	break;
			    case 4:
			    	musicDescription = String.format(res.getString(R.string.music_type_artist_name), mArtistName);
			    	break;
			    // Playlists and unknown categories have no description, so their row shows only
			    // the name.
			    case 5:
			    	musicDescription = "";
			    	break;
			    default:
			    	musicDescription = "";
			    	break;
			}
		    
			return musicDescription;
			
		}
		
		/**
		 * Return the artist, album, track or playlist name of the music item.
	     */
        public String getMusicName(){
			String musicTitle;
			
			switch (mCategory)
				{			    
				    case 2:
				    	musicTitle = mTrackName;
				    	break;
				    case 3:
					    musicTitle = mArtistName;
					    break;
				    case 4:
				    	musicTitle = mAlbumName;
				    	break;
				    case 5:
					    musicTitle = mPlaylistName;
					    break;
				    default:
				 	    musicTitle = mContext.getResources().getString(R.string.music_unknown);
				        break;
				}
			
			return musicTitle;
			
		}
		
		/**
		 * Return the id of the music item.
	     */
        public long getMusicId(){
			long musicId = 0;
			
            switch (mCategory)
			{			    
			    case 2:
			    	musicId = mTrackId;
			    	break;
			    case 3:
			    	musicId = mArtistId;
			    	break;
			    case 4:
			    	musicId = mAlbumId;
			    	break;
			    case 5:
			    	musicId = mPlaylistId;
			    	break;
			    // Categories outside 2 to 5 give an id of 0.
			    default:
			    	musicId = 0;
			    	break;
			}
            return musicId;
		}
    }
	
	public HtcSpeakerPlay(BaseOverlayService service, int viewLayout,
			Bundle extras) {
		super(service, viewLayout);
		
		mService = (HtcSpeakerUiService)service;
		
		// load() runs before onCreate, which already sets body text and may post messages.
		load();
		onCreate(extras);		
	}

	
	protected void onCreate(Bundle extras) {
		Log.d(TAG, "onCreate");
		setBodyText("");
		
		// mContext and mMusicList are set here, before any message is posted, because the handler
		// and the entries depend on them.
		mContext = getContext();
		mMusicList = new ArrayList<VRMusicEntry>();
		//Get bundle extras			
		mNameList = extras.getStringArrayList("SEARCH_DATA");
		mConfidenceList = extras.getIntegerArrayList("CONFIDENCE");
		mCategoryList = extras.getIntegerArrayList("CATEGORY");
		
		if (mNameList != null && mNameList.size() != 0) {
			Logger.d(TAG, String.format("onCreate: mNameList = %s",
					mNameList.toString()));
			switchMode(MODE_WORKING);

			/**
			 * Search music in the bundle data. Store the data in mMusicList if the information
			 * is valid 
			 */
			mHandler.sendEmptyMessage(MSG_SEARCH_MUSIC);
		} else {
			Log.w(TAG, "NameList is empty");
			switchMode(MODE_NO_MATCH);
			// With no names, the empty-list prompt is spoken after the short delay. Its mbSayAgain
			// flag then makes the user be asked again.
			mHandler.sendEmptyMessageDelayed(MSG_EMPTY_LIST, DELAY_NEXT_MUSIC_NUMBER);
		}
		
	}
	
	@Override
	protected void release() {
		Log.d(TAG, "onDestroy");
		// The flag is set first, so a message already being dispatched is ignored; pending ones
		// are then removed. Any message the search thread posts afterwards is dropped by the check
		// in handleMessage.
		mbDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
		mMusicList.clear();
	}
	
	final void switchMode(int newMode)
	{
		switch(newMode)
		{
			case MODE_WORKING:
				break;
			case MODE_MATCH:
			{
				// Both format arguments are empty strings, so the play prompt is shown without
				// item names.
				String text = String.format(
						getResources().getString(R.string.action_play),
						"", "");
				setBodyText(text);
				break;
			}
			case MODE_NO_MATCH:
			{
				setBodyText(getResources().getString(R.string.no_matches_found));	
				break;
			}
		}
	}	

	@Override
	protected void onPickList(int action, int matchedId, String matchedname,
			int categoryId) {
		Log.d(TAG, "onPickList: Action " + action);
		
		// A numeric answer is first tried as a spoken name, then as a 1-based item number. For
		// example, "3" selects mMusicList index 2, while "0" or a number past the end of the list
		// asks again. matchedname must not be null.
		if(isNumericFormat(matchedname))
		{
			if(playMusicBySelectedName(matchedname) == false)
			{
				// Integer.MIN_VALUE is passed as the fallback and is taken to mean the parse
				// failed.
				int nIndex = getIntByString(matchedname, Integer.MIN_VALUE);
				if(nIndex == Integer.MIN_VALUE)
				{
					Log.w(TAG, "onPickList: get invalid index");
					speakAgain();
				}
				else
				{
					nIndex--;
					// Bounded by mMusicList, the list whose items are numbered on screen.
					if(nIndex >= 0 && nIndex < mMusicList.size())
					{
						Log.d(TAG, "onPickList: index " + nIndex);
						playMusicBySelectedIndex(nIndex);
						
					}
					else
					{
						Log.w(TAG, "onPickList: index out of range");
						speakAgain();
					}
				}
			}
		}
		else
		{
			if(playMusicBySelectedName(matchedname) == false)
			{
				Log.w(TAG, "onPickList: get invalid name");
				speakAgain();
			}
		}
	}

	@Override
	protected boolean onSpeechCallback(int onStateResp) {
		Log.d(TAG, "onSpeechCallback: onStateResp " + onStateResp);
		switch(onStateResp)
		{
			case 0:
			{
				Log.d(TAG, "onSpeechCallback: RESP_ACTION_PLAY_COMPLETED");
				// Case 0 is a finished prompt. A pending say-again request is served first;
				// otherwise a prompt queued by the single-result path leads to playback of
				// mPlayMusicIndex and then to closing the overlay.
				if(mbSayAgain)
				{
					mbSayAgain = false;
					speakAgain();
				}
				else if(mbPlayMusic)
				{
					mbPlayMusic = false;					
					Log.d(TAG, "TTS complete and play index = " + mPlayMusicIndex);
					mHandler.sendMessage(Message.obtain(mHandler,
							MSG_PLAY_MUSIC, mPlayMusicIndex, 0));
					exitApp();
				}
				break;
			}
			default:
				break;
		}
		return true;
	}

	@Override
	protected boolean onSearchStateCallback(int action) {		
		Log.d(TAG, "onSearchStateCallback: action = " + action);
		switch (action) {
		// Action 4 plays the item last read, unless the end-of-list prompt was given, in which
		// case the user is asked again. Pending read requests are removed first so the list stops
		// speaking.
		case 4:
			if (getDataList().size() > 0) {
				if (mbEndOfList == false) { // play the selected item
					mHandler.removeMessages(MSG_TEXT_TO_SPEECH);
					mHandler.sendMessage(Message.obtain(mHandler,
							MSG_PLAY_MUSIC, mSelectedIndex, 0));
				} else {
					mbEndOfList = false;
					speakAgain();
				}
			} else {
				Log.d(TAG, "dataList is empty");
				speakAgain();
			}
			break;
		// Action 5 reads the next item. With mSelectedIndex at 2 and five entries, it queues index
		// 3; at index 4 it queues the end-of-list prompt; after that prompt, it restarts at 0.
		case 5:
			if(getDataList().size() > 0)
			{
				if (mbEndOfList == false) { // read another item
					int i = mSelectedIndex + 1;
					if (i >= 0 && i < mMusicList.size()) {							
						mHandler.sendMessageDelayed(Message.obtain(mHandler,
								MSG_TEXT_TO_SPEECH, mSelectedIndex + 1, 0),
								DELAY_NEXT_MUSIC_NUMBER);
					}
					else
					{
						mHandler.sendEmptyMessageDelayed(
								MSG_END_OF_LIST, DELAY_NEXT_MUSIC_NUMBER);						
					}
				} else // end of list, say again
				{
					mbEndOfList = false;
					mHandler.sendMessage(Message.obtain(mHandler,
							MSG_TEXT_TO_SPEECH, 0, 0));
				}
			}
			else
			{
				Log.d(TAG, "dataList is empty");
				speakAgain();
			}
			break;			
		// Action 6 asks the user to speak again, action 7 closes the overlay, and any other action
		// is only logged.
		case 6:
			speakAgain();
			break;
		case 7:
			exitApp();
			break;
		default:
			Log.d(TAG, "No handle this action");
			break;
		}
		
		return true;
	}
	
	/**
	 * Plays the entry using the id that matches its category and first reports the command through
	 * addBIData. A category outside 2 to 5 does nothing, and an index out of range is only logged.
	 */
	final void playMusicBySelectedIndex(int index)
	{
		if(mMusicList != null && index >= 0 && index < mMusicList.size())
		{
			MusicUtil musicUtil = new MusicUtil(mContext);			
			VRMusicEntry entry = mMusicList.get(index);
			switch(entry.mCategory)
			{
				case 2:
					addBIData("PlaySong");
					musicUtil.playTrackId(entry.mTrackId);
					break;
			    case 3:
			    	addBIData("PlayArtist");
				    musicUtil.playArtistId(entry.mArtistId);
				    break;
			    case 4:
			    	addBIData("PlayAlbum");
			    	musicUtil.playAlbumId(entry.mAlbumId);
			    	break;
				case 5:
					addBIData("PlayPlaylist");
					musicUtil.playPlaylistId(entry.mPlaylistId);
					break;
			}
		}
		else
		{
			Log.w(TAG, String.format("play music error, index = %d", index));
		}
	}
	
	
	private void addBIData(String value){		
		
        // Posts a message with what set to 206 to the service handler. Its bundle carries BI_KEY
        // "command" and BI_VALUE set to the kind of play, such as PlaySong.
        Message message = mService.getHandler().obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("BI_KEY", "command");
        bundle.putString("BI_VALUE", value);
        message.setData(bundle);
        message.what = 206;
        mService.getHandler().sendMessage(message);
    }
	
	/**
	 * Play music by search names 
	 * If the music name is in the searching list.
	 * @param name The selected name		 
	 */
	
	private boolean playMusicBySelectedName(String name)
	{
		boolean bPlay = false;
		int j;
		Log.d(TAG, "playMusicBySelectedName:");		
		// Matching is exact and case-sensitive, and only the first equal name counts. If that
		// name's search gave no entries, the method returns false even when a later duplicate name
		// has entries.
		for (j = 0; j < mNameList.size(); j++) {
			if (name.equals(mNameList.get(j))) {
				Log.d(TAG, "playMusicBySelectedName: data mapping index " + j);
				for (int k = 0; k < mMusicList.size(); k++) {
					if (mMusicList.get(k).mNameIndex == j) {
						bPlay = true;
						playMusicBySelectedIndex(k);
						break;
					}
				}
				break;
			}
		}
		
		return bPlay;
	}
	
	/**
	 * Moves to the next sub page of results, or announces the end of the list.
	 */
	@Override
	protected void onSearchResultMore() 
	{	
		Log.d(TAG, "onSearchResultMore:");
		//Find next sub page		
		int nIndex = super.getSearchResultMorePosition(mSelectedIndex);	
		if(nIndex > mSelectedIndex)
		{		
			//Move to next sub page, speech again
			mHandler.removeMessages(MSG_TEXT_TO_SPEECH);
			mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TEXT_TO_SPEECH, nIndex, 0), DELAY_NEXT_MUSIC_NUMBER);
		}
		else	
		{
			//At the last sub page, speech end of list
			mHandler.sendEmptyMessageDelayed(MSG_END_OF_LIST, DELAY_NEXT_MUSIC_NUMBER);
			Log.d(TAG, "[onSearchResultMore] no more");
		}
	}
	protected void scrollAndSpeech(int index)
	{
		// Indexes out of range are ignored, so a read request past the end of the list does
		// nothing.
		if(mMusicList != null && index >= 0 && index < mMusicList.size())
		{
			mSelectedIndex = index;
			VRMusicEntry entry = mMusicList.get(mSelectedIndex);
			
			String musicText = "";
			// Only the first item gets the lead-in phrase: index 0 reads as the make-play-to text
			// followed by the item's spoken name.
			if (mSelectedIndex == 0)
			{	
				Resources res = getResources();
				musicText = res.getString(R.string.tts_make_play_to) + " "
						+ entry.getMusicTTSName();
			}			
			else
			{	
				musicText = entry.getMusicTTSName();
			}		
			
			hideProgress();
			
			// Copies every recognized name, in order, into the array passed to the base
			// scroll-and-speak call; i and j advance together.
			int nCount = mNameList.size();			
			String[] sArray = new String[nCount];			
			int i,j;
			for (j = 0, i = 0; j < nCount; j++) {
				sArray[i++] = mNameList.get(j);
			}
			super.scrollAndSpeech(mSelectedIndex, musicText, sArray, 0);
		}		
	}
	
	@Override
	protected void onListViewItemClick(int position) {
		Log.d(TAG, "onListViewItemClick: " + position);
		// The tap only records the choice and aborts the service's current work. onEngineIdle then
		// plays mPlayMusicIndex once, because it clears the flag.
		mbClickItem = true;
		mPlayMusicIndex = position;
		mService.abort();
		mService.cancelProgress();
	}

	@Override
	protected void onEngineIdle() {
		Log.d(TAG, "onEngineIdle: " + mbClickItem + ", " + mPlayMusicIndex);
		if(mbClickItem)
		{
			mbClickItem = false;
			playMusicBySelectedIndex(mPlayMusicIndex);
		}
	}
	
	/**
	 * Carries out every state change of the view on the handler thread, and ignores all messages
	 * once the view is destroyed.
	 */
	static class SearchHandler extends Handler {
		final HtcSpeakerPlay play;

		SearchHandler(HtcSpeakerPlay htcSpeakerPlay) {
			play = htcSpeakerPlay;
		}

		@Override
		public void handleMessage(Message msg) {		
			if (play.mbDestroyed)
				return;
			switch (msg.what) {
			case (HtcSpeakerPlay.MSG_SEARCH_MUSIC):
			{
				Log.d(play.TAG, "Handler: MSG_SEARCH_MUSIC");
				// Selection, results and the end flag are reset before the search thread starts,
				// so new results are not mixed with old ones.
				play.mSelectedIndex = -1;
				play.mMusicList.clear();
				play.mbEndOfList = false;
				play.clearListView();
				// A new thread is started for each search. The runnable only reads the input lists
				// and posts its results back here.
				new Thread(play.mSearchMusicRunnable).start();
				break;
			}
			case (HtcSpeakerPlay.MSG_SHOW_RESULT):
			{
				Log.d(play.TAG, "Handler: MSG_SHOW_RESULT");
				// Rows are added again from mMusicList, numbered from 1. For example, the third
				// entry shows as "3. " followed by its display name.
				if(play.mMusicList != null)
				{
					int nCount = play.mMusicList.size();
					if(nCount > 0)
					{
						ArrayList<HTCSpeakerBaseEntry> dataList = play.getDataList();	
						play.clearListView();
						if(dataList != null)
						{
							nCount = play.mMusicList.size();
							int i;
							
							for(i = 0; i < nCount; i++)
							{
								VRMusicEntry musicEntry = play.mMusicList.get(i);
									
								dataList.add(new HTCSpeakerBaseEntry(i,
										String.format("%d. %s", i + 1,
												musicEntry.getMusicDisplayName()),
										musicEntry.getMusicDescription()));
							}
						}
						
						play.switchMode(HtcSpeakerPlay.MODE_MATCH);
						play.setDataList(dataList);
						play.switchDataList();
						// A single hit is announced and, when speech is on, played after the
						// prompt ends, through mbPlayMusic in onSpeechCallback. Several hits start
						// reading from index 0.
						if(nCount == 1)
						{
							Resources res = play.getResources();
							VRMusicEntry musicItem = play.mMusicList.get(0);
							String text = res.getString(R.string.tts_direct_play)
									+ " " + musicItem.getMusicTTSName();
							play.hideProgress();
							// msg.obj must be a Boolean; the search thread sends true.
							boolean bSpeech = (Boolean)msg.obj;
							if(bSpeech)
							{
								play.mbPlayMusic = true;
								play.mPlayMusicIndex = 0;
								play.playSpeech(text);
							}
						}
						else
						{
							removeMessages(HtcSpeakerPlay.MSG_TEXT_TO_SPEECH);
							boolean bSpeech = (Boolean)msg.obj;
							Log.d(play.TAG, "speech:" + bSpeech);
							if(bSpeech)
							{							
								sendMessage(Message.obtain(play.mHandler, 
									HtcSpeakerPlay.MSG_TEXT_TO_SPEECH, 0,
										0));
							}
							else
								Log.d(play.TAG, "no speech");
						}
					}
					else
					{
						// No hits: show the no-match text and speak the empty-list prompt after
						// the delay.
						play.switchMode(HtcSpeakerPlay.MODE_NO_MATCH);
						play.mHandler.sendEmptyMessageDelayed(HtcSpeakerPlay.MSG_EMPTY_LIST, play.DELAY_NEXT_MUSIC_NUMBER);
					}
				}
				else
				{
					play.switchMode(HtcSpeakerPlay.MODE_NO_MATCH);
					play.mHandler.sendEmptyMessageDelayed(HtcSpeakerPlay.MSG_EMPTY_LIST, play.DELAY_NEXT_MUSIC_NUMBER);
				}
				
				break;
			}
			case (HtcSpeakerPlay.MSG_EMPTY_LIST):
			{
				Log.d(play.TAG, "Handler: MSG_EMPTY_LIST");
				// Any other pending empty-list requests are removed, so several queued requests
				// give only one prompt.
				play.mHandler.removeMessages(HtcSpeakerPlay.MSG_EMPTY_LIST);
				play.mbSayAgain = true;
				String str = play.getResources().getString(R.string.tts_empty_playlist);
	            play.playSpeech(str);
	            break;
			}
			
			case (HtcSpeakerPlay.MSG_TEXT_TO_SPEECH):
			{
				Log.d(play.TAG, "Handler: MSG_TEXT_TO_SPEECH");		
				// Only the newest read request is kept: pending ones are dropped before index arg1
				// is read aloud.
				play.mHandler.removeMessages(HtcSpeakerPlay.MSG_TEXT_TO_SPEECH);
				int index = msg.arg1;
				Log.d(play.TAG, "selectedIndex " + index);
				play.scrollAndSpeech(index);
				break;
			}
			case (HtcSpeakerPlay.MSG_PLAY_MUSIC):
			{
				Log.d(play.TAG, "Handler: MSG_PLAY_MUSIC");			
				removeMessages(HtcSpeakerPlay.MSG_PLAY_MUSIC);
				
				int selectedIndex = msg.arg1;					
							
				play.playMusicBySelectedIndex(selectedIndex);			
				
				break;
			}
			case (HtcSpeakerPlay.MSG_END_OF_LIST):
			{
				Log.d(play.TAG, "Handler: MSG_END_OF_LIST");
				removeMessages(HtcSpeakerPlay.MSG_END_OF_LIST);
			
	            
	            play.hideProgress();
	            // After this prompt ends, onSpeechCallback asks the user to speak again.
	            // mbEndOfList makes the next action 4 or 5 restart instead of moving on.
	            play.mbSayAgain = true;
	            play.mbEndOfList = true;
	            
	            String str = play.getResources().getString(R.string.tts_end_of_list)
						+ play.getResources().getString(R.string.tts_speak_again);
	            play.playSpeech(str);
				break;
			}
			case (HtcSpeakerPlay.MSG_ADD_VR_ENTRY):
			{
				Log.d(play.TAG, "Handler: MSG_ADD_VR_ENTRY");
				VRMusicEntry musicEntry = (VRMusicEntry)msg.obj;
				ArrayList<HTCSpeakerBaseEntry> dataList = play.getDataList();
				// Entries beyond MAX_ITEM are dropped. An accepted entry goes into both mMusicList
				// and the shown rows, with its row number being its 1-based position in the list.
				if(musicEntry != null && dataList != null && play.mMusicList.size() < play.MAX_ITEM)
				{
					play.mMusicList.add(musicEntry);
					int nIndex = play.mMusicList.size() - 1;
					dataList.add(new HTCSpeakerBaseEntry(nIndex,
							String.format("%d. %s", nIndex + 1,
									musicEntry.getMusicDisplayName()),
							musicEntry.getMusicDescription()));
				}
				break;
			}
			}
		}
	}
	
	/**
	 * Runs on its own thread. It reads the three input lists and sends each hit back as a message,
	 * never changing mMusicList directly.
	 */
	static class SearchMusicRunnable implements Runnable {
		final HtcSpeakerPlay play;
		SearchMusicRunnable(HtcSpeakerPlay htcSpeakerPlay) {
			play = htcSpeakerPlay;
		}

		@Override
		public void run() {	
			Log.d(play.TAG, "call SearchMusicRunnable");
			// A missing input list ends the search without posting MSG_SHOW_RESULT, so the view
			// stays in working mode.
			if (play.mNameList == null || play.mNameList.size() == 0) {
				Log.w(play.TAG, "    NameList is emtpy");
				return;
			}
			if (play.mConfidenceList == null || play.mConfidenceList.size() == 0) {
				Log.w(play.TAG, "    DonfidenceList is empty");
				return;
			}
			if(play.mCategoryList == null || play.mCategoryList.size() == 0)
			{
				Log.w(play.TAG, "    CategoryList is empty");
				return;
			}
			
			ArrayList<MusicUtil.MusicInfo> musicList = null;
			
			// Whether fuzzy matching is used follows the service's engine check.
			boolean bFuzzySearch = play.mService.isIFlyEngine();
			Log.d(play.TAG, "Fuzzy Search = " + bFuzzySearch);
			int category = 0;
			StringBuffer sb = new StringBuffer();
			int i, j;
			MusicUtil musicUtil = new MusicUtil(play.mContext);
			for(i = 0; i < play.mNameList.size(); i++)
			{
				Logger.d(play.TAG, String.format("SearchMusicRunnable: NameList[%d] = %s, CategoryList[%s] = %d", i, play.mNameList.get(i), i, play.mCategoryList.get(i)));	
				// The category decides which library query runs. Confidence and category are read
				// at index i, so those lists must be at least as long as mNameList.
				category = play.mCategoryList.get(i);
				switch (category)
				{			    
				    case 2:
				    	musicList = musicUtil.getTrackList(play.mNameList.get(i), bFuzzySearch);
				    	break;
				    case 3:
				    	musicList = musicUtil.getArtistList(play.mNameList.get(i), bFuzzySearch);
				    	break;
				    case 4:
				    	musicList = musicUtil.getAlbumList(play.mNameList.get(i), bFuzzySearch);
				    	break;
				    case 5:
				    	musicList = musicUtil.getPlaylistList(play.mNameList.get(i), bFuzzySearch);
				    	break;
				}
				
				if(musicList != null)
				{
					if(musicList.size() > 0)
					{
						for(j = 0; j < musicList.size(); j++)
						{
							MusicUtil.MusicInfo info = musicList.get(j);
							sb.append(String.format("=== %d ===Music\n    artist=%s,\n    album=%s,\n    track=%s\n", j+1, info.getArtistName(), info.getAlbumName(), info.getTrackName()));

							// Each hit becomes an entry tagged with its name index i and that
							// name's confidence and category. The handler adds entries in the
							// order they are sent, so entries from earlier names come first.
							play.mHandler.sendMessage(Message.obtain(play.mHandler, 
									HtcSpeakerPlay.MSG_ADD_VR_ENTRY,play.new VRMusicEntry(info.getArtistName(), info.getAlbumName(), info.getTrackName(), info.getPlaylistName(), 
											info.getArtistId(), info.getAlbumId(), info.getTrackId(), info.getPlaylistId(), play.mConfidenceList.get(i), category).withNameIndex(i)));
						}
					}
					else						
						sb.append("Not found: " + play.mNameList.get(i));
				}
				else
					sb.append("Not found: ");
				// Because the returned list is cleared, a later name whose category is outside 2
				// to 5, which leaves musicList unchanged, finds it empty and is logged as not
				// found.
				if(musicList != null)
					musicList.clear();
				
			}		
			Logger.d(play.TAG, sb.toString());
			// Posted after every entry message from this thread, so the handler has seen each
			// accepted entry before it shows results. The obj value true turns on speaking.
			Message msgEnd = Message.obtain(play.mHandler, HtcSpeakerPlay.MSG_SHOW_RESULT, 0, 0, true);
			play.mHandler.sendMessage(msgEnd);
			
		}
	}
	
}
