/*
 * The fields are package-visible so RssReader's handler sets them directly while parsing. The
 * getters add no logic.
 */
package com.fenrarel.saxrssreader;

import java.util.Date;

/**
 * One feed item. Values the item does not carry are null.
 */
public class RssItem
{
	String title, link, description, thumbUrl, mediaUrl;
	Date pubDate;

	public String getTitle()
	{
		return title;
	}

	public String getLink()
	{
		return link;
	}

	public Date getPubDate()
	{
		return pubDate;
	}

	public String getDescription()
	{
		return description;
	}

	public String getThumbUrl()
	{
		return thumbUrl;
	}

	public String getMediaUrl()
	{
		return mediaUrl;
	}
}
