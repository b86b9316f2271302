/*
 * Adapts a list of string maps to tweet_row rows, one map per row, with the keys image_url, text
 * and from_name. Each adapter has its own ImageLoader, which downloads off the UI thread and keeps
 * a recycled row from showing an image meant for its earlier item.
 */
package com.fenrarel.customListView;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrarel.com.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tweet rows: the profile image, the tweet text and the sender's name.
 */
public class LazyAdapter_Tweet extends BaseAdapter
{

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader;

	public LazyAdapter_Tweet(Activity a, ArrayList<HashMap<String, String>> d)
	{
		activity = a;
		data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loader keeps only a Handler on this context's main looper, so the application
		// context serves as well as the activity.
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public int getCount()
	{
		return data.size();
	}

	public Object getItem(int position)
	{
		// Gives the position, not the row's map.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.tweet_row, null);

		ImageView iv_image = (ImageView)vi.findViewById(R.id.iv_image);
		TextView tv_text = (TextView)vi.findViewById(R.id.tv_text);
		TextView tv_fromName = (TextView)vi.findViewById(R.id.tv_fromName);
		HashMap<String, String> tweet = data.get(position);

		// Called on every bind, including recycled rows, so the loader learns the view's new URL
		// before an older download can land. With no image_url, the view keeps whatever image it
		// had, but no pending download will be set on it.
		imageLoader.DisplayImage(tweet.get("image_url"), iv_image);
		tv_text.setText(tweet.get("text"));
		tv_fromName.setText(tweet.get("from_name"));
		return vi;
	}
}
