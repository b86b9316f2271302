/*
 * Shows one audio category as a pull-to-refresh list: first the sub-categories of cat_id or, when
 * the server returns none, the audio items of that category. displayCategory starts
 * GetAudioCategory, which fills audio_categoryList or chains to GetAudio, which fills audioList.
 * Each then calls displayCategories or displayAudio, which bind an adapter and click handlers on
 * the main thread. Pulling the list runs GetDataTaskCat or GetDataTaskAudio, picked by the string
 * setRefreshListener was last given. Tapping a category pushes its id on categoryIdStack and
 * reloads; the back button pops it. The tasks and handlers all share the activity's fields, so
 * cat_id must be set before a load starts.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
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

import com.fenrarel.customListView.LazyAdapter_Audio;
import com.fenrarel.customListView.LazyAdapter_AudioCategory;
import com.fenrarel.database.DBHelper;
import com.fenrarel.jasonParser.JSONParser;
import com.fenrarel.pulltorefresh.PullToRefreshBase;
import com.fenrarel.pulltorefresh.PullToRefreshView;
import com.fenrarel.saltsign.SaltSign;
import com.fenrarel.search.AudioListSearch;
import com.fenrarel.search.AudioSearch;
import com.fenrarel.utils.InternetConnection;
import com.fenrarel.utils.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick serves the back button, the phone icon and the
 * tabs; initControls attaches it to each view.
 */
public class AudioDetailActivity extends Activity implements View.OnClickListener {
	String audio_url = "http://www.lawfirm.example/feed/visa-bulletin/rss.xml";
	ImageView iv_back, tab_bulletin, tab_videos, tab_news, tab_audio, tab_more;
	/**
	 * Sub-categories from the last successful get_sub_cats.php load. It is null until then and
	 * kept as is when a load yields no usable array.
	 */
	ArrayList<HashMap<String, String>> audio_categoryList = null;
	/**
	 * Audio items of cat_id. GetAudio and GetDataTaskAudio replace it whole and never empty it, so
	 * an empty reply leaves the previous list.
	 */
	ArrayList<HashMap<String, String>> audioList = null;

	PullToRefreshView ptrv_listview;
	ListView actualListView;
	Parcelable state;
	LazyAdapter_AudioCategory mAdapter;
	LazyAdapter_Audio mAdapter_audio;
	RelativeLayout myloadinglayout;
	ImageView iv_phone;
	TextView tv_no_audio;
	ArrayList<String> categoryIdStack = null;
	/**
	 * Category whose content is loaded next. All four tasks read it when they build their URL, so
	 * it must change before a task starts.
	 */
	String cat_id = "";
	/**
	 * Rebuilt on every search action. The delayed launch reads this field at the moment it runs.
	 */
	ArrayList<HashMap<String, String>> searchedList;
	EditText et_search;
	ArrayList<HashMap<String, String>> tempList;

	/**
	 * "0" puts the screen in category mode: search, refresh after an offline start and rotation
	 * then work on categories. Any other value means audio mode. It comes from the intent and is
	 * never changed in this class.
	 */
	String total = "0";
	/**
	 * Key passed to dbHelper.getCategoryRecords when deciding whether fetched audio is stored.
	 */
	String category_name = "";

	@Override
	protected void onResume() {
		super.onResume();
		// mAdapter_audio is null until displayAudio first runs. After that, its rows are rebound
		// each time the screen comes back to the front.
		if (mAdapter_audio != null)
			mAdapter_audio.notifyDataSetChanged();
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_audio_detail);

		categoryIdStack = new ArrayList<String>();
		// One DBHelper is shared through Utils. It is made with the application context so that it
		// does not hold on to this activity.
		if (Utils.dbHelper == null)
			Utils.dbHelper = new DBHelper(getApplicationContext());

		// Missing extras keep the field defaults: cat_id and category_name empty, and total "0",
		// which is category mode.
		Intent its = getIntent();
		if (its.hasExtra("cat_id")) {
			cat_id = its.getStringExtra("cat_id");
		}
		if (its.hasExtra("cat_name"))
			category_name = its.getStringExtra("cat_name");
		if (its.hasExtra("total"))
			total = its.getStringExtra("total");

		// Keeps the keyboard closed on entry even though et_search is part of the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// initialize controls
		initControls();

