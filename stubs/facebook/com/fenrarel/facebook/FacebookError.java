/*
 * Stand-in for the Facebook Android SDK's FacebookError: an error answer from the Graph API.
 */
package com.fenrarel.facebook;

public class FacebookError extends Exception {

	public FacebookError(String message) {
		super(message);
	}
}
