/*
 * Shows a blog RSS feed as pages of ten posts in a ViewPager, with tab buttons that switch to
 * sibling activities and a title search. onCreate lays out the views, then GetBlog reads the feed
 * off the UI thread through callRss, which fills blogList. GetBlog's onPostExecute then derives
 * the page headings and calls callFragment to attach pageViewerAdapter. The adapter slices
 * blogList into ten-item lists, and each blogFragment receives one in its arguments and lists it
 * with LazyAdapter_Bulletin. After the first load, a chain of Updater tasks re-reads the feed and
 * rebuilds the pages when the item count changes, with blogList, pageHeading and currentPage
 * shared by all these parts.
 */
package com.fenrarel.com;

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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrarel.customListView.LazyAdapter_Bulletin;
import com.fenrarel.saxrssreader.RssFeed;
import com.fenrarel.saxrssreader.RssItem;
import com.fenrarel.saxrssreader.blogRssReader;
import com.fenrarel.search.BlogSearch;
import com.fenrarel.utils.InternetConnection;
import com.fenrarel.utils.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.SAXException;

public class BlogActivity extends FragmentActivity implements OnClickListener {
	
	ImageView tab_bulletin, tab_videos, tab_news, tab_audio,
			tab_more, iv_phone, iv_info, iv_pageLeft, iv_pageRight, iv_back;
	RelativeLayout rl_page, myloadinglayout;
	TextView tv_page;
	FragmentStatePagerAdapter adapter;
	ViewPager pager;
	EditText et_search;
	/**
	 * Static, so it is shared by every instance; it starts at 1, but callFragment and
	 * onPageSelected overwrite it with the pager's zero-based item, which the arrow buttons step
	 * from.
	 */
	static int currentPage = 1;

