/*
 * Shows the "more" screen of a five-tab bar. It binds the tab icons, seven row layouts and two
 * header icons to one click handler. onClick routes each view id to another activity, a contact
 * call or a push-notification dialog. The dialog reads and writes the "pushStatus" flag in the
 * shared preferences held in Utils.sp; that flag and the intent kept in Utils.serviceIntent decide
 * whether httpCallService is started or stopped. Tapping another tab starts that screen and
 * finishes this one.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrarel.services.httpCallService;
import com.fenrarel.utils.Utils;

/**
 * Acts as the click listener for every view bound in initControls, so every tap goes through
 * onClick.
 */
public class MoreActivity extends Activity implements OnClickListener {

	ImageView tab_bulletin,tab_videos,tab_news,tab_audio,tab_more;
	RelativeLayout forum_layout,blog_layout,about_layout,social_layout,tweet_layout,feedback_layout,help_layout;
	ImageView iv_phone,iv_setting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_more);
		// Utils.sp is static and shared by the screens: the first screen to run creates it and its
		// editor, and later screens reuse them. onClick reads Utils.sp, so this has to run before
		// any tap is handled.
		if(Utils.sp==null)
		{
			Utils.sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor=Utils.sp.edit();
		}
		initControls();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Setting the layout again replaces every view, so initControls has to run after it to
		// rebind the fields and listeners. Without it, the fields would still point at views that
		// are no longer shown.
		setContentView(R.layout.activity_more);
		initControls();
		super.onConfigurationChanged(newConfig);
	}
	
	public void initControls()
	{
		tab_bulletin=(ImageView)findViewById(R.id.tab_bulletin);
		tab_videos=(ImageView)findViewById(R.id.tab_video);
		tab_news=(ImageView)findViewById(R.id.tab_news);
		tab_audio=(ImageView)findViewById(R.id.tab_audio);
		tab_more=(ImageView)findViewById(R.id.tab_more);
		// Marks this screen's own tab as the selected one.
		tab_more.setBackgroundResource(R.drawable.morebtnselecttabbar);
		forum_layout=(RelativeLayout)findViewById(R.id.forum_layout);
		blog_layout=(RelativeLayout)findViewById(R.id.blog_layout);
		about_layout=(RelativeLayout)findViewById(R.id.about_layout);
		social_layout=(RelativeLayout)findViewById(R.id.social_layout);
		tweet_layout=(RelativeLayout)findViewById(R.id.tweet_layout);
		feedback_layout=(RelativeLayout)findViewById(R.id.feedback_layout);
		help_layout=(RelativeLayout)findViewById(R.id.help_layout);
		iv_phone=(ImageView)findViewById(R.id.iv_phone);
		iv_setting=(ImageView)findViewById(R.id.iv_setting);
		
	
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		forum_layout.setOnClickListener(this);
		blog_layout.setOnClickListener(this);
		about_layout.setOnClickListener(this);
		social_layout.setOnClickListener(this);
		tweet_layout.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		help_layout.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_more, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id. The rows open their screen on top of this one and leave it in
		// the back stack, while the tab cases replace it.
		switch (v.getId()) {
		case R.id.iv_phone:
			Utils.contactUs(MoreActivity.this, "", "category","");
			break;
		case R.id.iv_setting:
			// Inflated with a null parent because the view is placed in a dialog, which supplies
			// its own window.
			View view=getLayoutInflater().inflate(R.layout.pushnotification, null);
			TextView text=(TextView) view.findViewById(R.id.text);
			text.setText("Push Notification");
			ToggleButton pushNotification=(ToggleButton) view.findViewById(R.id.tb_pushNotification);
			// The switch is set before its listener is attached, so showing the current state
			// neither starts nor stops the service. When no value is stored, push is treated as
			// on.
			if(Utils.sp.getBoolean("pushStatus", true))
			{
				pushNotification.setChecked(true);
			}
			else
			{
				pushNotification.setChecked(false);
			}
			pushNotification.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked)
					{
					// The intent is built once and kept in Utils.serviceIntent, so the stopService
					// call below targets the same component.
					if(!Utils.isMyServiceRunning(MoreActivity.this.getApplicationContext()) && Utils.serviceIntent==null)
					{
						 Utils.serviceIntent=new Intent(MoreActivity.this.getApplicationContext(), httpCallService.class);
					}
					startService(Utils.serviceIntent);
					Utils.spEditor.putBoolean("pushStatus",true).commit();
					}
					else
					{
						// The service is stopped only when it runs; "pushStatus" is written as false
						// either way, so the choice holds when the service had already ended.
						if(Utils.isMyServiceRunning(MoreActivity.this.getApplicationContext()))
						{
							stopService(Utils.serviceIntent);
							Utils.thread.interrupt();
						}
						Utils.spEditor.putBoolean("pushStatus",false).commit();
					}
				}
			});
			// With no title and a transparent window background, only the inflated layout is
			// visible.
			AlertDialog dialog=new AlertDialog.Builder(this).setView(view).create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));		
			dialog.show();
			break;
		case R.id.forum_layout:
			Intent intent_forum=new Intent(MoreActivity.this, ForumDetailActivity.class);
			startActivity(intent_forum);
			break;
		case R.id.blog_layout:
			Intent intent_blog=new Intent(MoreActivity.this, BlogActivity.class);
			startActivity(intent_blog);
			break;
		case R.id.about_layout:
			Intent intent_about=new Intent(MoreActivity.this, AboutUsActivity.class);
			startActivity(intent_about);
			break;
		case R.id.social_layout:
			Intent intent_social=new Intent(MoreActivity.this, SocialMediaActivity.class);
			startActivity(intent_social);
			break;
		case R.id.tweet_layout:
			Intent intent_tweet=new Intent(MoreActivity.this, TweetActivity.class);
			startActivity(intent_tweet);
			break;
		case R.id.feedback_layout:
			Intent intent_feedback=new Intent(MoreActivity.this, FeedbackActivity.class);
			startActivity(intent_feedback);
			break;
		case R.id.help_layout:
			Intent intent_help=new Intent(MoreActivity.this, HelpActivity.class);
			startActivity(intent_help);
			break;
		
			// Each tab starts its screen with FLAG_ACTIVITY_CLEAR_TOP, which removes the
			// activities above an existing instance of that screen in the task. It then finishes
			// this one so tab screens do not pile up. The tab for this screen has no case and
			// falls to default, so tapping it does nothing.
			case R.id.tab_audio:
				Intent intent_audio = new Intent(getApplicationContext(), AudioActivity.class);
				intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_audio);
				finish();
				break;
			case R.id.tab_video:
				Intent intent_home = new Intent(getApplicationContext(), videoActivity.class);
				intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_home);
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
		default:
			break;
		}		
	}
}
