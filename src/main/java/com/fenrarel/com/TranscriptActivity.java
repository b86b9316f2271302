/*
 * Shows one transcript item full screen: a title, an HTML description in a WebView, and a seek bar
 * that sets the WebView's font size. The description, title and video URL arrive as optional
 * Intent extras and default to empty strings. The chosen font size is kept in the shared
 * preferences held by Utils, so the next transcript opens at the same size. The tab icons open the
 * other sections and close this screen, and the phone and mail icons pass the description and
 * video URL to Utils.contactUs.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrarel.utils.Utils;

public class TranscriptActivity extends Activity implements View.OnClickListener {

	TextView tv_title;
	WebView wv_description;
	ImageView iv_back, iv_mail, iv_phone, tab_videos, tab_audio, tab_news, tab_bulletin, tab_more;
	String desc = "", title = "", youtubUrl = "";
	int oldProgress = 0;
	SeekBar sb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_transcript);
		// The preferences may not have been created yet if this is the first screen opened; they
		// must exist before the saved progress is read below.
		if (Utils.sp == null) {
			Utils.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor = Utils.sp.edit();
		}
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		wv_description = (WebView) findViewById(R.id.wv_description);
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		// Gives the video tab its selected look, so the tab bar shows which section this screen
		// belongs to.
		tab_videos.setBackgroundResource(R.drawable.videobtnselecttabbar);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);		
		tab_more = (ImageView) findViewById(R.id.tab_more);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_mail = (ImageView) findViewById(R.id.iv_mail);

		iv_back.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		iv_phone.setOnClickListener(this); 
		// Mail is hidden, so its listener case is reachable only if the view is made visible
		// again.
		iv_mail.setVisibility(View.GONE);
		iv_mail.setOnClickListener(this);

		Intent its = getIntent();
		if (its.hasExtra("description")) {
			desc = its.getStringExtra("description");
		}
		if (its.hasExtra("title")) {
			title = its.getStringExtra("title");
		}
		if (its.hasExtra("youtubUrl")) {
			youtubUrl = its.getStringExtra("youtubUrl");
		}
		
		// If no progress was saved yet, the bar and the font start at 15.
		sb = (SeekBar) findViewById(R.id.seekBar); 
		Drawable drawable = getResources().getDrawable(R.drawable.green_progress);
		sb.setProgressDrawable(drawable);
		sb.setProgress(Utils.sp.getInt("progress", 15));
		// Held in a final local so the anonymous listener below can change the font size later.
		final WebSettings webSettings = wv_description.getSettings();
		 
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	 
			public void onStopTrackingTouch(SeekBar seekBar) {
				 
			}
	 
			public void onStartTrackingTouch(SeekBar seekBar) {
				 
			}
	 
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				 // Every change, dragged or set in code, is committed at once, so the value
				 // survives if the screen is closed mid-drag.
				 Utils.spEditor.putInt("progress", progress).commit();
				 webSettings.setDefaultFontSize(progress);
				 // The current zoom factor is turned into a percentage for setInitialScale, e.g. a
				 // scale of 1.5 becomes 150, so the view keeps its zoom while the text grows or
				 // shrinks.
				 int scale = (int) (wv_description.getScale() * 100); 
				 wv_description.setInitialScale(scale);
				 
			}
		});		
		
		tv_title.setText(title);
		// A fully transparent background lets the layout behind the WebView show through.
		wv_description.setBackgroundColor(0x00000000);
		wv_description.getSettings().setPluginState(WebSettings.PluginState.ON);
		wv_description.getSettings().setJavaScriptEnabled(true);
		wv_description.getSettings().setLoadWithOverviewMode(true);
		try {
			// With a null base URL the HTML is loaded as plain data; if no description extra was
			// sent, an empty page is shown.
			wv_description.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, but returning true still lets the options menu be shown.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			finish();
			break;

		case R.id.iv_phone:
			// The phone and mail icons differ only in the mode string passed to contactUs.
			Utils.contactUs(this, desc, "category", youtubUrl);
			break;

		case R.id.iv_mail:
			Utils.contactUs(this, desc, "detail", youtubUrl);
			break;
			
		case R.id.tab_audio:
			Intent intent_audio = new Intent(getApplicationContext(), AudioActivity.class);
			// CLEAR_TOP plus finish() ends this screen instead of leaving it under the new
			// section.
			intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_audio);
			finish();
			break;
			
		case R.id.tab_news:
			Intent intent1 = new Intent(getApplicationContext(), NewsActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;

		case R.id.tab_bulletin:
			Intent intentBulletin = new Intent(getApplicationContext(), BulletinActivity.class);
			intentBulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentBulletin);
			finish();
			break;

		case R.id.tab_more:
			Intent intent_more = new Intent(getApplicationContext(), MoreActivity.class);
			intent_more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_more);
			finish();
			break;
		}
	}

}
