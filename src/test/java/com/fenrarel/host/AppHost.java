/*
 * Runs the app under Robolectric step by step. newProcess comes first: it starts one backend
 * server per JVM, points the proxy properties and Utils.url at it, and clears the app's statics,
 * so each run begins like a fresh process. Activities are created through controllers kept in
 * opened, and the ones the app starts are pulled one at a time with next. runUntil alternates
 * idling the main looper with runServices, which turns queued service starts and stops into
 * controllers and into the running-services list. closeAll ends the screens, while the backend
 * stays up until run stops it.
 */
package com.fenrarel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import com.fenrarel.facebook.Facebook;
import com.fenrarel.facebook.login.SessionEvents;
import com.fenrarel.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of running the app under Robolectric, as a phone would: the backend stand-in
 * comes up on a loopback port and the app is pointed at it by setting, the launcher activity
 * starts, and each activity or service the app starts is built. {@link #run()} is the start
 * command (README); the tests reuse the same steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	/**
	 * Shared by every test in the JVM; null until the first newProcess, and again after run stops
	 * it, which makes the next newProcess start a new server on a new port.
	 */
	static BackendServer backend;
	/**
	 * Controllers of the services runServices treats as running, at most one per class name;
	 * newProcess empties the list without destroying them.
	 */
	static final List<ServiceController<? extends Service>> services = new ArrayList<>();
	static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	/** A new app process: the backend stand-in set, and no statics left from an earlier run. */
	public static BackendServer newProcess() throws Exception {
		// The proxy properties are set only together with a new server, so they always carry the
		// current server's port.
		if (backend == null) {
			backend = BackendServer.start();
			// the fixed http:// hosts the code names reach the stand-in through the JVM's proxy
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		}
		Utils.url = "http://127.0.0.1:" + backend.port() + "/iphone/";
		// Clears what an earlier test left in Utils's statics: preferences, database helper, news
		// list, service intent, flags and email.
		Utils.sp = null;
		Utils.spEditor = null;
		Utils.dbHelper = null;
		Utils.newsList = null;
		Utils.serviceIntent = null;
		Utils.configChange = false;
		Utils.email = "";
		// The old thread is only interrupted, not waited for; tests that need it ended join it
		// themselves, as PushTest does.
		if (Utils.thread != null) {
			Utils.thread.interrupt();
			Utils.thread = null;
		}
		services.clear();
		// what the Facebook share flow keeps in statics
		reset(Utils.class, "detailsFetchCount", 0);
		reset(Utils.class, "mFacebook", null);
		((List<?>) field(SessionEvents.class, "authListeners").get(null)).clear();
		Facebook.posts.clear();
		return backend;
	}

	static Field field(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * The null target works only for static fields; for an instance field, set would throw.
	 */
	static void reset(Class<?> cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	/** Starts the manifest's launcher activity, as the home screen does. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage finds the activity the manifest declares as MAIN/LAUNCHER;
		// with none it returns null, and build then fails on it.
		return build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Builds and shows the activity that the intent names. */
	public static Activity build(Intent intent) {
		try {
			// Only explicit intents can be built, because the class comes from the component name;
			// an intent without one throws NullPointerException here, which is why next skips such
			// intents.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			opened.add(controller);
			// setup takes the activity through create, start, postCreate, resume and visible, so
			// the returned activity is on screen.
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity the app started within this app, built and shown; null if none. */
	public static Activity next() {
		// Each call removes the intent it returns from the application's queue of started
		// activities, so each intent is built at most once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Intents with no component name are meant for other apps; they are logged and dropped, so
		// the loop returns the first intent this app can build.
		while (intent != null && intent.getComponent() == null) {
			System.out.println("Intent for another app: " + intent);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent == null ? null : build(intent);
	}

	/** Builds the services the app started and ends those it stopped, keeping the running list. */
	public static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Starts are drained before stops, so a service that was both started and stopped since
		// the last pass is created, started and destroyed within this one call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			// A start for a class already in the list reuses its controller, so onCreate runs once
			// per service while it stays listed.
			if (find(name) == null) {
				try {
					services.add(Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			// startId is the list size after any add: 1 for the first service, so repeated starts
			// of a sole service all get 1.
			find(name).startCommand(0, services.size());
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = find(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
				services.remove(service);
			}
		}
		// Rebuilt on every call, so the shadow ActivityManager reports exactly the classes in
		// services, in list order.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (ServiceController<? extends Service> service : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, service.get().getClass());
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	static ServiceController<? extends Service> find(String name) {
		for (ServiceController<? extends Service> service : services) {
			if (service.get().getClass().getName().equals(name)) {
				return service;
			}
		}
		return null;
	}

	/** Destroys every screen still open, so their tasks end as they would on a phone. */
	public static void closeAll() {
		for (ActivityController<? extends Activity> controller : opened) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		opened.clear();
	}

	/** Runs the main looper, and lets the app's threads work, until done holds or ms pass. */
	public static boolean runUntil(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Each pass moves the main looper's clock 50 ms and runs whatever falls due, while the
			// real pause below is 20 ms, so posted delays elapse at most 2.5 times faster than
			// wall time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Services are handled on every pass, so a service started by a task that just ran is
			// built before done is checked.
			runServices();
			// done is checked after the looper and the services but before the deadline, so at
			// least one full pass runs even with ms 0, and a condition met on the last pass still
			// returns true.
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt that sleep reports is not raised again; the wait simply ends as
				// failed.
				return false;
			}
		}
	}

	/** Writes what the activity shows to target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A decor view that is not yet laid out has width or height 0, which createBitmap rejects,
		// so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		// Drawing yields real pixels only because the class runs in NATIVE graphics mode.
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The start: runs the app from its launcher until it settles, printing each screen it shows. */
	@Test
	public void run() throws Exception {
		newProcess();
		List<Activity> shown = new ArrayList<>();
		Activity screen = launch();
		while (screen != null) {
			shown.add(screen);
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			// a screen that starts no other within 10 s (the splash's bar takes about 5) has settled
			final Activity[] nextScreen = new Activity[1];
			// The array lets the lambda keep the activity that next() returns, which matters
			// because next() removes its intent from the queue; a timeout leaves the slot null and
			// ends the loop.
			runUntil(() -> (nextScreen[0] = next()) != null, 10000);
			// Screens are numbered from 1 in the order shown, so the launcher's picture is 1-
			// followed by its simple class name.
			System.out.println("  png: " + screenshot(screen, shown.size() + "-" + screen.getClass().getSimpleName()));
			screen = nextScreen[0];
		}
		// shown is never empty here, because the launched activity is added before the first wait.
		System.out.println("Showing: " + shown.get(shown.size() - 1).getClass().getName());
		closeAll();
		// Stopping and clearing backend makes the next newProcess start a fresh server and set the
		// proxy to that server's port.
		backend.stop();
		backend = null;
	}
}
