/*
 * Binds audio entries to audio_row views with title, formatted duration and creation date. A flag
 * kept in Utils.dbHelper per category name and id picks a new or a plain icon. The first display
 * of a row stores that flag as "true", so binding writes to the database.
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
import com.fenrarel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter_Audio extends BaseAdapter
{

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so the latest adapter's inflater is shared by all instances.
	 */
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 

	public LazyAdapter_Audio(Activity a, ArrayList<HashMap<String, String>> d) 
	{
		activity = a;
		data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() 
	{
		return data.size();
	}

	public Object getItem(int position)
	{
		// Returns the position itself, not the row's map.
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
			vi = inflater.inflate(R.layout.audio_row, null);

		TextView tv_title = (TextView)vi.findViewById(R.id.tv_title); // title
		TextView tv_time = (TextView)vi.findViewById(R.id.tv_time);
		TextView tv_date = (TextView)vi.findViewById(R.id.tv_date);
		ImageView iv_newIcon=(ImageView)vi.findViewById(R.id.iv_thumb);
		HashMap<String, String> song = new HashMap<String, String>();
		song = data.get(position);	

		// An item not yet stored gets a "true" flag before the lookup below, so its first display
		// shows the new icon.
		if(Utils.dbHelper.getSingleAudio(song.get("cat_name"), song.get("cat_id"))==null)
		{
			Utils.dbHelper.insertAudio(song.get("cat_name"), song.get("cat_id"), "true");
		}
		// Any stored value other than "true" selects the plain icon.
		if(Utils.dbHelper.getSingleAudio(song.get("cat_name"), song.get("cat_id")).equals("true"))
		{
			iv_newIcon.setBackgroundResource(R.drawable.new_audio_mp);
		}
		else
		{
			iv_newIcon.setBackgroundResource(R.drawable.audio_mp);
		}
		tv_title.setText(song.get("title"));
		tv_time.setText(Utils.getHourString(song.get("duration")));
		tv_date.setText(song.get("datecreated"));
		return vi;
	}
}
