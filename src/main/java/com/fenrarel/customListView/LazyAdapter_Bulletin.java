/*
 * Adapts a list of string maps to rows, one map per row, reading the keys title, postMonth and
 * postDay. getView reuses the row it is passed when there is one, inflates bulletin_row otherwise,
 * then fills the three text views.
 */
package com.fenrarel.customListView;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrarel.com.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a text feed (news, bulletin, blog): the title beside a month/day block.
 */
public class LazyAdapter_Bulletin extends BaseAdapter
{

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater=null;

	public LazyAdapter_Bulletin(Activity a, ArrayList<HashMap<String, String>> d)
	{
		activity = a;
		data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return data.size();
	}

	public Object getItem(int position)
	{
		// Both getItem and getItemId give the position itself, not the row's map. Code that needs
		// the data indexes the list passed to the constructor.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi=convertView;
		// A recycled row already holds its text views. All three fields are set again below, so
		// nothing from the row's earlier item stays; a missing key sets null text.
		if(convertView==null)
			vi = inflater.inflate(R.layout.bulletin_row, null);

		TextView tv_title = (TextView)vi.findViewById(R.id.tv_title);
		TextView tv_postMonth = (TextView)vi.findViewById(R.id.tv_postMonth);
		TextView tv_postDay = (TextView)vi.findViewById(R.id.tv_postDay);
		HashMap<String, String> item = data.get(position);

		tv_title.setText(item.get("title"));
		tv_postMonth.setText(item.get("postMonth"));
		tv_postDay.setText(item.get("postDay"));
		return vi;
	}
}
