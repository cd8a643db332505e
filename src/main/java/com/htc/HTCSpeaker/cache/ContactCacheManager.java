/*
 * Mirrors the display names of all contacts into the "contactLists" cache file and reports
 * differences to the listener. queryQuickly collects every non-empty name and loads the cached
 * ContentListsModel. On first use it stores the whole list and reports it as added; otherwise it
 * reports and removes names that vanished, then reports and appends new ones before saving.
 */
package com.htc.HTCSpeaker.cache;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactCacheManager extends BaseCacheManager {
	private static final Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
	private static final String fileName = "contactLists";

	@Override
	public Uri getUri() {
		return CONTACT_URI;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public void queryQuickly() {
		String[] projection = {ContactsContract.Contacts.DISPLAY_NAME};
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, projection, null, null,
				null);

		// When the cursor is null or has no rows, the cache stays unchanged and only
		// onCacheComplete is sent.
		if (cursor != null && cursor.getCount() > 0) {
			List<String> list = new ArrayList<String>();

			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (name != null && name.length() > 0)
					list.add(name);
			}

			ContentListsModel contentListsModel = null;
			contentListsModel = (ContentListsModel) loadFile();
			if (contentListsModel == null) {
				contentListsModel = new ContentListsModel();
			}
			List<String> cList = contentListsModel.getStrs();
			if (cList == null) {
				contentListsModel.setStrs(list);
				saveFile(contentListsModel);
				if (mCacheManagerListener != null)
					mCacheManagerListener.onCacheAdd(list);
			} else {
				List<String> delList = new ArrayList<String>();
				List<String> addList = new ArrayList<String>();

				// Example: cached [A, B] and current [B, C] give delList [A], then addList [C],
				// leaving the cache as [B, C].
				for (String item : cList)
					if (!list.contains(item))
						delList.add(item);

				if (delList.size() > 0) {
					if (mCacheManagerListener != null)
						mCacheManagerListener.onCacheDel(delList);
					for (String item : delList)
						cList.remove(item);
				}

				for (String item : list)
					if (!cList.contains(item))
						addList.add(item);

				if (addList.size() > 0) {
					if (mCacheManagerListener != null)
						mCacheManagerListener.onCacheAdd(addList);
					cList.addAll(addList);
				}
				saveFile(contentListsModel);
			}
		}

		if (cursor != null)
			cursor.close();

		if (mCacheManagerListener != null)
			mCacheManagerListener.onCacheComplete();
	}
}
