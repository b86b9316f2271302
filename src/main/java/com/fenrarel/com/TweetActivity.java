/*
 * Loads a list of tweets from a JSON endpoint on a background task and shows them in a ViewPager,
 * ten to a page, one list fragment per page. Tapping a row opens that tweet's link in a browser.
 * Once the first load ends, an Updater task starts. It waits three hours, fetches again, rebuilds
 * the pages if the count changed, and then starts a new copy of itself, so refreshes go on until
 * onDestroy cancels it. The tasks and the pager share tweetsList, pageHeading and currentPage.
 * pageHeading must be set before callFragment runs, because the adapter's page count is read from
 * it.
 */
package com.fenrarel.com;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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

import com.fenrarel.customListView.LazyAdapter_Tweet;
import com.fenrarel.jasonParser.JSONParser;
import com.fenrarel.saxrssreader.RssFeed;
import com.fenrarel.saxrssreader.RssItem;
import com.fenrarel.saxrssreader.RssReader;
import com.fenrarel.utils.InternetConnection;
import com.fenrarel.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class TweetActivity extends FragmentActivity implements View.OnClickListener {
	ImageView iv_back, iv_info, iv_phone, tab_videos, tab_audio, tab_news, tab_bulletin, tab_more, iv_pageLeft, iv_pageRight;

	FragmentStatePagerAdapter adapter;
	ArrayList<HashMap<String, String>> paggingList;
	ViewPager pager;
	int pageCount;
	String[] pageHeading;
	TextView tv_page;
	/**
	 * Static, so every instance shares it. It holds the zero-based pager position once
	 * callFragment has run, and the arrow buttons step from it.
	 */
	static int currentPage = 1;
	RelativeLayout rl_page, myloadinglayout;
	Updater updater;
	GetTweets getTweets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_tweet);
		if (Utils.sp == null) {
			Utils.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor = Utils.sp.edit();
		}
		initControls();
		// With no connection, neither the fetch nor the Updater ever starts, because the Updater
		// is launched only when GetTweets finishes.
		if (InternetConnection.CheckInternetConnection(this)) {
			getTweets = new GetTweets();
			// On newer systems execute() runs tasks one at a time, so the thread pool lets this
			// fetch run alongside other tasks.
			if (Utils.currentOs >= Utils.ICS) {
				getTweets.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				getTweets.execute();
			}
		} else {
			Utils.showMkError(this, getResources().getString(R.string.no_internet));
		}
	}

	public void callFragment() {
		System.out.println("page size" + pageCount);
		// Every call builds a fresh adapter, so after a refresh the pager starts again from the
		// first page and the page fragments are rebuilt from the new tweetsList.
		adapter = new tweetAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter); 
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			@Override
			public void onPageSelected(int position) {
				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText((position + 1) + "");
				// Stores the zero-based position. The label shows position + 1, e.g. position 0
				// reads "1".
				currentPage = position;

				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText((position + 1) + "");
				// The right arrow hides on the last page, e.g. with 3 pages, position 2 is at
				// least 3 - 1.
				if (position >= adapter.getCount() - 1) {
					iv_pageRight.setVisibility(View.GONE);
				} else {
					iv_pageRight.setVisibility(View.VISIBLE);
				}
				if (position > 0) {
					iv_pageLeft.setVisibility(View.VISIBLE);
				} else {
					iv_pageLeft.setVisibility(View.GONE);
				}
				// The page number overlay hides two seconds after each page change.
				new Handler().postDelayed(new Runnable() {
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
		// Sets the arrows for the page shown at first. On page 0 the left arrow is hidden, and
		// with a single page both are.
		currentPage = pager.getCurrentItem();
		if (currentPage >= adapter.getCount() - 1) {
			iv_pageRight.setVisibility(View.GONE);
		} else {
			iv_pageRight.setVisibility(View.VISIBLE);
		}
		if (currentPage <= (adapter.getCount() - 1) && currentPage > 0) {
			iv_pageLeft.setVisibility(View.VISIBLE);
		} else {
			iv_pageLeft.setVisibility(View.GONE);
		}

	}

	// ------------------------------------------GetTweets-----------------------------------------------------------------//

	private class GetTweets extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Set on the background thread and read in onPostExecute, since the background step
		 * returns no result.
		 */
		int exception = 0;

		@Override
		protected void onPreExecute() {
			myloadinglayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			try {
				callJson();
			} catch (Exception e) {
				System.out.println("Error in json =>" + e.toString());
				exception = 1;
			}
			// The result is always null; the fetched tweets reach the UI through the tweetsList
			// field.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			myloadinglayout.setVisibility(View.GONE);
			if (!(exception == 1)) {

				// The info icon appears only on the first successful load ever, because the
				// "tweets" preference flag is then set to "1".
				if (Utils.sp.getString("tweets", "0").equals("0")) {
					iv_info.setVisibility(View.VISIBLE);
					Utils.spEditor.putString("tweets", "1").commit();
				}
				// an empty response leaves the list unset
				if (tweetsList == null) {
					tweetsList = new ArrayList<HashMap<String, String>>();
				}
				// Ceiling division by ten, e.g. 23 tweets gives 2 full pages plus 1 for the
				// remaining 3, so 3 pages.
				pageCount = tweetsList.size() / 10;
				if (tweetsList.size() % 10 != 0) {
					pageCount = pageCount + 1;
				}
				pageHeading = new String[pageCount];
				for (int i = 0; i < pageCount; i++) {
					pageHeading[i] = "Page" + (i + 1);
				}
				// With no tweets there is still one empty page, so getCount is not zero and the
				// modulo in getPageTitle never divides by zero.
				if (pageCount == 0) {
					pageCount = 1;
					pageHeading = new String[pageCount];
					pageHeading[0] = "Page1";
				}
				callFragment();
			} else {
				exception = 0;
				Utils.showLoadError(TweetActivity.this);
			}
			// The Updater starts whether the load worked or failed, so a failed first load is
			// retried three hours later.
			if (updater != null && !updater.isCancelled()) {
				updater.cancel(true);
			}
			updater = new Updater();
			if(Utils.currentOs >= Utils.ICS) {
				updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				updater.execute();
			}	
	}
	}
	
	/**
	 * Each page fragment rebuilds its rows from its arguments, which hold that page's slice of
	 * tweets under its position as a string key.
	 */
	public static class TweetFragment extends Fragment {

		private static final String KEY_CONTENT = "videoFragment:Content";
		ListView actualListView;
		LazyAdapter_Tweet mAdapter;
		ArrayList<HashMap<String, String>> pList;
		int position;
		ListView ptrv_data;

		private String mContent = "???";
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pList = new ArrayList<HashMap<String, String>>();
			if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}
			Bundle data = getArguments();
			position = data.getInt("position");
			// The key must match the one written in tweetAdapter.getItem, which is the position
			// turned into a string.
			pList = (ArrayList<HashMap<String, String>>) data.getSerializable(position + "");
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.video_list_row, null);
			ptrv_data = (ListView) view.findViewById(R.id.ptrv_data); 
			mAdapter = new LazyAdapter_Tweet(getActivity(), pList);
			ptrv_data.setAdapter(mAdapter);
			ptrv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Here position is the row index within this page's slice and shadows the
					// field, so it picks from pList, not from the whole list.
					HashMap<String, String> hm = pList.get(position);
					Intent internetIntent = new Intent(Intent.ACTION_VIEW);
					internetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					internetIntent.setData(Uri.parse(hm.get("link").toString()));
					internetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(internetIntent);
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

	ArrayList<HashMap<String, String>> tweetsList = null;

	/**
	 * Builds tweetsList from an RSS feed instead of JSON. Every item gets the same image URL and
	 * sender name, and a fixed name prefix is removed from the description text.
	 */
	public void callRss() throws MalformedURLException, SAXException, IOException {
		tweetsList = new ArrayList<HashMap<String, String>>();
		RssFeed feed = RssReader.read(new URL("https://api.twitter.com/1/statuses/user_timeline.rss?screen_name=sampleaccount"));
		ArrayList<RssItem> rssItems = feed.getRssItems();
		for (RssItem rssItem : rssItems) { 
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("image_url", "http://a0.twimg.com/profile_images/000000000/profile_low_res.jpg");
			hm.put("text", rssItem.getDescription().replace("sampleaccount:", ""));
			hm.put("from_name", "@sampleaccount");
			hm.put("link", rssItem.getLink().toString());
			tweetsList.add(hm);
		}
	}

	/**
	 * Throws if the response is not a JSON array, which GetTweets and the Updater treat as a
	 * failed load. An empty array leaves tweetsList as it was.
	 */
	public void callJson() throws JSONException, UnsupportedEncodingException {
		String url = "http://www.tweets-backend.example/iphone/get_tweets.php";
		JSONParser jp = new JSONParser();
		String jsp = jp.getJSONTweetFromUrl(url);
		JSONArray jsArray = new JSONArray(jsp);

		if ((jsArray == null) || (jsArray.length() == 0)) {
		} else {
			// filled aside and swapped in whole, so the pages never read it half built
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			int len = jsArray.length();
			for (int i = 0; i < len; i++) {

				String text = "", image_url = "", from_name = "", id_str = "";
				JSONObject job = jsArray.getJSONObject(i);
				if (job.has("text")) {
					// Each field is URL-decoded as UTF-8, and a missing field stays an empty
					// string.
					text = java.net.URLDecoder.decode(job.getString("text") + "", "UTF-8");
				}
				if (job.has("id_str")) {
					id_str = java.net.URLDecoder.decode(job.getString("id_str") + "", "UTF-8");
				}
				if (job.has("user")) {
					JSONObject jobUser = job.getJSONObject("user");
					if (jobUser.has("screen_name")) {
						from_name = java.net.URLDecoder.decode(jobUser.getString("screen_name") + "", "UTF-8");
					}
					if (jobUser.has("profile_image_url")) {
						image_url = java.net.URLDecoder.decode(jobUser.getString("profile_image_url") + "", "UTF-8");
					}

				}
				HashMap<String, String> hm = new HashMap<String, String>();
				// "_normal" is removed from the image URL before it is stored.
				hm.put("image_url", image_url.replace("_normal", ""));
				hm.put("text", text);
				hm.put("from_name", from_name);
				// The link is built from the sender's screen name and the tweet's id_str, so a
				// missing field leaves that part of the URL empty.
				hm.put("link", "http://twitter.com/" + from_name + "/statuses/" + id_str);
				list.add(hm);

			}
			tweetsList = list;

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the sleeping Updater thread. Its sleep then throws, and the
		// isCancelled check in its catch block stops it from starting a new copy.
		if ((updater != null) && (!updater.isCancelled())) {
			updater.cancel(true);
			System.out.println("updater of audio is cancelled ...");
		}
		if ((getTweets != null) && (!getTweets.isCancelled())) {
			getTweets.cancel(true);
			System.out.println("getAudioCategory of audio is cancelled ...");
		}
	}

	class tweetAdapter extends FragmentStatePagerAdapter {

		public tweetAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Slices tweetsList from position * 10 up to ten items or the end of the list, e.g.
			// page 2 of 23 tweets gets items 20 to 22.
			paggingList = new ArrayList<HashMap<String, String>>();
			for (int i = position * 10; i < (((position * 10) + 10)) && (i < tweetsList.size()); i++) {
				paggingList.add(tweetsList.get(i));
			}
			TweetFragment myFragment = new TweetFragment();
			Bundle data = new Bundle();
			data.putInt("position", position);
			// The slice travels in the fragment's arguments as a Serializable, so a fragment can
			// rebuild its rows when it is recreated.
			data.putSerializable(position + "", paggingList);
			myFragment.setArguments(data);
			return myFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array even if the pager asks for a position
			// past its end.
			return pageHeading[position % pageHeading.length].toUpperCase();
		}

		@Override
		public int getCount() {
			// The page count comes from pageHeading, which GetTweets and the Updater rebuild
			// before each callFragment.
			return pageHeading.length;
		}
	}

	public void initControls() {
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		// Gives the "more" tab its selected look for this section.
		tab_more.setBackgroundResource(R.drawable.morebtnselecttabbar);
		tv_page = (TextView) findViewById(R.id.tv_pageSelected);
		myloadinglayout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		rl_page = (RelativeLayout) findViewById(R.id.rl_pageSelected);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		iv_pageLeft = (ImageView) findViewById(R.id.iv_pageLeft);
		iv_pageRight = (ImageView) findViewById(R.id.iv_pageRight);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_pageLeft.setOnClickListener(this);
		iv_pageRight.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_phone:
			Utils.contactUs(this, "", "category", "");
			break;
		case R.id.iv_info:
			iv_info.setVisibility(View.GONE);
			break;
		case R.id.iv_pageLeft:
			// setCurrentItem fires onPageSelected, which updates currentPage and the arrows.
			// Moving past the first or last page has no effect, since the pager keeps the position
			// within its range.
			pager.setCurrentItem(currentPage - 1);
			break;
		case R.id.iv_pageRight:
			pager.setCurrentItem(currentPage + 1);
			break;
		case R.id.tab_audio:
			Intent intent_audio = new Intent(getApplicationContext(), AudioActivity.class);
			intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_audio);
			finish();
			break;

		case R.id.tab_video:
			Intent intent1 = new Intent(getApplicationContext(), videoActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;

		case R.id.tab_news:
			Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;

		case R.id.tab_bulletin:
			Intent intent_bulletin = new Intent(getApplicationContext(), BulletinActivity.class);
			intent_bulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_bulletin);
			finish();
			break;

		}
	}

	// *********************** Updater ********
	private class Updater extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * oldSize and newsize stay 0 if the list is null or empty before or after the fetch.
		 */
		int exception = 0, oldSize = 0, newsize = 0;

		@Override
		protected void onPreExecute() {
			System.out.println("Old list size : ");
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			try {
				// Waits three hours (10,800,000 ms) before each refresh. If cancel(true)
				// interrupts this sleep, control goes to the catch block.
				Thread.sleep(1000 * 60 * 60 * 3);
				if ((tweetsList != null) && (tweetsList.size() > 0)) {
					oldSize = tweetsList.size();
				}
				callJson();
				if ((tweetsList != null) && (tweetsList.size() > 0)) {
					newsize = tweetsList.size();
				}
			} catch (Exception e) {
				exception = 1;
				System.out.println("error..................." + e);
				// a cancelled updater must not restart itself
				if (isCancelled()) {
					return null;
				}
				// The updater field normally points at this task. Cancelling it means
				// onPostExecute is skipped, and the replacement started here carries on the cycle.
				if (!updater.isCancelled()) {
					updater.cancel(true);
				}
				updater = new Updater();
				if(Utils.currentOs >= Utils.ICS) {
					updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					updater.execute();
				}	
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// The pages are rebuilt only when the number of tweets changed, so a fetch that
			// returns the same count is not shown.
			if ((oldSize != newsize) && (newsize > 0)) {
				// Ceiling division by ten, e.g. 23 tweets gives (23 + 9) / 10 = 3 pages. newsize
				// is above zero here, so there is at least one page.
				pageHeading = new String[(newsize + 9) / 10];
				for (int i = 0; i < pageHeading.length; i++) {
					pageHeading[i] = "Page" + (i + 1);
				}
				callFragment();
			} else {
				System.out.println("......... No need to update in home .......");
			}
			// Marks this finished task cancelled and schedules the next one, so a refresh runs
			// every three hours until onDestroy cancels the current Updater.
			updater.cancel(true);
			updater = new Updater();
			if(Utils.currentOs >= Utils.ICS) {
				updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				updater.execute();
			}	
		}
	}
}
