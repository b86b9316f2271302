/*
 * Binds a list of string maps to fvideo_row views, one map per row, showing title, post date and a
 * thumbnail handed to ImageLoader. Tapping the thumbnail opens videoDetailActivity with the row's
 * title, URL and a video id cut from that URL. Rows whose map has a description also show a
 * transcript link that opens TranscriptActivity.
 */
package com.fenrarel.customListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrarel.com.R;
import com.fenrarel.com.TranscriptActivity;
import com.fenrarel.com.videoDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter
{

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so each new adapter overwrites the inflater shared by all instances.
	 */
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 

	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) 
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
		// A recycled row is reused as is; every view in it is rebound below.
		if(convertView==null)
			vi = inflater.inflate(R.layout.fvideo_row, null);

		final TextView tv_title = (TextView)vi.findViewById(R.id.tv_title); // title
		TextView tv_postDate = (TextView)vi.findViewById(R.id.tv_postDate);
		TextView tv_transcript = (TextView)vi.findViewById(R.id.tv_trascript);
		final ImageView thumb_image=(ImageView)vi.findViewById(R.id.iv_thumb); // thumb image
		HashMap<String, String> song = new HashMap<String, String>();
		song = data.get(position);
		
		
		tv_title.setText(song.get("title"));
		tv_postDate.setText(song.get("postDate"));
		// Any exception here, such as a missing youtubeUrl, is only logged. Title and date are
		// already set, and a recycled row loses the previous item's listeners first.
		thumb_image.setOnClickListener(null);
		// Also hidden up front, so a failure below leaves no transcript link from an earlier item.
		tv_transcript.setVisibility(View.GONE);
		try
		{
			imageLoader.DisplayImage(song.get("thumbUrl"), thumb_image);
			final String title=song.get("title");
			final String youtubeId=song.get("youtubeUrl").replace("http://", "").replace("https://", "").replace("youtube.com/v/", "");
			final String youtubeUrl=song.get("youtubeUrl");
			thumb_image.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					
					Intent intent=new Intent(activity, videoDetailActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("youtubeUrl", youtubeUrl);
					intent.putExtra("youtubeId", youtubeId);
					activity.startActivity(intent);
				}
			});
			
			// The presence of the key, not its value, decides whether the link shows, so an empty
			// description still shows it.
			if(song.containsKey("description"))
			{
				final String description=song.get("description");
				tv_transcript.setVisibility(View.VISIBLE);
				tv_transcript.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						Intent intent_transcript=new Intent(activity, TranscriptActivity.class);
						intent_transcript.putExtra("title", title);
						intent_transcript.putExtra("description", description);
						intent_transcript.putExtra("youtubUrl", youtubeUrl);
						activity.startActivity(intent_transcript);
					}
				});
			}
			else
			{
				tv_transcript.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return vi;
	}
}
