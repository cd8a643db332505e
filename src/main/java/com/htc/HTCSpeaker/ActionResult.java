package com.htc.HTCSpeaker;

import java.io.Serializable;

public class ActionResult implements Serializable {

	/**
	 * Changing this makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Data.
	 * 
	 */
	String mStrData = "";
	/**
	 * Confidence.
	 * 
	 */
	int mNConfidence = 0;
	/**
	 * Extra confidence.
	 * 
	 */
	int mNExtraConfidence = 0;
	/**
	 * Action.
	 * 
	 */
	int mNAction = 0;

	/**
	 * Category.
	 * 
	 */
	int mNCategory = 0;
	
	public ActionResult(){
		
	}
	/**
	 * Get result data.
	 * 
	 */
	public String getData() {
		return mStrData;
	}

	/**
	 * Set data.
	 * 
	 * @param strData
	 *            A String.
	 * @return Return set result.
	 */
	public boolean setData(String strData) {
		// Null or empty input is rejected and the earlier value is kept. Because of this, getData
		// never returns null and returns "" until the first accepted set.
		boolean bResult = ((strData != null) && !strData.isEmpty());
		if (bResult) {
			mStrData = strData;
		}

		return bResult;
	}

	/**
	 * Get confidence.
	 * 
	 */
	public int getConfidence() {
		return mNConfidence;
	}

	/**
	 * Get extra confidence.
	 * 
	 */
	public int getExtraConfidence() {
		return mNExtraConfidence;
	}

	/**
	 * Set confidence.
	 * 
	 * @param nConfidence
	 *            An integer value of confidence.
	 */
	public void setConfidence(int nConfidence) {
		// No range check is applied, so any int is stored as given.
		mNConfidence = nConfidence;
	}

	/**
	 * Set extra confidence.
	 * 
	 * @param nExtraConfidence
	 *            An integer value of confidence.
	 */
	public void setExtraConfidence(int nExtraConfidence) {
		mNExtraConfidence = nExtraConfidence;
	}

	/**
	 * Get action.
	 * 
	 */
	public int getAction() {
		return mNAction;
	}

	/**
	 * Set action.
	 * 
	 * @param nAction
	 *            An integer value of action.
	 */
	public void setAction(int nAction) {
		mNAction = nAction;
	}

	public int getCategory() {
		return mNCategory;
	}

	public void setCategory(int nCategory) {
		mNCategory = nCategory;
	}
}
