/*
 * Checks a backend endpoint for the latest push message in the background and posts a system
 * notification when its id differs from the one saved last time. onPreExecute makes sure the
 * shared preferences in Utils exist before doInBackground reads them. doInBackground signs the
 * request with SaltSign, keeps the id and body of the last array entry in the instance fields, and
 * compares the id with the stored "pushID". Either way it then saves the fetched id and body, so
 * the next run only notifies for a newer id.
 */
package com.fenrarel.asyncTask;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenrarel.com.PushNotificationActivity;
import com.fenrarel.com.R;
import com.fenrarel.jasonParser.JSONParser;
import com.fenrarel.saltsign.SaltSign;
import com.fenrarel.utils.Utils;

import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class pushMessage extends AsyncTask<URL, Integer, String> {
	Context context;
	/**
	 * Hold the decoded id and body of the last entry parsed, so they outlive the loop and feed
	 * both the notification and the saved preferences.
	 */
	String pushID="", pushMessage="";

	public pushMessage(Context c) {
		this.context = c;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Utils.sp is shared app-wide and created lazily here on the UI thread; doInBackground
		// reads it without its own null check.
		if (Utils.sp == null) {
			Utils.sp = PreferenceManager.getDefaultSharedPreferences(context);
			Utils.spEditor = Utils.sp.edit();
		}
	}

	@Override
	protected String doInBackground(URL... urls) {
		try {
			Log.e("Push Message", "true");
			SaltSign ss = new SaltSign("SIGN_KEY_PLACEHOLDER");
			JSONParser jp = new JSONParser();
			System.out
					.println("Push Message =>http://www.app-backend.example/iphone/get_last_push.php?sign="
							+ ss.sign + "&salt=" + ss.salt);
			JSONObject jsp = jp
					.getJSONFromUrl("http://www.app-backend.example/iphone/get_last_push.php?sign="
							+ ss.sign + "&salt=" + ss.salt);
			// Any other "success" value skips everything, so nothing is notified or saved.
			if (jsp.getString("success").equals("1")) {

				JSONArray jsaData = jsp.getJSONArray("data");
				int size = jsaData.length();
				// Each pass overwrites the fields, so only the last entry counts: ids "7" then "8"
				// leave pushID as "8".
				for (int i = 0; i < size; i++) {
					JSONObject job = jsaData.getJSONObject(i);

					pushID = URLDecoder.decode(job.getString("id"), "UTF-8");
					pushMessage = URLDecoder.decode(job.getString("msg_body"),"UTF-8");

				}

				System.out.println("push id>>>"+ pushID+ "sp push id>>>>"+ Utils.sp.getString("pushID",	"0"));

				// Only notify when the latest push differs from the one last seen
				if (!pushID.equals(Utils.sp.getString("pushID", "0"))) {

					
					  // A fixed id makes each new notification replace the previous one instead of
					  // stacking.
					  int NOTIFICATION_ID=1;
					  NotificationManager mgr=
					  (NotificationManager)context.getSystemService(context.
					  NOTIFICATION_SERVICE); Notification note=new
					  Notification(R.drawable.ic_launcher,null,
					  System.currentTimeMillis()); 
					  Intent i=new Intent(context, 	PushNotificationActivity.class);
					  
					  i.putExtra("msgBody", pushMessage);
					  i.putExtra("notificationId", NOTIFICATION_ID);
					  
					  // FLAG_UPDATE_CURRENT swaps the extras of an existing pending intent with
					  // request code 0, so tapping shows the newest message body.
					  PendingIntent pi=PendingIntent.getActivity(context, 0,i,PendingIntent.FLAG_UPDATE_CURRENT);
					  
					  note.setLatestEventInfo(context, "Example Counsel", pushMessage, pi);
					  note.defaults |= Notification.DEFAULT_SOUND;
					  note.defaults |= Notification.DEFAULT_LIGHTS;
					  note.defaults |= Notification.DEFAULT_VIBRATE;
					  
					  mgr.notify(NOTIFICATION_ID,note);

										

				}
				// Saved whether or not a notification was shown, so a repeat of the same id stays
				// silent next time.
				Utils.spEditor.putString("pushID", pushID).commit();
				Utils.spEditor.putString("pushMessage", pushMessage).commit();

			}
		} catch (Exception e) {
			// Network, JSON or decoding failures are only logged; nothing is saved and no
			// notification appears.
			Log.e("Error in service async...", e.toString());
		}
		return null;

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
	}
}
