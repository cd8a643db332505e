/*
 * An IOException for malformed input text, built either from a message or by wrapping another
 * throwable as its cause.
 */
package com.prilaren.cspotterutility;

import java.io.IOException;

public class InvalidIniFormatException extends IOException
{
	private static final long serialVersionUID = 1L;

	public InvalidIniFormatException(String errmsg) {
	     super(errmsg);
	}

	public InvalidIniFormatException(Throwable err) {
		initCause(err);
	}
}
