/*
 * Binds audio categories to list_row_audio_category views, showing each name with its total in
 * parentheses. A new icon is shown or hidden from counts in Utils.dbHelper and the row's
 * total_videos.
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

public class LazyAdapter_AudioCategory extends BaseAdapter
{

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 

	public LazyAdapter_AudioCategory(Activity a, ArrayList<HashMap<String, String>> d)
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
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi=convertView;
		try
		{

			if(convertView==null)
				vi = inflater.inflate(R.layout.list_row_audio_category, null);
			TextView tv_title = (TextView)vi.findViewById(R.id.tv_title); // title
			ImageView iv_newIcon=(ImageView)vi.findViewById(R.id.iv_newIcon);

			HashMap<String, String> song = new HashMap<String, String>();
			song = data.get(position);
			System.out.println("Audio url me==>>"+song.get("cat_name"));
			// With a stored category count other than "0", the flag count decides: flag "0" hides
			// the icon, "2" shows it. With no count or a count of "0", the icon shows.
			if((Utils.dbHelper.getCategoryCount(song.get("cat_name"))!=null) && (!Utils.dbHelper.getCategoryCount(song.get("cat_name")).equals("0") ))
			{
				int count=Integer.parseInt(Utils.dbHelper.getCategoryFlagCount(song.get("cat_name")));
				if(count<=0)
				{
					iv_newIcon.setVisibility(View.GONE);
				}
				else
				{
					iv_newIcon.setVisibility(View.VISIBLE);
				}
			}
			
			else
			{
				iv_newIcon.setVisibility(View.VISIBLE);
			}
			
			// Applied last, so an empty category hides the icon whatever the database holds.
			if(song.get("total_videos").equals("0"))
			{
				iv_newIcon.setVisibility(View.GONE);
			}
			
			// Renders as, for example, name, a tab, then "(12)".
			tv_title.setText(song.get("cat_name")+"\t"+"("+song.get("total_videos")+")");
		}
		catch (NumberFormatException e)
		{
			// Integer.parseInt also throws this for a null flag count; the row's remaining setup
			// is then skipped and the view is returned as it stands.
			e.printStackTrace();
		}
		
		return vi;
	}
}