		// get audio category
		displayCategory(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When this callback runs, the activity was not recreated, so the layout is inflated again
		// and rebound here. The lists already loaded are reused and nothing is fetched.
		setContentView(R.layout.activity_audio_detail);

		// initialize controls
		initControls();

		// display category or audio
		if (total.equals("0")) {
			if (mAdapter != null)
				displayCategories();
		} else {
			if (mAdapter_audio != null)
				displayAudio();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Looks up every view and attaches the listeners. It must run after each setContentView,
	 * because older references point at the discarded layout.
	 */
	public void initControls() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		// The audio tab only gets its selected look and has no click listener, so tapping it does
		// nothing.
		tab_audio.setBackgroundResource(R.drawable.audiobtnselecttabbar);
		tab_more = (ImageView) findViewById(R.id.tab_more);

		myloadinglayout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		tv_no_audio = (TextView) findViewById(R.id.tv_no_audio);
		et_search = (EditText) findViewById(R.id.et_search);

		iv_phone.setOnClickListener(this);
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		ptrv_listview = (PullToRefreshView) findViewById(R.id.ptrv_data);
		// BOTH lets a refresh start from either end of the list.
		ptrv_listview.setMode(com.fenrarel.pulltorefresh.PullToRefreshBase.Mode.BOTH);

		// Only the keyboard's search action is handled. Other actions return false and keep their
		// default behaviour.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchedList = new ArrayList<HashMap<String, String>>();
					// Category mode matches names and audio mode matches titles. Both compare
					// lowercase text, so "News" finds "weekly news". With empty input, or a list
					// not loaded yet, nothing happens, though the action still counts as handled.
					if (total.equals("0")) {
						if (audio_categoryList != null
								&& et_search.length() > 0) {
							for (int i = 0; i < audio_categoryList.size(); i++) {
								if (audio_categoryList.get(i).get("cat_name").toLowerCase().contains(et_search.getText().toString().toLowerCase())) {
									searchedList.add(audio_categoryList.get(i));
								}
							}
							// Shows the loading overlay for 2000 ms before opening the results
							// screen. Without matches, only a notice appears.
							if (searchedList.size() > 0) {
								myloadinglayout.setVisibility(View.VISIBLE);
								android.os.Handler handler = new android.os.Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										myloadinglayout.setVisibility(View.GONE);
										Intent intent = new Intent(
												AudioDetailActivity.this,
												AudioSearch.class);
										intent.putExtra("searchedList",
												searchedList);
										startActivity(intent);
									}
								}, 2000);
							} else {
								Utils.showMkInfo(AudioDetailActivity.this,
										"No result found.");
							}
						}
					} else {
						if (audioList != null && et_search.length() > 0) {
							for (int i = 0; i < audioList.size(); i++) {
								if (audioList.get(i).get("title")
										.toLowerCase()
										.contains(
												et_search.getText().toString()
														.toLowerCase())) {
									searchedList.add(audioList.get(i));
								}
							}
							if (searchedList.size() > 0) {
								myloadinglayout.setVisibility(View.VISIBLE);
								android.os.Handler handler = new android.os.Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										myloadinglayout.setVisibility(View.GONE);
										// Audio matches go to AudioListSearch, while category
										// matches above go to AudioSearch; both receive the list
										// as the "searchedList" extra.
										Intent intent = new Intent(
												AudioDetailActivity.this,
												AudioListSearch.class);
										intent.putExtra("searchedList",
												searchedList);
										startActivity(intent);
									}
								}, 2000);
							} else {
								Utils.showMkInfo(AudioDetailActivity.this,
										"No result found.");
							}
						}
					}

					handled = true;
				}
				return handled;
			}
		});
	
	}
	
	/**
	 * Loads the content of cat_id: GetAudioCategory fetches its sub-categories and falls back to
	 * GetAudio. isBack is true only when called from the back button, which has already popped the
	 * stack.
	 */
	public void displayCategory(boolean isBack) {
		if(InternetConnection.CheckInternetConnection(AudioDetailActivity
				.this)){
			// From ICE_CREAM_SANDWICH on, the thread pool executor lets this task run beside other
			// tasks instead of queuing behind them on the serial default.
			if (Utils.currentOs >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				new GetAudioCategory()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new GetAudioCategory().execute();
			}
		}else{
			// Offline, nothing loads, but the refresh listener is still set so that a later pull
			// can retry once a connection is back.
			Utils.showMkError(this, getResources().getString(R.string.no_internet));
			if (total.equals("0"))
				setRefreshListener("category");
			else
				setRefreshListener("audio");
		}
		if (!isBack) {
			// categoryIdStack holds the visited category ids, with the current one on top. Back
			// navigation pops it and reloads with isBack = true, so the id is not pushed a second
			// time. The id is pushed even when offline and no load starts.
			categoryIdStack.add(cat_id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.audio_detail, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// With one id or none, back closes the screen. With more, the id below the top becomes
			// cat_id and the top is dropped: for [root, a, b] it reloads a and leaves [root, a].
			if (categoryIdStack != null && categoryIdStack.size() > 0) {
				int size = categoryIdStack.size();
				if (size <= 1) {
					finish();
				} else {
					cat_id = categoryIdStack.get((size - 2));
					categoryIdStack.remove(categoryIdStack.get(size - 1));
					displayCategory(true);
				}
			} else {
				finish();
			}
			break;
		case R.id.iv_phone:
			Utils.contactUs(AudioDetailActivity.this, "", "category", "");
			break;
		case R.id.tab_video:
			// Each tab opens its screen with CLEAR_TOP, which removes activities above an existing
			// instance. It then finishes this one so it does not remain in the back stack.
			Intent intent = new Intent(getApplicationContext(),
					videoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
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

	/**
	 * Binds audio_categoryList to the list and makes a tap open that sub-category. It also points
	 * the refresh listener at categories.
	 */
	public void displayCategories() {
		setRefreshListener("category");
		actualListView = ptrv_listview.getRefreshableView();
		// Scroll state is saved before the adapter is swapped and restored after, so a refresh
		// keeps the user's place.
		state = actualListView.onSaveInstanceState();
		// While the list is still null nothing is bound, but the refresh listener above is already
		// set.
		if (audio_categoryList != null) {
			mAdapter = new LazyAdapter_AudioCategory(this, audio_categoryList);
			actualListView.setAdapter(mAdapter);
			actualListView.onRestoreInstanceState(state);
			actualListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// List positions run one ahead of the data, so position 1 reads index
							// 0.
							HashMap<String, String> hm = audio_categoryList
									.get(position - 1);
							cat_id = hm.get("cat_id");
							// Loads in place with isBack false, which pushes the new id on
							// categoryIdStack.
							displayCategory(false);
						}

					});
		}
	}

	/**
	 * Binds audioList with its tap and long-press actions. actualListView must be current; the
	 * setRefreshListener call on the first line refreshes it.
	 */
	public void displayAudio() {
		setRefreshListener("audio");
		if (audioList != null) {
			mAdapter_audio = new LazyAdapter_Audio(this, audioList);
			actualListView.setAdapter(mAdapter_audio);
			actualListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							HashMap<String, String> hm = audioList
									.get(position - 1);
							Intent its = new Intent(AudioDetailActivity.this,
									MediaPlayerActivity.class);
							// The item's flag is set to "false" in the database, keyed by its name
							// and id, before the player opens. onResume then rebinds the rows on
							// return.
							Utils.dbHelper.setAudioFlag(hm.get("cat_name"),hm.get("cat_id"), "false");
							its.putExtra("cat_name", hm.get("cat_name"));
							its.putExtra("audio_url", hm.get("audio_url"));
							its.putExtra("duration", hm.get("duration"));
							System.out.println("Audio Url >>>"+hm.get("audio_url").toString());
							startActivity(its);
						}
					});
			actualListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A long press hands the item's audio_url to Utils.contactUs with
							// "detail". Returning true consumes the press, so the tap action does
							// not fire as well.
							HashMap<String, String> hm = audioList
									.get(position - 1);
							Utils.contactUs(AudioDetailActivity.this, "",
									"detail", hm.get("audio_url").toString());
							return true;
						}
					});
		}
	}

	/**
	 * Sets what a pull refreshes: "category" runs GetDataTaskCat, and any other value runs
	 * GetDataTaskAudio. Each call replaces the previous listener, so the last caller decides. It
	 * also re-reads actualListView from the current layout.
	 */
	public void setRefreshListener(final String from) {
		actualListView = ptrv_listview.getRefreshableView();
		ptrv_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (InternetConnection
								.CheckInternetConnection(AudioDetailActivity.this)) {
							// Item clicks are detached while the refresh task replaces the list
							// field in the background. displayCategories or displayAudio attaches them
							// again when the task finishes.
							actualListView.setOnItemClickListener(null);
							// The label records the time of this pull attempt, as abbreviated date
							// and time, before the result is known.
							ptrv_listview.setLastUpdatedLabel(DateUtils
									.formatDateTime(
											AudioDetailActivity.this,
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL));

							if (Utils.currentOs >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								if (from.equals("category")) {
									new GetDataTaskCat()
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new GetDataTaskAudio()
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							} else {
								if (from.equals("category")) {
									new GetDataTaskCat().execute();
								} else {
									new GetDataTaskAudio().execute();
								}
							}
						} else {
							// The spinner is stopped here because no task will finish to stop it.
							ptrv_listview.onRefreshComplete();
							Utils.showMkError(
									AudioDetailActivity.this,
									getResources().getString(
											R.string.no_internet));
						}
					}
				});
	}

	/**
	 * Initial load of cat_id's sub-categories. It returns nothing and passes results through
	 * audio_categoryList and its own flags.
	 */
	private class GetAudioCategory extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Set to 1 by any exception in doInBackground, including a missing audio_category key, and
		 * read in onPostExecute.
		 */
		int exception = 0;
		/**
		 * Starts true, so a null JSON response still goes to displayCategories with whatever
		 * audio_categoryList already holds.
		 */
		boolean categoryPresents = true;

		@Override
		protected void onPreExecute() {
			// Shows the overlay and undoes any no-audio state left by an earlier load.
			myloadinglayout.setVisibility(View.VISIBLE);
			tv_no_audio.setVisibility(View.GONE);
			ptrv_listview.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			try {
				SaltSign ss = new SaltSign("coco");
				JSONParser jp = new JSONParser();
				String url = Utils.url + "get_sub_cats.php?sign=" + ss.sign
						+ "&salt=" + ss.salt + "&cat_id=" + cat_id;
				System.out.println("url is ------> " + url);
				JSONObject jsp = jp.getJSONFromUrl(url);
				if (jsp != null) {
					JSONArray jarray = jsp.getJSONArray("audio_category");
					// Reads every element but the last, so an array of 4 gives 3 categories. A
					// length of 0 or 1 counts as having no sub-categories.
					if (jarray != null && jarray.length() > 1) {
						audio_categoryList = new ArrayList<HashMap<String, String>>();
						int len = jarray.length();

						for (int i = 0; i < len - 1; i++) {
							String cat_name = "";
							String cat_id = "";
							String total_videos = "";
							JSONObject job = jarray.getJSONObject(i);
							// Each field is URL-decoded as UTF-8, so %20 and + become spaces. A
							// missing key leaves an empty string.
							if (job.has("cat_name"))
								cat_name = URLDecoder.decode(
										job.getString("cat_name"), "UTF-8");
							if (job.has("id"))
								cat_id = URLDecoder.decode(
										job.getString("id"), "UTF-8");
							if (job.has("total_videos"))
								total_videos = URLDecoder.decode(
										job.getString("total_videos"), "UTF-8");

							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("cat_id", cat_id);
							hm.put("cat_name", cat_name);
							hm.put("total_videos", total_videos);
							audio_categoryList.add(hm);
						}
					} else {
						categoryPresents = false;
					}
				}
			} catch (Exception e) {
				exception = 1;
				System.out.println("error.... ..............."+e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// On failure the error message says whether the connection is gone; the overlay goes
			// and a pull can retry.
			if (exception == 1) {
				exception = 0;
				myloadinglayout.setVisibility(View.GONE);
				setRefreshListener(total.equals("0") ? "category" : "audio");
				Utils.showLoadError(AudioDetailActivity.this);
			} else {
				if (categoryPresents) {
					displayCategories();
					myloadinglayout.setVisibility(View.GONE);
				} else {
					// no sub-categories: load the audio list of this category
					if (Utils.currentOs >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						// The overlay stays up here, and GetAudio hides it when it finishes.
						new GetAudio()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new GetAudio().execute();
					}
				}
			}
		}
	}

	/**
	 * Fetches the audio items of cat_id after GetAudioCategory found no sub-categories. It reuses
	 * the overlay that task showed.
	 */
	private class GetAudio extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		int exception = 0;
		/**
		 * Stays false when the response is null or the audio array is empty; both cases show the
		 * no-audio message.
		 */
		boolean audioPresents = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			try {
				SaltSign ss = new SaltSign("coco");
				JSONParser jp = new JSONParser();
				String url = Utils.url + "get_cat_audio.php?sign=" + ss.sign
						+ "&salt=" + ss.salt + "&cat_id=" + cat_id;
				System.out.println("audio url is ------> " + url);
				JSONObject jsp = jp.getJSONFromUrl(url);
				if (jsp != null) {
					// A missing audio key throws here and is reported as a load error.
					JSONArray jarray = jsp.getJSONArray("audio");
					if (jarray != null && jarray.length() > 0) {
						audioPresents = true;
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						int len = jarray.length();

						// Unlike the category loop, this loop reads every element.
						for (int i = 0; i < len; i++) {
							String cat_name = "";
							String cat_id = "";
							String title = "";
							String duration = "";
							String datecreated = "";
							String audio_url = "";
							JSONObject job = jarray.getJSONObject(i);
							if (job.has("cat_name"))
								cat_name = URLDecoder.decode(
										job.getString("cat_name"), "UTF-8");
							if (job.has("id"))
								cat_id = URLDecoder.decode(
										job.getString("id"), "UTF-8");
							if (job.has("title"))
								title = URLDecoder.decode(
										job.getString("title"), "UTF-8");
                            // The mp3_audio link wins when present and not empty. Otherwise audio
                            // is used, and with neither the URL stays empty.
                            if (job.has("mp3_audio")
                                    && !job.getString("mp3_audio").equals("")){
                                audio_url = URLDecoder.decode(
                                        job.getString("mp3_audio"), "UTF-8");
                                System.out.println("mp3 url >>>"+audio_url);
							}else if (job.has("audio")){
                                audio_url = URLDecoder.decode(job.getString("audio"), "UTF-8");
                                System.out.println("audio url >>>"+audio_url);
                            }
							if (job.has("duration"))
								duration = URLDecoder.decode(
										job.getString("duration"), "UTF-8");
							if (job.has("datecreated"))
								datecreated = URLDecoder.decode(
										job.getString("datecreated"), "UTF-8");

							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("cat_id", cat_id);
							hm.put("cat_name", cat_name);
							hm.put("title", title);
							hm.put("audio_url", audio_url);
							hm.put("duration", duration);
							hm.put("datecreated", datecreated);
							list.add(hm);
						}
						// The field is swapped only once the list is complete.
						audioList = list;
					} else {
						audioPresents = false;
					}
				}
			} catch (Exception e) {
				exception = 1;
				System.out.println("error..................."+e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			myloadinglayout.setVisibility(View.GONE);
			if (exception == 1) {
				exception = 0;
				Utils.showLoadError(AudioDetailActivity.this);
				setRefreshListener("audio");
			} else {
				if (audioPresents) {
                    System.out.println("Utils.dbHelper.getCategoryRecords(category_name)=>>>"+ Utils.dbHelper.getCategoryRecords(category_name));
					// The fetched list is stored in bulk only when getCategoryRecords for
					// category_name returns null or "0". An insert failure is printed and the list
					// is still shown.
					if (Utils.dbHelper.getCategoryRecords(category_name) == null || Utils.dbHelper.getCategoryRecords(category_name).equals("0"))
                        try {
                            Utils.dbHelper.insertAudioBulk(audioList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
					displayAudio();
				} else {
					// For an empty category, the message replaces the list. The next
					// GetAudioCategory shows the list again in its onPreExecute.
					tv_no_audio.setVisibility(View.VISIBLE);
					ptrv_listview.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Pull-to-refresh reload of cat_id's audio. It repeats GetAudio's parsing but stops the
	 * refresh spinner instead of the overlay.
	 */
	private class GetDataTaskAudio extends AsyncTask<Void, Void, String[]> {
		int exception = 0;
		boolean audioPresents = false;

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				SaltSign ss = new SaltSign("coco");
				JSONParser jp = new JSONParser();
				String url = Utils.url + "get_cat_audio.php?sign=" + ss.sign
						+ "&salt=" + ss.salt + "&cat_id=" + cat_id;
				System.out.println("audio url is ------> " + url);
				JSONObject jsp = jp.getJSONFromUrl(url);
				// With a null response or an empty array, audioList keeps its old content, and
				// onPostExecute still stores and shows it.
				if (jsp != null) {
					JSONArray jarray = jsp.getJSONArray("audio");
					if (jarray != null && jarray.length() > 0) {
						audioPresents = true;
						// The list is replaced once whole, so the rows' click handlers never read
						// it half built.
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						int len = jarray.length();

						for (int i = 0; i < len; i++) {
							String cat_name = "";
							String cat_id = "";
							String title = "";
							String duration = "";
							String datecreated = "";
							String audio_url = "";
							JSONObject job = jarray.getJSONObject(i);
							if (job.has("cat_name"))
								cat_name = URLDecoder.decode(
										job.getString("cat_name"), "UTF-8");
							if (job.has("id"))
								cat_id = URLDecoder.decode(
										job.getString("id"), "UTF-8");
							if (job.has("title"))
								title = URLDecoder.decode(
										job.getString("title"), "UTF-8");
                            // Same link preference as GetAudio: mp3_audio first, then audio.
                            if (job.has("mp3_audio")
                                    && !job.getString("mp3_audio").equalsIgnoreCase("")){
                                audio_url = URLDecoder.decode(
                                        job.getString("mp3_audio"), "UTF-8");
                                System.out.println("mp3 url>>>"+audio_url);
							}else if (job.has("audio")){
                                audio_url = URLDecoder.decode(job.getString("audio"), "UTF-8");
                                System.out.println("aac url>>>"+audio_url);
							}
							if (job.has("duration"))
								duration = URLDecoder.decode(
										job.getString("duration"), "UTF-8");
							if (job.has("datecreated"))
								datecreated = URLDecoder.decode(
										job.getString("datecreated"), "UTF-8");

							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("cat_id", cat_id);
							hm.put("cat_name", cat_name);
							hm.put("title", title);
							hm.put("audio_url", audio_url);
							hm.put("duration", duration);
							hm.put("datecreated", datecreated);
							list.add(hm);
						}
						audioList = list;
					} else {
						audioPresents = false;
					}
				}
			} catch (Exception e) {
				exception = 1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (exception == 1) {
				exception = 0;
				ptrv_listview.onRefreshComplete();
				Utils.showLoadError(AudioDetailActivity.this);
				setRefreshListener("audio");
			} else {
				ptrv_listview.onRefreshComplete();
                System.out.println("Utils.dbHelper.getCategoryRecords(category_name)=>>>"+ Utils.dbHelper.getCategoryRecords(category_name));
                // Same storing rule as GetAudio: insert only when the lookup gives null or "0".
                if (Utils.dbHelper.getCategoryRecords(category_name) == null
                        || Utils.dbHelper.getCategoryRecords(category_name).equals("0"))
                    try {
                        Utils.dbHelper.insertAudioBulk(audioList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				displayAudio();
			}
		}
	}

	/**
	 * Pull-to-refresh reload of cat_id's sub-categories, with the same parsing as
	 * GetAudioCategory. An array of 0 or 1 elements leaves audio_categoryList as it was, and this
	 * task never switches to the audio list.
	 */
	private class GetDataTaskCat extends AsyncTask<Void, Void, String[]> {
		int exception = 0;

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				SaltSign ss = new SaltSign("coco");
				JSONParser jp = new JSONParser();
				String url = Utils.url + "get_sub_cats.php?sign=" + ss.sign
						+ "&salt=" + ss.salt + "&cat_id=" + cat_id;
				JSONObject jsp = jp.getJSONFromUrl(url);
				if (jsp != null) {
					JSONArray jarray = jsp.getJSONArray("audio_category");
					if (jarray != null && jarray.length() > 1) {
						audio_categoryList = new ArrayList<HashMap<String, String>>();
						int len = jarray.length();

						for (int i = 0; i < len - 1; i++) {
							String cat_name = "";
							String cat_id = "";
							String total_videos = "";
							JSONObject job = jarray.getJSONObject(i);
							if (job.has("cat_name"))
								cat_name = URLDecoder.decode(
										job.getString("cat_name"), "UTF-8");
							if (job.has("id"))
								cat_id = URLDecoder.decode(
										job.getString("id"), "UTF-8");
							if (job.has("total_videos"))
								total_videos = URLDecoder.decode(
										job.getString("total_videos"), "UTF-8");

							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("cat_id", cat_id);
							hm.put("cat_name", cat_name);
							hm.put("total_videos", total_videos);
							audio_categoryList.add(hm);
						}
					}
				}
			} catch (Exception e) {
				exception = 1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// A failure stops the spinner and re-arms the category refresh. Success redraws the
			// list, which also sets the refresh listener again.
			if (exception == 1) {
				exception = 0;
				ptrv_listview.onRefreshComplete();
				Utils.showLoadError(AudioDetailActivity.this);
				setRefreshListener("category");
			} else {
				ptrv_listview.onRefreshComplete();
				displayCategories();
			}
		}
	}

	/**
	 * Hides the keyboard using et_search's window token; the view argument is not read.
	 */
	public void hideKeyboard(View view) {
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}
}
