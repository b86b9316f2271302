/*
 * DisplayImage records which URL each ImageView now wants and serves a cached bitmap at once.
 * Otherwise it starts a thread that downloads and caches the image, then posts the bitmap to the
 * main looper. There it is set only if the view still wants that URL. The view map and the cache
 * are both synchronized because the download threads and the UI thread share them.
 */
package com.fenrarel.customListView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads row images on a background thread and sets them on the UI thread. A small LRU memory
 * cache keeps recent bitmaps. Rows are recycled, so each view remembers the last URL asked for
 * it and a late result for an older URL is dropped.
 */
public class ImageLoader
{
	private final Handler handler;
	/**
	 * Weak keys let a discarded view drop out without an explicit remove. The value is the URL
	 * that view last asked for.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Access order (the true argument) makes get count as a use. removeEldestEntry then drops the
	 * least recently used bitmap once a 21st entry is put, keeping 20.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true)
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
		{
			return size() > 20;
		}
	});

	public ImageLoader(Context context)
	{
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView)
	{
		// A null or empty URL forgets the view, so a pending download for its old URL will not be
		// set on it. The image already shown stays.
		if (url == null || url.length() == 0)
		{
			views.remove(imageView);
			return;
		}
		String old = views.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A recycled row must not keep showing the previous row's image.
		if (old != null && !old.equals(url))
			imageView.setImageDrawable(null);
		new Thread(new Runnable()
		{
			public void run()
			{
				final Bitmap loaded = download(url);
				// A failed connection or undecodable data gives null, which caches nothing and
				// leaves the view as it is.
				if (loaded == null)
					return;
				cache.put(url, loaded);
				handler.post(new Runnable()
				{
					public void run()
					{
						// This runs on the UI thread, so it sees the latest DisplayImage call for
						// this view. A result for a URL the view no longer wants is dropped.
						if (url.equals(views.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		}).start();
	}

	private static Bitmap download(String url)
	{
		try
		{
			// decodeStream gives null for data it cannot decode. Any exception, such as a
			// malformed URL or an HTTP error status, is printed and also gives null.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
