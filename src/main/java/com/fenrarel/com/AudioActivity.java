/*
 * Fetches audio categories from a server and shows them ten per page in a ViewPager, with a local
 * search over the loaded names and a tab bar that switches to other screens. onCreate binds the
 * views, then loadCategories starts GetAudioCategory, which runs callRss on a background thread to
 * replace audio_categoryList. Its onPostExecute derives pageHeading from the list size, calls
 * callFragment to build the pager, and starts an Updater that sleeps, reloads through callRss,
 * rebuilds the pager if the count changed, and then schedules the next Updater. The UI thread,
 * both tasks and the pager adapter share audio_categoryList, pageHeading and currentPage.
 * pageHeading must be set before callFragment, because getCount reads its length.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView.OnEditorActionListener;

import com.fenrarel.customListView.LazyAdapter_AudioCategory;
import com.fenrarel.jasonParser.JSONParser;
import com.fenrarel.saltsign.SaltSign;
import com.fenrarel.search.AudioSearch;
import com.fenrarel.utils.InternetConnection;
import com.fenrarel.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioActivity extends FragmentActivity implements OnClickListener {


	FragmentStatePagerAdapter adapter;
	ViewPager pager;

	EditText et_search;

	/**
	 * Each map holds the cat_id, cat_name and total_videos strings. The list starts empty so that
	 * search and size checks work before the first load.
	 */
	ArrayList<HashMap<String, String>> audio_categoryList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> tempList = null;
	GetAudioCategory getAudioCategory;
	Updater updater;

	RelativeLayout myloadinglayout;
	ImageView tab_news, tab_videos, tab_audio, tab_more, tab_bulletin,
			iv_back;
	ImageView iv_pageLeft, iv_pageRight, iv_phone, iv_info;
	RelativeLayout rl_page;
	/**
	 * Overwritten by every getItem call. Each fragment gets its own slice through its arguments,
	 * so this field only holds the slice built most recently.
	 */
	ArrayList<HashMap<String, String>> paggingList;
	/**
	 * Holds one "PageN" heading per page, and its length is the pager's page count.
	 */
	String[] pageHeading;
	TextView tv_page;
	/**
	 * cat_id is sent as the cat_id query parameter. parent_cat is never changed in this class, so
	 * going back reloads with "0".
	 */
	String cat_id = "0", parent_cat = "0";
	ArrayList<HashMap<String, String>> searchedList;

	/**
	 * Static and zero-based. The page arrows in onClick step from this value.
	 */
	static int currentPage = 1;

	/**
	 * Each fragment's onCreateView assigns its own adapter here, so this refers to the page whose
	 * view was created most recently.
	 */
	static LazyAdapter_AudioCategory mAdapter;
	int pageCount;
	/**
	 * A single handler is used so that removeCallbacksAndMessages can drop a pending hide before a
	 * new one is posted.
	 */
	Handler pageHandler = new Handler();

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_audio);

		// Utils.sp and spEditor are static and created once from the application context.
		// GetAudioCategory.onPostExecute reads and writes "info" through them, so they must exist
		// before the first load finishes.
		if (Utils.sp == null) {
			Utils.sp = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor = Utils.sp.edit();
		}

		// Keep the keypad hidden on start
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initControls must run first, because GetAudioCategory.onPreExecute shows
		// myloadinglayout.
		initControls();
		loadCategories();
		

	}

	/**
	 * tab_audio is marked as selected and gets no click listener, since it is the current screen.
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
		iv_pageLeft = (ImageView) findViewById(R.id.iv_pageLeft);
		iv_pageRight = (ImageView) findViewById(R.id.iv_pageRight);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_info = (ImageView) findViewById(R.id.iv_info);
		et_search = (EditText) findViewById(R.id.et_search);
		
		tab_news.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		tab_videos.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		iv_pageLeft.setOnClickListener(this);
		iv_pageRight.setOnClickListener(this);


		et_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true only for the search action, so that action is consumed and any
				// other action goes to default handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A fresh list is made for each search, so the extra holds only this search's
					// matches.
					searchedList = new ArrayList<HashMap<String, String>>();
					// The search is a case-insensitive substring match on cat_name over the loaded
					// categories only. Empty text does nothing.
					if (audio_categoryList != null
							&& et_search.length() > 0) {
						for (int i = 0; i < audio_categoryList.size(); i++) {
							// Entries built by callRss always have a cat_name, possibly empty, so
							// get does not return null here.
							if (audio_categoryList.get(i)
									.get("cat_name").toLowerCase()
									.contains(
											et_search.getText()
													.toString()
													.toLowerCase())) {
								searchedList.add(audio_categoryList
										.get(i));
							}
						}

						if (searchedList.size() > 0) {
							myloadinglayout.setVisibility(View.VISIBLE);
							// Shows the overlay for 2 seconds, then starts AudioSearch with the
							// matches passed as a Serializable extra.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									myloadinglayout.setVisibility(View.GONE);
									Intent its = new Intent(
											AudioActivity.this,
											AudioSearch.class);
									its.putExtra("searchedList",
											searchedList);
									startActivity(its);
								}
							}, 2000);

						} else {
							Utils.showMkInfo(AudioActivity.this, "No result found.");
						}
					}
					handled = true;
				}
				return handled;
			}
		});
		
	}
	


	/**
	 * Without a connection it shows an error and leaves the current list and pager as they are. On
	 * ICS and later the thread pool executor is used, so a sleeping Updater on the serial executor
	 * cannot hold this load back.
	 */
	public void loadCategories() {
		if (InternetConnection.CheckInternetConnection(AudioActivity.this)) {
			getAudioCategory = new GetAudioCategory();
			
			if(Utils.currentOs>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)

			getAudioCategory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				getAudioCategory.execute();
		} else {
			Utils.showMkError(AudioActivity.this, getResources().getString(R.string.no_internet));			
		}
	}

	/**
	 * Runs on background threads from both tasks. The URL joins Utils.url, a SaltSign's sign and
	 * salt, and the cat_id field; with cat_id "0" it ends in "&cat_id=0". A missing
	 * "audio_category" key throws JSONException, which both callers catch.
	 */
	public void callRss() throws JSONException, UnsupportedEncodingException {


		SaltSign ss = new SaltSign("coco");

		JSONParser jp = new JSONParser();

		String url = Utils.url + "get_sub_cats.php?sign=" + ss.sign + "&salt="
				+ ss.salt + "&cat_id=" + cat_id;

		System.out.println("Audio Url is -->" + url);

		JSONObject jsp = jp.getJSONFromUrl(url);

		// A null response leaves audio_categoryList unchanged.
		if (jsp != null) {
			JSONArray jarray = jsp.getJSONArray("audio_category");

			// The list is rebuilt only when there is more than one entry, since the last one is
			// skipped. With one entry or none, audio_categoryList keeps its previous value, or
			// stays empty on first load. It is replaced once whole, so the UI never sees it half
			// built.
			if (jarray != null && jarray.length() > 1) {
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

				int len = jarray.length();

				// The last array entry is not a category
				for (int i = 0; i < len - 1; i++) {
					// This local cat_id shadows the field that callRss uses for the URL. Any key
					// missing from the JSON becomes an empty string.
					String cat_name = "", cat_id = "", total_videos = "";

					JSONObject job = jarray.getJSONObject(i);
					// Each value is URL-decoded as UTF-8, so "%20" and '+' both become a space.
					if (job.has("cat_name"))
						cat_name = URLDecoder.decode(job.getString("cat_name"),
								"UTF-8");

					if (job.has("id"))
						cat_id = URLDecoder.decode(job.getString("id"), "UTF-8");

					if (job.has("total_videos"))
						total_videos = URLDecoder.decode(
								job.getString("total_videos"), "UTF-8");

					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("cat_id", cat_id);
					hm.put("cat_name", cat_name);
					hm.put("total_videos", total_videos);

					// i always equals list.size() here, so this call appends.
					list.add(i, hm);
				}
				audio_categoryList = list;

			}

		}
	

	}

	/**
	 * Builds a new adapter on every call, so after a reload the pager reflects the current
	 * pageHeading. It must run on the UI thread once pageHeading is set.
	 */
	public void callFragment() {
		adapter = new audioCategoryAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText((position + 1) + "");

				// currentPage is zero-based while the label is one-based, so position 0 shows "1".
				currentPage = position;

				rl_page.setVisibility(View.VISIBLE);
				tv_page.setText((position + 1) + "");
				// With 3 pages, position 2 hides the right arrow and shows the left one, while
				// position 0 does the reverse.
				if (position >= adapter.getCount() - 1)
					iv_pageRight.setVisibility(View.GONE);
				else
					iv_pageRight.setVisibility(View.VISIBLE);

				if (position > 0)
					iv_pageLeft.setVisibility(View.VISIBLE);
				else
					iv_pageLeft.setVisibility(View.GONE);

				// The page indicator hides itself 2 seconds after the last page change.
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

		// The arrows are set here for the starting item, because onPageSelected only fires on
		// later changes.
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


	/**
	 * FragmentStatePagerAdapter can destroy off-screen fragments and call getItem again for them.
	 * Each call slices the list as it is at that moment.
	 */
	class audioCategoryAdapter extends FragmentStatePagerAdapter {
		public audioCategoryAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {

			paggingList = new ArrayList<HashMap<String, String>>();

			// Ten categories per page
			for (int i = position * 10; i < (position * 10) + 10; i++) {
				if (i < audio_categoryList.size()) {
					paggingList.add(audio_categoryList.get(i));
				} else {
					break;
				}

			}

			audioCategoryFragment myFragment = new audioCategoryFragment();
			Bundle data = new Bundle();
			data.putInt("position", position);
			// The slice is stored under the position as a string, for example "2", and the
			// fragment reads it back using its "position" argument.
			data.putSerializable(position + "", paggingList);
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
	 * Public and static so the framework can recreate the fragment from its arguments without an
	 * activity instance.
	 */
	public static class audioCategoryFragment extends Fragment {
		private static final String KEY_CONTENT = "videoFragment:Content";
		int position;
		ArrayList<HashMap<String, String>> pList;
		private String mContent = "???";
		ListView ptrv_data;
		ListView actualListView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pList = new ArrayList<HashMap<String, String>>();

			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}

			// The arguments come from getItem and are kept when the framework recreates the
			// fragment.
			Bundle data = getArguments();
			position = data.getInt("position");
			pList = (ArrayList<HashMap<String, String>>) data
					.getSerializable(position + "");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.video_list_row, null);
			ptrv_data = (ListView) view.findViewById(R.id.ptrv_data);

			mAdapter = new LazyAdapter_AudioCategory(getActivity(), pList);
			ptrv_data.setAdapter(mAdapter);

			ptrv_data.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					// position indexes this page's slice, so row 3 on the second page is
					// pList.get(3), which is index 13 of audio_categoryList.
					HashMap<String, String> hm = pList.get(position);
					String cat_id = hm.get("cat_id");
					String cat_name = hm.get("cat_name");
					String total = hm.get("total_videos");
					Intent its = new Intent(getActivity(),
							AudioDetailActivity.class);
					its.putExtra("cat_id", cat_id);
					its.putExtra("total", total);
					its.putExtra("cat_name", cat_name);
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

	/**
	 * doInBackground always returns null, so the exception flag is how a failure reaches
	 * onPostExecute.
	 */
	private class GetAudioCategory extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		int exception = 0;

		@Override
		protected void onPreExecute() {
			myloadinglayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {

			try {
				callRss();

			} catch (Exception e) {
				exception = 1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			myloadinglayout.setVisibility(View.GONE);

			if (exception != 1) {
				// The first successful load while "info" is unset or "0" shows the info icon and
				// stores "1", so later loads skip it.
				if (Utils.sp.getString("info", "0").equals("0")) {
					iv_info.setVisibility(View.VISIBLE);
					Utils.spEditor.putString("info", "1").commit();
				}
				// audio_categoryList is empty when callRss found no categories. Pages round up: 23
				// categories give 23 / 10 = 2 plus one for the remainder of 3, so 3 pages. 20
				// categories give exactly 2.
				pageCount = audio_categoryList.size() / 10;

				if (audio_categoryList.size() % 10 != 0)
					pageCount++;

				pageHeading = new String[pageCount];

				for (int i = 0; i < pageCount; i++) {
					pageHeading[i] = "Page" + (i + 1);
				}

				// An empty list still gets a single empty page, so pageHeading is never empty and
				// the modulo in getPageTitle never divides by zero.
				if (pageCount == 0) {
					pageCount = 1;
					pageHeading = new String[pageCount];
					pageHeading[0] = "Page1";
				}
				callFragment();

			} else {
				// On failure the pager is not rebuilt and any existing pages stay.
				exception = 0;
				Utils.showLoadError(AudioActivity.this);
			}

			// Starts an Updater whether the load succeeded or failed. cancel(true) interrupts a
			// previous Updater's sleep with an InterruptedException, and its catch block then sees
			// isCancelled.
			if (updater != null) {
				if (!updater.isCancelled())
					updater.cancel(true);

			}
			updater = new Updater();

			if(Utils.currentOs>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				updater.execute();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling interrupts an Updater that is still sleeping, so it does not reload after the
		// activity is gone.
		if (updater != null) {
			if (!updater.isCancelled()) {
				updater.cancel(true);
				updater = null;
			}
		}
		if (getAudioCategory != null) {
			if (!getAudioCategory.isCancelled()) {
				getAudioCategory.cancel(true);
				getAudioCategory = null;
			}
		}

	}

	// Reloads the categories every three hours
	private class Updater extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		int exception = 0;
		/**
		 * Both sizes stay 0 when the list is empty, so onPostExecute rebuilds only after a load
		 * that returned entries.
		 */
		int newsize = 0, oldSize = 0;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			try {
				Thread.sleep(180000 * 60);

				// The size is taken before the reload so that onPostExecute can tell whether the
				// count changed.
				if (audio_categoryList != null && audio_categoryList.size() > 0)
					oldSize = audio_categoryList.size();

				callRss();
				if (audio_categoryList != null && audio_categoryList.size() > 0)
					newsize = audio_categoryList.size();

			} catch (Exception e) {
				exception = 1;
				System.out.println("error..................." + e);
				// a cancelled updater must not restart itself
				if (isCancelled())
					return null;
				// Any other failure schedules a fresh Updater, which waits the full period again.
				if (!updater.isCancelled())
					updater.cancel(true);

				updater = new Updater();
				if(Utils.currentOs>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					updater.execute();
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

			// Rounds up, so 25 gives (25 + 9) / 10 = 3 pages. If the count stays the same, the
			// pager is not rebuilt.
			if (oldSize != newsize && newsize > 0) {
				pageHeading = new String[(newsize + 9) / 10];
				for (int i = 0; i < pageHeading.length; i++)
					pageHeading[i] = "Page" + (i + 1);
				callFragment();
			}

			// updater is this finished task, so cancel does not stop any work. The next cycle is
			// then scheduled.
			updater.cancel(true);
			updater = new Updater();
			
			if(Utils.currentOs>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)

			updater.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				updater.execute();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets cat_id so the next load requests the categories for "0".
		cat_id = "0";

	}

	public void hideKeyboard(View view) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Takes the window token from et_search, whichever view is passed in.
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_phone:
			Utils.contactUs(AudioActivity.this, "", "category", "");
			break;
		case R.id.iv_info:
			iv_info.setVisibility(View.GONE);
			break;
		case R.id.iv_back:
			// Reloads with parent_cat and hides the back button.
			cat_id = parent_cat;
			loadCategories();
			iv_back.setVisibility(View.GONE);
			break;
		case R.id.iv_pageLeft:
			// The arrows are hidden at either end, and ViewPager clamps the index to the valid
			// range.
			pager.setCurrentItem(currentPage - 1);
			break;
		case R.id.iv_pageRight:
			pager.setCurrentItem(currentPage + 1);
			break;

		case R.id.tab_video:
			Intent intent11 = new Intent(getApplicationContext(),
					videoActivity.class);
			// Each tab starts its screen with CLEAR_TOP and then calls finish, so this activity
			// leaves the back stack.
			intent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent11);
			finish();

			break;

		case R.id.tab_news:
			Intent intent1 = new Intent(getApplicationContext(),
					NewsActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;
		case R.id.tab_bulletin:
			Intent intent_bulletin = new Intent(getApplicationContext(),
					BulletinActivity.class);
			intent_bulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_bulletin);					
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

}
