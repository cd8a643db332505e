/*
 * Holds the display state of one internet radio station: a state code, id, station and programme
 * titles, slogan, status, time, artwork bitmap and its path, and a schedule flag. It also defines
 * the intent action and extra names used to talk to a radio app. Fields change only through the
 * setters; clear resets them all and recycles the bitmap.
 */
package com.htc.HTCSpeaker.Action;

import android.graphics.Bitmap;

public class RadioInfo {

	/**
	 * Intents match actions and extras by exact string, so these values must stay the same as the
	 * ones the radio app sends and listens for.
	 */
	public static final String ACTION_SEARCH					= "com.htc.InternetRadio.action.search.channel";
    public static final String ACTION_SEARCH_NEXT_NOT_FOUND	= "com.htc.InternetRadio.action.search.next.not_found";
    public static final String ACTION_SEARCH_CHANNEL_FOUND		= "com.htc.InternetRadio.action.search.channel_found";
    public static final String ACTION_SEARCH_CHANNEL_NOT_FOUND	= "com.htc.InternetRadio.action.search.channel_not_found";
	public static final String ACTION_SEARCH_STRING 			= "com.htc.InternetRadio.extra.search.string";
	public static final String ACTION_NEXT						= "com.htc.InternetRadio.action.search.next";
    public static final String ACTION_FAVORITE 					= "com.htc.InternetRadio.action.tune.favorite";
    public static final String ACTION_FAVORITE_EXTRA 			= "com.htc.InternetRadio.extra.favorite";
    public static final String ACTION_TUNE_CHANNEL 				= "com.htc.InternetRadio.action.tune.channel";
    public static final String GUIDE_ID 						= "com.htc.InternetRadio.extra.guideid";

    public static final String ACTION_PRESET					= "com.htc.InternetRadio.action.set.channel.preset";
    
    public static final String ACTION_SEARCHS_EXTRA				= "com.htc.InternetRadio.extra.search.string_extra";
    public static final String EXTRA_RADIO_STATION_FOUND		= "com.htc.InternetRadio.action.search.channel_found.channel_title";
    
    /**
     * A new or cleared object is in STATE_NORADIO; STATE_OK has to be set by the caller.
     */
    public static final int STATE_OK						= 0;
    public static final int STATE_NORADIO					= 1;

    private int 	mState 			= STATE_NORADIO;
    private String 	mID 			= null;
    private String 	mStationTitle 	= null;
    private String 	mStationSlogan 	= null;
    private String 	mProgramTitle 	= null;
    private String 	mStatus 		= null;
    private String 	mTime 			= null;

    /**
     * The bitmap is treated as owned by this object: clear recycles it, so it must not also be
     * drawn elsewhere after clear.
     */
    private Bitmap 	mRadioImg 		= null;
    private String 	mRadioImgPath 	= null;
    private boolean bHasSchedule 	= false;
    
    /**
     * Sets the same defaults as the field initialisers; mProgramTitle is not set here, so it stays
     * null from its initialiser.
     */
    public RadioInfo(){
    	setState(STATE_NORADIO);
    	setStationTitle(null);
    	setID(null);
    	setStationSlogan(null);
    	setStatus(null);
    	setTime(null);
    	setRadioImg(null);
    	setRadioImgPath(null);
        setHasSchedule(false);
    }
    
    /**
     * Unlike the constructor, clear also recycles the bitmap before dropping the reference,
     * freeing its pixel memory; any other view still holding that Bitmap can no longer draw it.
     */
    public void clear(){
    	setState(STATE_NORADIO);
    	setID(null);
    	setStationTitle(null);
    	setStationSlogan(null);
    	setProgramTitle(null);
    	setStatus(null);
    	setTime(null);
        setHasSchedule(false);
    	setRadioImgPath(null);
    	if(mRadioImg!=null){
    		mRadioImg.recycle();
    		mRadioImg = null;
    	}
	}
    
    public String getRadioImgPath() {
		return mRadioImgPath;
	}

	public void setRadioImgPath(String mRadioImgPath) {
		this.mRadioImgPath = mRadioImgPath;
	}

	public void setHasSchedule(boolean hasSchedule){
        bHasSchedule = hasSchedule;
    }
    public boolean getHasSchedule(){
        return bHasSchedule;
    }

	public void setState(int state){
		mState =state;
	}
	public int getState(){
		return mState;
	}

	public void setID(String id){
		mID = id;
	}
	public String getID(){
		return mID;
	}

	public void setStationTitle(String title){
		mStationTitle = title;
	}
	public String getStationTitle(){
		return mStationTitle;
	}

	public void setStationSlogan(String slogan){
		mStationSlogan = slogan;
	}
	public String getStationSlogan(){
		return mStationSlogan;
	}

	public void setProgramTitle(String programTitle){
		mProgramTitle = programTitle;
	}
	public String getProgramTitle(){
		return mProgramTitle;
	}

	public void setStatus(String status){
		mStatus = status;
	}
	public String getStatus(){
		return mStatus;
	}

	public void setTime(String time){
		mTime =time;
	}
	public String getTime(){
		return mTime;
	}

	/**
	 * Replaces the reference without recycling the previous bitmap; call clear first if the old
	 * image should be freed.
	 */
	public void setRadioImg(Bitmap img){
		mRadioImg = img;
	}
	public Bitmap getRadioImg(){
		return mRadioImg;
	}
}