	int pageCount;
	/**
	 * One heading per page; its length is the page count the adapter reports, so it must be set
	 * before callFragment.
	 */
	String[] pageHeading;
	GetBlog getBlog;
	Updater updater;
	/**
	 * Every post as a map with keys title, postMonth, postDay and description, filled by callRss;
	 * null until the first read succeeds.
	 */
	ArrayList<HashMap<String, String>> blogList;
	/**
	 * Default feed address; initControls replaces it with the "blog" preference when that is
	 * non-empty.
	 */
	String blog_url = "http://www.visa-news.example/feed/visa-bulletin/rss.xml";
	ArrayList<HashMap<String, String>> searchedList;
	ArrayList<HashMap<String, String>> paggingList;
	Parcelable state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_blog);
		// The shared preferences are created once and kept in Utils; initControls reads them, so
		// this must come first.
		if (Utils.sp == null) {
			Utils.sp = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor = Utils.sp.edit();
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControls();
		// Created but not run; GetBlog.onPostExecute cancels it and starts a fresh one.
		updater = new Updater();
		if (InternetConnection.CheckInternetConnection(BlogActivity.this)) {
			getBlog = new GetBlog();
			// When Utils.currentOs is at least Utils.ICS the task goes to the thread pool, so it
			// does not queue behind another AsyncTask on the default serial executor, such as an
			// Updater sleeping for hours.
			if (Utils.currentOs >= Utils.ICS)
				getBlog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				getBlog.execute();
		} else
			Utils.showMkError(BlogActivity.this, getResources().getString(
					R.string.no_internet));
	}

	public void initControls() {
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tab_more.setBackgroundResource(R.drawable.morebtnselecttabbar);
		myloadinglayout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		rl_page = (RelativeLayout) findViewById(R.id.rl_pageSelected);
		tv_page = (TextView) findViewById(R.id.tv_pageSelected);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		iv_pageLeft = (ImageView) findViewById(R.id.iv_pageLeft);
		iv_pageRight = (ImageView) findViewById(R.id.iv_pageRight);
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_phone.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		iv_pageLeft.setOnClickListener(this);
		iv_pageRight.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		et_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the search key is consumed; any other action returns false and gets
						// the default handling. The search key returns true even when nothing is
						// searched.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							System.out.println("searchList >> reached");
							searchedList = new ArrayList<HashMap<String, String>>();
							// Matching is a case-insensitive substring test on titles, e.g. typing
							// "fee" matches "New Fee Rules". Nothing happens before the feed has
							// loaded or while the field is empty.
							if (blogList != null && et_search.length() > 0) {
								for (int i = 0; i < blogList.size(); i++) {
									if (blogList
											.get(i)
											.get("title")
											.toLowerCase()
											.contains(
													et_search.getText()
															.toString()
															.toLowerCase())) {
										searchedList.add(blogList.get(i));
									}
								}
								if (searchedList.size() > 0) {
									myloadinglayout
											.setVisibility(RelativeLayout.VISIBLE);
									// The loading overlay stays up for two seconds before
									// BlogSearch opens with the matches.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											myloadinglayout
													.setVisibility(RelativeLayout.GONE);
											Intent intent = new Intent(
													BlogActivity.this,
													BlogSearch.class);
											intent.putExtra("searchedList",
													searchedList);
											startActivity(intent);
										}
									}, 2000);
								} else
									Utils.showMkInfo(BlogActivity.this,
											"No result found.");
							}
							handled = true;
						}
						return handled;
					}
				});
		// Runs before GetBlog starts, so the first read already uses the stored address.
		if(!Utils.sp.getString("blog", "").equals("")){
			blog_url = Utils.sp.getString("blog", "");
		}
	}

	public void callRss() throws MalformedURLException, SAXException,
			IOException {
		// The list is replaced once the feed is read, so pages and searches never see it half
		// built; a failed read keeps the previous list.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		URL rssUrl = new URL(blog_url);
		RssFeed feed = blogRssReader.read(rssUrl);
		ArrayList<RssItem> rssItems = feed.getRssItems();
		for (RssItem rssItem : rssItems) {
			HashMap<String, String> vhm = new HashMap<String, String>();
			vhm.put("title", rssItem.getTitle());
			// Month and day are taken as the second and third space-separated words of the
			// publication date's text. A date with fewer words throws, and GetBlog treats that as
			// a failed read.
			String[] splitdata = rssItem.getPubDate().toString().split(" ");
			vhm.put("postMonth", splitdata[1]);
			vhm.put("postDay", splitdata[2]);
			vhm.put("description", rssItem.getDescription());
			list.add(vhm);
		}
		blogList = list;
	}

	public void callFragment() {
		// A new adapter is built on every call, so a refresh from Updater replaces all pages and
		// reads pageHeading again.
		adapter = new pageViewerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText((position + 1) + "");

				// From here on currentPage holds the zero-based pager index; page 1 is shown when
				// position is 0.
				currentPage = position;
				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText((position + 1) + "");
				// The right arrow is hidden on the last page and the left on the first; with three
				// pages, position 2 hides the right one.
				if (position >= adapter.getCount() - 1)
					iv_pageRight.setVisibility(View.GONE);
				else
					iv_pageRight.setVisibility(View.VISIBLE);

				if (position > 0)
					iv_pageLeft.setVisibility(View.VISIBLE);
				else
					iv_pageLeft.setVisibility(View.GONE);

				// The page number badge hides after two seconds; each page change posts its own
				// hide.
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

		// Sets the arrows for the page shown right after attaching; with a single page both are
		// hidden.
		currentPage = pager.getCurrentItem();
		if (currentPage >= adapter.getCount() - 1)
			iv_pageRight.setVisibility(View.GONE);
		else
			iv_pageRight.setVisibility(View.VISIBLE);

		if (currentPage <= adapter.getCount() - 1 && currentPage > 0)
			iv_pageLeft.setVisibility(View.VISIBLE);
		else
			iv_pageLeft.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updater != null && (!updater.isCancelled())) {
			// cancel(true) interrupts the Updater's sleep, which ends it.
			updater.cancel(true);
			updater = null;
			System.out.println("updater of blog is cancelled ...");
		}
		// If the read is still running, cancelling it means its onPostExecute, which would attach
		// pages and start an Updater, is not called.
		if (getBlog != null && (!getBlog.isCancelled())) {
			getBlog.cancel(true);
			getBlog = null;
			System.out.println("getBlog of blog is cancelled ...");
		}
	}

	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the search field's window token.
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_phone:
			Utils.contactUs(BlogActivity.this, "", "category", "");
			break;

		case R.id.iv_info:
			// Tapping the one-time hint hides it; GetBlog shows it only on the first successful
			// load.
			iv_info.setVisibility(View.GONE);
			break;

		case R.id.iv_pageLeft:
			// setCurrentItem triggers onPageSelected, which updates currentPage and the arrows.
			pager.setCurrentItem(currentPage - 1);
			break;

		case R.id.iv_pageRight:
			pager.setCurrentItem(currentPage + 1);
			break;
		
		case R.id.tab_audio:
			
			// Each tab opens its activity and finishes this one, so tabs do not pile up on the
			// back stack.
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
			Intent intent1 = new Intent(getApplicationContext(),NewsActivity.class);
			startActivity(intent1);
			finish();
			break;

		case R.id.tab_bulletin:
			Intent intent_bulletin = new Intent(getApplicationContext(),BulletinActivity.class);
			startActivity(intent_bulletin);
			finish();
			break;

		}
	}

	/**
	 * Initial feed read: it shows the loading overlay, reads in the background and on success
	 * builds the pages. It returns null and leaves the data in blogList.
	 */
	private class GetBlog extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		int exception = 0;
		@Override
		protected void onPreExecute() {
			myloadinglayout.setVisibility(RelativeLayout.VISIBLE);
		}

		protected ArrayList<HashMap<String, String>> doInBackground(Void... Params) {
			try {
				callRss();
			} catch (Exception e) {
				// Any failure, such as a bad address or a parse error, is only flagged here;
				// onPostExecute reports it on the UI thread.
				exception = 1;
				System.out.println("error..................." + e);
			}
			return null;
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			myloadinglayout.setVisibility(RelativeLayout.GONE);
			if (exception != 1) {
				// The info hint appears once; the "blogInfo" flag is set to "1" so later loads
				// skip it.
				if (Utils.sp.getString("blogInfo", "0").equals("0")) {
					iv_info.setVisibility(View.VISIBLE);
					Utils.spEditor.putString("blogInfo", "1").commit();
				}
				// Page count is the ceiling of size over ten: 23 posts give 2, plus 1 for the
				// remainder, so 3 pages.
				pageCount = blogList.size() / 10;
				if (blogList.size() % 10 != 0)
					pageCount = pageCount + 1;

				pageHeading = new String[pageCount];
				for (int i = 0; i < pageCount; i++)
					pageHeading[i] = "Page" + (i + 1);
				// An empty feed still gets one empty page, so the adapter never reports zero
				// pages.
				if(pageCount == 0){
					pageCount = 1;
					pageHeading = new String[pageCount];
					pageHeading[0] = "Page1";
				}
				callFragment();
			} else {
				exception = 0;
				Utils.showLoadError(BlogActivity.this);
			}
			// The Updater from onCreate was never started; it is replaced with a running one on
			// success and on failure alike.
			updater.cancel(true);
			updater = new Updater();
			if (Utils.currentOs >= Utils.ICS)
				updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				updater.execute();
		}
	}

	// Re-reads the feed every three hours until cancelled.
	private class Updater extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		int exception = 0;
		/**
		 * Item counts before and after a re-read; both stay 0 when the list is empty, so an empty
		 * result never triggers a rebuild.
		 */
		int oldSize = 0, newsize = 0;

		@Override
		protected void onPreExecute() {
		}

		protected ArrayList<HashMap<String, String>> doInBackground(Void... Params) {
			// One read three hours after the start; cancel(true) interrupts the sleep with an
			// InterruptedException.
			try {
				Thread.sleep(3 * 60 * 60 * 1000);
				if (blogList != null && blogList.size() > 0)
					oldSize = blogList.size();
				callRss();
				if (blogList != null && blogList.size() > 0)
					newsize = blogList.size();
			} catch (Exception e) {
				exception = 1;
				System.out.println("error..................." + e);
				// If the task was cancelled or onDestroy cleared the field, it simply ends.
				// Otherwise a fresh Updater is started before this one stops.
				if (updater == null || isCancelled())
					return null;
				// updater normally refers to this task, so cancelling it means this task's
				// onPostExecute is skipped and only the new task carries the cycle on.
				if (!updater.isCancelled())
					updater.cancel(true);
				updater = new Updater();
				if (Utils.currentOs >= Utils.ICS)
					updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					updater.execute();
			}
			return null;
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// Pages are rebuilt only when the count changed; (newsize + 9) / 10 is the rounded-up
			// page count, e.g. 23 posts give 32 / 10 = 3.
			if (oldSize != newsize && newsize > 0) {
				pageHeading = new String[(newsize + 9) / 10];
				for (int i = 0; i < pageHeading.length; i++)
					pageHeading[i] = "Page" + (i + 1);
				callFragment();
			} else
				System.out.println("......... No need to update in Blog .......");
			// Each run starts the next one, so reads repeat every three hours while the activity
			// lives.
			updater.cancel(true);
			updater = new Updater();
			if (Utils.currentOs >= Utils.ICS)
				updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				updater.execute();
		}
	}

	class pageViewerAdapter extends FragmentStatePagerAdapter {

		public pageViewerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Builds the page from ten posts starting at position * 10, cut at the list's end: with 23
		 * posts, page index 2 gets items 20 to 22.
		 */
		@Override
		public Fragment getItem(int position) {
			paggingList = new ArrayList<HashMap<String, String>>();
			for (int i = position * 10; i < (position * 10) + 10 && i < blogList.size(); i++)
				paggingList.add(blogList.get(i));

			blogFragment myFragment = new blogFragment();
			Bundle data = new Bundle();
			data.putInt("position", position);
			// The key is the page number as text. blogFragment.onCreate reads the list back with
			// the same key.
			data.putSerializable("" + position, paggingList);
			myFragment.setArguments(data);
			return myFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside pageHeading.
			return pageHeading[position % pageHeading.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return pageHeading.length;
		}
	}

	/**
	 * One page of posts: it takes its slice from the arguments set in getItem and opens
	 * BlogDetailActivity with the tapped post's title and description.
	 */
	public static class blogFragment extends Fragment {
		ListView ptrv_data;
		LazyAdapter_Bulletin mAdapter;
		ListView actualListView;
		int position;
		ArrayList<HashMap<String, String>> pList;
		private static final String KEY_CONTENT = "videoFragment:Content";
		private String mContent = "???";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pList = new ArrayList<HashMap<String, String>>();
			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}
			Bundle data = getArguments();
			// The arguments come from pageViewerAdapter.getItem, so the fragment must be built
			// there; without them getArguments returns null.
			position = data.getInt("position");
			pList = (ArrayList<HashMap<String, String>>) data.getSerializable(""
					+ position);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.video_list_row, null);
			
			ptrv_data = (ListView) view.findViewById(R.id.ptrv_data);
			mAdapter = new LazyAdapter_Bulletin(getActivity(), pList);
			ptrv_data.setAdapter(mAdapter);
			
			ptrv_data.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					
					// This position is the tapped row, not the page field, and indexes the page's
					// own slice.
					HashMap<String, String> hm = pList.get(position);
					String desc = hm.get("description");
					String title = hm.get("title");
					
					Intent its = new Intent(getActivity(), BlogDetailActivity.class);
					its.putExtra("description",desc);
					its.putExtra("title",title);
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
