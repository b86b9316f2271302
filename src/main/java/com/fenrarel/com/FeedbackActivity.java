/*
 * A feedback form: name, email, subject and message are checked and stored URL-encoded, then a
 * PostMail AsyncTask sends them as query parameters of a server request. The request also carries
 * the signature, salt and device id produced by SaltSign, plus a fixed category. The background
 * task reports back only through the shared fields exception and success, which onPostExecute
 * reads to show a result message. The tab bar, the back button and the phone button navigate the
 * same way as on the other screens.
 */
package com.fenrarel.com;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrarel.jasonParser.JSONParser;
import com.fenrarel.saltsign.SaltSign;
import com.fenrarel.utils.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class FeedbackActivity extends Activity implements OnClickListener{
	ImageView iv_back,iv_phone,iv_submit,tab_bulletin,tab_videos,
		tab_news,tab_audio,tab_more;
	EditText et_name,et_email,et_subject,et_message;
	/**
	 * Written on the background thread and read in onPostExecute; onPreExecute resets both to 0 so
	 * each submit starts clean.
	 */
	int exception = 0,success = 0;
	PostMail postMail;
	RelativeLayout loading_layout;
	/**
	 * The first four hold URL-encoded text and are filled only when validate() passes; category
	 * stays raw and is encoded when the URL is built.
	 */
	String username = "",email = "",subject = "",message = "",category = "Technical Issues";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_feedback);
		if(Utils.sp == null)
		{
			Utils.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Utils.spEditor = Utils.sp.edit();
		}
		// Keeps the soft keyboard closed when the form first appears, even though it holds
		// EditText fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControls();
	}
	
	public void initControls()
	{
		tab_bulletin = (ImageView) findViewById(R.id.tab_bulletin);
		tab_videos = (ImageView) findViewById(R.id.tab_video);
		tab_news = (ImageView) findViewById(R.id.tab_news);
		tab_audio = (ImageView) findViewById(R.id.tab_audio);
		tab_more = (ImageView) findViewById(R.id.tab_more);
		tab_more.setBackgroundResource(R.drawable.morebtnselecttabbar);
		loading_layout = (RelativeLayout) findViewById(R.id.myloadinglayout);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_submit = (ImageView) findViewById(R.id.iv_submit);
		et_name = (EditText) findViewById(R.id.et_name);
		et_email = (EditText) findViewById(R.id.et_email);
		et_subject = (EditText) findViewById(R.id.et_subject);
		et_message = (EditText) findViewById(R.id.et_message);
		postMail = new PostMail();
		tab_videos.setOnClickListener(this);
		tab_news.setOnClickListener(this);
		tab_audio.setOnClickListener(this);
		tab_more.setOnClickListener(this);
		tab_bulletin.setOnClickListener(this);
		
		iv_back.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_submit.setOnClickListener(this);
	}
	
	/**
	 * The checks run in order and only the first failing field shows an error. When all pass, the
	 * fields are stored URL-encoded, so a name "A B" becomes "A+B".
	 */
	private boolean validate()
	{
	    boolean isOK = false;
	    if(et_name.getText().length() == 0)
	    {
	    	Utils.showMkError(FeedbackActivity.this, "Please enter your name");
	    }
	    else if(et_email.getText().length() == 0)
	    {
	    	Utils.showMkError(FeedbackActivity.this, "Please enter your email address");
	    }
	    else if(et_email.getText().length() > 0 && !Utils.emailValidator(et_email.getText().toString()))
	    {
	    	Utils.showMkError(FeedbackActivity.this, "Please enter valid email address");	
	    }
	    else if(et_subject.getText().length() == 0)
	    {
	    	Utils.showMkError(FeedbackActivity.this, "Please enter subject");	
	    }
	    else if(et_message.getText().length() == 0)
	    {
	    	Utils.showMkError(FeedbackActivity.this, "Please enter your message");	
	    }
	    else
	    {
	      isOK = true;
	      username = URLEncoder.encode(et_name.getText().toString());
	      email = URLEncoder.encode(et_email.getText().toString());
	      subject = URLEncoder.encode(et_subject.getText().toString());
	      message = URLEncoder.encode(et_message.getText().toString());
	    }
	      
	    return isOK;
	}
	
	/**
	 * Hides the keyboard of the window that holds et_name.
	 */
	public void hideKeyboard(View view)
	{
	  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	  imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
	}
	
	
	@Override
	public void onClick(View v) 
	{
		Intent intent_home = null,intent_bulletin = null;
		switch(v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
				
			case R.id.iv_phone:
				Utils.contactUs(FeedbackActivity.this, "", "category", "");
				break;
				
			case R.id.iv_submit:
				boolean valid = validate();
				if(valid){
					// an AsyncTask can run only once, so each submit gets a fresh task
					postMail = new PostMail();
					// On platform levels Utils treats as ICS or later, the task uses the
					// thread-pool executor instead of the default serial one; older levels call
					// execute().
					if(Utils.currentOs >= Utils.ICS)
						postMail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						postMail.execute();
				}
				break;
				
			case R.id.tab_audio:
				Intent intent_audio = new Intent(getApplicationContext(), AudioActivity.class);
				intent_audio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_audio);
				finish();
				break;
			case R.id.tab_video:
				intent_home = new Intent(getApplicationContext(), videoActivity.class);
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
				intent_bulletin = new Intent(getApplicationContext(), BulletinActivity.class);
				intent_bulletin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_bulletin);
				finish();
				break;
		}
	}
	
	public class PostMail extends AsyncTask<Void, Void, Void>
	{	 
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Both flags are cleared and the loading overlay is shown on the UI thread before the
			// network work starts.
			exception = 0;
			success = 0;
			loading_layout.setVisibility(View.VISIBLE);
		}
		 
	    @Override
	    protected Void doInBackground(Void... arg0) 
	    {
	    	try
	    	{
	    		 // SaltSign provides the sign, salt and androidId values used below as query
	    		 // parameters.
	    		 SaltSign ss = new SaltSign(getApplicationContext(), "SIGN_KEY_PLACEHOLDER");
	    		 JSONParser jp = new JSONParser();
	    	
	    		 // The user fields were already encoded in validate(), so an "&" or "=" typed in a
	    		 // message cannot split the query; only category is encoded here.
	    		 String url = "http://www.sample-firm.example/iphone/post_contact.php?sign="+ss.sign+"&salt="+ss.salt+
                            "&device_token="+ss.androidId+
                            "&username="+username+
                            "&email="+email+
                            "&subject="+subject+
                            "&category="+URLEncoder.encode(category)+
                            "&message="+message;
	    		 JSONObject jsp = jp.getJSONFromUrl(url);
	    		 // A null response leaves both flags at 0, which onPostExecute reports as failure.
	    		 // A "success" value other than "1" also means failure, and a missing key throws,
	    		 // which sets exception.
	    		 if(jsp != null)
	    		 {
	    		   if(jsp.getString("success").equals("1"))
	    			   success = 1;
	    		   else
	    			   success = 0;
	    		 }
	    	}
	    	catch(Exception e)
    		{
    		  exception = 1;
    		  e.printStackTrace();
    		}
	    	return null;
	    }
	 
	    @Override
	    protected void onPostExecute(Void result) 
	    {
	        super.onPostExecute(result);
	        loading_layout.setVisibility(View.GONE);
	        System.out.println("Exception >>>>"+exception+" Success >>>>"+success);
	        // Only a run with no exception and a success value of 1 counts as sent. Success clears
	        // the form so it cannot be resent unchanged; failure keeps the input so the user can
	        // retry.
	        if(exception == 0 && success == 1)
	        {
	        	et_name.setText("");
	        	et_email.setText("");
	        	et_subject.setText("");
	        	et_message.setText("");
	        	Utils.showMkInfo(FeedbackActivity.this, "Mail sent successfully.");
	        }
	        else
	        	Utils.showMkError(FeedbackActivity.this, "Mail could not be sent. Please try again later.");
	    }
	}

}
