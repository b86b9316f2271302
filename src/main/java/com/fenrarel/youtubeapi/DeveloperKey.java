package com.fenrarel.youtubeapi;

/**
 * Static container class for holding a reference to your YouTube Developer Key.
 */
public class DeveloperKey {

	/**
	 * YouTube API developer key.
	 */
	public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

}
