/*
 * Shows a list of blog search results passed in by the launching Intent, split into pages of ten
 * rows in a ViewPager. onCreate reads the list and builds one heading per page, then sets up the
 * pager. The pager's adapter cuts the shared list into per-page slices and hands each slice to a
 * fragment, which lists the rows and opens a detail screen when one is tapped. Views are looked up
 * in initControls before the pager is wired, because the page-change listener uses the page badge
 * views. Tab buttons open another section and close this screen.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrarel.com.AudioActivity;
import com.fenrarel.com.BlogDetailActivity;
import com.fenrarel.com.BulletinActivity;
import com.fenrarel.com.NewsActivity;
import com.fenrarel.com.R;
import com.fenrarel.com.videoActivity;
import com.fenrarel.customListView.LazyAdapter_Bulletin;
import com.fenrarel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class BlogSearch extends FragmentActivity implements OnClickListener {
	String[] pageHeading;
	int pageCount;
	ImageView iv_back;
	RelativeLayout myloadinglayout;
	ArrayList<HashMap<String, String>> paggingList;
	FragmentPagerAdapter adapter;
	ViewPager pager;
	ImageView tab_bulletin;
	ImageView tab_videos;
	ImageView tab_news;
	ImageView tab_audio;
	ImageView tab_more;
	ImageView iv_info;
	ImageView iv_phone;
	ArrayList<HashMap<String, String>> blogList;
	ArrayList<HashMap<String, String>> searchedList;
	RelativeLayout rl_page;
	TextView tv_page;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView installs the content, or Android
		// throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.searchblog);
		initControls();
		intent=getIntent();
		
		if(intent.hasExtra("searchedList")){
			// Without this extra blogList stays null and the block below is skipped, so no adapter
			// is ever set and the pager shows nothing.
			blogList=(ArrayList<HashMap<String, String>>) intent.getSerializableExtra("searchedList");
		}
		if(blogList!=null){
		// one page per 10 items, including a partly filled last page
		pageCount=(blogList.size()+9)/10;
		// For 23 results pageCount is (23+9)/10 = 3, which gives the headings Page1 to Page3 for
		// slices of 10, 10 and 3 rows.
		pageHeading=new String[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pageHeading[i]="Page"+(i+1);
		}
		
		// An empty result list gives 0 pages. Forcing one page keeps getCount above zero, and
		// getItem(0) then builds an empty slice, so a single empty list is shown.
		if(pageCount==0){
			pageCount=1;
			pageHeading=new String[pageCount];
			pageHeading[0]="Page1";
		}
		callFragment();
		}

	}
	//intialization of Control buttons and other required variables 
	public void initControls() {
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		// This screen marks the more tab as selected and gives it no click listener, so only back,
		// phone, info and the other four tabs reach onClick.
		tab_more.setBackgroundResource(R.drawable.morebtnselecttabbar);
		myloadinglayout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		rl_page = (RelativeLayout) findViewById(R.id.rl_pageSelected);
		tv_page = (TextView) findViewById(R.id.tv_pageSelected);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_info=(ImageView)findViewById(R.id.iv_info);
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}
	//intialization of pager to show list of blog items
	public void callFragment() {
		// The adapter reads blogList and pageHeading when it builds pages, so this must run only
		// after onCreate has set both.
		adapter = new pageViewerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				rl_page.setVisibility(View.VISIBLE);
				// Shows the page number counted from 1, so arg0 = 2 displays "3".
				tv_page.setText(arg0 + 1 + "");

				// Each selection posts its own hide task and never removes earlier ones. After
				// quick swipes, an older task can hide the badge less than two seconds after the
				// latest page change.
				Handler pageHandler = new Handler();
				pageHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						rl_page.setVisibility(View.GONE);
					}
				},2000);

			}
		});
	}

	@Override
	public void onClick(View clicked_view) {
		switch (clicked_view.getId()) {

		
		case R.id.iv_back:
			// Back only closes this screen, which returns to whatever started the search.
			finish();
			break;
		case R.id.iv_phone:
			Utils.contactUs(BlogSearch.this, "", "category", "");

			break;
		case R.id.iv_info:
			iv_info.setVisibility(View.GONE);
			break;
			
		case R.id.tab_audio:
			// Each tab starts its section and then finishes this screen, so the search results are
			// not left on the back stack.
			Intent intent_audio = new Intent(getApplicationContext(),
					AudioActivity.class);
			startActivity(intent_audio);
			finish();
			break;

		case R.id.tab_video:
			Intent intent_video = new Intent(getApplicationContext(),
					videoActivity.class);
			startActivity(intent_video);
			finish();

			break;
		case R.id.tab_news:
			Intent intent1 = new Intent(getApplicationContext(),
					NewsActivity.class);
			
			startActivity(intent1);
			finish();
			break;
		case R.id.tab_bulletin:
			Intent intent_bulletin = new Intent(getApplicationContext(),
					BulletinActivity.class);
			startActivity(intent_bulletin);
			finish();
			break;
		}

	}

	//viewpager adapter to show data in pages
	class pageViewerAdapter extends FragmentPagerAdapter {
		public pageViewerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {

			// The field is replaced on every call, so it only holds the most recently built slice.
			// Each fragment keeps its own list through its arguments.
			paggingList = new ArrayList<HashMap<String, String>>();
			
			
			// Copies indexes from position*10 up to, but not including, the smaller of
			// position*10+10 and the list size. With 23 items, position 2 copies 20, 21 and 22.
			// Position 0 of an empty list copies nothing.
			for (int i = position * 10; i < (position * 10) + 10
					&& i < blogList.size(); i++) {
				paggingList.add(blogList.get(i));

			}
			// FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
			// that page yet, so a page is sliced once and later reuses its stored arguments.
			blogFragment myFragment = new blogFragment();
			
			Bundle data = new Bundle();
			data.putInt("position", position);
			// The slice is stored under the page number as a string; blogFragment reads it back
			// using the "position" value, so both keys must stay in step.
			data.putSerializable("" + position, paggingList);
			myFragment.setArguments(data);
			return myFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Positions run from 0 to length-1 because getCount returns the same length, so the
			// modulo leaves them unchanged.
			return pageHeading[position % pageHeading.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return pageHeading.length;
		}
	}
	/**
	 * It is public static so the framework can recreate it through its no-argument constructor,
	 * rebuilding it only from its arguments.
	 */
	public static class blogFragment extends Fragment {
		private static final String KEY_CONTENT = "videoFragment:Content";

		ListView actualListView,ptrv_data;
		LazyAdapter_Bulletin mAdapter;
		private String mContent = "???";
		ArrayList<HashMap<String, String>> pList;

		int position;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pList = new ArrayList<HashMap<String, String>>();
			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}
			Bundle data = getArguments();
			// getItem always sets the arguments and they are kept across recreation, so the page
			// index and its slice are read from them rather than from savedInstanceState.
			position = data.getInt("position");
			pList = (ArrayList<HashMap<String, String>>) data
					.getSerializable(position + "");

		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated without a parent so it is not attached here. The fragment machinery adds
			// the returned view to the pager.
			View view = inflater.inflate(R.layout.video_list_row, null);
			ptrv_data=(ListView)view.findViewById(R.id.ptrv_data);
			
			mAdapter = new LazyAdapter_Bulletin(getActivity(), pList);
			ptrv_data.setAdapter(mAdapter);
			  ptrv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        	
			        	// No header views are added to the list, so the clicked position indexes
			        	// pList directly. This parameter shadows the fragment's position field and
			        	// means the row, not the page. A row missing "description" or "title"
			        	// passes a null extra.
			        	HashMap<String, String> hm = pList.get(position);
						String desc=hm.get("description");
						String title=hm.get("title");
			            Intent its = new Intent(getActivity(), BlogDetailActivity.class);

						its.putExtra("description", desc);
						its.putExtra("title", title);
						startActivity(its);
			        }
			    });
			return view;
		}

		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString(KEY_CONTENT, mContent);
		}
	}

}
