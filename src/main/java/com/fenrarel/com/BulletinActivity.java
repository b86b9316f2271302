/*
 * Shows an RSS bulletin feed as pages of ten entries in a ViewPager, with a search box, page
 * arrows and a tab bar that switches to other activities. initControls wires the views and calls
 * loadingData, which runs GetBulletin to read the feed into the shared bulletinList; its
 * onPostExecute derives pageHeading and calls callFragment to build the pager. After that first
 * load, Updater tasks sleep, re-read the feed and rebuild the pager when the entry count changes,
 * each one starting another. Pages, search and the updaters all share bulletinList and pageHeading
 * on the activity, and onDestroy cancels the running tasks.
 */
package com.fenrarel.com;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrarel.customListView.LazyAdapter_Bulletin;
import com.fenrarel.saxrssreader.RssFeed;
import com.fenrarel.saxrssreader.RssItem;
import com.fenrarel.saxrssreader.RssReader;
import com.fenrarel.search.BulletinSearch;
import com.fenrarel.utils.InternetConnection;
import com.fenrarel.utils.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class BulletinActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Default feed address; initControls replaces it with the "bulletin" preference whenever that
	 * preference is non-empty.
	 */
	String bulletin_url = "http://www.visa-feeds.example/feed/visa-bulletin/rss.xml";
	FragmentStatePagerAdapter adapter;
	/**
	 * One title per pager page; its length is the adapter's page count, so it must be set before
	 * callFragment runs.
	 */
	String[] pageHeading;
	/**
	 * Every feed entry as a map with title, postMonth, postDay and description keys; written by
	 * both background tasks and read by search and paging.
	 */
	ArrayList<HashMap<String,String>> bulletinList;
	ArrayList<HashMap<String,String>> searchedList;
	ArrayList<HashMap<String,String>> paggingList;
	ImageView iv_phone, iv_info,iv_pageLeft,iv_pageRight;
	EditText et_search;
	Parcelable state;
	ImageView tab_bulletin, tab_news,tab_videos ,tab_audio,tab_more;
	ViewPager pager;
	int pageCount ;
	/**
	 * Zero-based index of the shown page, kept in step by the page listener and callFragment;
	 * being static, it is shared by every instance of the activity.
	 */
	static int currentPage = 1;
	RelativeLayout myloadinglayout,rl_page;
	TextView tv_page;
	/**
	 * True until the first GetBulletin finishes; it gates the loading overlay and the start of the
	 * Updater chain.
	 */
	boolean firstTime = true;
	Updater updater;
	GetBulletin getBulletin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_bulletin);
		// The Utils preferences and editor are created once and then reused; the feed URL lookup
		// and the bulletinInfo flag in this class rely on them being set here.
		if(Utils.sp == null)
		{
			Utils.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor = Utils.sp.edit();
		}
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initControls();
	}
	
	/**
	 * Must run after setContentView, since every lookup depends on the inflated layout; it ends by
	 * starting the first load.
	 */
	public void initControls() {
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_bulletin.setBackgroundResource(R.drawable.bulletinbtnselecttabbar);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		myloadinglayout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		rl_page = (RelativeLayout) findViewById(R.id.rl_pageSelected);
		tv_page = (TextView) findViewById(R.id.tv_pageSelected);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		iv_pageLeft = (ImageView) findViewById(R.id.iv_pageLeft);
		iv_pageRight = (ImageView) findViewById(R.id.iv_pageRight);


		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		iv_pageLeft.setOnClickListener(this);
		iv_pageRight.setOnClickListener(this);
		
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; other actions return false and
				// get default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					System.out.println("searchList >> reached");
					
					searchedList = new ArrayList<HashMap<String,String>>();
					
					// With no loaded entries or an empty box nothing is matched or shown, though
					// the action still counts as handled.
					if(bulletinList !=null && et_search.length()>0){
						for (int i = 0; i < bulletinList.size(); i++) {
							// Case-insensitive substring test on the title, e.g. typing "june"
							// matches any title containing "June".
							if(bulletinList.get(i).get("title").toLowerCase().
									contains(et_search.getText().toString().toLowerCase())){
								searchedList.add(bulletinList.get(i));
							}
						}
						if(searchedList.size()>0){
							myloadinglayout.setVisibility(View.VISIBLE);
							// The overlay stays up for 2000 ms before BulletinSearch opens with
							// the matched maps as an extra.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									myloadinglayout.setVisibility(View.GONE);
									Intent intent = new Intent(BulletinActivity.this, BulletinSearch.class);
									intent.putExtra("searchedList", searchedList);
									startActivity(intent);								}
							}, 2000);
						
						}else{
							Utils.showMkInfo(BulletinActivity.this, "No result found.");
						}
						
						
					}
					
					handled = true;
				}
				
				return handled;
			}
		});
		if (!Utils.sp.getString("bulletin", "").equals("")) {
			bulletin_url = Utils.sp.getString("bulletin", "");
		}
		
		System.out.println("Bulletin Visa URL is "+bulletin_url);
		loadingData();

	}
	
	public void loadingData(){
		// Without a connection only the no_internet message is shown; no task runs, so the Updater
		// chain is never started either.
		if(InternetConnection.CheckInternetConnection(this)){
			System.out.println("Loading Data..."+InternetConnection.CheckInternetConnection(this));
			getBulletin = new GetBulletin();
			// When Utils.currentOs is at least Utils.ICS the task runs on the shared thread pool rather
			// than the default executor, so it can run alongside other tasks.
			if(Utils.currentOs>=Utils.ICS)
				getBulletin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				getBulletin.execute();

			
		}else{
			Utils.showMkError(this, getResources().getString(R.string.no_internet));
		}
	}
	/**
	 * First read of the feed; doInBackground returns null, so results reach onPostExecute only
	 * through bulletinList and the exception flag.
	 */
	private class GetBulletin extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		ProgressDialog mProgressDialog1;
		int exception = 0;
		

		@Override
		protected void onPreExecute() {
			// Only the first load shows the overlay; later reads happen silently.
			if(firstTime)
				myloadinglayout.setVisibility(View.VISIBLE);

		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			try {
				// bulletinList is replaced by a new empty list before the read starts and is then
				// filled entry by entry.
				bulletinList = new ArrayList<HashMap<String, String>>();
				RssFeed feed = RssReader.read(new URL(bulletin_url));
				ArrayList<RssItem> rssItems = feed.getRssItems();
				for (RssItem rssItem : rssItems) {
					HashMap<String, String> vhm = new HashMap<String, String>();
					vhm.put("title", rssItem.getTitle());
					// The publication date's text is split on spaces; index 1 is stored as the
					// month and index 2 as the day, so fewer than three parts throw and land in
					// the catch.
					String[] splitdata = rssItem.getPubDate().toString().split(" ");
					System.out.println("title in bulletin ===>"+rssItem.getTitle());
					vhm.put("postMonth", splitdata[1]);
					vhm.put("postDay", splitdata[2]);
					vhm.put("description",rssItem.getDescription());
					bulletinList.add(vhm);
				}

			} catch (Exception e) {
				// Any failure, whether from the URL, the network, parsing or a short date string,
				// reaches onPostExecute only through this flag.
				exception = 1;
				System.out.println("error..................."+e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			if(firstTime)
				myloadinglayout.setVisibility(View.GONE);
			if(exception != 1){
				
				// The info icon is shown once: the default "0" shows it and stores "1", so later
				// loads skip it; tapping it hides it.
				if (Utils.sp.getString("bulletinInfo", "0").equals("0")) {

					iv_info.setVisibility(View.VISIBLE);
					Utils.spEditor.putString("bulletinInfo", "1").commit();
					
				}

				// ten bulletin items per page
					pageCount = bulletinList.size()/10;
				// Rounds up: 23 entries give 23/10 = 2 plus one for the remainder 3, so 3 pages,
				// while exactly 20 give 2.
				if(bulletinList.size()%10 != 0){
					pageCount = pageCount + 1;
				}
				pageHeading = new String[pageCount];
				for (int i = 0; i < pageCount; i++) {
					pageHeading[i] = "Page" + (i+1);
				}
				
				
				// An empty feed yields zero pages; one page titled Page1 is kept so the pager
				// still has an item.
				if(pageCount == 0){
					pageCount = 1;
					pageHeading = new String[pageCount];
				
					pageHeading[0] = "Page1";
				}
				
			
				callFragment();
				
			}
			else
			{	exception = 0;
				// On failure no pager is built and the load error is shown; the flag has already
				// been reset for the next run.
				System.out.println("Exception Generated..."+InternetConnection.CheckInternetConnection(BulletinActivity.this));
				Utils.showLoadError(BulletinActivity.this);
				
			}
			// After the first load the periodic Updater starts; each one starts the next.
			if(firstTime)
			{
				// This runs whether the load succeeded or failed, so a failed first load is read
				// again by the first Updater three hours later.
				firstTime = false;
				updater = new Updater();
				if(Utils.currentOs>=Utils.ICS)
					updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					updater.execute();
			}

		}

	}

	/**
	 * Builds a new adapter and attaches it to the pager each time, so both the first load and
	 * every Updater refresh rebuild all pages from bulletinList and pageHeading.
	 */
	public void callFragment()
	{
		adapter = new pageViewerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText((position+1)+"");
				// Zero-based, so the third page is stored as 2 while the badge shows 3; the arrow
				// buttons step from this value.
				currentPage = position;
				
				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText((position+1)+"");
				// With 3 pages, position 2 is at least 3 - 1, so the right arrow hides on the last
				// page.
				if(position >= adapter.getCount()-1)
				{
					iv_pageRight.setVisibility(View.GONE);
				} else{
					iv_pageRight.setVisibility(View.VISIBLE);
				}
				if(position > 0){
					iv_pageLeft.setVisibility(View.VISIBLE);
				} else { iv_pageLeft.setVisibility(View.GONE); }
				// The page-number badge hides again 2000 ms after each page change.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						rl_page.setVisibility(View.GONE);
					
					}
				}, 2000);
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int scrollState) {
				
			}
		});
		
		// Arrow visibility is recomputed for whatever item the pager shows after the new adapter;
		// with one page both arrows are hidden, because 0 >= 0 and 0 is not above 0.
		currentPage = pager.getCurrentItem();
		if(currentPage >= adapter.getCount()-1)
		{
			iv_pageRight.setVisibility(View.GONE);
		} else{
			iv_pageRight.setVisibility(View.VISIBLE);
		}
		
		if(currentPage <= adapter.getCount()-1 && currentPage>0){
			iv_pageLeft.setVisibility(View.VISIBLE);
		} else { iv_pageLeft.setVisibility(View.GONE); }
	}

	/**
	 * FragmentStatePagerAdapter that shows the bulletin list
	 * ten items per page
	 */
	class pageViewerAdapter extends FragmentStatePagerAdapter {

		public pageViewerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			paggingList = new ArrayList<HashMap<String,String>>();
			// Page n takes indices n*10 to n*10+9 and stops at the list end; with 23 entries, page
			// 2 gets indices 20 to 22.
			for (int i = (position*10) ; i < (position*10)+10; i++) {
				
				if(i<bulletinList.size()){
					paggingList.add(bulletinList.get(i));
				}else { 
					break;
				}
					
			}
			
			bulletinFragment myFragment = new bulletinFragment();
			Bundle data = new Bundle();
			data.putInt("position", position);
			// The key is the page number as text, e.g. "2" for the third page; bulletinFragment reads
			// it back with the same key.
			data.putSerializable(position+"", paggingList);
			myFragment.setArguments(data);
			
			return myFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside pageHeading; titles appear upper-cased, e.g.
			// "PAGE1".
			return pageHeading[position
			                    % pageHeading.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return pageHeading.length;
		}

	}


	/**
	 * One pager page: it lists the slice of entries that getItem put in its arguments, and a tap
	 * opens BulletinDetailActivity for that entry.
	 */
	public static class bulletinFragment extends Fragment {
		private static final String KEY_CONTENT = "videoFragment:Content";

		private String mContent = "???";
		LazyAdapter_Bulletin mAdapter;
		ArrayList<HashMap<String, String>> pList;
		
		ListView ptrv_data;
		int position ;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pList = new ArrayList<HashMap<String,String>>();
			// mContent is restored from saved state only when that state holds KEY_CONTENT;
			// otherwise it keeps "???".
			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}
			
			Bundle data = getArguments();
			position = data.getInt("position");
			pList = (ArrayList<HashMap<String, String>>) data.getSerializable(position+"");
			
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		
			View view = inflater.inflate(R.layout.video_list_row, null);
			ptrv_data = (ListView) view.findViewById(R.id.ptrv_data);
			mAdapter = new LazyAdapter_Bulletin(getActivity(), pList);
			ptrv_data.setAdapter(mAdapter);
			ptrv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View clickedView,
						int position, long id) {
					
					// The click position is the row within this page, 0 to 9, so it indexes pList
					// and not bulletinList.
					HashMap<String,String> hm = pList.get(position);
					String desc = hm.get("description");
					String title = hm.get("title");
					
					Intent its = new Intent(getActivity(),
							BulletinDetailActivity.class);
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
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(updater != null && !updater.isCancelled()){
			updater.cancel(true);
			updater = null;
			System.out.println("updater of bulletin is cancelled ...");
		}
		if(getBulletin != null && !getBulletin.isCancelled()){
			getBulletin.cancel(true);
			getBulletin = null;
			System.out.println("getBulletin of bulletin is cancelled ...");
		}
	}

	public void hideKeyboard(View view) {
		  // The keyboard is hidden through the search box's window token.
		  InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_phone:
			Utils.contactUs(this,"","category","");
			break;
		case R.id.iv_info:
			iv_info.setVisibility(View.GONE);
			break;
		case R.id.iv_pageLeft:
			// Steps one page back from the zero-based currentPage; the left arrow is hidden on the
			// first page.
			pager.setCurrentItem(currentPage -1);
			break;
		case R.id.iv_pageRight:
			pager.setCurrentItem(currentPage +1);
			break;
		// Each tab starts its activity with FLAG_ACTIVITY_CLEAR_TOP and finishes this one, so
		// leaving the bulletin tab also reaches onDestroy and cancels the feed tasks.
		case R.id.tab_audio: 
			
			Intent intent_audio = new Intent(getApplicationContext(),
					AudioActivity.class);
			intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_audio);
			finish();
			break;
		case R.id.tab_video:

			Intent intent1 = new Intent(getApplicationContext(),
					videoActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			
			
			break;
		case R.id.tab_news: 
			Intent intent11 = new Intent(getApplicationContext(),
					NewsActivity.class);
			intent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent11);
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
	
	/**
	 * Background refresh: it sleeps, reads the feed into a new list, then on the main thread
	 * rebuilds the pager if the entry count changed and starts the next Updater.
	 */
	private class Updater extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		int exception_update = 0;
		int newsize = 0, oldSize = 0;
		
		
		@Override
		protected void onPreExecute() {

		}
		
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			try {
				// re-read the feed three hours after the start; onPostExecute starts the next read
				Thread.sleep(3*60*60*1000);
				// oldSize is taken before the read and stays 0 when the list is empty, so a failed
				// first load is rebuilt as soon as a read succeeds.
				if(bulletinList !=null
						&& bulletinList.size()>0){
					oldSize = bulletinList.size();
				}

				RssFeed feed = RssReader.read(new URL(bulletin_url));
				// filled aside and swapped in whole, so pages and searches never see it half built
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				ArrayList<RssItem> rssItems = feed.getRssItems();
				for (RssItem rssItem : rssItems) {
					HashMap<String, String> vhm = new HashMap<String, String>();
					vhm.put("title", rssItem.getTitle());
					String[] splitdata = rssItem.getPubDate().toString().split(" ");
					vhm.put("postMonth", splitdata[1]);
					vhm.put("postDay", splitdata[2]);
					vhm.put("description",rssItem.getDescription());
					list.add(vhm);
				}
				bulletinList = list;

				if(bulletinList != null
						&& bulletinList.size()>0){
					newsize = bulletinList.size();
				}

			} catch (Exception e) {
				exception_update = 1;
				System.out.println("error..................."+e);
				// a cancelled updater must not restart itself
				if(isCancelled())
					return null;
				// When the field still points at this task, cancelling it makes AsyncTask skip
				// this task's onPostExecute, so only the Updater started next continues the cycle.
				if(!updater.isCancelled()){
					updater.cancel(true);
				}
				updater = new Updater();
				if(Utils.currentOs>=Utils.ICS)
					updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					updater.execute();

			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// Only the entry count is compared: going from 23 to 25 entries rebuilds the pages,
			// but a feed that keeps its count with new content does not.
			if(oldSize != newsize && newsize >0){
				// Rounds up like the first load: 25 entries give (25+9)/10 = 3 pages, and 20 give
				// 29/10 = 2.
				pageHeading = new String[(newsize+9)/10];
				for (int i = 0; i < pageHeading.length; i++) {
					pageHeading[i] = "Page" + (i+1);
				}
				callFragment();
			}else{
				System.out.println("......... No need to update in Bulletin .......");
			}
			// The next Updater is started whether or not the pages changed, so the refresh repeats
			// until onDestroy cancels it.
			updater = new Updater();
			if(Utils.currentOs>=Utils.ICS)
				updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				updater.execute();
		}

	}
	
}
