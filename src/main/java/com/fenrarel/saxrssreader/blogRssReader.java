/*
 * Calls RssReader's package-private read with fullContent set, so each item's description becomes
 * its full post text.
 */
package com.fenrarel.saxrssreader;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.SAXException;

/**
 * Reads the blog feed: an item's content:encoded (the full post) replaces its description.
 */
public class blogRssReader
{
	public static RssFeed read(URL url) throws SAXException, IOException
	{
		return RssReader.read(url, true);
	}
}
