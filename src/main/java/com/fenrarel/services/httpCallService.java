/*
 * Starts at most one polling thread per process; a live Utils.thread is reused. The thread posts
 * to the main looper and sleeps. The posted runnable creates a fresh pushMessage each time,
 * because an AsyncTask can run only once.
 */
package com.fenrarel.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fenrarel.asyncTask.pushMessage;
import com.fenrarel.utils.Utils;

/**
 * Polls for push messages. The worker thread is kept in Utils.thread: it starts a pushMessage
 * task at once and then every PERIOD ms, and ends when interrupted (MoreActivity does so after
 * stopService). The task is executed on the main looper, as AsyncTask requires.
 */
public class httpCallService extends Service {

	/**
	 * 5 × 60 × 1000 = 300000 ms, five minutes.
	 */
	static final long PERIOD = 5 * 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A thread that has ended, for example after an interrupt, is replaced. A live one is
		// kept, so polls are not doubled.
		if (Utils.thread == null || !Utils.thread.isAlive()) {
			final Context context = getApplicationContext();
			final Handler handler = new Handler(Looper.getMainLooper());
			Utils.thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (!Thread.currentThread().isInterrupted()) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The pool keeps the poll from queueing behind the serial executor's tasks.
									if (Build.VERSION.SDK_INT >= Utils.ICS) {
										new pushMessage(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new pushMessage(context).execute();
									}
								}
							});
							// An interrupt during sleep throws InterruptedException, which ends
							// run. An interrupt between sleeps is seen by the loop condition.
							Thread.sleep(PERIOD);
						}
					} catch (InterruptedException e) {
					}
				}
			});
			Utils.thread.start();
		}
		// START_STICKY has the system recreate the service after it is killed and call
		// onStartCommand again, possibly with a null intent, which this method never reads.
		return START_STICKY;
	}
}
