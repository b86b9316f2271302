/*
 * Stand-in for the Facebook SDK sample's BaseRequestListener: the base of the app's request
 * listeners, which implement onComplete.
 */
package com.fenrarel.facebook.login;

import com.fenrarel.facebook.AsyncFacebookRunner;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
