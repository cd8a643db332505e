/*
 * Sorts requests by priority, highest first, then by creation timestamp, earliest first.
 */
package com.htc.hfm;

import java.util.Comparator;

public class RequestComparator implements Comparator<Request> {

    public int compare(Request request1, Request request2) {
		int r1 = request1.getPriority();
		int r2 = request2.getPriority();
		if ( r1 != r2 ) {
			return r2-r1;
		}
		return (int)(request1.getTimestamp() - request2.getTimestamp());
	}
}
