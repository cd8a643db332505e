/*
 * Receives music cache callbacks for GrammarManager. Add and delete payloads that are
 * MusicListsModel instances become its pending music deltas, each replacing any earlier one.
 * Completion posts message 6003 through its handler.
 */
package com.htc.HTCSpeaker;

import android.util.Log;

import com.htc.HTCSpeaker.cache.BaseCacheManager;
import com.htc.HTCSpeaker.cache.MusicListsModel;

class MusicCacheListener implements BaseCacheManager.CacheManagerListener{

	final GrammarManager grammarManager;
	
	MusicCacheListener(GrammarManager paramGrammarManager){
		this.grammarManager = paramGrammarManager;
	}
	
	@Override
	public void onCacheAdd(Object obj) {
		Log.i("GrammarManager", "onCacheAdd-music");
		// Any other payload, including null, is ignored, and any earlier pending delta stays in
		// place.
		if (obj != null && obj instanceof MusicListsModel) {
			this.grammarManager.mMusicListsModelForAdd = (MusicListsModel) obj;
		}
		
	}
	@Override
	public void onCacheDel(Object obj) {
		Log.i("GrammarManager", "onCacheDel-music");
		if (obj != null && obj instanceof MusicListsModel) {
			this.grammarManager.mMusicListsModelForDel = (MusicListsModel) obj;
		}
		
	}
	@Override
	public void onCacheComplete() {
		Log.i("GrammarManager", "onCacheComplete-music");
		this.grammarManager.mHandler.sendEmptyMessage(6003);
		
	}
	
}
