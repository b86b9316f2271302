/*
 * Shows four social-network rows, each opening a fixed profile address in a browser, plus a call
 * button, a back button and the shared tab bar. initControls makes this activity the click
 * listener for every view, and onClick picks the action by view id. Choosing a tab starts that
 * section with CLEAR_TOP and closes this screen.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrarel.utils.Utils;

public class SocialMediaActivity extends Activity implements View.OnClickListener{
	
	ImageView iv_back,iv_phone;
	RelativeLayout facebook_layout,twitter_layout,youtube_layout,linkedin_layout;
	ImageView tab_news,tab_audio,tab_bulletin,tab_videos,tab_more;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_social_media);
		initControls();
		// Creates the shared preferences only if no other screen has done so; initControls does
		// not use them, so running it first is fine.
		if(Utils.sp == null){
			Utils.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor = Utils.sp.edit();
		}
		
	}
	
	public void initControls() {
		
		tab_bulletin=(ImageView) findViewById(R.id.tab_bulletin);
		tab_videos=(ImageView) findViewById(R.id.tab_video);
		tab_news=(ImageView) findViewById(R.id.tab_news);
		tab_audio=(ImageView) findViewById(R.id.tab_audio);
		tab_more=(ImageView) findViewById(R.id.tab_more);
		// Highlights the More tab as the current section.
		tab_more.setBackgroundResource(R.drawable.morebtnselecttabbar);
		
		facebook_layout=(RelativeLayout) findViewById(R.id.facebook_layout);
		twitter_layout=(RelativeLayout) findViewById(R.id.twitter_layout);
		youtube_layout=(RelativeLayout) findViewById(R.id.youtube_layout);
		linkedin_layout=(RelativeLayout) findViewById(R.id.linkedin_layout);
		iv_phone=(ImageView) findViewById(R.id.iv_phone);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		facebook_layout.setOnClickListener(this);
		twitter_layout.setOnClickListener(this);
		youtube_layout.setOnClickListener(this);
		linkedin_layout.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
	}
	
	/**
	 * Sends a view action with the browsable category for the given address; if no installed app
	 * can handle it, startActivity throws ActivityNotFoundException.
	 */
	public void callIntent(String Url){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(Url)); 
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back just closes this screen and returns to the one below it.
			finish();
			break;
		case R.id.iv_phone:
			Utils.contactUs(this,"","category","");
			break;
		case R.id.facebook_layout:
			callIntent("http://www.facebook.com/examplefirm");
			break;
		case R.id.twitter_layout:
			callIntent("https://twitter.com/examplefirm");
			break;
		case R.id.youtube_layout:
			callIntent("http://www.youtube.com/user/examplefirm/");
			break;
		case R.id.linkedin_layout:
			callIntent("http://www.linkedin.com/in/exampleperson?_mSplash=1");
			break;
		// Each tab starts its section with CLEAR_TOP and finishes this screen, so switching tabs
		// does not pile up activities.
		case R.id.tab_audio:
			Intent intent_audio = new Intent(getApplicationContext(),AudioActivity.class);
			intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_audio);
			finish();
			break;
		case R.id.tab_video:
			Intent intent_home = new Intent(getApplicationContext(),videoActivity.class);
			intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_home);
			finish();
			break;
		case R.id.tab_news:
			Intent intent1 = new Intent(getApplicationContext(),NewsActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;
		case R.id.tab_bulletin:
			Intent intent_bulletin = new Intent(getApplicationContext(),BulletinActivity.class);
			intent_bulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_bulletin);
			finish();
			break;
		}

	}
}
