/*
 * Runnable that rebuilds GrammarManager's contact command set when it is run.
 */
package com.htc.HTCSpeaker;

class ContactCmdsRunnable implements Runnable{
	final GrammarManager grammarManager;

	ContactCmdsRunnable(GrammarManager paramGrammarManager){
		this.grammarManager = paramGrammarManager;
	}

	public void run() {
		this.grammarManager.loadContactCmdsEx();
	}

}
