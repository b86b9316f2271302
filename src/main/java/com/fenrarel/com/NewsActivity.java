/*
 * Shows an RSS news feed as pages of ten items in a swipeable pager, with title search and a
 * background refresh. onCreate picks the feed address and starts GetNews, which runs callRss off
 * the UI thread to fill newsList and Utils.newsList. It then builds the page headings and calls
 * callFragment to set up the pager. GetNews also starts an Updater chain that re-reads the feed
 * every three hours and rebuilds the pager when the item count changes. Each page is a
 * newsFragment that gets its ten-item slice through its arguments; the tab bar replaces this
 * screen with another section.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.fenrarel.search.NewsSearch;
import com.fenrarel.utils.InternetConnection;
import com.fenrarel.utils.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.SAXException;

public class NewsActivity extends FragmentActivity implements View.OnClickListener {
	
	ViewPager pager;
	ImageView tab_news,tab_audio,tab_bulletin,tab_videos,tab_more,iv_phone,iv_info,iv_pageLeft,iv_pageRight;
	/**
	 * Default feed address; onCreate replaces it with the stored "news" preference when that value
	 * is not empty.
	 */
	String news_url= "http://www.examplefirm.example/news/feed";
	/**
	 * newsList holds the whole parsed feed and is read by the pager adapter, the search box and
	 * Updater; paggingList is rebuilt on every getItem call.
	 */
	ArrayList<HashMap<String, String>> newsList,paggingList;
	RelativeLayout myloadinglayout;
	TextView tv_page;
	RelativeLayout rl_page;
	EditText et_search;
	/**
	 * Zero-based index of the page on screen, despite its starting value; it is static, so all
	 * instances share it, and the arrow buttons step from it.
	 */
	static int currentPage=1;
	int pageCount;
	/**
	 * Its length is the pager's page count, as returned by getCount.
	 */
	String pageHeading[];
	FragmentStatePagerAdapter adapter;
	GetNews getNews ;
	Updater updater ;
	ArrayList<HashMap<String, String>> searchedList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_news);
		if(Utils.sp == null){
			Utils.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor = Utils.sp.edit();
		}
		
		initControls();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		if(!Utils.sp.getString("news", "").equals("")){
			news_url =Utils.sp.getString("news", "");
		}
		
		if (InternetConnection.CheckInternetConnection(this)) {
			getNews = new GetNews();
			// On API 14 and up the task goes to the thread pool, so the sleeping Updater does not
			// hold up other AsyncTasks queued on the default serial executor.
			if(Utils.currentOs >= Utils.ICS){
				getNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				getNews.execute();
			}
		} else {
			Utils.showMkError(this, getResources().getString(R.string.no_internet));
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Returns to the page index stored under "pagePosition", where -1 means none stored; pager
		// stays null until the first load has reached callFragment, and until then nothing
		// happens.
		int pos = Utils.sp.getInt("pagePosition", -1);
		if(pager!=null && pos!= -1)
			pager.setCurrentItem(pos);
	}
	
	public void initControls() {
		
		tab_bulletin=(ImageView) findViewById(R.id.tab_bulletin);
		tab_videos=(ImageView) findViewById(R.id.tab_video);
		tab_news=(ImageView) findViewById(R.id.tab_news);
		// Marks the news tab as the current section.
		tab_news.setBackgroundResource(R.drawable.newsbtnselecttabbar);
		tab_audio=(ImageView) findViewById(R.id.tab_audio);
		tab_more=(ImageView) findViewById(R.id.tab_more);
		myloadinglayout=(RelativeLayout) findViewById(R.id.myloadinglayout);
		iv_phone=(ImageView) findViewById(R.id.iv_phone);
		iv_info=(ImageView) findViewById(R.id.iv_info);
		iv_pageLeft=(ImageView) findViewById(R.id.iv_pageLeft);
		iv_pageRight=(ImageView) findViewById(R.id.iv_pageRight);
		rl_page=(RelativeLayout) findViewById(R.id.rl_pageSelected);
		et_search=(EditText) findViewById(R.id.et_search);
		tv_page=(TextView) findViewById(R.id.tv_pageSelected);
				
		tab_videos.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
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
				// Only the search action is handled; any other action returns false so the default
				// handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					searchedList=new ArrayList<HashMap<String,String>>();
					
					// Case-insensitive substring match on titles, so a query of "tax" matches "New
					// Tax Rules"; if the feed is not loaded yet or the box is empty, nothing
					// happens but the action is still consumed.
					if(newsList!=null && et_search.length()>0){
						for(int i=0;i<newsList.size();i++){
							if(newsList.get(i).get("title").toLowerCase().contains(et_search.getText().toString().toLowerCase())){
								searchedList.add(newsList.get(i));
							}
						}
						if(searchedList.size()>0){
							myloadinglayout.setVisibility(View.VISIBLE);
							// The loading overlay stays up for 2 seconds, then NewsSearch opens
							// with the matching items passed as a serializable extra.
							new Handler().postDelayed(new Runnable() {
								 
								@Override
								public void run() {
									myloadinglayout.setVisibility(View.GONE);
									Intent it=new Intent(NewsActivity.this,NewsSearch.class);
									it.putExtra("searchedList", searchedList);
									startActivity(it);
								}
							}, 2000);
						}else{
							Utils.showMkInfo(NewsActivity.this, "No result found.");
						}
					}
					
					handled = true;
				}
				return handled;
			}
		});
		
	}
	
	public void callRss() throws MalformedURLException, SAXException, IOException {
		// newsList is replaced once the feed is read, so pages and searches never see it half built;
		// a read that throws leaves the previous list.
		ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
		// Fetches and parses the feed; network and parse errors reach the caller, where GetNews
		// and Updater catch them.
		RssFeed feed = RssReader.read(new URL(news_url));
		ArrayList<RssItem> rssItems = feed.getRssItems();
		for(RssItem rssItem : rssItems)
		{
			HashMap<String, String> vhm=new HashMap<String, String>();
			vhm.put("title",rssItem.getTitle());
			// The publication date string is split on spaces, and tokens 1 and 2 are kept as month
			// and day; a string with fewer than three tokens throws, which the callers treat like
			// any failed read.
			String[] splitdata=rssItem.getPubDate().toString().split(" ");
			vhm.put("postMonth",splitdata[1]);
			vhm.put("postDay",splitdata[2]);
			vhm.put("description",rssItem.getDescription());
			list.add(vhm);
		}
		newsList=list;
		Utils.newsList = newsList;
	}

	public void callFragment(){
		System.out.println("page size"+pageCount);
		// A new adapter is built on each call so that the current pageHeading length becomes the
		// page count; it must run on the UI thread after pageHeading is set.
		adapter=new pageViewerAdapter(getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText(position+1+"");
				currentPage=position;
				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText(position+1+"");
				// The right arrow is hidden on the last page and the left arrow on the first; with
				// 3 pages, position 2 hides the right arrow and shows the left.
				if(position>=adapter.getCount()-1){
					iv_pageRight.setVisibility(View.GONE);
				}else{
					iv_pageRight.setVisibility(View.VISIBLE);
				}
				
				if(position>0){
					iv_pageLeft.setVisibility(View.VISIBLE);
				}else{
					iv_pageLeft.setVisibility(View.GONE);
				}
				// The page-number badge hides 2 seconds after each page change.
				new Handler().postDelayed(new Runnable() {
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
		
		// Sets the arrows for the page shown right after setAdapter, because the listener above
		// only reacts to later selections.
		currentPage=pager.getCurrentItem();
		if(currentPage>= adapter.getCount()-1){
			iv_pageRight.setVisibility(View.GONE);
		}else{
			iv_pageRight.setVisibility(View.VISIBLE);
		}
		
		if(currentPage<= adapter.getCount()-1 && currentPage>0){
			iv_pageLeft.setVisibility(View.VISIBLE);
		}else{
			iv_pageLeft.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both tasks interrupts a sleeping Updater and stops their onPostExecute from
		// rebuilding the pager once the screen is gone.
		if(updater!=null && !updater.isCancelled()){
			updater.cancel(true);
			updater = null;
			System.out.println("updater of news is cancelled ...");
		}
		if(getNews!=null && !getNews.isCancelled()){
			getNews.cancel(true);
			getNews = null;
			System.out.println("getNews of news is cancelled ...");
		}
	}
	
	/**
	 * Builds each page from a slice of newsList; the number of pages comes from pageHeading.
	 */
	class pageViewerAdapter extends FragmentStatePagerAdapter {
		
		public pageViewerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			paggingList=new ArrayList<HashMap<String,String>>();
			// Page p covers indices p*10 to p*10+9, clipped to the list size; with 23 items, page
			// 2 gets indices 20 to 22.
			for(int i=position*10;i<(position*10)+10 && i<newsList.size();i++){
				paggingList.add(newsList.get(i));
			}	
			newsFragment  myFragment = new newsFragment();
			Bundle data = new Bundle();
			data.putInt("position",position);
			// The list is stored under the page index as a string; newsFragment.onCreate reads it
			// back with the same key, so both must change together.
			data.putSerializable(position+"", paggingList);
			myFragment.setArguments(data);
			return myFragment;
		}
		

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the heading array.
			return pageHeading[position % pageHeading.length].toUpperCase();
		}
		
		@Override
		public int getCount() {
			return pageHeading.length;
		}
	}
	
	/**
	 * Static, so it holds no reference to the activity; all of its data comes from the arguments
	 * bundle.
	 */
	public static class newsFragment extends Fragment {
		private static final String KEY_CONTENT = "videoFragment:Content";
		ListView ptrv_data;
		ListView actualListView;
		ArrayList<HashMap<String, String>> pList;
		int position;
		private String mContent = "???";
		LazyAdapter_Bulletin mAdapter;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pList=new ArrayList<HashMap<String,String>>();
			if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}
			Bundle data = getArguments();
			position=data.getInt("position");
			// Reads the slice back under the page index key written by getItem.
			pList=(ArrayList<HashMap<String, String>>) data.getSerializable(position+"");
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.video_list_row, null);
			ptrv_data=(ListView) view.findViewById(R.id.ptrv_data);
			mAdapter = new LazyAdapter_Bulletin(getActivity(),pList);
			ptrv_data.setAdapter(mAdapter);
			ptrv_data.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				// Both indices are passed as strings; listposition is the row within this page and
				// position is the page, so the third row on the second page sends "2" and "1".
				public void onItemClick(AdapterView<?> parent, View view,int listposition, long id) {
					HashMap<String, String> hm=pList.get(listposition);
					String desc=hm.get("description");
					String title = hm.get("title");
					Intent its=new Intent(getActivity(),NewDetailActivity.class);
					its.putExtra("description", desc);
					its.putExtra("title", title);
					its.putExtra("listPosition", listposition+"");
					its.putExtra("pagePosition", position+"");
					startActivity(its);
				}});
			return view;
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString(KEY_CONTENT, mContent);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_phone:
			Utils.contactUs(this,"","category","");
			break;
		case R.id.iv_info:
			// Dismisses the first-run info hint.
			iv_info.setVisibility(View.GONE);
			break;
		case R.id.iv_pageLeft:
			// The arrows move one page from currentPage; ViewPager clamps an index outside 0 to
			// count-1.
			pager.setCurrentItem(currentPage-1);
			break;
		case R.id.iv_pageRight:
			pager.setCurrentItem(currentPage+1);
			break;
		// Each tab starts its section with CLEAR_TOP and finishes this screen, so tab switches do
		// not stack activities.
		case R.id.tab_audio:
			Intent intent_audio = new Intent(getApplicationContext(),AudioActivity.class);
			intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_audio);
			finish();
			break;
		case R.id.tab_video:
			Intent intent11 = new Intent(getApplicationContext(),videoActivity.class);
			intent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent11);
			finish();
			break;
		case R.id.tab_bulletin:
			Intent intent1 = new Intent(getApplicationContext(),BulletinActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;
		case R.id.tab_more:
			Intent intent_more = new Intent(getApplicationContext(),MoreActivity.class);
			intent_more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_more);
			finish();
			break;
		}

	}

	/**
	 * The return value is always null; success or failure is reported to onPostExecute through the
	 * exception flag.
	 */
	private class GetNews extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		ProgressDialog mProgressDialog1;
		int exception = 0;
		@Override
		protected void onPreExecute() {
			myloadinglayout.setVisibility(View.VISIBLE);
		}
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			try {
				callRss();
			} catch (Exception e) {
				exception = 1;
				System.out.println("error..................."+e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			myloadinglayout.setVisibility(View.GONE);
			if(exception != 1){
				
				// The info hint appears only on the first successful load; the preference is then
				// set to "1".
				if(Utils.sp.getString("newsInfo", "0").equals("0")){
					iv_info.setVisibility(View.VISIBLE);
					Utils.spEditor.putString("newsInfo", "1").commit();
				}
				
				// pageCount rounds up the division by ten; 23 items give 2, plus 1 for the
				// remainder, so 3 pages.
				pageCount=newsList.size()/10;
				if(newsList.size()%10!=0){
					pageCount=pageCount+1;
				}
				pageHeading=new String[pageCount];
				for(int i=0;i<pageCount;i++){
					pageHeading[i]="Page"+(i+1);
				}
				
				// An empty feed still gets one heading, so the pager has a single empty page.
				if(pageCount == 0){
					pageCount = 1;
					pageHeading=new String[pageCount];
					pageHeading[0]="Page1";
				}
				callFragment();
			}else{
				exception = 0;
				Utils.showLoadError(NewsActivity.this);
			}
			// Any running Updater is replaced, and a new one starts whether or not this load
			// succeeded.
			if(updater!=null && !updater.isCancelled())
					updater.cancel(true);
			updater = new Updater();
			if(Utils.currentOs >= Utils.ICS){
				updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				updater.execute();
			}
		}
	}

	/**
	 * Re-reads the feed three hours after it starts, recording the list size before and after the
	 * read; onPostExecute then starts the next one.
	 */
	private class Updater extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Both sizes start at 0 and are only set for a non-empty list, so an empty feed never
		 * triggers a rebuild.
		 */
		int exception = 0,oldSize = 0,newsize = 0;
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			try {
				// Waits 3 hours (3*60*60*1000 = 10,800,000 ms) before the read; cancel(true)
				// interrupts this sleep.
				Thread.sleep(3*60*60*1000);//3Hrs
				if(newsList!=null && newsList.size()>0)
					oldSize = newsList.size();
				callRss();
				if(newsList!=null && newsList.size()>0)
					newsize = newsList.size();
			} catch (Exception e) {
				// After a failed read, a fresh Updater is started from here so the three-hour
				// cycle continues.
				exception = 1;
				System.out.println("error..................."+e);
				// a cancelled updater must not restart itself
				if(isCancelled())
					return null;
				if(!updater.isCancelled())
					updater.cancel(true);
				updater = new Updater();
				if(Utils.currentOs >= Utils.ICS){
					updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else{
					updater.execute();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// Rebuilds only when the item count has changed and is not zero; going from 23 to 31
			// items gives (31+9)/10 = 4 headings. A feed whose content changes but whose count
			// stays the same is not redrawn.
			if(oldSize != newsize && newsize>0){
				pageHeading=new String[(newsize+9)/10];
				for(int i=0;i<pageHeading.length;i++)
					pageHeading[i]="Page"+(i+1);
				callFragment();
			}else
				System.out.println("......... No need to update in news .......");
			
			updater.cancel(true);
			updater = new Updater();
			if(Utils.currentOs >= Utils.ICS){
				updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				updater.execute();
			}
		}
	}
	
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the search field's window token.
		inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}
}
