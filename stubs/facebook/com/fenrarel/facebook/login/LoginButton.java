/*
 * Stand-in for the Facebook SDK sample's LoginButton: a button reading "Facebook login". Once
 * init has given it a Facebook object, a click signs in (the object gets an access token),
 * stores the session for SessionStore.restore and tells the auth listeners.
 */
package com.fenrarel.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.fenrarel.facebook.Facebook;

public class LoginButton extends Button implements View.OnClickListener {

	private Facebook facebook;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Facebook login");
	}

	public void init(Activity activity, Facebook facebook) {
		this.facebook = facebook;
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		facebook.authorize();
		SessionStore.save(facebook, getContext());
		SessionEvents.onLoginSuccess();
	}
}
