/*
 * Shows one bulletin item: the title and HTML body arrive as the intent extras "title" and
 * "description", and the body is rendered in a transparent WebView. A seek bar sets the WebView's
 * default font size, and the value is kept in the shared preferences behind Utils.sp under
 * "progress" so it carries over between openings. onClick handles the bottom tab bar, the phone
 * button and a share popup, and the share actions pass the same description text to Utils helpers.
 * Links ending in ".pdf" are handed to an external viewer, and every other link goes through the
 * default WebView handling.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrarel.utils.Utils;

public class BulletinDetailActivity extends Activity implements OnClickListener{
	WebView wv_description;
	TextView tv_title;
	
	/**
	 * Both default to empty, so a missing extra leaves the title and page blank instead of null;
	 * desc is also the text handed to the contact and share actions.
	 */
	String desc="",title="";
	SeekBar sb;
	ImageView iv_back,iv_phone,iv_mail,iv_shareFacebook,iv_shareTwitter,iv_shareEmail,iv_shareCancel,tab_bulletin,tab_videos,
			tab_news,tab_audio,tab_more;
	RelativeLayout rl_sharePopup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws because the
		// window content already exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_bulletin_detail);
		// Utils.sp and Utils.spEditor are static and shared by all screens, and any of them may be
		// the first to run, so each one creates them lazily; the "progress" reads and the commit
		// below need them set.
		if(Utils.sp == null)
		{
			Utils.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor = Utils.sp.edit();
		}
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		wv_description = (WebView) findViewById(R.id.wv_description);
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		// Marks the bulletin tab as the selected one. onClick has no case for its id, so tapping
		// it does nothing.
		tab_bulletin.setBackgroundResource(R.drawable.bulletinbtnselecttabbar);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_mail = (ImageView) findViewById(R.id.iv_mail);
		rl_sharePopup = (RelativeLayout) findViewById(R.id.rl_sharePopup);
		iv_shareFacebook = (ImageView) findViewById(R.id.iv_shareFacebook);
		iv_shareTwitter = (ImageView) findViewById(R.id.iv_shareTwitter);
		iv_shareEmail = (ImageView) findViewById(R.id.iv_shareEmail);
		iv_shareCancel = (ImageView) findViewById(R.id.iv_shareCancel);
		
		iv_back.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_mail.setOnClickListener(this);
		iv_shareFacebook.setOnClickListener(this);
		iv_shareTwitter.setOnClickListener(this);
		iv_shareEmail.setOnClickListener(this);
		iv_shareCancel.setOnClickListener(this);
		
		Intent its = getIntent();
		if(its.hasExtra("description"))
		{
			desc = its.getStringExtra("description");
		}
		if(its.hasExtra("title"))
		{
			title = its.getStringExtra("title");
		}
		sb = (SeekBar)findViewById(R.id.seekBar);
		// The font size equals the slider position, so it ranges from 0 to 55. When no value has
		// been saved, the default is 15.
		sb.setMax(55);
		sb.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
		// This runs before the listener is attached, so it fires no callback; the saved size is
		// applied to the WebView separately further down.
		sb.setProgress(Utils.sp.getInt("progress", 15));
		
		System.out.println("Initial progress is :-----  "+Utils.sp.getInt("progress", 15));
		final WebSettings webSettings = wv_description.getSettings();
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The size is the raw progress, so a slider at 20 gives a default font size of 20.
				// The current zoom is then kept as an integer percent (a scale of 1.5 becomes 150)
				// and set as the initial scale. commit() writes the preference synchronously on
				// every step of the drag.
				webSettings.setDefaultFontSize(progress);
				int currScale = (int) (wv_description.getScale()*100);
				wv_description.setInitialScale(currScale);
				Utils.spEditor.putInt("progress", progress).commit();
			}
		});
		
		tv_title.setText(title);
		wv_description.setBackgroundColor(Color.TRANSPARENT);
		try {
			// A null base URL means the HTML has no origin to resolve relative links against. A
			// failure is only logged, and the page stays empty.
			wv_description.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Applies the stored size once at start; later changes arrive through the slider listener.
		wv_description.getSettings().setDefaultFontSize(Utils.sp.getInt("progress", 15));
		
		wv_description.setWebViewClient(new WebViewClient()
		{
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) 
	        {
				// PDF links are opened through the Google Docs viewer
				if(url.endsWith(".pdf"))
				{
				    // The suffix test is case-sensitive, so ".PDF" links fall through to the
				    // default handling. The link is appended unencoded to the viewer's query, and
				    // the view is opened as text/html.
				    try {
				        String google_docs_url = "http://docs.google.com/viewer?url=";
				        Uri pdf_url = Uri.parse(google_docs_url + url);
				        Intent pdf_intent = new Intent(Intent.ACTION_VIEW); 
				        pdf_intent.setDataAndType(pdf_url, "text/html");
				        BulletinDetailActivity.this.startActivity(pdf_intent);
				    }
				    catch (Exception e)
				    {
				    	Toast.makeText(BulletinDetailActivity.this, "No PDF Viewer Installed", Toast.LENGTH_LONG).show();
				    }
				    // Returning true stops the WebView from trying to load the PDF itself, whether
				    // or not an activity could be started.
				    return true;
				}
	            return super.shouldOverrideUrlLoading(view, url);
	        }
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu shows no items.
		return true;
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
				
			case R.id.iv_phone:
				// Sends the full HTML description along with a fixed "category" string.
				Utils.contactUs(BulletinDetailActivity.this, desc, "category", "");
				break;
				
			case R.id.iv_mail:
				rl_sharePopup.setVisibility(View.VISIBLE);
				// Set while the share popup is open. Cancel clears it, but the three share buttons
				// hide the popup and leave it true.
				Utils.configChange = true;
				
				break;
			case R.id.iv_shareFacebook:
				Utils.shareFacebook(BulletinDetailActivity.this, desc);
				rl_sharePopup.setVisibility(View.GONE);
				break;
			case R.id.iv_shareTwitter:
				Utils.shareTwitter(BulletinDetailActivity.this, desc);
				rl_sharePopup.setVisibility(View.GONE);
				break;
			case R.id.iv_shareEmail:
				// Email gets plain text with the HTML tags stripped by Html.fromHtml, while
				// Facebook and Twitter receive the raw HTML.
				Utils.shareEmail(BulletinDetailActivity.this, Html.fromHtml(desc).toString());
				rl_sharePopup.setVisibility(View.GONE);
				break;
			case R.id.iv_shareCancel:
				rl_sharePopup.setVisibility(View.GONE);
				Utils.configChange = false;
				break;
			case R.id.tab_audio:
				Intent intent_audio = new Intent(getApplicationContext(), AudioActivity.class);
				// CLEAR_TOP reuses an existing AudioActivity and drops the activities above it.
				// finish() keeps this screen off the back stack, and the other tabs follow the
				// same pattern.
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
			case R.id.tab_more:
				Intent intent_more = new Intent(getApplicationContext(), MoreActivity.class);
				intent_more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_more);
				finish();
				break;
		}
		
	}

}
