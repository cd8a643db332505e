/*
 * Runnable that rebuilds GrammarManager's music command set when it is run.
 */
package com.htc.HTCSpeaker;

class MusicCmdsRunnable implements Runnable{
	final GrammarManager grammarManager;

	MusicCmdsRunnable(GrammarManager paramGrammarManager){
		this.grammarManager = paramGrammarManager;
	}

	public void run() {
		this.grammarManager.loadMusicCmdsEx();
	}
}
