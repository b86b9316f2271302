/*
 * Shows a paged list of video items read from an RSS feed, ten per page, with title search and
 * tabs that switch to sibling activities. onCreate takes the feed address from the "video"
 * preference and, when a connection is present, starts GetVideos, which runs callRss in the
 * background to rebuild videoList. It then computes page headings on the UI thread and calls
 * callFragment to attach a pageViewerAdapter to the ViewPager. GetVideos then starts an Updater
 * that sleeps three hours, rereads the feed, rebuilds the pages if the item count changed, and
 * starts the next Updater. videoList, pageHeading and the updater reference are shared between the
 * UI thread and these tasks.
 */
package com.fenrarel.com;

import android.content.Context;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrarel.customListView.LazyAdapter;
import com.fenrarel.saxrssreader.RssFeed;
import com.fenrarel.saxrssreader.RssItem;
import com.fenrarel.saxrssreader.RssReader;
import com.fenrarel.search.VideoSearch;
import com.fenrarel.utils.InternetConnection;
import com.fenrarel.utils.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXException;

public class videoActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Replaced in onCreate before any read, first by an empty string and then by the stored
	 * "video" preference when that is non-empty; callRss passes whatever is left here to the URL
	 * constructor.
	 */
	String VideoUrl = "http://www.feeds.example/videofeed";
	EditText et_search;
	ImageView iv_phone, iv_info;
	ImageView tab_videos, tab_news, tab_audio, tab_bulletin, tab_more;
	/**
	 * Static, so it is shared by every instance of this activity; it holds the zero-based page the
	 * listener last reported, and the arrow buttons step from it.
	 */
	static int currentPage = 1;
	ImageView iv_pageRight, iv_pageLeft;
	RelativeLayout rl_page;
	RelativeLayout myloadinglayout;
	TextView tv_page;
	/**
	 * Set to 1 by GetVideos.doInBackground when the feed read fails, then read and reset to 0 by
	 * GetVideos.onPostExecute; Updater declares its own field of the same name.
	 */
	int exception = 0;

	FragmentStatePagerAdapter adapter, searchadapter;
	ViewPager pager, searchPager;
	/**
	 * Null until the first successful callRss, which replaces the whole list rather than editing
	 * it; the pager adapter and the search handler both read it.
	 */
	ArrayList<HashMap<String, String>> videoList;
	ArrayList<HashMap<String, String>> searchedList;
	ArrayList<HashMap<String, String>> paggingList;
	/**
	 * Number of ten-item pages, computed only by GetVideos; Updater sizes pageHeading directly
	 * instead.
	 */
	int pageCount;
	/**
	 * Its length is the pager's page count and its entries are the page titles.
	 */
	String[] pageHeading;
	GetVideos getVideos;
	Updater updater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video);

		// Video Url
		VideoUrl = "";

		// Obtaining shared preference
		if (Utils.sp == null) {
			// Created only while Utils.sp is still null, so a preferences instance and editor set
			// up earlier are reused.
			Utils.sp = PreferenceManager.getDefaultSharedPreferences(this);
			Utils.spEditor = Utils.sp.edit();
		}

		// Must run before a task starts, because execute calls GetVideos.onPreExecute at once on
		// this thread and that uses myloadinglayout.
		initControls();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if (!Utils.sp.getString("video", "").equals("")) {
			// If Video Url is in memory

			VideoUrl = Utils.sp.getString("video", "");
			System.out.println("Video Url is " + VideoUrl);
		}

		// Created but not started here; GetVideos.onPostExecute cancels it and starts a new one,
		// so without a connection no refresh loop runs.
		updater = new Updater();
		if (InternetConnection.CheckInternetConnection(videoActivity.this)) {
			// Internet Connection is available

			getVideos = new GetVideos();
			// When Utils.currentOs is at least Utils.ICS, the task goes on the thread pool
			// executor so it is not queued behind another task, such as an Updater sleeping for
			// hours; otherwise plain execute is used.
			if (Utils.currentOs >= Utils.ICS)
				getVideos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				getVideos.execute();
		} else {
			// Internet Connection is Not present

			Utils.showMkError(videoActivity.this, getResources().getString(
					R.string.no_internet));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (updater != null) {
			if (!updater.isCancelled()) {
				// cancel(true) interrupts the worker thread, so an Updater inside Thread.sleep
				// throws InterruptedException and returns early from its catch because isCancelled
				// is then true.
				updater.cancel(true);
				updater = null;
				System.out.println("updater of video is cancelled ...");
			}
		}
		if (getVideos != null) {
			if (!getVideos.isCancelled()) {
				getVideos.cancel(true);
				getVideos = null;
				System.out.println("getvideos of video is cancelled ...");
			}
		}
	}

	/**
	 * Looks up the views, marks the video tab as selected, registers this activity as click
	 * listener for the tabs, the info and phone icons and the page arrows, and installs the search
	 * handler.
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
		iv_pageLeft = (ImageView) findViewById(R.id.iv_pageLeft);
		iv_pageRight = (ImageView) findViewById(R.id.iv_pageRight);

		et_search = (EditText) findViewById(R.id.et_search);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);

		iv_info = (ImageView) findViewById(R.id.iv_info);// Info

		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);

		iv_phone.setOnClickListener(this);

		iv_info.setOnClickListener(this);

		iv_pageLeft.setOnClickListener(this);
		iv_pageRight.setOnClickListener(this);

		searchedList = new ArrayList<HashMap<String, String>>();

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Matching is a case-insensitive substring test of each title against the typed
				// text, so "News" matches "Evening news recap". With no feed loaded or an empty
				// field, the action is consumed and nothing happens; returning true tells the
				// editor the action was handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Search action

					System.out.println("searchList >> reached");
					searchedList = new ArrayList<HashMap<String, String>>();

					if (videoList != null && et_search.length() > 0) {
						for (int i = 0; i < videoList.size(); i++) {
							if (videoList.get(i).get("title").toLowerCase()
									.contains(
											et_search.getText().toString()
													.toLowerCase()))
								searchedList.add(videoList.get(i));
						}
						if (searchedList.size() > 0) {

							myloadinglayout.setVisibility(View.VISIBLE);
							Handler handler = new Handler();
							// The loading overlay stays up for 2000 ms before VideoSearch starts;
							// the searchedList field is read when the runnable runs, not when it
							// is posted.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									myloadinglayout.setVisibility(View.GONE);

									Intent intent = new Intent(videoActivity.this,
											VideoSearch.class);
									intent.putExtra("searchedList", searchedList);
									startActivity(intent);
								}
							}, 2000);

						} else {
							// Search Result not found
							Utils.showMkInfo(videoActivity.this,
									"No result found.");

						}
					}

					return true;
				} else {
					return false;
				}

			}
		});
	}// End of Init Controls

	/**
	 * Passes its result through the shared videoList field; doInBackground returns null on every
	 * path and the result parameter is ignored.
	 */
	private class GetVideos extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			myloadinglayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... parms) {
			try {
				callRss();
			} catch (Exception e) {
				exception = 1;
				System.out.println("get Videos error..................." + e);
				Log.i("get Videos error","" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			myloadinglayout.setVisibility(View.GONE);
			if (exception != 1) {

				// If no Exception Occured
				if (Utils.sp.getString("videoInfo", "0").equals("0")) {
					// The info icon is shown only while "videoInfo" still holds its default "0";
					// storing "1" keeps it hidden on later loads.
					iv_info.setVisibility(View.VISIBLE);
					Utils.spEditor.putString("videoInfo", "1").commit();
				}

				System.out.println("pageCount >>" + videoList.size());
				// Ceiling division: 23 items give 23 / 10 = 2 with remainder 3, so three pages
				// titled Page1 to Page3.
				pageCount = videoList.size() / 10;
				if (videoList.size() % 10 != 0) {
					pageCount++;
				}

				pageHeading = new String[pageCount];

				for (int i = 0; i < pageCount; i++)
					pageHeading[i] = "Page" + (i + 1);
				// An empty feed yields zero pages, so one empty "Page1" is forced; this keeps
				// getCount above zero and the modulo in getPageTitle from dividing by zero.
				if (pageCount == 0) {
					pageCount = 1;
					pageHeading = new String[pageCount];
					pageHeading[0] = "Page1";
				}

				callFragment();
			} else {
				// Exception Occured
				exception = 0;
				Utils.showLoadError(videoActivity.this);
			}

			// Runs after success and after failure; any earlier Updater is cancelled before its
			// replacement starts, so refresh loops do not pile up.
			if (updater != null)
				if (!updater.isCancelled())
					updater.cancel(true);
			updater = new Updater();
			if (Utils.currentOs >= Utils.ICS)
				updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				updater.execute();
		}
	}

	/**
	 * Background refresh loop; oldSize and newsize stay 0 unless videoList holds items before or
	 * after the reread.
	 */
	private class Updater extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		int exception = 0;
		int oldSize = 0, newsize = 0;

		@Override
		protected void onPreExecute() {
			System.out.println("Old list size : ");
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... parms) {
			try {
				// 3 * 60 * 60 * 1000 = 10,800,000 ms, which fits in an int.
				Thread.sleep(3 * 60 * 60 * 1000);// sleep for three hour
				if (videoList != null) {
					if (videoList.size() > 0) {
						oldSize = videoList.size();
					}
				}
				callRss();
				if (videoList != null) {
					if (videoList.size() > 0) {
						// Only a change in item count triggers a rebuild: 23 items before and 31
						// after rebuild the pages, while a feed whose items change but keep the
						// same count leaves the pages as they were.
						newsize = videoList.size();
					}
				}

			} catch (Exception e) {
				exception = 1;
				System.out.println("error..................." + e);
				// a cancelled updater must not restart itself
				if (isCancelled())
					return null;
				// A failed refresh that was not cancelled replaces the shared updater, so polling
				// continues after another three-hour wait.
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

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			if (oldSize != newsize && newsize > 0) {
				// (newsize + 9) / 10 is the ceiling of newsize / 10: 31 items give 40 / 10 = 4
				// pages; pageCount is not updated here.
				pageHeading = new String[(newsize + 9) / 10];
				for (int i = 0; i < pageHeading.length; i++)
					pageHeading[i] = "Page" + (i + 1);
				callFragment();
			} else {
				System.out.println("......... No need to update in video .......");
			}
			// Schedules the next cycle. onPostExecute does not run for a cancelled task, so
			// cancellation in onDestroy ends the chain.
			updater.cancel(true);

			updater = new Updater();
			if (Utils.currentOs >= Utils.ICS)
				updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				updater.execute();
		}
	}

	/**
	 * Page titles and count come from pageHeading, and each page's content is a ten-item slice of
	 * videoList.
	 */
	class pageViewerAdapter extends FragmentStatePagerAdapter {

		public pageViewerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {

			// Position 2 with 23 items copies indices 20 to 22; the size check stops the last page
			// early. A fresh list is built per call, and the fragment reads it back under the
			// position as a string key.
			paggingList = new ArrayList<HashMap<String, String>>();
			for (int i = (position * 10); i < ((position * 10) + 10)
					&& (i) < videoList.size(); i++) {
				paggingList.add(videoList.get(i));
			}
			videoFragment myFragment = new videoFragment();
			Bundle data = new Bundle();
			data.putInt("position", position);
			data.putSerializable(position + "", paggingList);
			myFragment.setArguments(data);
			return myFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside pageHeading even if the pager asks for a position
			// past its end.
			return pageHeading[(position) % pageHeading.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return pageHeading.length;
		}

	}

	// A fragment representing a list of Items.

	public static class videoFragment extends Fragment {
		/**
		 * Renders one page: onCreate reads the slice from the arguments set by getItem, and
		 * onCreateView binds it to a LazyAdapter. The class is public static so the framework can
		 * recreate it with its arguments.
		 */
		LazyAdapter mAdapter;

		private static final String KEY_CONTENT = "videoFragment:Content";
		ListView actualListView;
		int position;

		ArrayList<HashMap<String, String>> pList = new ArrayList<HashMap<String, String>>();
		private String mContent = "???";
		ListView ptrv_data;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}

			Bundle data = getArguments();
			position = data.getInt("position");
			pList = (ArrayList<HashMap<String, String>>) data.getSerializable(position
					+ "");

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.video_list_row, null);

			ptrv_data = (ListView) view.findViewById(R.id.ptrv_data);
			mAdapter = new LazyAdapter(getActivity(), pList);
			ptrv_data.setAdapter(mAdapter);

			return view;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString(KEY_CONTENT, mContent);
		}
	}

	public void callRss() throws MalformedURLException, SAXException,
			IOException {
		// Blocking network and parse work, called only from the doInBackground of the two tasks;
		// any failure propagates to them.
		RssFeed feed = RssReader.read(new URL(VideoUrl));
		ArrayList<RssItem> rssItems = feed.getRssItems();
		// videoList is replaced, not cleared, once the feed is read, so slices already handed to
		// fragments keep their old items and pages and searches never see it half built.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		int j = 0;
		for (RssItem rssItem : rssItems) {
			HashMap<String, String> vhm = new HashMap<String, String>();
			vhm.put("title", rssItem.getTitle());
			// The publish date string is split on spaces; tokens 1 and 2 form the start of
			// postDate, so for a weekday, month, day, time, zone, year layout the result reads
			// month, day and year.
			String[] splitdata = rssItem.getPubDate().toString().split(" ");
			List<String> dateList = Arrays.asList(splitdata);
			String year = "2013";
			// Scans for any token equal to a number from 2010 through 2049 and uses the first
			// found; otherwise a fixed fallback year string stays.
			for (int i = 2010; i < 2050; i++) {
				if (dateList.contains(i + "")) {
					year = i + "";
					break;
				}
			}
			vhm.put("postDate", splitdata[1] + " " + splitdata[2] + " " + year);
			vhm.put("thumbUrl", rssItem.getThumbUrl());
			vhm.put("youtubeUrl", rssItem.getMediaUrl());
			if (rssItem.getDescription() != null)
				vhm.put("description", rssItem.getDescription());
			// j always equals the list size here, so this appends.
			list.add(j, vhm);
			j++;

		}
		videoList = list;
	}

	public void callFragment() {
		// A new adapter is built on each call, so pages rebuilt by Updater reflect the latest
		// pageHeading and videoList.
		adapter = new pageViewerAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);

		pager.setAdapter(adapter);

		ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				videoActivity.currentPage = position;
				rl_page.setVisibility(View.VISIBLE);
				// The label shows the page one-based; with three pages, position 2 shows "3",
				// hides the right arrow and shows the left one.
				tv_page.setText(position + 1 + "");
				if (position >= (adapter.getCount() - 1))
					iv_pageRight.setVisibility(View.GONE);
				else
					iv_pageRight.setVisibility(View.VISIBLE);

				if (position > 0)
					iv_pageLeft.setVisibility(View.VISIBLE);
				else
					iv_pageLeft.setVisibility(View.GONE);

				// Each page change posts its own hide of the page label after 2000 ms.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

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
		};
		pager.setOnPageChangeListener(mOnPageChangeListener);

		// Sets the arrows for the page shown right after setAdapter, using the same rules as the
		// listener.
		currentPage = pager.getCurrentItem();
		if (currentPage >= (adapter.getCount() - 1))
			iv_pageRight.setVisibility(View.GONE);
		else
			iv_pageRight.setVisibility(View.VISIBLE);
		if (currentPage <= (adapter.getCount() - 1) && currentPage > 0)
			iv_pageLeft.setVisibility(View.VISIBLE);
		else
			iv_pageLeft.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_phone:
			Utils.contactUs(videoActivity.this, "", "category", "");
			break;
		case R.id.iv_info:
			iv_info.setVisibility(View.GONE);
			break;
		case R.id.iv_pageLeft:

			// The pager's change listener then updates currentPage; at either end the matching
			// arrow is hidden, so it cannot be clicked.
			pager.setCurrentItem(currentPage - 1);
			break;
		case R.id.iv_pageRight:
			pager.setCurrentItem(currentPage + 1);
			break;
		case R.id.tab_audio:
			Intent intent_audio = new Intent(videoActivity.this, AudioActivity.class);
			// Each tab starts its activity with FLAG_ACTIVITY_CLEAR_TOP and finishes this one,
			// whose onDestroy then cancels the running tasks.
			intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_audio);
			finish();
			break;
		case R.id.tab_news:
			Intent intent_news = new Intent(videoActivity.this, NewsActivity.class);
			intent_news.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_news);
			finish();
			break;
		case R.id.tab_bulletin:
			Intent intent_bulletin = new Intent(videoActivity.this, BulletinActivity.class);
			intent_bulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_bulletin);
			finish();
			break;
		case R.id.tab_more:
			Intent intent_more = new Intent(videoActivity.this, MoreActivity.class);
			intent_more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_more);
			finish();
			break;
		}
	}

	/**
	 * Hides the soft keyboard using the search field's window token, whichever view is passed in.
	 */
	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}
}
