/*
 * Static helpers for sharing text by email, Facebook or Twitter, for contacting an admin address,
 * and for formatting dates, durations and email checks. Facebook sharing starts in contactUs or
 * shareFacebook. When SessionStore restores a session it goes straight to postOnWall; otherwise
 * loginWithFacebook registers SampleAuthListener, which starts GetFacebookDetails once, and that
 * task saves the token and id in preferences and then calls postOnWall. The methods share mutable
 * static state (shareMsg, link, mFacebook, mAsyncRunner, email), so the latest caller's values
 * win, and sp and spEditor must be assigned before any Facebook path runs. Network work runs off
 * the main thread, and results are shown as MKInfoPanel messages on the UI thread.
 */
package com.fenrarel.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.fenrarel.com.R;
import com.fenrarel.database.DBHelper;
import com.fenrarel.facebook.AsyncFacebookRunner;
import com.fenrarel.facebook.Facebook;
import com.fenrarel.facebook.FacebookError;
import com.fenrarel.facebook.Util;
import com.fenrarel.facebook.login.BaseRequestListener;
import com.fenrarel.facebook.login.LoginButton;
import com.fenrarel.facebook.login.SessionEvents;
import com.fenrarel.facebook.login.SessionStore;
import com.fenrarel.jasonParser.JSONParser;
import com.fenrarel.mkinfopanel.MKInfoPanel;
import com.fenrarel.saltsign.SaltSign;
import com.fenrarel.services.httpCallService;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Compared with Build.VERSION.SDK_INT to decide whether to call executeOnExecutor with the
	 * thread pool, so these AsyncTasks run in parallel instead of queuing on the default serial
	 * executor.
	 */
	public static final int ICS = 14;
		
	public static DBHelper dbHelper;
	/**
	 * Base for server calls; GetAdminEmail appends the script name and the signed query to it.
	 */
	public static String url = "https://app.example/iphone/";
	/**
	 * Filled by GetAdminEmail and stays "" until that fetch succeeds; the category Email option
	 * reads it at tap time.
	 */
	public static String email = "";	
	public static boolean isServiceEnable = true;
	public static ArrayList<HashMap<String, String>> newsList;
	public static Intent serviceIntent;
	public static Thread thread;
	public static SharedPreferences sp;
	public static SharedPreferences.Editor spEditor;
	/**
	 * Fallback text or link used whenever a share message or link is empty.
	 */
	public static String shareLink = "https://play.google.com/store/apps/details?id=com.fenrarel.com";
	/**
	 * Message of the latest share call; postOnWall reads it when its worker thread runs, not when
	 * it is called.
	 */
	public static String shareMsg = "";
	public static boolean configChange = false;
	/**
	 * Set from SDK_INT by the share methods; SampleAuthListener compares it with ICS, so it must
	 * be set before authentication succeeds.
	 */
	public static int currentOs;
	
	static Facebook mFacebook;
	static AsyncFacebookRunner mAsyncRunner;
	static int detailsFetchCount = 0; // facebook details are fetched only once
	/**
	 * Holds the JSON text built by FriendListRequestListener; it is replaced only when a non-empty
	 * friend list arrives.
	 */
	static StringBuffer friendJsonBuffer;
	/**
	 * Stored URL-encoded, in the same form that is written to preferences.
	 */
	static String facebook_id = "";
	static String link;
	/**
	 * postOnWall compares this with "category" to choose between shareLink and link.
	 */
	static String type = "category";
	static String api_token = "";
	
	private static LoginButton iv_facebook_login;
	
	/**
	 * Restores any saved session into mFacebook, registers a SampleAuthListener for this activity
	 * and binds the login button, so the post itself happens later from onAuthSucceed. mFacebook
	 * must already exist; shareFacebook and contactUs create it before calling here.
	 */
	public static void loginWithFacebook(Activity activity, String shareMessage){
		shareMsg = shareMessage;		
		
		// The activity's layout must contain iv_facebook_login; otherwise findViewById returns
		// null and the init call below throws.
		iv_facebook_login = (LoginButton) activity.findViewById(R.id.iv_facebook_login);
		
		if (sp.getString("fb_app_id", "") == null) {
			Util.showAlert(activity, "Warning", "Facebook Applicaton ID must be "
					+ "specified before running this example: see Example.java");
		}		
		SessionStore.restore(mFacebook, activity);
		SessionEvents.AuthListener sa = new SampleAuthListener(activity);		
		SessionEvents.addAuthListener(sa);	
		iv_facebook_login.init(activity, mFacebook);
	}
	
	/**
	 * Posts to the user's feed on a new thread, because the Facebook requests here are blocking
	 * network calls. It builds a fresh Facebook client from the app id and access_token in
	 * preferences instead of reusing mFacebook, so it depends on the token that GetFacebookDetails
	 * or an earlier login saved.
	 */
	public static void postOnWall(final Activity activity, String shareMessage) {
		shareMsg = shareMessage;		
		
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mFacebook = new Facebook(sp.getString("fb_app_id", ""));
					mFacebook.setAccessToken(sp.getString("access_token", ""));
					// Logs only whether a token exists and masks its value.
					System.out.println("api token is : ---- " + (sp.getString("access_token", "").equals("") ? "" : "****"));
					String response = mFacebook.request("me");
					Bundle parameters = new Bundle();
					parameters.putString("caption", "Share Via app.example");
					// Html.fromHtml strips the markup, so the feed receives plain text.
					parameters.putString("message", Html.fromHtml(shareMsg).toString());					
					// With type "category" the fixed store link is posted; otherwise the link last
					// set by contactUs is posted.
					if(type.equals("category")){
						parameters.putString("link", shareLink);
					} else {
						parameters.putString("link", link);
					}					
					response = mFacebook.request("me/feed", parameters, "POST");
					// A non-JSON response throws here and lands in the catch, which shows the
					// error panel.
					JSONObject jsp = new JSONObject(response);
					// A reply carrying "id" counts as a created post; any other JSON object is
					// treated as a failure.
					if (jsp.has("id")) {
						// The success panel attaches to this activity, so it is skipped when the
						// activity is closing.
						if (!activity.isFinishing()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Utils.showMkInfo(activity, "Article is shared successfully.");
								}
							});							
						}
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.showMkError(activity, "Error occured during posting on wall. Please try again later.");
							}
						});	
					}	
					Log.d("Tests", "got response: " + response);
					// This check only logs; the panel was already chosen above.
					if (response == null || response.equals("") || response.equals("false")) {
						Log.v("Error", "Blank response");
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.showMkError(activity, "Error occured during posting on wall. Please try again later.");
						}
					});
				}
			}
		});
		th.start();
		
	}
	
	/**
	 * Shows a dialog with no Back dismissal. For shareType "category" it offers email to the admin
	 * address or dialing; for any other value it offers Email, Facebook or Twitter sharing of msg.
	 * Each call starts a new GetAdminEmail fetch, so Utils.email may be filled by the time Email
	 * is tapped.
	 */
	public static void contactUs(final Activity activity, final String msg, String shareType, String shareLinkUrl) {		
		shareMsg = msg;
		link = shareLinkUrl;  // link posted to facebook for non-category shares
		
		// Stored so that SampleAuthListener can later pick its executor.
		currentOs = android.os.Build.VERSION.SDK_INT;
		if(currentOs >= Utils.ICS) {
			new GetAdminEmail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GetAdminEmail().execute();
		}
		
		// category offers email/phone contact, anything else offers sharing options
		if(shareType.equals("category")){
			final String[] items = { "Email", "Phone", "Cancel" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					android.R.layout.select_dialog_item, items);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("ContactUs Using Phone or Email?");
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						Intent mail_intent = new Intent(android.content.Intent.ACTION_SEND);
						mail_intent.setType("text/html");			
						mail_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});			
						mail_intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
						activity.startActivity(Intent.createChooser(mail_intent, "Send mail"));						
						break;
					case 1:
						TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE); 						
						// Dials only when the SIM is ready; otherwise it shows a warning panel.
						if(telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
							Intent phone_intent = new Intent(Intent.ACTION_DIAL);							
							phone_intent.setData(Uri.parse("tel:2025550143"));
							activity.startActivity(phone_intent);
						} else {							
							new MKInfoPanel(activity, activity, MKInfoPanel.MKInfoPanelType.MKInfoPanelTypeError, "WARNNING !", "Sim card not ready.", 2000).show();
						}						
						break;
					case 2:
						dialog.cancel();
						break;
					}
				}
			});
			// With cancelable false, Back does nothing and the user must tap an option or Cancel.
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {			
			// An empty message falls back to link and then to shareLink; with msg "" and link "",
			// shareMsg becomes shareLink.
			if(shareMsg.equals("")){
				if(!link.equals("")){
					shareMsg = link;
				} else {
					shareMsg = shareLink;
				}
			}
			
			final String[] items = { "Email", "Facebook", "Twitter", "Cancel" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					android.R.layout.select_dialog_item, items);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("ContactUs Using Phone or Email?");
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						Intent mail_intent = new Intent(android.content.Intent.ACTION_SEND);
						mail_intent.setType("text/html");									
						mail_intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
						mail_intent.putExtra(Intent.EXTRA_SUBJECT, "Share via Immigration");
						activity.startActivity(Intent.createChooser(mail_intent, "Send mail"));
						break;
					case 1:
						System.out.println("share trans>>>" + shareMsg);
						// Both the client and mAsyncRunner are recreated here because
						// GetFacebookDetails uses both after login.
						mFacebook = new Facebook(sp.getString("fb_app_id", ""));								
						mAsyncRunner = new AsyncFacebookRunner(mFacebook);	
						
						// When no stored session is restored, the user logs in first and the post
						// follows from the auth listener; otherwise it posts at once.
						if(!SessionStore.restore(mFacebook, activity.getApplicationContext())){
							loginWithFacebook(activity, msg);
						} else {
							postOnWall(activity, msg);
						}						
						break;
					case 2:
						// "twi" is matched against the package and activity names of apps that
						// accept a send.
						initShareIntent(activity, "twi", shareMsg);
						break;
					case 3:
						dialog.cancel();
						break;
					}
				}
			});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
	}
	
	/**
	 * Same Facebook path as the contactUs option, without the dialog.
	 */
	public static void shareFacebook(Activity activity, String msg) {  // share trans link to facebook
		currentOs = android.os.Build.VERSION.SDK_INT;	
		shareMsg = msg;				
		System.out.println("share trans>>>" + shareMsg);
		mFacebook = new Facebook(sp.getString("fb_app_id", ""));								
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);			
		if (!SessionStore.restore(mFacebook, activity.getApplicationContext())) {
			loginWithFacebook(activity, msg);
		} else {
			postOnWall(activity, msg);
		}	
	}
	
	/**
	 * Opens the first matching Twitter-like app through initShareIntent.
	 */
	public static void shareTwitter(Activity activity, String msg) {  // share trans link to twitter
		currentOs = android.os.Build.VERSION.SDK_INT;	
		shareMsg = msg;				
		
		initShareIntent(activity, "twi", shareMsg);
	}
	
	/**
	 * Sends shareMsg as it is, without HTML stripping, under a text/html type.
	 */
	public static void shareEmail(Activity activity, String msg) {  // share trans link by email
		currentOs = android.os.Build.VERSION.SDK_INT;	
		shareMsg = msg;				
		
		Intent mail_intent = new Intent(android.content.Intent.ACTION_SEND);
		mail_intent.setType("text/html");									
		mail_intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		mail_intent.putExtra(Intent.EXTRA_SUBJECT, "Share via Immigration");
		activity.startActivity(Intent.createChooser(mail_intent, "Send mail"));
	}
	
	/**
	 * Opens a chooser pinned to the first app that accepts an image/jpeg send and whose lowercased
	 * package or activity name contains type. The intent is then switched to text/plain and given
	 * the HTML-stripped message. If such apps exist but none match, an alert asks to install
	 * Twitter; if no app accepts the send at all, nothing is shown. The type and shareMsg
	 * parameters shadow the static fields.
	 */
	private static void initShareIntent(Context context,String type,String shareMsg)
    {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);              
        // The image/jpeg type serves only to query candidate apps.
        share.setType("image/jpeg");              

        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
        
        if (!resInfo.isEmpty())
        {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                							info.activityInfo.name.toLowerCase().contains(type) )
                {                	
                	share.setType("text/plain");
                    // An empty message is replaced by shareLink whether or not link is set.
                    if(shareMsg.equals("")){
                    	
                    	if(link != null && !link.equals("")) {
                    		shareMsg = shareLink;
                    	} else {
                    		shareMsg = shareLink;
                    	}
                        
                    }                    
                    share.putExtra(Intent.EXTRA_TEXT,  Html.fromHtml(shareMsg).toString());                    
                    // Pinning the package limits the chooser to the matched app.
                    share.setPackage(info.activityInfo.packageName);   
                    found = true;
                    break;
                }                  
            
            
            }
            if (!found)
            {
                 AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);                    
                 alertDialog.setTitle("Alert");
                 alertDialog.setMessage("Please install Twitter applicaiton from Google Play.");
                 alertDialog.setPositiveButton("Ok",
                  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {                          
                      dialog.cancel();
                     }
                 });                 
                 alertDialog.show();
                 return;
            }
            context.startActivity(Intent.createChooser(share, "Share with"));
        }      
    }
	
	/**
	 * Builds one targeted text intent per app whose name contains nameApp. The first becomes the
	 * chooser's main intent and the rest go into EXTRA_INITIAL_INTENTS, so every match is listed.
	 * The alert appears only when no app accepts an image/jpeg send.
	 */
	private static void share( Context context,String nameApp,String shareMessage){
        List<Intent> targetedShareIntents = new ArrayList<Intent>();              
        Intent share = new Intent(android.content.Intent.ACTION_SEND);              
        share.setType("image/jpeg");              
          // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);              
        if (!resInfo.isEmpty()){
        	
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                targetedShare.setType("image/jpeg");
                  if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp) ) {                    
                      targetedShare.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareMessage).toString());
                      targetedShare.setPackage(info.activityInfo.packageName);
                      targetedShareIntents.add(targetedShare);
                  }                
            }                
         
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));  
            context.startActivity(chooserIntent);
        }
        else{         
       
         AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);                    
         alertDialog.setTitle("Alert");
         alertDialog.setMessage("Please install Twitter applicaiton from Google Play.");
         alertDialog.setPositiveButton("Ok",
          new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {                          
              dialog.cancel();
             }
            });                 
         alertDialog.show();
        }
 }

	/**
	 * head is HTML; Html.fromHtml turns it into styled text, which is passed as a CharSequence
	 * extra.
	 */
	public static void sendMail(final Activity activity, String sub, String head) {
		Intent intent_mail = new Intent(android.content.Intent.ACTION_SEND);
		intent_mail.putExtra(Intent.EXTRA_SUBJECT, sub);
		intent_mail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(head));
		intent_mail.setType("text/html");
		activity.startActivity(Intent.createChooser(intent_mail, sub));
	}
	
	public static boolean emailValidator(String email) {
	Pattern pattern;
	Matcher matcher;
 
	String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";	
        pattern = Pattern.compile(EMAIL_PATTERN);
	matcher = pattern.matcher(email);
	return matcher.matches();
	}
	
	/**
	 * Scans all running services, since Integer.MAX_VALUE sets no limit, and reports whether one
	 * has httpCallService's class name.
	 */
	public static boolean isMyServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);			    
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{
		  if (httpCallService.class.getName().equals(service.service.getClassName())) 
		  {
	         return true;
	      }
		}
	    return false;
	}
	
	/**
	 * Parses text in Date.toString's layout (day name, month, day, time, zone, year) and returns
	 * it as "MMM dd yyyy". Locale.US lets English names parse on any device language. On a parse
	 * failure it returns "".
	 */
	public static String getCurrentTimeStampForVideo(String strDate){
	     String sDate = "";
		try {
	       String oldDateString = strDate;        
	       String newDateString;
	       SimpleDateFormat sdf;
	       sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy",Locale.US);
	       Date d = sdf.parse(oldDateString);
	       sdf.applyPattern("MMM dd yyyy");
	       newDateString = sdf.format(d);
	       sDate = newDateString;
		} catch (ParseException e) {			    			    
		    e.printStackTrace();
		} catch (java.text.ParseException e) {			    			    
		    e.printStackTrace();
		}
		return sDate;
	}
	
	/**
	 * 1 gives "Jan" through 11 gives "Nov"; any other value, including 0 or 13, gives "Dec".
	 */
	public static String getMonthName(int no){
	    return String.valueOf(no==1?"Jan":(no==2?"Feb":(no==3?"Mar":(no==4?"Apr":(no==5?"May":(no==6?"Jun":
            (no==7?"Jul":(no==8?"Aug":(no==9?"Sep":(no==10?"Oct":(no==11?"Nov":"Dec")))))))))));
	}
	
	
	
	/**
	 * Fetches the admin address with a signed request and stores it URL-decoded in Utils.email.
	 * Failures are printed and leave email unchanged. It returns null and its post-execute does
	 * nothing, so callers see the result only by reading email later.
	 */
	public static class GetAdminEmail extends AsyncTask<String, Integer, Integer> {
	
		@Override
		protected Integer doInBackground(String... urls) {
			try {
				// SaltSign supplies the sign and salt query values.
				SaltSign ss = new SaltSign("coco");
				JSONParser jp = new JSONParser();
				JSONObject jsp = jp.getJSONFromUrl(Utils.url+"get_admin_email.php?sign="+ss.sign+"&salt="+ss.salt);
				// A reply without "email" keeps the previous value.
				if(jsp.has("email")){
					Utils.email = URLDecoder.decode(jsp.getString("email"), "UTF-8");					
				}
			} catch (Exception e) {
				System.out.println("Error in get admin mail id =>" + e);
			}
			
			return null;
		}		
	
		@Override
	    protected void onProgressUpdate(Integer... values) {						       
	    }	
			
		@Override
		protected void onPostExecute(Integer result) {
	    }
	}
	
	/**
	 * Runs after login. It requests the friend list asynchronously, then reads the user's id
	 * synchronously, URL-encodes it and saves it with the access token into preferences, where
	 * postOnWall reads them. It needs mFacebook and mAsyncRunner to be set. onPostExecute posts
	 * shareMsg whether or not this succeeded; the exception field records a failure but is not
	 * read here.
	 */
	public static class GetFacebookDetails extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		String success = "";
		int exception = 0;
		Activity activity;
		
		public GetFacebookDetails(Activity act) {
			activity = act;
		}
		
		@Override		
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			postOnWall(activity, shareMsg);
		}
		
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			try {		
				// The friend list is delivered to FriendListRequestListener, separate from this
				// task's result.
				mAsyncRunner.request("me/friends", new FriendListRequestListener());
				JSONObject json = new JSONObject(mFacebook.request("me"));			
				facebook_id = json.getString("id");
				facebook_id = URLEncoder.encode(facebook_id, "UTF-8");
				api_token = mFacebook.getAccessToken();
				// The token is saved before onPostExecute, so the fresh client in postOnWall finds
				// it.
				spEditor.putString("access_token", api_token).commit();	
				spEditor.putString("facebook_id", facebook_id).commit();

			} catch (Exception e) {
				e.printStackTrace();
				exception = 1;
			}

			return null;
		}
	}
	
	/**
	 * Shows an error panel titled "ERROR" on the given activity.
	 */
	public static void showMkError(Activity act, String msg) {
		
		new MKInfoPanel(act, act, MKInfoPanel.MKInfoPanelType.MKInfoPanelTypeError, "ERROR", msg, 2000).show();
	}
	
	// A load that failed: "No internet connection." when the device is offline, else that the
	// load failed.
	public static void showLoadError(Activity act) {
		showMkError(act, act.getResources().getString(InternetConnection.CheckInternetConnection(act) ? R.string.load_failed : R.string.no_internet));
	}

	/**
	 * Shows an info panel titled "SUCCESS".
	 */
	public static void showMkInfo(Activity act, String msg){
		new MKInfoPanel(act, act, MKInfoPanel.MKInfoPanelType.MKInfoPanelTypeInfo, "SUCCESS", msg, 2000).show();		
	}	
	
	/**
	 * Turns the "data" array into JSON text of friend ids. For ids 11 and 22 it gives
	 * {"friend_array":[ {"friend_id":"11"},{"friend_id":"22"}]}.
	 */
	public static class FriendListRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(String response, final Object state) {

			JSONArray friends = null;
			int frndSize;
			String _error = null;

			try {
				JSONObject json = Util.parseJson(response);
				friends = json.getJSONArray("data");
				// The "[]" text check treats an empty array as having no friends and leaves the
				// buffer untouched.
				if (friends != null && !friends.toString().contains("[]")) {
					frndSize = friends.length(); 
					friendJsonBuffer = new StringBuffer("{\"friend_array\":[ ");
					for (int i = 0; i < frndSize; i++) {
						JSONObject jobData = friends.getJSONObject(i);
						String frnd_id = jobData.getString("id");
						jobData.getString("name");						
						// Only the last entry has no trailing comma, which keeps the JSON valid.
						if (i == frndSize - 1) {
							friendJsonBuffer.append("{\"friend_id\":\""+ frnd_id + "\"}");
						} else
							friendJsonBuffer.append("{\"friend_id\":\""	+ frnd_id + "\"},");
					}
					friendJsonBuffer.append("]}");
					System.out.println("friends are inserted in db ... " + friendJsonBuffer);
				} else {
					System.out.println("No friends ... ");
				}
			} catch (JSONException e) {
				_error = "JSON Error in response";
			} catch (FacebookError e) {
				_error = "Facebook Error: " + e.getMessage();
			}

			// Errors are only printed, and the buffer keeps its previous content.
			if (_error != null) {
				System.out.println("error --------------------<> " + _error);
			}
		}
	}
	
	/**
	 * null or "" gives "00:00:00". For 3725: hours is 1, minutes is 125/60 = 2 and seconds is 5,
	 * giving "01:02:05". Non-numeric text throws NumberFormatException, and hours of 100 or more
	 * print in full, for example 360000 gives "100:00:00".
	 */
	public static String getHourString(String sec){
		int seconds =0;
		if(sec == null || sec.equals("")){
		} else {
			seconds = Integer.parseInt(sec);
		}
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60; 
		String hour="" , min ="", se="";
		if(hours < 10)
			 hour = "0"+hours;
		else hour =hours+"";
		
		if(minutes < 10)
			 min = "0"+minutes;
		else min =minutes+"";
		
		if(seconds < 10)
			se = "0"+seconds; 
		else se = seconds+"";		
		
		return hour+":"+min+":"+se;		
	}
	
	
	/**
	 * Bridges login success to the one-time details fetch, which then triggers the wall post.
	 */
	public static class SampleAuthListener implements
	SessionEvents.AuthListener {
		Activity activity;
		public SampleAuthListener(Activity act) {
			activity = act;
		}	
		
		@Override
		public void onAuthSucceed() {     
			// detailsFetchCount is static, so only the first online auth success in the process
			// fetches details and posts; later successes post nothing through this path.
			if(detailsFetchCount == 0) {
				if(InternetConnection.CheckInternetConnection(activity)){
					// currentOs was set by whichever share method started the login.
					if(currentOs >= Utils.ICS) {
						new GetFacebookDetails(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new GetFacebookDetails(activity).execute();
					}
					// Counts only an attempt that actually started the task; an offline auth
					// success leaves detailsFetchCount at 0 so the next one can still fetch.
					detailsFetchCount = detailsFetchCount + 1;					
				} else {
					showMkError(activity, "No internet connection.");	
				}							
			}						
		}	
		
		/**
		 * A failed login shows nothing to the user.
		 */
		@Override
		public void onAuthFail(String error) {			
		}
	}
}
