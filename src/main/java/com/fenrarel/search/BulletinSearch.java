/*
 * Shows bulletin search results passed in by the launching Intent, paged ten rows at a time in a
 * ViewPager. onCreate turns the list into page headings and then wires the pager. The pager's
 * adapter copies each page's slice of the shared list into a fragment's arguments, and the
 * fragment lists those rows and opens a bulletin detail screen on tap. initControls must run
 * before callFragment because the page-change listener shows and hides the page badge it looks up.
 * The tab buttons switch to another section, clearing any activities above it in the task, and
 * close this screen.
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
import com.fenrarel.com.BulletinDetailActivity;
import com.fenrarel.com.MoreActivity;
import com.fenrarel.com.NewsActivity;
import com.fenrarel.com.R;
import com.fenrarel.com.videoActivity;
import com.fenrarel.customListView.LazyAdapter_Bulletin;
import com.fenrarel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class BulletinSearch extends FragmentActivity implements
		OnClickListener {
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
	ArrayList<HashMap<String, String>> bulletinList;
	ArrayList<HashMap<String, String>> searchedList;
	RelativeLayout rl_page;
	TextView tv_page;
	Intent intent;
	 boolean firstTime = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android refuses
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		 setContentView(R.layout.searchbulletin);
		initControls();
		intent=getIntent();
		
		if(intent.hasExtra("searchedList")){
			// If the extra is absent, bulletinList stays null, the paging block is skipped and the
			// pager is left without an adapter.
			bulletinList=(ArrayList<HashMap<String, String>>) intent.getSerializableExtra("searchedList");
		}
		if(bulletinList!=null){
		// one page per 10 items, including a partly filled last page
		pageCount=(bulletinList.size()+9)/10;
		// With 10 results (10+9)/10 = 1 page, and with 11 results the formula gives 2 pages, the
		// second holding a single row.
		pageHeading=new String[pageCount];
		for (int i = 0; i < pageCount; i++) {
			pageHeading[i]="Page"+(i+1);
		}
		
		// Zero results would give zero pages, so a single "Page1" is forced. getItem(0) then
		// yields an empty list instead of the pager having no pages.
		if(pageCount==0){
			pageCount=1;
			pageHeading=new String[pageCount];
			pageHeading[0]="Page1";
		}
		callFragment();
		}

	}

	public void initControls() {

		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		// Here the bulletin tab is shown as selected and gets no listener, while the more tab is
		// routed to onClick and opens MoreActivity.
		tab_bulletin.setBackgroundResource(R.drawable.bulletinbtnselecttabbar);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		myloadinglayout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		rl_page = (RelativeLayout) findViewById(R.id.rl_pageSelected);
		tv_page = (TextView) findViewById(R.id.tv_pageSelected);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}
	public void callFragment() {
		// pageViewerAdapter slices bulletinList and counts pageHeading, so both must already be
		// filled when this runs.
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
				// Displays the page number counted from 1, so selecting index 0 shows "1".
				tv_page.setText(arg0 + 1 + "");

				// A fresh hide task is posted 2000 ms after every selection and older ones are not
				// cancelled, so a quick second swipe can hide the badge early.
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
			// Back just finishes this screen and returns to the one that launched the search.
			finish();
			break;
		case R.id.iv_phone:
			Utils.contactUs(BulletinSearch.this, "", "category", "");

			break;
		case R.id.iv_info:
			iv_info.setVisibility(View.GONE);
			break;

		case R.id.tab_audio:
			Intent intent_audio = new Intent(getApplicationContext(),
					AudioActivity.class);
			// CLEAR_TOP closes any activities above an existing AudioActivity in this task before
			// delivering the Intent. The other tabs below use the same flag, and finish then
			// removes this screen.
			intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_audio);
			finish();
			break;

		case R.id.tab_video:
			Intent intent_video = new Intent(getApplicationContext(),
					videoActivity.class);
			intent_video.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_video);
			finish();
			break;
		case R.id.tab_news:
			Intent intent_news = new Intent(getApplicationContext(),
					NewsActivity.class);
			intent_news.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_news);
			finish();
			break;
		case R.id.tab_more:
			Intent intent_more = new Intent(getApplicationContext(),
					MoreActivity.class);
			intent_more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_more);
			finish();
			break;
		}

	}

	

	class pageViewerAdapter extends FragmentPagerAdapter {

		public pageViewerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Reassigned on every call, so the field only ever holds the latest slice. Each
			// fragment gets its own list object through its Bundle.
			paggingList = new ArrayList<HashMap<String, String>>();
			
			
			// Takes indexes from position*10 up to the smaller of position*10+10 and the list
			// size. With 15 items, position 1 copies indexes 10 to 14, and an empty list copies
			// nothing.
			for (int i = position * 10; i < (position * 10) + 10
					&& i < bulletinList.size(); i++) {
				paggingList.add(bulletinList.get(i));

			}
			// FragmentPagerAdapter asks for a page only when the FragmentManager does not already
			// hold its fragment, so each slice is built once per fragment instance.
			bulletinFragment myFragment = new bulletinFragment();
			
			Bundle data = new Bundle();
			data.putInt("position", position);
			// The key is the page number as text and must match what bulletinFragment builds from
			// "position".
			data.putSerializable("" + position, paggingList);
			myFragment.setArguments(data);
			return myFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// getCount returns pageHeading.length, so position stays below the length and the
			// modulo keeps the same index.
			return pageHeading[position % pageHeading.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return pageHeading.length;
		}
	}

	/**
	 * It must be public static with the default constructor so the framework can recreate it from
	 * its arguments alone.
	 */
	public static class bulletinFragment extends Fragment {

		private static final String KEY_CONTENT = "videoFragment:Content";

		LazyAdapter_Bulletin mAdapter;
		private String mContent = "???";
		ArrayList<HashMap<String, String>> pList;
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
			Bundle data = getArguments();
			// The arguments set in getItem survive fragment recreation, so the page index and its
			// slice come from them and not from savedInstanceState.
			position = data.getInt("position");
			pList = (ArrayList<HashMap<String, String>>) data
					.getSerializable(position + "");

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The view is inflated without attaching it, and the returned view is placed in the
			// pager by the fragment machinery.
			View view = inflater.inflate(R.layout.video_list_row, null);
			ptrv_data=(ListView)view.findViewById(R.id.ptrv_data);
			mAdapter = new LazyAdapter_Bulletin(getActivity(), pList);
			ptrv_data.setAdapter(mAdapter);
			  
			  ptrv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			        	
			        	// pos indexes pList directly because the list has no header views. Naming
			        	// it pos keeps the fragment's page position field visible here. A missing
			        	// "description" or "title" key passes a null extra.
			        	HashMap<String, String> hm = pList.get(pos);
						String desc=hm.get("description");
						String title=hm.get("title");
			            Intent its = new Intent(getActivity(), BulletinDetailActivity.class);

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
