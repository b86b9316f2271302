/*
 * RssReader's handler fills the package-visible list, and getRssItems hands out that same list.
 */
package com.fenrarel.saxrssreader;

import java.util.ArrayList;

/**
 * The items of one RSS feed, in feed order.
 */
public class RssFeed
{
	ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

	public ArrayList<RssItem> getRssItems()
	{
		return rssItems;
	}
}
