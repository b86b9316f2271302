/*
 * Parses a feed from a URL stream with a namespace-aware SAX parser and a handler that builds an
 * RssFeed. startElement opens an item and takes media URLs from attributes, and characters
 * collects text. endElement stores the trimmed text into the open item's field and appends the
 * item at its closing tag. The stream is closed whether or not parsing succeeds.
 */
package com.fenrarel.saxrssreader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 feed with SAX: each item's title, link, pubDate and description, plus the
 * url of media:thumbnail and media:content. Elements outside an item (the channel's own title
 * and link) are ignored.
 */
public class RssReader
{
	/**
	 * Namespace URIs are compared with the uri argument SAX passes, which it fills only when
	 * namespace awareness is on.
	 */
	private static final String MEDIA = "http://search.yahoo.com/mrss/";
	private static final String CONTENT = "http://purl.org/rss/1.0/modules/content/";

	public static RssFeed read(URL url) throws SAXException, IOException
	{
		return read(url, false);
	}

	/** With fullContent, an item's content:encoded replaces its description. */
	static RssFeed read(URL url, boolean fullContent) throws SAXException, IOException
	{
		Handler handler = new Handler(fullContent);
		InputStream in = url.openStream();
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Without this, uri and localName would not be filled, and no element would match.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, handler);
		}
		catch (ParserConfigurationException e)
		{
			// A configuration failure is wrapped, so callers deal with one exception type for
			// parsing.
			throw new SAXException(e);
		}
		finally
		{
			in.close();
		}
		return handler.feed;
	}

	private static class Handler extends DefaultHandler
	{
		private final RssFeed feed = new RssFeed();
		private final boolean fullContent;
		/**
		 * Locale.US keeps day and month names English, whatever the device locale.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		/**
		 * Cleared at each start tag, so at an end tag it holds only the text since the last start
		 * tag.
		 */
		private final StringBuilder text = new StringBuilder();
		private RssItem item;
		private String content;

		Handler(boolean fullContent)
		{
			this.fullContent = fullContent;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
			text.setLength(0);
			// Only an item with no namespace starts a record. Channel elements before the first
			// item find item null and are skipped.
			if (uri.length() == 0 && localName.equals("item"))
			{
				item = new RssItem();
				content = null;
			}
			else if (item != null && uri.equals(MEDIA) && localName.equals("thumbnail"))
				item.thumbUrl = attributes.getValue("url");
			else if (item != null && uri.equals(MEDIA) && localName.equals("content"))
				item.mediaUrl = attributes.getValue("url");
		}

		@Override
		public void characters(char[] ch, int start, int length)
		{
			// SAX may split one text node across several calls, so text is appended here and read
			// only at the end tag.
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if (item == null)
				return;
			String value = text.toString().trim();
			// content:encoded is kept aside until the item closes, so it can replace the
			// description whatever their order inside the item.
			if (uri.equals(CONTENT) && localName.equals("encoded"))
				content = value;
			else if (uri.length() != 0)
				return;
			else if (localName.equals("title"))
				item.title = value;
			else if (localName.equals("link"))
				item.link = value;
			else if (localName.equals("description"))
				item.description = value;
			else if (localName.equals("pubDate"))
			{
				try
				{
					item.pubDate = dateFormat.parse(value);
				}
				catch (ParseException e)
				{
					// An unparsable pubDate fails the whole read, not just the item.
					throw new SAXException("Bad pubDate: " + value);
				}
			}
			else if (localName.equals("item"))
			{
				// With fullContent off, content:encoded is read but dropped.
				if (fullContent && content != null)
					item.description = content;
				feed.rssItems.add(item);
				item = null;
			}
		}
	}
}
