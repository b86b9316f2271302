/*
 * Shows one blog entry: a title and an HTML body taken from the launching intent's "title" and
 * "description" extras, rendered in a transparent WebView. A seek bar sets the WebView's default
 * font size and stores it in the shared preferences held statically by Utils, so the size is
 * restored on later launches. If the body holds a parenthesized http or https link, that link is
 * appended as an anchor and taps on it are handed to an outside viewer. Bottom tabs jump to other
 * sections and close this screen, and a share popup passes the body text to Utils helpers, its
 * visibility kept across recreation by a static Utils flag.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.fenrarel.utils.Utils;

/**
 * The activity is the one click listener for every button and tab, and onClick dispatches by view
 * id.
 */
public class BlogDetailActivity extends Activity implements OnClickListener {

	/**
	 * Empty defaults keep contains() and loadDataWithBaseURL() working when the intent lacks these extras.
	 */
	String desc = "";
	String title = "";
	TextView tv_title;
	WebView wv_description;
	String link = "";
	SeekBar sb;
	ImageView tab_bulletin, tab_videos, tab_news, tab_audio, tab_more;
	ImageView iv_back;
	ImageView iv_phone, iv_mail, iv_shareFacebook, iv_shareTwitter, iv_shareEmail, iv_shareCancel;
	RelativeLayout rl_sharePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_blog_detail);
		// Utils.sp and Utils.spEditor are static and created together here when missing, so the
		// reads of "progress" below and the writes from the seek bar find both set.
		if(Utils.sp == null) {
            Utils.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Utils.spEditor = Utils.sp.edit();
        }
		tv_title = (TextView) findViewById(R.id.tv_title);
		wv_description = (WebView) findViewById(R.id.wv_description);
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		tab_more.setBackgroundResource(R.drawable.morebtnselecttabbar);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_mail = (ImageView) findViewById(R.id.iv_mail);
		iv_shareFacebook = (ImageView) findViewById(R.id.iv_shareFacebook);
		iv_shareTwitter = (ImageView) findViewById(R.id.iv_shareTwitter);
		iv_shareEmail = (ImageView) findViewById(R.id.iv_shareEmail);
		iv_shareCancel = (ImageView) findViewById(R.id.iv_shareCancel);
		rl_sharePopup = (RelativeLayout) findViewById(R.id.rl_sharePopup);
		iv_back = (ImageView) findViewById(R.id.iv_back);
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
		// The shared flag reopens the share popup. The mail button sets it, and cancel and
		// onDestroy clear it, except when the screen is recreated for a configuration change.
		if (Utils.configChange) {
			rl_sharePopup.setVisibility(View.VISIBLE);
		}
		if (its.hasExtra("description")) {
			desc = its.getStringExtra("description");
		}
		if (its.hasExtra("title")) {
			title = its.getStringExtra("title");
		}
		sb = (SeekBar) findViewById(R.id.seekBar);
		sb.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
		// The stored size, or 15 when none is stored, is set before the listener is attached, so
		// this call neither writes the value back nor changes the WebView; the font size is
		// applied to the WebView separately further down.
		sb.setProgress(Utils.sp.getInt("progress", 15));
		final WebSettings webSettings = wv_description.getSettings();
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// commit() writes synchronously, so each step of a drag is saved under the same
				// key that onCreate reads.
				Utils.spEditor.putInt("progress", progress).commit();
				webSettings.setDefaultFontSize(progress);
				// getScale() returns a zoom factor and setInitialScale takes a percentage, so a
				// factor of 1.5 becomes 150 and the current zoom is passed back as the initial
				// scale after the font change.
				int scale = (int) (wv_description.getScale() * 100);
				wv_description.setInitialScale(scale);
			}
		});
		tv_title.setText(title);
		// Alpha zero makes the WebView fully transparent, so the layout behind it shows through.
		wv_description.setBackgroundColor(0x00000000);
		wv_description.getSettings().setDefaultFontSize(Utils.sp.getInt("progress", 15));
		if (desc.contains("(")) {
			// the link is the text between the first "(" and the ")" after it
			int open = desc.indexOf("(");
			int close = desc.indexOf(")", open + 1);
			link = close > open ? desc.substring(open + 1, close) : "";
			if (link.startsWith("http://") || link.startsWith("https://")) {
				// The HTML is loaded as it is, so "%" and "#" in it are not read as URL escapes.
				wv_description.loadDataWithBaseURL(null, desc + "<br /><br />" + "<a href='" + link + "'>(" + link + ")</a>", "text/html", "UTF-8", null);
				wv_description.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						boolean override = false;
						// Only URLs beginning with the extracted link go to ACTION_VIEW and return
						// true, so the WebView does not load them itself; any other URL returns
						// false and loads inside the WebView.
						if (url != null && url.startsWith(link)) {
							override = true;
							view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						return override;
					}
				});
			} else
				wv_description.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
		} else
			wv_description.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.blog_detail, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isChangingConfigurations() is true when the activity is destroyed only to be recreated,
		// for example on rotation, and in that case the popup flag is left set.
		if (!isChangingConfigurations())
			Utils.configChange = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_phone:
			Utils.contactUs(BlogDetailActivity.this, desc, "category", ""); //$NON-NLS-1$
			break;
		case R.id.iv_mail:
			rl_sharePopup.setVisibility(View.VISIBLE);
			Utils.configChange = true;
			break;
		case R.id.iv_shareFacebook:
			// Each share helper gets the raw description, which may hold HTML markup, and the
			// popup is hidden once the helper returns.
			Utils.shareFacebook(BlogDetailActivity.this, desc);
			rl_sharePopup.setVisibility(View.GONE);
			break;
		case R.id.iv_shareTwitter:
			Utils.shareTwitter(BlogDetailActivity.this, desc);
			rl_sharePopup.setVisibility(View.GONE);
			break;
		case R.id.iv_shareEmail:
			Utils.shareEmail(BlogDetailActivity.this, desc);
			rl_sharePopup.setVisibility(View.GONE);
			break;
		case R.id.iv_shareCancel:
			rl_sharePopup.setVisibility(View.GONE);
			Utils.configChange = false;
			break;
		case R.id.tab_bulletin:
			Intent intent_bulletin = new Intent(getApplicationContext(), BulletinActivity.class);
			// CLEAR_TOP reuses an instance of the target already in the task by removing the
			// activities above it, and finish() removes this screen in either case, so moving
			// between tabs does not stack detail screens.
			intent_bulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_bulletin);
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
		case R.id.tab_audio:
			Intent intent_audio = new Intent(getApplicationContext(), AudioActivity.class);
			intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_audio);
			finish();
			break;

		// The More tab has no case of its own, so tapping it here does nothing.
		default:
			break;
		}
	}
}
