/*
 * Shows video search results handed in through the launching Intent, split into pages of ten that
 * the user swipes through in a ViewPager. onCreate reads the list and derives the page count and
 * headings, then callFragment attaches pageViewerAdapter. The adapter builds one videoFragment per
 * page and passes it a ten-item slice through the fragment's arguments Bundle. Each videoFragment
 * only lists its slice through LazyAdapter and sets no row click handler. A page-number label
 * flashes on each page change, and the bottom tabs replace this screen with other sections.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrarel.com.AudioActivity;
import com.fenrarel.com.BulletinActivity;
import com.fenrarel.com.MoreActivity;
import com.fenrarel.com.NewsActivity;
import com.fenrarel.com.R;
import com.fenrarel.customListView.LazyAdapter;
import com.fenrarel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoSearch extends FragmentActivity implements View.OnClickListener {
	// Pagging functionality
	FragmentPagerAdapter adapter;
	ViewPager pager;
	/**
	 * Its length is what getCount returns, so it sets the number of pages the pager offers.
	 */
	String[] pageHeading;
	int pageCount;

	// intent and other controls
	ImageView iv_info, iv_back, iv_phone;
	RelativeLayout myloadinglayout;
	RelativeLayout rl_page;
	TextView tv_page;
	/**
	 * videoList is the full result; paggingList is rebuilt on each getItem call and only keeps the
	 * last slice made.
	 */
	ArrayList<HashMap<String, String>> videoList, paggingList;
	Intent intent;

	ImageView tab_videos, tab_news, tab_audio, tab_more, tab_bulletin;
	int exception = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.searchvideo);
		initControls();

		intent = getIntent();
		// A missing extra leaves videoList null, so callFragment is skipped and no pages appear.
		if (intent.hasExtra("searchedList")) {
			videoList = (ArrayList<HashMap<String, String>>) intent
					.getSerializableExtra("searchedList");
		}

		if (videoList != null) {
			// ten items per page, a partly filled last page included
			pageCount = (videoList.size() + 9) / 10;
			// For 35 videos, (35+9)/10 gives 4 pages of 10, 10, 10 and 5.
			pageHeading = new String[pageCount];
			for (int i = 0; i < pageCount; i++)
				pageHeading[i] = "Page" + (i + 1);
			// Zero results would give no pages; a single Page1 is kept so the pager shows one
			// empty list.
			if(pageCount==0){
				pageCount=1;
				pageHeading = new String[pageCount];
					pageHeading[0] = "Page1";

				}
			callFragment();
		}
	}

	/**
	 * Adapter for the viewpager using FragementPagerAdapter
	 */
	class pageViewerAdapter extends FragmentPagerAdapter {

		public pageViewerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// For position 3 of a 35-item list the loop copies items 30 to 34 and stops at the
			// list end.
			paggingList = new ArrayList<HashMap<String, String>>();
			for (int i = (position * 10); i < (position * 10) + 10
					&& i < videoList.size(); i++) {
				paggingList.add(videoList.get(i));
			}
			Fragment myFragment = new videoFragment();
			Bundle data = new Bundle();
			data.putInt("position", position);
			// The slice is stored under the position as a string key, and videoFragment.onCreate
			// reads it back with that same key.
			data.putSerializable("" + position, paggingList);
			myFragment.setArguments(data);
			return myFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the lookup within pageHeading for any non-negative position.
			return pageHeading[position % pageHeading.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return pageHeading.length;
		}
	}

	/**
	 * Fragment Class
	 * 
	 */
	public static class videoFragment extends Fragment {

		private static final String KEY_CONTENT = "videoFragment:Content";
		ListView actualListView;
		ArrayList<HashMap<String, String>> pList;
		LazyAdapter mAdapter;
		ListView ptrv_data;
		int position;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Replaced below by the slice from the arguments.
			pList = new ArrayList<HashMap<String, String>>();
			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}
			// Depends on getItem having set the arguments; position picks out the string key of
			// the stored slice.
			Bundle data = getArguments();
			position = data.getInt("position");
			pList = (ArrayList<HashMap<String, String>>) data
					.getSerializable("" + position);
			
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.video_list_row, null);

			ptrv_data = (ListView) view.findViewById(R.id.ptrv_data);
			// The list shows only this page's slice, so row positions here count from zero within
			// the page.
			mAdapter = new LazyAdapter(getActivity(), pList);
			ptrv_data.setAdapter(mAdapter);

			

			return view;
		}

		
		/**
		 * Only carried through saved state by onCreate and onSaveInstanceState and not otherwise
		 * read here.
		 */
		private String mContent = "???";

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString(KEY_CONTENT, mContent);
		}
	}

	/**
	 * Marks the video tab as selected, finds the header and page-label views and routes every
	 * click to onClick; it must follow setContentView.
	 */
	public void initControls() {
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_videos.setBackgroundResource(R.drawable.videobtnselecttabbar);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		myloadinglayout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		rl_page = (RelativeLayout) findViewById(R.id.rl_pageSelected);
		tv_page = (TextView) findViewById(R.id.tv_pageSelected);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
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
				// Shows position + 1, then hides the label 2000 ms later through a task posted on
				// the main thread.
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

	@Override
	public void onClick(View v) {
		// Back finishes this screen and info hides its own icon. Each tab starts its section with
		// FLAG_ACTIVITY_CLEAR_TOP, then finishes this screen so it does not stay underneath. The
		// video tab has no case and falls to default.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_phone:
			Utils.contactUs(VideoSearch.this, "", "category", "");
			break;
		case R.id.iv_info:
			iv_info.setVisibility(View.GONE);
			break;
		case R.id.tab_audio:
			Intent intent_audio = new Intent(VideoSearch.this,
					AudioActivity.class);
			intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_audio);
			finish();
			break;
		case R.id.tab_news:
			Intent intent_news = new Intent(VideoSearch.this,
					NewsActivity.class);
			intent_news.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_news);
			finish();
			break;
		case R.id.tab_bulletin:
			Intent intent_bulletin = new Intent(VideoSearch.this,
					BulletinActivity.class);
			intent_bulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_bulletin);
			finish();
			break;
		case R.id.tab_more:
			Intent intent_more = new Intent(VideoSearch.this,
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
