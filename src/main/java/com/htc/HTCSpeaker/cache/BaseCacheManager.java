/*
 * Keeps a serialized snapshot of content provider data in the app's cache directory and refreshes
 * it on a background thread. init starts a HandlerThread, builds a handler on its looper and, when
 * the subclass supplies a Uri, registers an observer whose onChange schedules a RE_QUERY message
 * ten seconds later. handleMessage turns that message into query(), which posts the runnable that
 * calls the subclass's queryQuickly on the same thread. saveFile and loadFile write and read one
 * object under the name getFileName returns. init must run before query, saveFile or loadFile,
 * since they use mContext and mHandler; deinit undoes what init set up.
 */
package com.htc.HTCSpeaker.cache;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class BaseCacheManager {
	private final static String TAG = "BaseCacheManager";
	private final static int RE_QUERY = 0;
	private final static int QUERY_DELAYMILLS = 10000;
	public boolean isInterrupt = false;

	public Context mContext;
	private HandlerThread mHThread = null;
	private Handler mHandler = null;
	public ContentObserver mContentObserver;
	public CacheManagerListener mCacheManagerListener;

	class MHandler extends Handler {
		public MHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RE_QUERY :
				query();
				break;
			default :
				break;
			}
		}
	}

	class MContentObserver extends ContentObserver {
		public MContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Coalesce bursts of changes into a single delayed re-query
			mHandler.removeMessages(RE_QUERY);
			mHandler.sendEmptyMessageDelayed(RE_QUERY, QUERY_DELAYMILLS);
		}
	}

	public void init(Context context) {
		mContext = context;
		mContentObserver = new MContentObserver(mHandler);
		mHThread = new HandlerThread("cachemanager");
		mHThread.start();
		mHandler = new MHandler(mHThread.getLooper());
		// A subclass that returns null from getUri gets no observer and refreshes only when query
		// is called directly; the true argument also reports changes to descendant Uris.
		if (this.getUri() != null)
			mContext.getContentResolver().registerContentObserver(
					this.getUri(), true, mContentObserver);
	}

	public void query() {
		Log.i(TAG, "query");
		// Removing the pending runnable first keeps at most one refresh waiting, so several calls
		// before the thread reaches it lead to one queryQuickly run.
		mHandler.removeCallbacks(mRunnable);
		mHandler.post(mRunnable);
	}

	public void deinit() {
		mCacheManagerListener = null;
		if (this.getUri() != null)
			mContext.getContentResolver().unregisterContentObserver(
					mContentObserver);
		mHandler.removeCallbacks(mRunnable);
		if (mHThread != null && mHThread.isAlive()) {
			// quit discards queued messages, including a delayed RE_QUERY that has not fired yet.
			mHThread.quit();
			mHThread = null;
		}
	}

	private Runnable mRunnable = new Runnable() {
		public void run() {
			queryQuickly();
		}
	};

	abstract public void queryQuickly();

	abstract public Uri getUri();

	abstract public String getFileName();

	/**
	 * Serializes object to cacheDir/getFileName(), replacing earlier contents; a null object is
	 * ignored, and I/O errors are only printed, so the caller gets no sign of a failed write.
	 */
	public void saveFile(final Object object) {
		if (object != null) {
			File file = new File(mContext.getCacheDir() + "/" + getFileName());
			ObjectOutputStream oos = null;
			try {
				if (file.exists())
					file.createNewFile();
				oos = new ObjectOutputStream(new FileOutputStream(file));
				oos.writeObject(object);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (oos != null)
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * Returns null when the file is absent, unreadable or names a class that cannot be found;
	 * callers cast the result to their own model type.
	 */
	public Object loadFile() {
		Object object = null;
		File file = new File(mContext.getCacheDir() + "/" + getFileName());
		if (file != null && file.exists()) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(file));
				object = ois.readObject();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (ois != null)
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return object;
	}

	public void registerCacheManagerListener(CacheManagerListener listener) {
		mCacheManagerListener = listener;
	}

	public interface CacheManagerListener {
		public void onCacheDel(Object object);

		public void onCacheAdd(Object object);

		public void onCacheComplete();
	}

	public void setInterrupt(boolean status) {
		isInterrupt = status;
	}
}
