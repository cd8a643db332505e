package com.htc.lib1.useragree;

/**
 * Receives the user's clicks on the user agree dialog.
 */
public interface OnUserClickListener {
	/**
	 * Called when the user clicks a button on the dialog.
	 * @param which the clicked button
	 */
	public void onUserClick(int which);
}
