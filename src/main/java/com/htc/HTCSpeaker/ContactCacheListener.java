/*
 * Receives contact cache callbacks for GrammarManager. Add and delete payloads that are lists
 * become its pending contact deltas, each replacing any earlier one. Completion posts message 6001
 * through its handler.
 */
package com.htc.HTCSpeaker;

import android.util.Log;

import com.htc.HTCSpeaker.cache.BaseCacheManager;

import java.util.List;

class ContactCacheListener implements BaseCacheManager.CacheManagerListener {
	
	final GrammarManager grammarManager;
	
	ContactCacheListener(GrammarManager paramGrammarManager){
		this.grammarManager = paramGrammarManager;
	}

	
	@Override
	public void onCacheAdd(Object obj) {
		Log.i("GrammarManager", "onCacheAdd-contact");
		// Non-list payloads, including null, are ignored. The cast does not check the element
		// type.
		if (obj != null && obj instanceof List) {
			this.grammarManager.mListContactForAdd = (List<String>) obj;
		}	
		
	}
	
	@Override
	public void onCacheDel(Object obj) {
		Log.i("GrammarManager", "onCacheDel-contact");
		if (obj != null && obj instanceof List) {
			this.grammarManager.mListContactForDel = (List<String>) obj;
		}
		
	}
	
	@Override
	public void onCacheComplete() {
		Log.i("GrammarManager", "onCacheComplete-contact");
		this.grammarManager.mHandler.sendEmptyMessage(6001);
		
	}
	
}
