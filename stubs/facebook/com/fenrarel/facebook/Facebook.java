/*
 * Stand-in for the Facebook Android SDK's Facebook class: no network. It answers the Graph calls
 * the app makes ("me", "me/friends", a "me/feed" POST) as JSON for one fixed account, and only
 * for an access token that authorize() issued; any other token gets a JSON error.
 */
package com.fenrarel.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Facebook {

	/** Every "me/feed" post, oldest first, with the parameters it was sent with. */
	public static final List<Bundle> posts = Collections.synchronizedList(new ArrayList<Bundle>());

	private static final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<String>());
	private static final String USER_ID = "100001";
	private static final String ME = "{\"id\":\"" + USER_ID + "\",\"name\":\"Sam Example\"}";
	private static final String FRIENDS = "{\"data\":[{\"id\":\"100002\",\"name\":\"Ann Example\"},"
			+ "{\"id\":\"100003\",\"name\":\"Bob Example\"}]}";
	private static final String NO_TOKEN = "{\"error\":{\"type\":\"OAuthException\","
			+ "\"message\":\"An active access token must be used.\"}}";
	private static final String UNKNOWN = "{\"error\":{\"type\":\"GraphMethodException\","
			+ "\"message\":\"Unsupported request.\"}}";

	private String accessToken;

	/**
	 * appId is ignored here, while the SDK's constructor throws on a null appId.
	 */
	public Facebook(String appId) {
	}

	/** Signs in: issues a new access token and holds it. */
	public void authorize() {
		accessToken = UUID.randomUUID().toString();
		issuedTokens.add(accessToken);
	}

	public boolean isSessionValid() {
		// Unlike the SDK, which checks only that the token exists and has not expired, a token
		// counts here only if authorize issued it in this process, so a token restored after a
		// restart is invalid.
		return accessToken != null && issuedTokens.contains(accessToken);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (!isSessionValid()) {
			return NO_TOKEN;
		}
		if (graphPath.equals("me")) {
			return ME;
		}
		if (graphPath.equals("me/friends")) {
			return FRIENDS;
		}
		if (graphPath.equals("me/feed") && httpMethod.equals("POST")) {
			synchronized (posts) {
				posts.add(new Bundle(parameters));
				return "{\"id\":\"" + USER_ID + "_" + posts.size() + "\"}";
			}
		}
		return UNKNOWN;
	}
}
