/*
 * Plays one YouTube video chosen by the launching intent and, in portrait, also wires a tab bar
 * and contact buttons that lead to sibling screens. onCreate and onConfigurationChanged both
 * inflate the same layout and then branch on orientation: landscape only initializes the player
 * view, while portrait goes through initControls, which wires the buttons and then initializes the
 * player. Successful initialization lands in onInitializationSuccess, which keeps the player,
 * registers this activity for fullscreen and state events, and cues the id read from the intent.
 * Taps reach onClick, which finishes, calls Utils.contactUs with the video URL, or starts another
 * activity and finishes.
 */
package com.fenrarel.com;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.fenrarel.utils.Utils;
import com.fenrarel.youtubeapi.YouTubeFailureRecoveryActivity;

public class videoDetailActivity extends YouTubeFailureRecoveryActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener,YouTubePlayer.PlayerStateChangeListener,View.OnClickListener
{

	private static final String YOUTUBE_API_KEY="YOUR_YOUTUBE_API_KEY";
	private YouTubePlayerView vv_youtube;
	/**
	 * Each stays an empty string when the intent lacks the matching extra, so cueVideo then
	 * receives an empty id.
	 */
	String title="",youtubeUrl="",youtubeId="";
	private boolean fullscreen;
	private YouTubePlayer player;
	Intent intent;
	ImageView iv_back,tab_bulletin,tab_videos,tab_news,tab_audio,tab_more,iv_phone,iv_mail;
	int currentVideoPos=0;
	boolean isPlaying=false;
	@Override

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_detail);
		intent=getIntent();
		if(intent.hasExtra("title"))
		{
			title=intent.getStringExtra("title");
		}
		if(intent.hasExtra("youtubeUrl"))
		{
			youtubeUrl=intent.getStringExtra("youtubeUrl");
		}
		if(intent.hasExtra("youtubeId"))
		{
			youtubeId=intent.getStringExtra("youtubeId");
		}
			// In landscape the tab bar and buttons get no listeners; only the player view is
			// initialized.
			if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
			{
				vv_youtube=(YouTubePlayerView)findViewById(R.id.vv_youtube);
				vv_youtube.initialize(YOUTUBE_API_KEY, this);
			}
			else
			{
				initControls();
			}
	}
	
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		
		// Re-inflating replaces every view, so the player view is found and initialized again and,
		// in portrait, all button references and listeners are rebuilt by initControls.
		setContentView(R.layout.activity_video_detail);
		
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			vv_youtube=(YouTubePlayerView)findViewById(R.id.vv_youtube);
			vv_youtube.initialize(YOUTUBE_API_KEY, this);
		}
		else
		{
			initControls();
		}
		
		
		super.onConfigurationChanged(newConfig);
	}
	
public void initControls()
	{
		iv_back=(ImageView)findViewById(R.id.iv_back);
		tab_bulletin=(ImageView)findViewById(R.id.tab_bulletin);
		tab_videos=(ImageView)findViewById(R.id.tab_video);
		tab_videos.setBackgroundResource(R.drawable.videobtnselecttabbar);
		tab_news=(ImageView)findViewById(R.id.tab_news);
		tab_audio=(ImageView)findViewById(R.id.tab_audio);
		tab_more=(ImageView)findViewById(R.id.tab_more);
		iv_phone=(ImageView)findViewById(R.id.iv_phone);
		iv_mail=(ImageView)findViewById(R.id.iv_mail);
		
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		// The mail button stays hidden even though it gets a listener.
		iv_mail.setVisibility(View.GONE);
		iv_mail.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		vv_youtube=(YouTubePlayerView)findViewById(R.id.vv_youtube);
		vv_youtube.initialize(YOUTUBE_API_KEY, this);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_detail, menu);
		return true;
	}


	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider()
	{
		// Looked up in the current layout on each call, so it returns the view from the latest
		// setContentView.
		return (YouTubePlayerView) findViewById(R.id.vv_youtube);
	}


	@Override
	public void onInitializationFailure(YouTubePlayer.Provider arg0, YouTubeInitializationResult arg1) 
	{
		super.onInitializationFailure(arg0, arg1);
	}


	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider arg0, YouTubePlayer player, boolean arg2)
	{
		this.player=player;
		// With this flag the player leaves the fullscreen layout change to the activity instead of
		// switching it itself.
		player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
		player.setOnFullscreenListener(this);
		player.setPlayerStateChangeListener(this);
		// The third argument is true when the player was restored with its earlier state, so only
		// a fresh player gets the video cued, which shows it without starting playback.
		if (!arg2)
		{
			player.cueVideo(youtubeId);
		}	
	}


	@Override
	public void onFullscreen(boolean arg0) 
	{
		fullscreen=arg0;
		// Only entering fullscreen is pushed back to the player; leaving it just updates the
		// field.
		if(fullscreen)
		{
			player.setFullscreen(true);
		}
		
	}


	/**
	 * This and the following player-state callbacks are required by PlayerStateChangeListener and
	 * take no action.
	 */
	@Override
	public void onLoading()
	{
		
		
	}


	@Override
	public void onLoaded(String arg0) 
	{
		
		
	}


	@Override
	public void onAdStarted()
	{
		
		
	}


	@Override
	public void onVideoStarted() 
	{
		
	}


	@Override
	public void onVideoEnded() 
	{
		
		
	}
	@Override
	public void onError(YouTubePlayer.ErrorReason arg0)
	{
		
	}


	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_phone:
			// Both contact buttons pass the video URL and differ only in the third argument.
			Utils.contactUs(videoDetailActivity.this, "", "category",youtubeUrl);
			break;
		case R.id.iv_mail:
			Utils.contactUs(videoDetailActivity.this, "", "deatil", youtubeUrl);
			break;
		case R.id.tab_audio:
			Intent intent_audio=new Intent(getApplicationContext(), AudioActivity.class);
			// If the target activity is already in the task, CLEAR_TOP closes the activities above
			// it, and finish then removes this screen too.
			intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_audio);
			finish();
			break;
		case R.id.tab_news:
			Intent intent_news=new Intent(getApplicationContext(), NewsActivity.class);
			intent_news.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_news);
			finish();
			break;
		case R.id.tab_bulletin:
			Intent intent_bulletin=new Intent(getApplicationContext(), BulletinActivity.class);
			intent_bulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_bulletin);
			finish();
			break;
		case R.id.tab_more:
			Intent intent_more=new Intent(getApplicationContext(), MoreActivity.class);
			intent_more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_more);
			finish();
			break;
		default:
			break;
		}
		
	}
}
