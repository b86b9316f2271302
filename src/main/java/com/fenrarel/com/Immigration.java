/*
 * Splash screen that prepares the app and then loads the tab feed URLs. onCreate sets up Parse
 * push, the shared database helper and the default preferences in the static Utils fields. It
 * starts the background service when push is on. When a connection exists, it runs
 * DownloadFeedList. That task fetches the feed list, maps each feed_type to one tab URL field
 * through setTabUrl, and animates the progress bar. onPostExecute then writes those URLs to
 * preferences and opens videoActivity, or shows a load error.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrarel.database.DBHelper;
import com.fenrarel.jasonParser.JSONParser;
import com.fenrarel.saltsign.SaltSign;
import com.fenrarel.services.httpCallService;
import com.fenrarel.utils.InternetConnection;
import com.fenrarel.utils.Utils;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Immigration extends Activity {

	ProgressBar pb;
	TextView tv_progress;
	/**
	 * Animation counter shared with DownloadFeedList: it runs 0 to 100 in steps of 2, and stays 0
	 * when the download fails.
	 */
	private int progress = 0;
	/**
	 * Tab URLs start empty and are filled by setTabUrl; a tab missing from the feed is later
	 * stored as "".
	 */
	String BlogUrl,ForumUrl,NewsUrl,BulletInUrl,VideoUrl;
	
	/**
	 * One map per feed entry with the keys id, feed_type and url, rebuilt on each download.
	 */
	ArrayList<HashMap<String, String>> menuList =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_immigration);
	
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
	    PushService.setDefaultPushCallback(this, PushNotificationActivity.class);
	    ParseInstallation.getCurrentInstallation().saveInBackground(); 
	    ParseAnalytics.trackAppOpened(getIntent());
	    
	    Utils.dbHelper=new DBHelper(getApplicationContext());

	    // A failure to create the database is only printed; startup goes on regardless.
	    try {
	    	Utils.dbHelper.createDataBase();

        }
        catch (Exception e) {

            e.printStackTrace();
        }
		
		BlogUrl = "";
		ForumUrl = "";
		NewsUrl ="";
		BulletInUrl="";
		VideoUrl = "";
		
		Locale.setDefault(Locale.US);
		
	// The preferences and their editor are created together once per process; the pushStatus write
	// below and onPostExecute both use this editor.
	if (Utils.sp == null) {
			
			Utils.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor = Utils.sp.edit();
			Utils.spEditor.putString("fb_app_id", "YOUR_FACEBOOK_APP_ID").commit();
		}
	
// pushStatus counts as true when never stored, so on first launch it is written as true and the
// service starts unless it is already running.
if (Utils.sp.getBoolean("pushStatus", true) && Utils.isMyServiceRunning(getApplicationContext())==false) {
	
	Utils.spEditor.putBoolean("pushStatus", true).commit();
	Utils.serviceIntent = new Intent(getApplicationContext(), httpCallService.class);
	startService(Utils.serviceIntent);
}
	// The progress views are looked up only on this path, which is the only one that starts the
	// task that updates them.
	if(InternetConnection.CheckInternetConnection(Immigration.this)){
		tv_progress = (TextView)findViewById(R.id.tv_progress);
		 Utils.currentOs = Build.VERSION.SDK_INT;
		pb= (ProgressBar)findViewById(R.id.pb);
		// From Ice Cream Sandwich on, execute() runs tasks one at a time, so the thread pool
		// executor is named explicitly there.
		if (Utils.currentOs >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			new DownloadFeedList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			new DownloadFeedList().execute();
		}
	}
	else{
		Utils.showMkError(Immigration.this, "No internet connection.");
	}

}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Inflating the layout again replaces the views, so both fields are fetched again and
	    // later progress updates reach the visible bar.
	    setContentView(R.layout.activity_immigration);
	    tv_progress = (TextView)findViewById(R.id.tv_progress);
		pb= (ProgressBar)findViewById(R.id.pb);
	    super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only the exact lowercase tab names match; other names are ignored, and a repeated name keeps
	 * the last URL seen.
	 */
	public  void  setTabUrl(String tabname,String tabUrl){
		
		if (tabname.equals("video")) {
			VideoUrl = tabUrl;
		}else if (tabname.equals("bulletin")) {
			BulletInUrl = tabUrl;
		}else if (tabname.equals("news")) {
			NewsUrl = tabUrl;
		}else if (tabname.equals("forum")) {	
			ForumUrl = tabUrl;
		}else if (tabname.equals("blog")) {
			BlogUrl = tabUrl;
		}
	}
	
	
	private class DownloadFeedList extends AsyncTask <String, Integer, Integer>{

		@Override
		protected Integer doInBackground(String... params) {

			try {
				SaltSign ss = new SaltSign("coco"); 			

				JSONParser jp = new JSONParser();
	 			// Any failure here (network, a missing "rss" key or a missing field) skips the
	 			// animation, so progress stays 0 and onPostExecute shows an error on the splash.
	 			JSONObject jo = jp.getJSONFromUrl(Utils.url+"get_all_data.php?sign="+ss.sign+"&salt="+ss.salt);
	 			JSONArray jsaFeeds = jo.getJSONArray("rss");

				int size = jsaFeeds.length();
				String id,feed_type,url;
				menuList = new ArrayList<HashMap<String, String>>();
				for(int i=0;i<size;i++){

					JSONObject job = jsaFeeds.getJSONObject(i);
					// Each field is URL-decoded as UTF-8; getString throws when a field is absent,
					// which ends the whole download in the catch below.
					id = URLDecoder.decode(job.getString("id"), "UTF-8");
					feed_type = URLDecoder.decode(job.getString("feed_type"), "UTF-8");
					url= URLDecoder.decode(job.getString("url"), "UTF-8");

					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("id", id);
					hm.put("feed_type", feed_type); 
					hm.put("url", url); 

					// Runs on the worker thread; the fields are read again in onPostExecute, which
					// runs after doInBackground returns.
					setTabUrl(feed_type, url);
					
					menuList.add(hm);
				}

				// Animate the splash progress bar up to 100%
				while (progress < 100) {
					// Publishes 0, 2, …, 98: 50 steps of 100 ms, about five seconds. The loop
					// leaves progress at 100.
					publishProgress(progress);
					progress = progress + 2;
					try {
						Thread.sleep(100);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} 
			catch (Exception e) {
				System.out.println("Error in async =>"+e);
			}
			// 100 after a full run; on failure, the value reached when the exception was thrown.
			return progress;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			pb.setProgress(values[0]);
			// The label runs two ahead of the bar, so the last update (98) reads "100%".
			tv_progress.setText((values[0]+2)+"%");
		}

		@Override
		protected void onPostExecute(Integer result) {

			// After a full run the last published value is 98, so this test is how success is
			// detected.
			if (pb.getProgress()>=98) {
				
				Utils.spEditor.putString("video", VideoUrl).commit();
				Utils.spEditor.putString("bulletin", BulletInUrl).commit();
				Utils.spEditor.putString("news", NewsUrl).commit();
				Utils.spEditor.putString("forum", ForumUrl).commit();
				Utils.spEditor.putString("blog", BlogUrl).commit();
				
				System.out.println("SpEditor Video Url>>>"+Utils.sp.getString("video", ""));
				
				// The splash finishes after starting the video screen, so back does not return to
				// it.
				Intent intent_video = new Intent(Immigration.this,videoActivity.class);
				startActivity(intent_video);
				finish();
			}
			else
				Utils.showLoadError(Immigration.this);
		}
	}	
}
