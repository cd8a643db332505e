/*
 * Finds music in the device media store by artist, album, track or playlist name, and starts
 * playback of a chosen id by sending a command intent to a music playback service. The four list
 * methods pass into getMusicIdFromDB, which reads the audio media table, or getPlaylistIdFromDB,
 * which reads the playlists table; both return MusicInfo entries. The four play methods pass a
 * TYPE_ constant to playMusicId, which maps it to a command string. A caller usually fetches a
 * list, picks an entry and passes its id to the matching play method. The Context from the
 * constructor is the only shared state, and nothing is kept between calls.
 */
package com.htc.HTCSpeaker.Action;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;

import com.htc.HTCSpeaker.overlayui.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicUtil {
	private final String TAG = "MusicUtil";
	
	/**
	 * Type codes shared by the play and lookup paths; getMusicIdFromDB refuses TYPE_PLAYLIST
	 * because playlists are read from a different table by getPlaylistIdFromDB.
	 */
	private final int TYPE_ARTIST	= 1;
	private final int TYPE_ALBUM	= 2;
	private final int TYPE_TRACK	= 3;
	private final int TYPE_PLAYLIST	= 4;
	
	private Context mContext = null;

	public MusicUtil(Context context) {
		mContext = context;
	}
	
	/**
	 * Inner, non-static class, so each instance keeps a reference to its MusicUtil. The track
	 * constructor leaves the playlist fields at "" and 0, and the playlist constructor leaves the
	 * artist, album and track fields at "" and 0.
	 */
	public class MusicInfo {
		private String mArtistName		= "";
		private String mAlbumName		= "";
		private String mTrackName		= "";
		private String mPlaylistName	= "";
		
		private long mArtistId	= 0;
		private long mAlbumId	= 0;
		private long mTrackId	= 0;
		private long mPlaylistId = 0;

		public MusicInfo(String artistName, String albumName, String trackName,long artistId,long albumId,long trackId){
			mArtistName = artistName;
			mAlbumName = albumName;
			mTrackName = trackName;
			
			mArtistId = artistId;
			mAlbumId = albumId;
			mTrackId = trackId;
		}
		
		public MusicInfo(String playlistName,long playlistId){
			mPlaylistName = playlistName;
			mPlaylistId = playlistId;
		}
		
		public String getArtistName() {return mArtistName;}
		public String getAlbumName() {return mAlbumName;}
		public String getTrackName() {return mTrackName;}
		public String getPlaylistName() {return mPlaylistName;}
		public long getArtistId() {return mArtistId;}
		public long getAlbumId() {return mAlbumId;}
		public long getTrackId() {return mTrackId;}
		public long getPlaylistId() {return mPlaylistId;}
	}
	
	public void playArtistId(long artistId) {
		Log.d(TAG, String.format("playArtistId +++: artist id = %d", artistId));
		playMusicId(TYPE_ARTIST, artistId);
	}
	
	public void playAlbumId(long albumId) {
		Log.d(TAG, String.format("playAlbumId +++: album id = %d", albumId));
		playMusicId(TYPE_ALBUM, albumId);
	}
	
	public void playTrackId(long TrackId) {
		Log.d(TAG, String.format("playTrackId +++: track id = %d", TrackId));
		playMusicId(TYPE_TRACK, TrackId);
	}
	
	public void playPlaylistId(long playlistId) {
		Log.d(TAG, String.format("playPlaylistId +++: playlist id = %d", playlistId));
		playMusicId(TYPE_PLAYLIST, playlistId);
	}

	/**
	 * The switch turns the type into a command string; an unknown type leaves cmd empty, and the
	 * length check below then sends nothing. Example: playAlbumId(42) sends command "play_album"
	 * with id 42.
	 */
	private void playMusicId(int type, long uid) {
		String cmd = "";
		switch(type){
			case TYPE_ARTIST:
				cmd = "play_artist";
				break;
			case TYPE_ALBUM:
				cmd = "play_album";
				break;
			case TYPE_TRACK:
				cmd = "play_track";
				break;
			case TYPE_PLAYLIST:
				cmd = "play_playlist";
				break;
			default:
				Log.w(TAG, "type is wrong");
				break;
		}
		if(cmd.length()>0){
			Intent i = new Intent();
			i.setAction("com.htc.music.IMediaPlaybackService");
			i.putExtra("command", cmd);
			// The long media-store id is narrowed to int before being put in the extra.
			i.putExtra("id", (int)uid);
			// Naming the package makes the intent explicit; Android 5.0 and later reject
			// startService with an implicit intent.
			i.setPackage("com.htc.music");
			mContext.startService(i);
		}
	}
	
	public ArrayList<MusicInfo> getArtistList(String artistName, boolean bFuzzySearch) {
		Logger.d(TAG, String.format("getArtistList +++: name = %s, bFuzzySearch = %b", artistName,bFuzzySearch));
		return getMusicIdFromDB(TYPE_ARTIST, artistName,bFuzzySearch);
	}
	
	public ArrayList<MusicInfo> getAlbumList(String albumName, boolean bFuzzySearch) {
		Logger.d(TAG, String.format("getAlbumList +++: name = %s, bFuzzySearch = %b", albumName,bFuzzySearch));
		return getMusicIdFromDB(TYPE_ALBUM, albumName,bFuzzySearch);
	}
	
	public ArrayList<MusicInfo> getTrackList(String trackName, boolean bFuzzySearch) {
		Logger.d(TAG, String.format("getTrackList +++: name = %s, bFuzzySearch = %b", trackName,bFuzzySearch));
		return getMusicIdFromDB(TYPE_TRACK, trackName,bFuzzySearch);
	}
	
	public ArrayList<MusicInfo> getPlaylistList(String playlistName, boolean bFuzzySearch) {
		Logger.d(TAG, String.format("getPlaylistList +++: name = %s, bFuzzySearch = %b", playlistName,bFuzzySearch));
		return getPlaylistIdFromDB(playlistName,bFuzzySearch);
	}
	
	/**
	 * A null or empty name returns an empty list without querying. Every row is read from the
	 * external audio table limited to IS_MUSIC = 1 and sorted case-insensitively on the searched
	 * column, then duplicates are dropped by a type-specific key.
	 */
	private ArrayList<MusicInfo> getMusicIdFromDB(int type, String musicName, boolean bFuzzySearch) {
		ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
		Cursor cursorData = null;
		Uri dataUri = null;
		String[] projection = null;
		String selection = null;		String sortOrder = null; 
		String[] selectionArgs = null;
		
		if(musicName==null || musicName.length()==0){
			Log.w(TAG, "name is emtpy");
			return musicList;
		}
		
		dataUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		projection = new String[] {MediaStore.Audio.AudioColumns.ARTIST,
								   MediaStore.Audio.AudioColumns.ALBUM,
								   MediaStore.Audio.AudioColumns.TITLE,
								   MediaStore.Audio.AudioColumns.ARTIST_ID,
								   MediaStore.Audio.AudioColumns.ALBUM_ID,
								   MediaStore.Audio.AudioColumns._ID} ;
		
		// Fuzzy mode matches the name as a substring with LIKE '%name%', written straight into the
		// SQL text. Single quotes are doubled first so that a name like O'Neil becomes O''Neil and
		// stays inside the quoted literal.
		if(bFuzzySearch){
			musicName = musicName.replace("'", "''");
			switch(type){
			case TYPE_ARTIST:
				selection = AudioColumns.IS_MUSIC + "=1 " + "AND " + AudioColumns.ARTIST + " LIKE  '%" + musicName + "%'";
				sortOrder = AudioColumns.ARTIST + " COLLATE NOCASE ASC";
				break;
			case TYPE_ALBUM:
				selection = AudioColumns.IS_MUSIC + "=1 " + "AND " + AudioColumns.ALBUM + " LIKE  '%" + musicName + "%'";
				sortOrder = AudioColumns.ALBUM + " COLLATE NOCASE ASC";
				break;
			case TYPE_TRACK:
				selection = AudioColumns.IS_MUSIC + "=1 " + "AND " + AudioColumns.TITLE + " LIKE  '%" + musicName + "%'";
				sortOrder = AudioColumns.TITLE + " COLLATE NOCASE ASC";
				break;
			case TYPE_PLAYLIST:
				Log.w(TAG, "type is wrong");
				return musicList;
			default:
				Log.w(TAG, "type is wrong");
				return musicList;
			}
			cursorData = mContext.getContentResolver().query(dataUri,
					 										 projection,
					 										 selection,
					 										 null,
					 										 sortOrder);
		}else{
			// Exact mode binds both the IS_MUSIC value "1" and the name as arguments, so no quote
			// escaping is needed and the column must equal the name.
			selectionArgs = new String[] {"1",musicName};
			switch(type){
			case TYPE_ARTIST:
				selection    = AudioColumns.IS_MUSIC + "=? " + "AND " + AudioColumns.ARTIST + "=?";
				sortOrder = AudioColumns.ARTIST + " COLLATE NOCASE ASC";
				break;
			case TYPE_ALBUM:
				selection    = AudioColumns.IS_MUSIC + "=? " + "AND " + AudioColumns.ALBUM + "=?";
				sortOrder = AudioColumns.ALBUM + " COLLATE NOCASE ASC";
				break;
			case TYPE_TRACK:
				selection    = AudioColumns.IS_MUSIC + "=? " + "AND " + AudioColumns.TITLE + "=?";
				sortOrder = AudioColumns.TITLE + " COLLATE NOCASE ASC";
				break;
			case TYPE_PLAYLIST:
				Log.w(TAG, "type is wrong");
				return musicList;
			default:
				Log.w(TAG, "type is wrong");
				return musicList;
			}
			cursorData = mContext.getContentResolver().query(dataUri,
					 										 projection,
					 										 selection,
					 										 selectionArgs,
					 										 sortOrder);
		}
			
		// The content resolver can return null, for example when the provider is unavailable; that
		// case gives an empty list.
		if(cursorData == null){
			 Log.w(TAG, "cursorData is empty");
			 return musicList;
		}
		
		String artistName	= "";
		String albumName	= "";
		String trackName	= "";
		long artistId		= 0;
        long albumId		= 0;
        long TrackId		= 0; 
        Log.d(TAG, "Count of cursorData = " + cursorData.getCount());
        // No rows, or a failed move to the first row, closes the cursor and returns the empty list
        // before the column indices are looked up.
        if(!(cursorData.getCount()>0 && cursorData.moveToFirst() && cursorData.isFirst())){
        	Log.w(TAG, "cursorData: cannot move to 1st item");
        	cursorData.close();
        	Log.d(TAG, "Count of musicList = " + musicList.size());
        	return musicList;
        }

        // Indices are looked up once, before the loop, rather than for every row.
        int idxOfArtist 	= cursorData.getColumnIndex(AudioColumns.ARTIST);
		int idxofAlbum 		= cursorData.getColumnIndex(AudioColumns.ALBUM);
		int idxOfTrackName 	= cursorData.getColumnIndex(AudioColumns.TITLE);
		int idxOfArtistId 	= cursorData.getColumnIndex(AudioColumns.ARTIST_ID);
		int idxOfAlbumId 	= cursorData.getColumnIndex(AudioColumns.ALBUM_ID);
		int idxOfTrackId 	= cursorData.getColumnIndex(AudioColumns._ID);
		
       	// Only the keys matter for dedupe; the stored values are never read. TYPE_ARTIST keeps one
       	// entry per artist plus album, TYPE_ALBUM one per album plus artist, TYPE_TRACK one per
       	// album plus artist plus title. Example for TYPE_ARTIST, rows (X, A, t1), (X, A, t2), (X,
       	// B, t3) give keys XA, XA, XB, so two entries, carrying the ids of t1 and t3, the first
       	// track met for each pair in sort order.
       	HashMap<String,String> controlCheckMap = new HashMap<String,String>();
		while(!(cursorData.isAfterLast())) {
			artistName = cursorData.getString(idxOfArtist);
			albumName  = cursorData.getString(idxofAlbum); 
			trackName  = cursorData.getString(idxOfTrackName); 
			artistId = cursorData.getLong(idxOfArtistId);
			albumId = cursorData.getLong(idxOfAlbumId);
			TrackId = cursorData.getLong(idxOfTrackId);
			Logger.d(TAG, String.format("cursorData:\n" +
										"  artistName = %s, artistId = %d\n" +
										"  albumName = %s, albumId = %d\n" +
										"  trackName = %s, trackId = %d",
										artistName,artistId,albumName,albumId,trackName,TrackId));
			
			switch(type){
			case TYPE_ARTIST:
				if(!controlCheckMap.containsKey(artistName+albumName)){
					controlCheckMap.put(artistName+albumName, artistName);
					musicList.add(new MusicInfo(artistName,albumName,trackName,artistId,albumId,TrackId));
				}
				break;
			case TYPE_ALBUM:
				if(!controlCheckMap.containsKey(albumName+artistName)){
					controlCheckMap.put(albumName+artistName, albumName);
					musicList.add(new MusicInfo(artistName,albumName,trackName,artistId,albumId,TrackId));
				}
				break;
			case TYPE_TRACK:
				if(!controlCheckMap.containsKey(albumName+artistName+trackName)){
					controlCheckMap.put(albumName+artistName+trackName, trackName);
					musicList.add(new MusicInfo(artistName,albumName,trackName,artistId,albumId,TrackId));
				}
				break;
			default:
				break;
			}
			
			// Advancing past the last row makes isAfterLast true and ends the loop.
			cursorData.moveToNext();
		}
		controlCheckMap.clear();
		
		if(cursorData != null){
			cursorData.close();
		}

		Log.d(TAG, "Count of musicList = " + musicList.size());
		
		return musicList;
	}

	/**
	 * Playlists are always matched by substring LIKE on their name, with quotes doubled as in the
	 * fuzzy music search, and sorted case-insensitively by name.
	 */
	private ArrayList<MusicInfo> getPlaylistIdFromDB(String musicName,  boolean bFuzzySearch) {
		ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
		Cursor cursorData = null;
		Uri dataUri = null;
		String[] projection = null;
		String selection = null;
		
		if(musicName==null || musicName.length()==0){
			Log.w(TAG, "name is emtpy");
			return musicList;
		}
		
		musicName = musicName.replace("'", "''");
		dataUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		
		projection = new String[] {MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID} ;
		selection = MediaStore.Audio.Playlists.NAME + " LIKE  '%" + musicName + "%'";
		cursorData = mContext.getContentResolver().query(dataUri,
														 projection,
														 selection, 
														 null,
														 MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE ASC");
		
		if(cursorData == null){
			 Log.w(TAG, "cursorData is empty");
			 return musicList;
		}
		
		String playlistName = "";
		long playlistId = 0;
        
        Log.d(TAG, "Count of cursorData = " + cursorData.getCount());
        if(!(cursorData.getCount()>0 && cursorData.moveToFirst() && cursorData.isFirst())){
        	Log.w(TAG, "cursorData: cannot move to 1st item");
        	cursorData.close();
        	Log.d(TAG, "Count of musicList = " + musicList.size());
        	return musicList;
        }
        
        int idxOfPlaylistName  = cursorData.getColumnIndex(MediaStore.Audio.Playlists.NAME);
		int idxOfPlaylistId 	= cursorData.getColumnIndex(MediaStore.Audio.Playlists._ID);
		
		while(!(cursorData.isAfterLast())) {
			playlistName = cursorData.getString(idxOfPlaylistName);
			playlistId = cursorData.getLong(idxOfPlaylistId);
			Logger.d(TAG, String.format("cursorData:\n" +
										"  playlistName = %s, playlistId = %d",
										playlistName,playlistId));

			// No dedupe here: every matching row becomes one entry built with the playlist
			// constructor, so its artist, album and track fields stay "" and their ids 0.
			musicList.add(new MusicInfo(playlistName,playlistId));
			cursorData.moveToNext();
		}
		
		cursorData.close();
		
		Log.d(TAG, "Count of musicList = " + musicList.size());
		
		return musicList;
	}	
}
