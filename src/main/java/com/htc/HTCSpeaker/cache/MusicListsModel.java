package com.htc.HTCSpeaker.cache;

import java.io.Serializable;
import java.util.List;

/**
 * The cached album, artist, song and playlist names, saved to and loaded from the cache file as
 * one object. Each list is null until set; callers change the lists in place, so they are held as
 * given, not copied.
 */
public class MusicListsModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> mAlbums;
	private List<String> mArtists;
	private List<String> mSongs;
	private List<String> mPlaylists;

	public MusicListsModel() {
	}

	public List<String> getAlbums() {
		return mAlbums;
	}

	public void setAlbums(List<String> albums) {
		mAlbums = albums;
	}

	public List<String> getArtists() {
		return mArtists;
	}

	public void setArtists(List<String> artists) {
		mArtists = artists;
	}

	public List<String> getSongs() {
		return mSongs;
	}

	public void setSongs(List<String> songs) {
		mSongs = songs;
	}

	public List<String> getPlaylists() {
		return mPlaylists;
	}

	public void setPlaylists(List<String> playlists) {
		mPlaylists = playlists;
	}
}
