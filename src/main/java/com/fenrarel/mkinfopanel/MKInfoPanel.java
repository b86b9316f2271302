package com.fenrarel.mkinfopanel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrarel.com.R;

public class MKInfoPanel extends Dialog {

	protected static final String TAG = MKInfoPanel.class.getName();

	public enum MKInfoPanelType {
		/**
		 * Info panel with a tick image
		 */
		MKInfoPanelTypeInfo,

		/**
		 * Error panel with a warning image
		 */
		MKInfoPanelTypeError
	}

	private RelativeLayout rl;
	private TextView title;
	private TextView subtitle;
	private ImageView image;
	private ImageView bckimage;
	Activity act;

	/**
	 * Main Constructor method.
	 * 
	 * @param activity
	 *            The activity whose orientation is held while the panel shows.
	 * @param context
	 *            The context of the dialog.
	 * @param type
	 *            The type of view which should be used.
	 * @param titlebartext
	 *            The titlebar text which should be used. Cannot be null.
	 * @param infotext
	 *            The info text which should be used. Cannot be null.
	 * @param milisecond
	 *            The interval of panel.
	 */
	public MKInfoPanel(Activity activity, Context context,
			MKInfoPanelType type, String titlebartext, String infotext,
			int milisecond) {
		super(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		act = activity;
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.mkinfopanel);

		// Hold the current orientation while the panel is shown
		activity.setRequestedOrientation(activity.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		rl = (RelativeLayout) findViewById(R.id.main);
		title = (TextView) findViewById(R.id.title);
		subtitle = (TextView) findViewById(R.id.subtitle);
		image = (ImageView) findViewById(R.id.image);
		bckimage = (ImageView) findViewById(R.id.bckimage);

		// A null type skips both branches and leaves the layout's default size, colours and image.
		// The two branches differ only in the icon.
		if (type == MKInfoPanelType.MKInfoPanelTypeError) {
			title.setTextSize(18);
			bckimage.setBackgroundColor(context.getResources().getColor(android.R.color.holo_orange_dark));
			image.setImageResource(R.drawable.warning);
			subtitle.setTextColor(Color.rgb(40, 85, 120));
		} else if (type == MKInfoPanelType.MKInfoPanelTypeInfo) {
			title.setTextSize(18);
			bckimage.setBackgroundColor(context.getResources().getColor(android.R.color.holo_orange_dark));
			image.setImageResource(R.drawable.tick);
			subtitle.setTextColor(Color.rgb(40, 85, 120));
		} 

		// Set info texts
		title.setText(titlebartext);
		subtitle.setText(infotext);
		// The back key can close the panel before the timed hide runs.
		this.setCancelable(true);

		// The Handler binds to the constructing thread's Looper. The hide starts milisecond ms
		// after construction, not after show().
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateHide();
			}
		}, milisecond); // interval.
	}

	private void animateHide() {

		// A toY of -100 relative to self moves the panel up 100 times its own height. Fill-after
		// keeps it there until dismissal.
		TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f,
						   Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-100.0f); 
		slideUp.setDuration(2000); // Animation is in ms
		slideUp.setFillAfter(true);
		rl.startAnimation(slideUp);
		slideUp.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				MKInfoPanel.this.cancel();
				MKInfoPanel.this.dismiss();
				// Orientation goes back to sensor-driven rather than to whatever was requested
				// before the panel.
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		});
	}

	// However the panel closes, by the back key too, it frees the orientation it held.
	@Override
	protected void onStop() {
		super.onStop();
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

}
