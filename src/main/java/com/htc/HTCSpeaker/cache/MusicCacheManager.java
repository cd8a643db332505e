/*
 * Mirrors the device's audio playlists, albums, artists and track titles into the "musicLists"
 * cache file as one MusicListsModel and reports differences to the listener. queryQuickly runs two
 * passes: playlist names first, then distinct album, artist and title values from external audio
 * media. Each pass compares fresh values with the cached lists, sends onCacheDel and onCacheAdd
 * with models holding only the changed values, and saves. The second pass reuses the model from
 * the first, so both sets of fields land in one file. handleDelList and handleAddList compute the
 * second pass's differences and edit the cached lists in place.
 */
package com.htc.HTCSpeaker.cache;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicCacheManager extends BaseCacheManager {
	private final static String TAG = "MusicCacheManager";
	private static final Uri CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	private static final String fileName = "musicLists";

	@Override
	public Uri getUri() {
		return CONTENT_URI;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public void queryQuickly() {
		Log.i(TAG, "query+++");

		MusicListsModel musicListsModel = null;
		Cursor cursor1 = mContext.getContentResolver().query(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Playlists.NAME}, null, null,
				null);
		// Unlike the media pass, an empty playlist table still reaches the comparison, so removing
		// every playlist reports them all as deleted.
		if (cursor1 != null) {
			List<String> list = new ArrayList<String>();

			while (cursor1.moveToNext()) {
				String name = cursor1.getString(0);
				if (name != null && name.length() > 0)
					list.add(name);
			}

			musicListsModel = (MusicListsModel) loadFile();
			if (musicListsModel == null) {
				musicListsModel = new MusicListsModel();
			}
			List<String> cList = musicListsModel.getPlaylists();
			if (cList == null) {
				Log.i(TAG, "empty playlist in cache");
				// With no cached playlists and none on the device, nothing is saved, so the next
				// refresh takes this branch again.
				if (list.size() > 0) {
					musicListsModel.setPlaylists(list);
					saveFile(musicListsModel);
					if (mCacheManagerListener != null)
						mCacheManagerListener.onCacheAdd(musicListsModel);
				}
			} else {
				List<String> delList = new ArrayList<String>();
				List<String> addList = new ArrayList<String>();

				for (String item : cList)
					if (!list.contains(item))
						delList.add(item);

				if (delList.size() > 0) {
					if (mCacheManagerListener != null) {
						MusicListsModel delMusicListsModel = new MusicListsModel();
						delMusicListsModel.setPlaylists(delList);
						mCacheManagerListener.onCacheDel(delMusicListsModel);
					}
					for (String item : delList)
						cList.remove(item);
				}

				for (String item : list)
					if (!cList.contains(item))
						addList.add(item);

				if (addList.size() > 0) {
					if (mCacheManagerListener != null) {
						MusicListsModel addMusicListsModel = new MusicListsModel();
						addMusicListsModel.setPlaylists(addList);
						mCacheManagerListener.onCacheAdd(addMusicListsModel);
					}
					cList.addAll(addList);
				}
				saveFile(musicListsModel);
			}
		}

		if (cursor1 != null)
			cursor1.close();

		String[] projection = {
				MediaStore.Audio.AlbumColumns.ALBUM,
				MediaStore.Audio.AudioColumns.ARTIST,
				MediaStore.Audio.AudioColumns.TITLE};

		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI,
				projection, null, null, null);
		// When the media cursor is null or empty, the cached albums, artists and songs stay as
		// they were.
		if (cursor != null && cursor.getCount() > 0) {
			List<String> listAlbum = new ArrayList<String>();
			List<String> listArtist = new ArrayList<String>();
			List<String> listTrack = new ArrayList<String>();

			// Sets drop repeated values, since many tracks share an album or artist; the resulting
			// list order follows HashSet iteration, not the cursor.
			Set<String> setAlbum = new HashSet<String>();
			Set<String> setArtist = new HashSet<String>();
			Set<String> setTrack = new HashSet<String>();
			while (cursor.moveToNext()) {
				String album = cursor.getString(0);
				if (album != null && album.length() > 0)
					setAlbum.add(album);
				String artist = cursor.getString(1);
				if (artist != null && artist.length() > 0)
					setArtist.add(artist);
				String track = cursor.getString(2);
				if (track != null && track.length() > 0)
					setTrack.add(track);
			}
			if (setAlbum.size() > 0)
				listAlbum.addAll(setAlbum);
			if (setArtist.size() > 0)
				listArtist.addAll(setArtist);
			if (setTrack.size() > 0)
				listTrack.addAll(setTrack);

			// Reuses the model loaded and possibly updated by the playlist pass, so saving it
			// keeps those playlist changes; it is loaded here only when the playlist cursor was
			// null.
			if (musicListsModel == null)
				musicListsModel = (MusicListsModel) loadFile();
			if (musicListsModel == null) {
				musicListsModel = new MusicListsModel();
			}
			List<String> cListAlbum = musicListsModel.getAlbums();
			List<String> cListArtist = musicListsModel.getArtists();
			List<String> cListTrack = musicListsModel.getSongs();
			// If any of the three cached lists is missing, all three are replaced and the full
			// model, playlists included, is reported as added.
			if (cListAlbum == null || cListArtist == null || cListTrack == null) {
				musicListsModel.setAlbums(listAlbum);
				musicListsModel.setArtists(listArtist);
				musicListsModel.setSongs(listTrack);
				saveFile(musicListsModel);
				if (mCacheManagerListener != null)
					mCacheManagerListener.onCacheAdd(musicListsModel);
			} else {
				boolean have_del = false;
				boolean have_add = false;
				MusicListsModel del_media = new MusicListsModel();
				MusicListsModel add_media = new MusicListsModel();
				List<String> addList;
				List<String> delList;
				delList = handleDelList(listAlbum, cListAlbum);
				if (delList.size() > 0) {
					del_media.setAlbums(delList);
					musicListsModel.setAlbums(cListAlbum);
					have_del = true;
				}
				delList = handleDelList(listArtist, cListArtist);
				if (delList.size() > 0) {
					del_media.setArtists(delList);
					musicListsModel.setArtists(cListArtist);
					have_del = true;
				}
				delList = handleDelList(listTrack, cListTrack);
				if (delList.size() > 0) {
					del_media.setSongs(delList);
					musicListsModel.setSongs(cListTrack);
					have_del = true;
				}

				// Additions are computed after deletions, against the already pruned list; cached
				// albums [X, Y] and current [Y, Z] give a delete of [X], then an add of [Z].
				addList = handleAddList(listAlbum, cListAlbum);
				if (addList.size() > 0) {
					add_media.setAlbums(addList);
					musicListsModel.setAlbums(cListAlbum);
					have_add = true;
				}
				addList = handleAddList(listArtist, cListArtist);
				if (addList.size() > 0) {
					add_media.setArtists(addList);
					musicListsModel.setArtists(cListArtist);
					have_add = true;
				}
				addList = handleAddList(listTrack, cListTrack);
				if (addList.size() > 0) {
					add_media.setSongs(addList);
					musicListsModel.setSongs(cListTrack);
					have_add = true;
				}

				// Deletions are reported before additions, each at most once per refresh, carrying
				// only the categories that changed.
				if (mCacheManagerListener != null) {
					if (have_del)
						mCacheManagerListener.onCacheDel(del_media);
					if (have_add)
						mCacheManagerListener.onCacheAdd(add_media);
				}
				saveFile(musicListsModel);
			}
		}

		if (cursor != null)
			cursor.close();

		if (mCacheManagerListener != null)
			mCacheManagerListener.onCacheComplete();

		Log.i(TAG, "query---");
	}

	/**
	 * Returns the items of cList that are absent from list and removes them from cList; a null
	 * cList yields an empty result.
	 */
	private List<String> handleDelList(List<String> list,
			List<String> cList) {
		List<String> delList = new ArrayList<String>();
		if (cList != null) {
			for (String item : cList)
				if (!list.contains(item))
					delList.add(item);

			if (delList.size() > 0)
				for (String item : delList)
					cList.remove(item);
		}
		return delList;
	}

	/**
	 * Returns the items of list that are absent from cList and appends them to cList; with a null
	 * cList the whole current list object is returned as added.
	 */
	private List<String> handleAddList(List<String> list,
			List<String> cList) {
		List<String> addList = new ArrayList<String>();
		if (cList != null) {
			for (String item : list)
				if (!cList.contains(item))
					addList.add(item);

			if (addList.size() > 0)
				cList.addAll(addList);
		} else {
			addList = list;
		}
		return addList;
	}
}
