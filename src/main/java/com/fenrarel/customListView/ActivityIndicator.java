/*
 * A cancelable dialog using a translucent, title-less full-screen theme whose only content is the
 * activityindicator_dialog layout.
 */
package com.fenrarel.customListView;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.fenrarel.com.R;

public class ActivityIndicator extends Dialog {
	

	protected static final String TAG = ActivityIndicator.class.getName();
	public ActivityIndicator(Context context, String status) {

		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activityindicator_dialog);

		setCancelable(true);

	}

	
}
