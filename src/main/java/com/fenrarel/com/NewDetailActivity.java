/*
 * Shows one news item, with its title and an HTML description in a WebView. The user can step
 * through Utils.newsList, resize the text, make contact or share the item. The first item comes
 * from intent extras, and newpos is its index in that list. The index is worked out from the list
 * and page positions, and the arrow buttons move it with wrap-around. The font size and the page
 * to return to are kept in the shared preferences in Utils. Utils.configChange keeps the share
 * popup open across a configuration change.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fenrarel.utils.Utils;

import java.util.HashMap;

public class NewDetailActivity extends Activity implements OnClickListener
{

	ImageView tab_bulletin,tab_videos,tab_news,tab_audio,tab_more;
    ImageView iv_back,iv_left,iv_right,iv_phone,iv_mail,iv_shareFacebook,iv_shareTwitter,iv_shareEmail,iv_shareCancel;
	WebView wv_description;
	RelativeLayout rl_sharePopup;
	SeekBar sb;
	/**
	 * These are the defaults when an extra is missing. The positions are kept as strings because
	 * they arrive as string extras; they are parsed only when newpos is computed.
	 */
	String desc="",title="",listPosition="0",pagePosition="0";
	TextView tv_title;
	/**
	 * Index of the shown item in Utils.newsList, counted at ten per page.
	 */
	int newpos=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_new_detail);
		if(Utils.sp==null)
		{
			Utils.sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor=Utils.sp.edit();
		}
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		wv_description=(WebView) findViewById(R.id.wv_description);
		tab_bulletin=(ImageView)findViewById(R.id.tab_bulletin);
		tab_videos=(ImageView)findViewById(R.id.tab_video);
		tab_news=(ImageView)findViewById(R.id.tab_news);
		tab_news.setBackgroundResource(R.drawable.newsbtnselecttabbar);
		tab_audio=(ImageView)findViewById(R.id.tab_audio);
		tab_more=(ImageView)findViewById(R.id.tab_more);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_left=(ImageView)findViewById(R.id.iv_left);
		iv_right=(ImageView)findViewById(R.id.iv_right);
		iv_phone=(ImageView)findViewById(R.id.iv_phone);
		iv_mail=(ImageView) findViewById(R.id.iv_mail);
		iv_shareFacebook=(ImageView) findViewById(R.id.iv_shareFacebook);
		iv_shareTwitter=(ImageView) findViewById(R.id.iv_shareTwitter);
		iv_shareEmail=(ImageView) findViewById(R.id.iv_shareEmail);
		iv_shareCancel=(ImageView) findViewById(R.id.iv_shareCancel);
		rl_sharePopup=(RelativeLayout) findViewById(R.id.rl_sharePopup);
		
		iv_back.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_mail.setOnClickListener(this);
		iv_shareFacebook.setOnClickListener(this);
		iv_shareTwitter.setOnClickListener(this);
		iv_shareEmail.setOnClickListener(this);
		iv_shareCancel.setOnClickListener(this);
		
		// to check for if share popup is still open after configuration change
		if(Utils.configChange)
		{
			rl_sharePopup.setVisibility(View.VISIBLE);
		}
		
		//to get values from previous activity
		Intent its=getIntent();
		if(its.hasExtra("description"))
		{
			desc=its.getStringExtra("description");
		}
		if(its.hasExtra("title"))
		{
			title=its.getStringExtra("title");
		}
		if(its.hasExtra("listPosition"))
		{
			listPosition=its.getStringExtra("listPosition");
		}
		if(its.hasExtra("pagePosition"))
		{
			pagePosition=its.getStringExtra("pagePosition");
		}
		
		//implements seekbar for font size
		sb=(SeekBar) findViewById(R.id.seekBar);
		sb.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
		// The saved progress is restored before the listener is attached, so restoring it does not
		// trigger a write back. It defaults to 15, the font size, when nothing is stored.
		sb.setProgress(Utils.sp.getInt("progress", 15));
		// Held final so the seek bar listener can change the font size on this same settings
		// object.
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
				// Each step is stored at once, so setData and later screens read the latest size.
				// The current zoom is set again as the initial scale in percent: a scale of 1.5
				// gives 150, so the next load opens at the same zoom.
				Utils.spEditor.putInt("progress", progress).commit();
				webSettings.setDefaultFontSize(progress);
				int scale=(int)(wv_description.getScale()*100);
				wv_description.setInitialScale(scale);
			}
		});
		// For example, listPosition "3" and pagePosition "2" give newpos 23. A value that is not a
		// number makes parseInt throw here.
		newpos=Integer.parseInt(listPosition)+(Integer.parseInt(pagePosition)*10);
		setData();
	}
	
	/**
	 * Shows whatever title and desc were last set, from the extras or from an arrow step, and
	 * applies the stored font size again. The arrow cases call this to redraw after changing them.
	 */
	public void  setData()
	{
		tv_title.setText(title);
		// The layout behind the WebView shows through.
		wv_description.setBackgroundColor(Color.TRANSPARENT);
		try {
			// With a null base URL, desc is loaded as data and relative links in it have no site
			// to resolve against.
			wv_description.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Device if Smaller than 14........"+desc);
		wv_description.getSettings().setDefaultFontSize(Utils.sp.getInt("progress",15));
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A destroy caused by rotation keeps the flag, so the recreated screen shows the popup
		// again. Any other destroy clears the flag, so a fresh screen starts with the popup
		// closed.
		if(!isChangingConfigurations())
			Utils.configChange=false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// finish only marks the activity to close, so the lines after it still run. The page
			// comes from newpos, which the arrows may have moved: newpos 23 stores page 2 under
			// "pagePosition".
			finish();
			System.out.println("new position >>"+newpos);
			int pagePos=newpos/10;
			Utils.spEditor.putInt("pagePosition",pagePos).commit();
			break;
		case R.id.iv_phone:
			Utils.contactUs(NewDetailActivity.this, desc, "category","");
			break;
		case R.id.iv_mail:
			rl_sharePopup.setVisibility(View.VISIBLE);
			// Set so the popup is shown again if the activity is recreated; cancel clears it.
			Utils.configChange=true;
			break;
		case R.id.iv_left:
			if(Utils.newsList!=null)
			{
				// Wraps from the first item to the last. With 12 items, newpos 0 becomes 12 and
				// then 11.
				if(newpos==0)
				{
					newpos=Utils.newsList.size();
				}
				newpos=newpos-1;
				HashMap<String, String> hm=Utils.newsList.get(newpos);
				title=hm.get("title");
				desc=hm.get("description");
				setData();
			}
			else
			{
				// With no list to move through, the arrow closes the screen.
				finish();
			}
			break;
		case R.id.iv_right:
			if(Utils.newsList!=null)
			{
				// Wraps from the last item to the first: with 12 items, newpos 11 becomes 0.
				// Otherwise newpos moves on by one.
				if(newpos==Utils.newsList.size()-1)
				{
					newpos=0;
				}
				else
				{
					newpos=newpos+1;
				}
				HashMap<String, String> hm=Utils.newsList.get(newpos);
				title=hm.get("title");
				desc=hm.get("description");
				setData();
			}
			else
			{
				finish();
			}
			break;
		case R.id.iv_shareFacebook:
			// Html.fromHtml drops the markup, so the shared text is plain.
			Utils.shareFacebook(this, Html.fromHtml(desc).toString());
			rl_sharePopup.setVisibility(View.GONE);
			break;
		case R.id.iv_shareTwitter:
			Utils.shareTwitter(this,  Html.fromHtml(desc).toString());
			rl_sharePopup.setVisibility(View.GONE);
			break;
		case R.id.iv_shareEmail:
			Utils.shareEmail(this,Html.fromHtml( desc).toString());
			rl_sharePopup.setVisibility(View.GONE);
			break;
		case R.id.iv_shareCancel:
			rl_sharePopup.setVisibility(View.GONE);
			Utils.configChange=false;
			break;
			// Each tab starts its screen with FLAG_ACTIVITY_CLEAR_TOP and finishes this one. The
			// news tab only keeps its selected look; it has no case and reaches default.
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
			case R.id.tab_bulletin:
				Intent intent_bulletin = new Intent(getApplicationContext(), BulletinActivity.class);
				intent_bulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_bulletin);
				finish();
				break;
			case R.id.tab_more:
				Intent intent_more = new Intent(getApplicationContext(), MoreActivity.class);
				intent_more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_more);
				finish();
				break;
			
		default:
			break;
		}
	}
}
