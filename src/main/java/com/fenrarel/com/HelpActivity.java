/*
 * Shows a help page, loaded from a fixed server address, in a WebView with zoom controls and a
 * small default font. A loading overlay covers the page until it finishes, links keep loading
 * inside the same WebView, and load errors appear as toasts. The tab bar, the back button and the
 * phone button navigate the same way as on the other screens.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class HelpActivity extends Activity implements OnClickListener {
	WebView wv_aboutus;
	ImageView iv_back,iv_phone,tab_bulletin,tab_videos,tab_news,
		tab_audio,tab_more;
	RelativeLayout myloadinglayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_help);
		myloadinglayout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		tab_more.setBackgroundResource(R.drawable.morebtnselecttabbar);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_back.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		
		wv_aboutus = (WebView) findViewById(R.id.wv_aboutus);
		// Loading starts before the client below is installed. Page callbacks are delivered later
		// on the main thread, so that client's onPageFinished still hides the overlay.
		wv_aboutus.loadUrl("http://www.sample-firm.example/iphone/get_help.php");
		wv_aboutus.getSettings().setBuiltInZoomControls(true);
		// The default font size is 7, so text without its own size renders small; the zoom
		// controls let the user enlarge it.
		wv_aboutus.getSettings().setDefaultFontSize(7);
		myloadinglayout.setVisibility(View.VISIBLE);
		wv_aboutus.setWebViewClient(new WebViewClient()
		{
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) 
	        {
	            // Loading the link in this view and returning true keeps navigation inside the app
	            // instead of handing it to a browser.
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
			        // Only the platform's error description is shown, as a short toast.
			        Toast.makeText(HelpActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT)
			                .show();
			    }
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Unlike the other screens, this one inflates the help menu resource into the options
		// menu.
		getMenuInflater().inflate(R.menu.help, menu);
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
				Utils.contactUs(HelpActivity.this, "", "category", "");
				break;
				
			case R.id.tab_audio:
				// CLEAR_TOP reuses an existing instance and drops the activities above it.
				// finish() keeps this screen off the back stack.
				Intent intent_audio = new Intent(getApplicationContext(), AudioActivity.class);
				intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_audio);
				finish();
				break;
			case R.id.tab_video:
				Intent intent11 = new Intent(getApplicationContext(), videoActivity.class);
				intent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent11);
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
