/*
 * Plays an AAC audio stream from the launching intent's "audio_url" and counts down its "duration"
 * (seconds) on a clock-style label. It also offers a volume bar and a tab bar that leads to other
 * screens. Play builds a fresh ArrayAACPlayer and starts a once-per-second countdown chain on
 * handler. The player's PlayerCallback methods post to uiHandler, so their view and flag changes
 * run on the main thread. isPlayingAac records that the user asked for playback. isrunning gates
 * the countdown, and duration with finalduration gives the seconds left. Stop, back, destroy and
 * playerStopped reset this state.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrarel.utils.Utils;
import com.spoledge.aacplayer.AACFileChunkPlayer;
import com.spoledge.aacplayer.AACPlayer;
import com.spoledge.aacplayer.ArrayAACPlayer;
import com.spoledge.aacplayer.ArrayDecoder;
import com.spoledge.aacplayer.PlayerCallback;

import java.io.IOException;

public class MediaPlayerActivity extends Activity implements	View.OnClickListener,PlayerCallback{

	RelativeLayout myLoadingLayout;
	ImageView iv_playPauseBtn,tab_bulletin,tab_videos,tab_news,tab_audio,tab_more,iv_back,iv_stopBtn,iv_phone;
	TextView tv_time;
	/**
	 * Seconds already counted; each tick adds one, and stop and playerStopped reset it to 0.
	 */
	int finalduration = 0;
	SeekBar sbVolume=null;
	AudioManager audioManager=null;
	MediaPlayer mPlayer;
	String url ="";
	Handler handler = new Handler();
	boolean isPrepared =false ;
	ProgressDialog progressDialog = null;
	/**
	 * True from play until stop or back, so a buffer callback may restart the countdown only while
	 * the user wants playback.
	 */
	boolean isPlayingAac= false;
	Intent its;
	Typeface tf;
	/**
	 * Gate for the countdown chain: clearing it makes the next pending tick end without
	 * rescheduling.
	 */
	boolean isrunning = false;
	Runnable countdownTick;	
	Thread t;
	/**
	 * Buffer sizes in milliseconds, parsed by getInt and passed to ArrayAACPlayer after the audio
	 * buffer value (txtBufAudio first).
	 */
	String txtBufDecode = "700";
	String txtBufAudio = "1500";
	private AACPlayer aacPlayer;
	private AACFileChunkPlayer aacFileChunkPlayer;
	private boolean playerStarted;
	/**
	 * Created on the main thread in onCreate; every player callback posts through it, so callbacks
	 * arriving before onCreate finishes would find it null.
	 */
	private Handler uiHandler;
	/**
	 * Total length in seconds, read again from the intent on play, stop and playerStopped.
	 */
	int duration;
	
	@Override
	public void playerStarted() {
		uiHandler.post(
				new Runnable() {
					@Override
					public void run() {
						playerStarted = true;
					}
				}
			);
		}
	
	@Override
	public void playerPCMFeedBuffer(final boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
		uiHandler.post(
				new Runnable() {
					@Override
					public void run() {
						// Not playing means the buffer is filling: the countdown waits, and goes on
						// once the player plays again, unless stop or back ended the playback.
						if (!isPlaying) {
							isrunning= false;
						} else if (!isrunning && isPlayingAac) {
							isrunning = true;
							timeUpdater();
						}
					}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only the countdown stops here; playback goes on, and a later playing buffer callback
		// restarts the countdown while isPlayingAac holds.
		isrunning = false;
	}
	@Override
	public void playerStopped(final int perf) {
		this.uiHandler.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						iv_playPauseBtn.setEnabled(true);
		    			iv_stopBtn.setImageResource(R.drawable.disablestopbtn);
		    			iv_playPauseBtn.setImageResource(R.drawable.playbtn);
		    			duration = Integer.parseInt(its.getStringExtra("duration").toString());
		    			finalduration =0;
		    			tv_time.setText(getTimeString(duration *1000));
						playerStarted = false;
					}
				}
			,3000);
	}
	
	// Counts the remaining time down once per second while playing. Any tick still pending is
	// dropped, so only one chain counts.
	private void timeUpdater() {
		// Clears every pending message on handler, which carries only ticks, so a new chain never
		// runs beside an old one.
		handler.removeCallbacksAndMessages(null);
		this.countdownTick = new Runnable() {
			public void run() {
				System.out.println("Reached >>.");
			// Example with duration 3: ticks show 3, 2, 1 and 0 (finalduration reaches 4), and the
			// next tick sees 4 - 1 == 3 and ends the chain.
			if(isrunning && duration != (finalduration-1)){
				tv_time.setText("");
				// Post-increment: the remaining time uses the old count before it grows.
				final long finaltime = duration - finalduration++;
				tv_time.setText(getTimeString(finaltime*1000));
				timeUpdater();
			}
			}
		};
	handler.postDelayed(this.countdownTick,1000);
	}
	
	@Override
	public void playerException(final Throwable t) {
		this.uiHandler.post (
				new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(MediaPlayerActivity.this)
			            .setMessage(t.toString())
			            .setNeutralButton("Close", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    dialog.cancel();
			               }
			            })
			            .show();

						if (playerStarted) playerStopped(0);
					}
				}
			);
	}

	/**
	 * Any current player is stopped first, so only one stream plays; playAsync returns at once and
	 * reports back through the callbacks.
	 */
	private void start(final int audioCapabilities) {
		stop();
		this.aacPlayer = new ArrayAACPlayer(
				ArrayDecoder.create(audioCapabilities),
				this,
				getInt(this.txtBufAudio),
				getInt(this.txtBufDecode)
				);

		this.aacPlayer.playAsync(url);
	}
	
	/**
	 * Stops and clears both players; with nothing playing it does nothing.
	 */
	private void stop() {
		if (this.aacFileChunkPlayer != null) {
			this.aacFileChunkPlayer.stop();
			this.aacFileChunkPlayer = null;
		}
		if (this.aacPlayer != null) {
			this.aacPlayer.stop();
			this.aacPlayer = null;
		}
	}
	
	/**
	 * Throws NumberFormatException on non-numeric text.
	 */
	private int getInt(String st) {
		return Integer.parseInt(st);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_media_player);
		
		// Any failure here is only logged; without a "duration" extra the label shows 00:00:00.
		try {
			its= getIntent();
			if (its.hasExtra("audio_url")) {
				url = its.getStringExtra("audio_url");
			}
			if (its.hasExtra("duration")) {
				duration = Integer.parseInt(its.getStringExtra("duration"));
			}
			
		    System.out.println("Audio url ==>>"+url);
		    // Must run before the label is set, because tv_time is assigned inside it.
		    initControls();
	    	uiHandler = new Handler();
	    	// Casting before multiplying keeps the product in long: 90 seconds gives 90000 ms,
	    	// shown as 00:01:30.
	    	tv_time.setText(getTimeString((long) duration*1000));
		} catch (Exception e) {
			Log.e("Error on create > ", e.toString());
		}
	}
	
	@Override
	protected void onPause() {
		// Changes only the icon; playback and the button's enabled state stay as they were.
		iv_playPauseBtn.setImageResource(R.drawable.playbtn);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the stream when the activity goes away, including after a tab switch finishes
		// it.
		stop();
	}
	public void initControls() throws IllegalStateException, IOException{

		iv_back =(ImageView) findViewById(R.id.iv_back);
		tab_bulletin= (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos= (ImageView) findViewById(R.id.tab_video);
		tab_news= (ImageView) findViewById(R.id.tab_news);
		tab_audio= (ImageView) findViewById(R.id.tab_audio);
		tab_audio.setBackgroundResource(R.drawable.audiobtnselecttabbar);
		tab_more= (ImageView) findViewById(R.id.tab_more);

		myLoadingLayout = (RelativeLayout)findViewById(R.id.myloadinglayout);
		tf =  Typeface.createFromAsset(getAssets(), "digital-7.ttf");
		
		iv_playPauseBtn = (ImageView)findViewById(R.id.iv_playPauseBtn);
		iv_stopBtn = (ImageView)findViewById(R.id.iv_stopBtn);
		iv_stopBtn.setImageResource(R.drawable.disablestopbtn);
		iv_phone =(ImageView)findViewById(R.id.iv_phone);
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_playPauseBtn.setOnClickListener(this);
		iv_stopBtn.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		sbVolume = (SeekBar)findViewById(R.id.sb_volume);
		tv_time= (TextView)findViewById(R.id.tv_time);
		tv_time.setTypeface(tf);
		// Hardware volume keys and the bar both act on the music stream, whose maximum and current
		// level set the bar's range and start.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		sbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		sbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		
		sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				
				// Applied for touch and code changes alike; flag 0 shows no system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Cleared before stopping, so late buffer callbacks cannot restart the countdown.
			isPlayingAac = false;
			stop();
			finish();
			break;
		case R.id.iv_phone :
			Utils.contactUs(MediaPlayerActivity.this, "", "detail",url);
			break;
		case R.id.iv_playPauseBtn:
			try {
				isPlayingAac = true;
				// The countdown starts from the full length; finalduration is already 0 from the
				// start, a stop, or playerStopped.
				duration = Integer.parseInt(its.getStringExtra("duration"));
				 start(1);
				 isrunning = true;
				 timeUpdater();
				 // Play stays disabled until stop or playerStopped enables it again, which blocks
				 // a second player.
				 iv_playPauseBtn.setEnabled(false);
				 iv_stopBtn.setImageResource(R.drawable.stopbtn);
				 iv_playPauseBtn.setImageResource(R.drawable.disableplaybtn);
			}catch (IllegalStateException e) {

				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.iv_stopBtn:
			isPlayingAac = false;
			stop();
			// isrunning is cleared before timeUpdater, so the tick it schedules ends without
			// changing the text.
			isrunning=false;
			timeUpdater();
			duration = Integer.parseInt(its.getStringExtra("duration"));
			// The next play counts down from the full duration.
			finalduration= 0 ;
			tv_time.setText(getTimeString((long) duration*1000));
			iv_playPauseBtn.setEnabled(true);
			iv_stopBtn.setImageResource(R.drawable.disablestopbtn);
			iv_playPauseBtn.setImageResource(R.drawable.playbtn);
			break;
		case R.id.tab_video :
			Intent intent11 = new Intent(getApplicationContext(), videoActivity.class);
			// Each tab opens its screen with CLEAR_TOP and finishes this one.
			intent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent11);
			finish();
			break;
		case R.id.tab_news :
			Intent intent1 = new Intent(getApplicationContext(), NewsActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;
		case R.id.tab_bulletin :
			Intent intent_bulletin = new Intent(getApplicationContext(), BulletinActivity.class);
			intent_bulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_bulletin);
			finish();
			break;
		case R.id.tab_more :
			Intent intent_more = new Intent(getApplicationContext(), MoreActivity.class);
			intent_more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_more);
			finish();
			break;
		default:
			break;
		}		
	}

	/**
	 * Splits milliseconds into zero-padded hours, minutes and seconds, dropping the remainder:
	 * 3725000 gives 1 h, 125000 ms left gives 2 min, 5000 ms gives 5 s, so "01:02:05".
	 */
	private String getTimeString(long millis) {
        StringBuffer buf = new StringBuffer();

        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((millis % (1000 * 60 *60)) % (1000 * 60)) / 1000);

        buf
                .append(String.format("%02d", hours))
                .append(":")
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));
        return buf.toString();
	}
}
