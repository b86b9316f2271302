/*
 * Shows a web forum in a WebView with JavaScript and zoom enabled. The address is a built-in
 * default unless the "forum" preference holds a non-empty value. A loading overlay stays visible
 * until a page finishes, links keep loading inside the same WebView, and load errors appear as
 * toasts. A configuration change rebuilds the layout through initControls, which reloads the forum
 * address from the start.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrarel.utils.Utils;

public class ForumDetailActivity extends Activity implements OnClickListener{
	WebView wv_forum;
	ImageView iv_back,iv_phone,tab_bulletin,tab_videos,tab_news,tab_audio,tab_more;
	/**
	 * Holds the last Bundle passed to onSaveInstanceState.
	 */
	Bundle outstate;
	RelativeLayout myloadinglayout;
	String forum_url="http://forums.sample-firm.example/forum.php?styleid=23";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_forum_detail);
		if(Utils.sp == null)
		{
			Utils.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor = Utils.sp.edit();
		}
		
		// An empty stored string counts as unset, so the default address is kept.
		if(!Utils.sp.getString("forum", "").equals(""))
			forum_url = Utils.sp.getString("forum", "");
		initControls();
	}
	
	public void initControls()
	{
		myloadinglayout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		tab_more.setBackgroundResource(R.drawable.morebtnselecttabbar);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		wv_forum = (WebView) findViewById(R.id.wv_forum);
		wv_forum.getSettings().setBuiltInZoomControls(true);
		wv_forum.getSettings().setJavaScriptEnabled(true);
		// Shown before loading starts. onPageFinished hides it, and that callback fires for each
		// finished page, including pages reached through links.
		myloadinglayout.setVisibility(View.VISIBLE);
		wv_forum.setWebViewClient(new WebViewClient()
		{
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) 
	        {
	            // Loading the link in this view and returning true keeps navigation inside the app
	            // instead of opening a browser.
	            view.loadUrl(url);
	            return true;
	        }  
			@Override
	        public void onPageFinished(WebView view, String url) 
	        {
				myloadinglayout.setVisibility(View.GONE);
	        }
			
			@Override
		 	public void onReceivedError(WebView view, int errorCode,
			    	String description, String failingUrl) {
			        // Errors only show the platform's description in a short toast; nothing is
			        // retried.
			        Toast.makeText(ForumDetailActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT)
			                .show();
			    }
		});
		wv_forum.loadUrl(forum_url);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		outstate = outState;
		// Writes the WebView's back/forward history into the outgoing Bundle before the superclass
		// saves its own state.
		wv_forum.saveState(outstate);
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Re-inflating the layout creates new views, so initControls must rebind every field and
		// listener. It reloads forum_url, so the page the user had reached is not kept.
		setContentView(R.layout.activity_forum_detail);
		initControls();
	   super.onConfigurationChanged(newConfig);
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items appear.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
				
			case R.id.iv_phone:
				Utils.contactUs(ForumDetailActivity.this, "", "category", "");
				break;
				
			case R.id.tab_audio:
				Intent intent_audio = new Intent(getApplicationContext(), AudioActivity.class);
				intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_audio);
				finish();
				break;
			case R.id.tab_video:
				Intent intent_ = new Intent(getApplicationContext(), videoActivity.class);
				intent_.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_);
				finish();
				break;
			case R.id.tab_news:
				Intent intent1 = new Intent(getApplicationContext(), NewsActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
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

}
