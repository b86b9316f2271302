/*
 * Lists audio category search results as swipeable pages of ten rows, shown through
 * LazyAdapter_AudioCategory. The results arrive in the launching Intent as a serialized list of
 * string maps. onCreate sets up the controls, computes how many pages are needed and names them.
 * callFragment then gives a ViewPager an adapter that copies each page's ten entries into a
 * fragment's arguments. Selecting a row opens AudioDetailActivity for its category, and the tab
 * icons switch to another section and finish this screen.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrarel.com.AudioDetailActivity;
import com.fenrarel.com.BulletinActivity;
import com.fenrarel.com.MoreActivity;
import com.fenrarel.com.NewsActivity;
import com.fenrarel.com.R;
import com.fenrarel.com.videoActivity;
import com.fenrarel.customListView.LazyAdapter_AudioCategory;
import com.fenrarel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioSearch extends FragmentActivity implements OnClickListener{

	RelativeLayout myloadinglayout, rl_page;
	Intent intent;
	TextView tv_page;
	String[] pageHeading;
	int pageCount;
	FragmentPagerAdapter adapter;
	ViewPager pager;
	/**
	 * audio_categoryList holds every result and is read by the adapter; paggingList is replaced on
	 * each getItem call, so only the last page built stays in it.
	 */
	ArrayList<HashMap<String, String>> audio_categoryList = null,paggingList,searchedList;
	
	String cat_id = "0";
	ImageView tab_audio, iv_back,tab_videos,tab_news,tab_bulletin,tab_more,iv_phone,iv_info;
	String parent_cat = "0";
	/**
	 * Built during activity construction, so it posts to the main thread, where the page overlay's
	 * visibility is changed.
	 */
	Handler pageHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is added
		// makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This statement hides the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.searchaudio);
				
		// Depends on setContentView having run, since every findViewById in initControls searches
		// that layout.
		initControls();
		
		intent = getIntent();
		// If the extra is absent the list remains null, so no pages are built and the pager is
		// left without an adapter.
		if(intent.hasExtra("searchedList"))
		{
			audio_categoryList = (ArrayList<HashMap<String, String>>) intent
					.getSerializableExtra("searchedList");
		}
		
		
		// Example: 10 results give (10 + 9) / 10 = 1 page, and 11 results give 2 pages, the second
		// holding one row.
		if(audio_categoryList != null){
		// ten items per page, a partly filled last page included
		pageCount = (audio_categoryList.size() + 9) / 10;
		
		pageHeading = new String[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pageHeading[i] = "Page" + (i + 1);
			
		}
		
		// Zero results would mean zero pages, so a single "Page1" heading is put in and the pager
		// shows one empty page.
		if(pageCount == 0){
			pageCount =1;
			pageHeading = new String[pageCount];
			pageHeading[0] = "Page1";
		}
		
		// Runs only after pageHeading and audio_categoryList are set, since the adapter reads
		// both.
		callFragment();
		
		}
	}

	/**
	 * The audio tab is only highlighted; no listener is set on it, so onClick never sees it.
	 */
	public void initControls() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_audio.setBackgroundResource(R.drawable.audiobtnselecttabbar);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		myloadinglayout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		rl_page = (RelativeLayout) findViewById(R.id.rl_pageSelected);
		tv_page = (TextView) findViewById(R.id.tv_pageSelected);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_info.setOnClickListener(this);
	}
	
	
	/**
	 * The headings must already exist, because setAdapter makes the pager query getCount right
	 * away.
	 */
	public void callFragment(){
		adapter = new audioCategoryAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The overlay shows the one-based page number and is hidden again 2000 ms after
				// the last page change.
				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText((position + 1) + "");
				// Removing all pending tasks before posting a new one keeps just the latest hide
				// timer, so rapid swipes do not hide the overlay early.
				pageHandler.removeCallbacksAndMessages(null);
				pageHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						rl_page.setVisibility(View.GONE);
						
					}
				}, 2000);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * Tab cases start their section and then call finish(), so this screen does not stay on the
	 * back stack under it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.iv_phone:	
			// Hands this activity, three empty strings and "category" to Utils.contactUs; the
			// behavior lives in that helper.
			Utils.contactUs(AudioSearch.this,"", "category","");
			break;	
			
		case R.id.iv_info:
			// Tapping the info icon just hides it; no other state changes.
			iv_info.setVisibility(View.GONE);
			break;	
			
		case R.id.tab_video:
			intent = new Intent(getApplicationContext(), videoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
			
		case R.id.tab_news:
			intent = new Intent(getApplicationContext(), NewsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
			
		case R.id.tab_bulletin:
			Intent intent_bulletin = new Intent(getApplicationContext(),BulletinActivity.class);
			intent_bulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_bulletin);
			finish();
			break;
			
		case R.id.tab_more:
			Intent intent_more = new Intent(getApplicationContext(),MoreActivity.class);
			intent_more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_more);
			finish();
			break;
			
			
		default:
			break;
		}
	}

	/**
	 * Builds one fragment per page index from the matching ten-entry slice.
	 */
	class audioCategoryAdapter extends FragmentPagerAdapter {
		public audioCategoryAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			// Example: position 1 with 14 results covers indices 10 to 19, and the size check lets
			// only 10 to 13 through.
			paggingList = new ArrayList<HashMap<String, String>>();
			for (int i = position * 10; i < (position * 10) + 10; i++) {
				if (i < (audio_categoryList.size())) {
					paggingList.add(audio_categoryList.get(i));
					}
			}
			
			Fragment myFragment = new audioCategoryFragment();
			Bundle data = new Bundle();
			data.putInt("position", position);
			
			// The key is the page index as text, such as "1", which the fragment rebuilds from the
			// "position" entry.
			data.putSerializable(position+"",paggingList);
			myFragment.setArguments(data);
			return myFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps lookups inside pageHeading, and each title is upper-cased, for
			// example "PAGE2".
			return pageHeading[position % pageHeading.length].toUpperCase();
		}

		@Override
		public int getCount() {
			// Never below 1 after onCreate has built the headings, because of the zero-page
			// fallback.
			return pageHeading.length;
		}

	}

	/**
	 * Static, so the framework can recreate it with the no-argument constructor; its rows come
	 * only from the arguments set in getItem.
	 */
	public static class audioCategoryFragment extends Fragment {

		private String mContent = "???";
		private static final String KEY_CONTENT = "videoFragment:Content";
		int position;
		ListView actualListView;
		LazyAdapter_AudioCategory mAdapter;
		ListView ptrv_data;
		ArrayList<HashMap<String, String>> pList;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pList = new ArrayList<HashMap<String, String>>();
			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}
			
			// The fragment keeps its arguments across recreation, so the same slice comes back
			// after a configuration change without a new getItem call.
			Bundle data = getArguments();
			position = data.getInt("position");
			pList = (ArrayList<HashMap<String, String>>) data.getSerializable(position + "");

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// A null parent means the view gets no layout parameters from the container.
			View view = inflater.inflate(R.layout.video_list_row, null);
			ptrv_data = (ListView) view.findViewById(R.id.ptrv_data);
			mAdapter = new LazyAdapter_AudioCategory(getActivity(), pList);
			ptrv_data.setAdapter(mAdapter);
			ptrv_data.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// The click position indexes pList directly, since no header rows are added to
					// the list.
					HashMap<String, String> hm = pList.get(position);
					String cat_id = hm.get("cat_id");
					// The "total_videos" field of the row is sent under the extra name "total".
					String total = hm.get("total_videos");
					Intent its = new Intent(getActivity(),AudioDetailActivity.class);
					its.putExtra("cat_id", cat_id);
					its.putExtra("total", total);
					startActivity(its);

				}
			});
			return view;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// mContent is written back under KEY_CONTENT, so a value restored in onCreate lasts
			// through every later save.
			outState.putString(KEY_CONTENT, mContent);

		}
	}
}
