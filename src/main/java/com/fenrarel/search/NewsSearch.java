/*
 * Shows news search results handed in through the launching Intent, split into pages of ten that
 * the user swipes through in a ViewPager. onCreate reads the list and derives the page count and
 * headings, then callFragment attaches pageViewerAdapter. The adapter cuts one ten-item slice per
 * page and hands it to a newsFragment through its arguments Bundle. Each newsFragment lists its
 * slice and opens NewDetailActivity for a tapped row, passing both the row position and the page
 * position. A page-number label flashes on each page change, and the bottom tabs replace this
 * screen with other sections.
 */
package com.fenrarel.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrarel.com.AudioActivity;
import com.fenrarel.com.BulletinActivity;
import com.fenrarel.com.MoreActivity;
import com.fenrarel.com.NewDetailActivity;
import com.fenrarel.com.R;
import com.fenrarel.com.videoActivity;
import com.fenrarel.customListView.LazyAdapter_Bulletin;
import com.fenrarel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsSearch extends FragmentActivity implements View.OnClickListener {
	// Pagging functionality
	FragmentPagerAdapter adapter;
	ViewPager pager;
	/**
	 * Holds one heading per page; its length is what getCount reports, so this array, not
	 * pageCount, decides how many pages the pager shows.
	 */
	String[] pageHeading;
	int pageCount;
	ImageView iv_back;

	// intent and other controls
	ImageView iv_info, iv_phone;
	RelativeLayout myloadinglayout;
	RelativeLayout rl_page;
	TextView tv_page;
	ListView actualListView;
	/**
	 * newsList is the whole search result; paggingList is replaced on each getItem call and so
	 * only holds the slice built most recently.
	 */
	ArrayList<HashMap<String, String>> newsList, paggingList;
	Intent intent;

	ImageView tab_videos, tab_news, tab_audio, tab_more, tab_bulletin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title and fullscreen requests come before setContentView, because a window
		// feature cannot be requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.searchnews);
		// Runs before callFragment, which relies on rl_page and tv_page already being looked up.
		initControls();
		intent = getIntent();
		// Without this extra, newsList stays null, no adapter is attached and the pager stays
		// empty.
		if (intent.hasExtra("searchedList")) {
			newsList = (ArrayList<HashMap<String, String>>) intent
					.getSerializableExtra("searchedList");
		}

		if (newsList != null) {
			// ten items per page, a partly filled last page included
			pageCount = (newsList.size() + 9) / 10;
			// With 23 items, (23+9)/10 gives 3 pages holding 10, 10 and 3 items; with exactly 20
			// items it gives 2.
			pageHeading = new String[pageCount];
			for (int i = 0; i < pageCount; i++)
				pageHeading[i] = "Page" + (i + 1);
			// An empty result gives zero pages, so one page titled Page1 is kept instead;
			// getItem(0) then builds an empty slice and the page shows an empty list.
			if(pageCount==0){
				pageCount=1;
				pageHeading = new String[pageCount];
					pageHeading[0] = "Page1";

				}
				// Runs only when a list arrived, since the adapter reads newsList and pageHeading.
				callFragment();
		}
	}

	/**
	 * Looks up the tab bar, the header icons and the page label, marks the news tab as selected
	 * and routes every click to onClick; findViewById only finds these views after setContentView.
	 */
	public void initControls() {
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_news.setBackgroundResource(R.drawable.newsbtnselecttabbar);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		myloadinglayout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_page = (RelativeLayout) findViewById(R.id.rl_pageSelected);
		tv_page = (TextView) findViewById(R.id.tv_pageSelected);

		tab_videos.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	public void callFragment() {
		// Initialize the ViewPager and set an adapter
		adapter = new pageViewerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int position) {
				// Shows the 1-based page number (position 2 shows 3), then posts a task on the
				// main thread that hides the label again after 2000 ms.
				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText("" + (position + 1));
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_page.setVisibility(View.GONE);
					}
				}, 2000);
			}
		});
	}

	/**
	 * Adapter for the viewpager using FragmentPagerAdapter
	 */
	class pageViewerAdapter extends FragmentPagerAdapter {

		public pageViewerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Copies from position*10 up to the next multiple of ten or the list end; for position
			// 2 of a 23-item list this takes items 20 to 22.
			paggingList = new ArrayList<HashMap<String, String>>();
			for (int i = (position * 10); i < (position * 10) + 10
					&& i < newsList.size(); i++) {
				paggingList.add(newsList.get(i));
			}
			Fragment myFragment = new newsFragment();
			Bundle data = new Bundle();
			data.putInt("position", position);
			// The slice is stored under the page position as a string key; newsFragment.onCreate
			// reads it back with the same key.
			data.putSerializable("" + position, paggingList);
			myFragment.setArguments(data);
			return myFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// The modulo keeps the index inside pageHeading even if a position past its length is
			// asked for.
			return pageHeading[position % pageHeading.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return pageHeading.length;
		}
	}

	/**
	 * Fragment Class
	 * Fragment does fragment level stuff like creating the views and 
	 * getting values from parent bundle
	 */

	public static class newsFragment extends Fragment {

		/**
		 * Bundle key under which mContent is saved and restored across fragment recreation.
		 */
		private static final String KEY_CONTENT = "videoFragment:Content";
		ListView actualListView;
		ArrayList<HashMap<String, String>> pList;
		LazyAdapter_Bulletin mAdapter;
		ListView ptrv_data;
		int position;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pList = new ArrayList<HashMap<String, String>>();
			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}

			// Reads back the two values that getItem stored: the position as an int, then the
			// slice under that position turned into a string key.
			Bundle data = getArguments();
			position = data.getInt("position");
			pList = (ArrayList<HashMap<String, String>>) data
					.getSerializable("" + position);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated with no parent; the ListView inside holds this page's rows.
			View view = inflater.inflate(R.layout.video_list_row, null);

			ptrv_data = (ListView) view.findViewById(R.id.ptrv_data);

			mAdapter = new LazyAdapter_Bulletin(getActivity(), pList);
			ptrv_data.setAdapter(mAdapter);

			ptrv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int listposition, long arg3) {
					// listposition indexes this page's slice, not the whole result, so
					// pagePosition is sent too; both travel as strings.
					HashMap<String, String> hm = pList.get(listposition);
					String desc = hm.get("description");
					String title = hm.get("title");
					Intent its = new Intent(getActivity(), NewDetailActivity.class);
					its.putExtra("description", desc);
					its.putExtra("title", title);
					its.putExtra("listPosition", listposition + "");
					its.putExtra("pagePosition", position + "");
					startActivity(its);
				}
			});

			return view;
		}

		/**
		 * Only passed through saved state by onCreate and onSaveInstanceState; nothing else in
		 * this class reads it.
		 */
		private String mContent = "???";

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString(KEY_CONTENT, mContent);
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen and info hides its own icon. Each tab opens its section with
		// FLAG_ACTIVITY_CLEAR_TOP, which reuses an instance already in the task by clearing the
		// activities above it, then finishes this screen. The news tab has no case and falls to
		// default, so tapping it does nothing here.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_phone:
			Utils.contactUs(NewsSearch.this, "", "category", "");
			break;
		case R.id.iv_info:
			iv_info.setVisibility(View.GONE);
			break;
		case R.id.tab_audio:
			Intent intent_audio = new Intent(getApplicationContext(),
					AudioActivity.class);
			intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_audio);
			finish();
			break;
		case R.id.tab_video:
			Intent intent11 = new Intent(getApplicationContext(),
					videoActivity.class);
			intent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent11);
			finish();
			break;
		case R.id.tab_bulletin:
			Intent intent1 = new Intent(getApplicationContext(),
					BulletinActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;
		case R.id.tab_more:
			Intent intent_more = new Intent(getApplicationContext(),
					MoreActivity.class);
			intent_more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_more);
			finish();
			break;
		default:
			break;
		}
	}

}
