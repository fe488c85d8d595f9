package com.beldario.appid1507;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldario.appid1507.backend.BackendServer;
import com.octo.android.robospice.SpiceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What the Android host does for the app and Robolectric does not: the backend replacement is up,
 * the system download provider is there with free space, DownloadManager requests are fetched and
 * announced, and the activities and services that the app starts are created and run.
 */
public class AndroidHost {

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Activity> activities = new ArrayList<Activity>();
	final java.util.Set<Long> completedDownloads = new java.util.HashSet<Long>();

	public AndroidHost() throws Exception {
		BackendServer.start();
		com.beldario.appid1507.helper.Settings.showCart = -1; // a new app process reads the preference again
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		shadowOf(app.getPackageManager()).installPackage(downloads);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		installApp("browser", Intent.ACTION_VIEW, "http", "https", "market");
		installApp("dialer", Intent.ACTION_CALL, "tel");
		installApp("mail", Intent.ACTION_SENDTO, "mailto");
		bindSpiceServices();
	}

	/** Binding one of the app's robospice services hands over the binder of the running service, as on a device. */
	@SuppressWarnings("unchecked")
	void bindSpiceServices() throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
		for (ServiceInfo service : info.services) {
			Class<?> serviceClass = Class.forName(service.name);
			if (SpiceService.class.isAssignableFrom(serviceClass)) {
				Service running = Robolectric.buildService((Class<Service>) serviceClass).create().get();
				shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), running.onBind(new Intent(app, serviceClass)));
			}
		}
	}

	/** An outside app of the device that handles the action for these schemes. */
	void installApp(String name, String action, String... schemes) throws Exception {
		android.content.ComponentName component = new android.content.ComponentName("host." + name, "host." + name + ".Main");
		android.content.IntentFilter filter = new android.content.IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemes) {
			filter.addDataScheme(scheme);
		}
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		activities.add(activity);
		return activity;
	}

	/** The last activity of this class that the app started, or null. */
	public <T extends Activity> T last(Class<T> activityClass) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activityClass.isInstance(activities.get(i))) {
				return activityClass.cast(activities.get(i));
			}
		}
		return null;
	}

	/**
	 * Lets the app run, its clock going with the real one, until it is quiet for three seconds or the time is up: the main looper, its
	 * background work, downloads, and the activities and services that it starts.
	 */
	public void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			boolean busy = completeDownloads() | startActivities() | runServices();
			if (busy) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean completeDownloads() throws Exception {
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(manager);
		boolean done = false;
		for (long id = 0; id <= completedDownloads.size() + shadow.getRequestCount(); id++) {
			DownloadManager.Request request = shadow.getRequest(id);
			if (request == null || !completedDownloads.add(id)) {
				continue;
			}
			ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
			File destination = new File(shadowRequest.getDestination().getPath());
			destination.getParentFile().mkdirs();
			try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream();
					OutputStream out = new FileOutputStream(destination)) {
				long size = in.transferTo(out);
				shadowRequest.setTotalSize(size);
				shadowRequest.setBytesSoFar(size);
				shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			} catch (java.io.IOException e) {
				shadowRequest.setStatus(DownloadManager.STATUS_FAILED);
			}
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			done = true;
		}
		return done;
	}

	/**
	 * The system download provider: a request's total size is unknown (-1) from its enqueueing until it is fetched, and
	 * its cursor reads the sizes with getInt too.
	 */
	@Implements(DownloadManager.class)
	public static class DownloadProvider extends ShadowDownloadManager {
		@Implementation
		@Override
		protected long enqueue(DownloadManager.Request request) {
			shadowOf(request).setTotalSize(-1);
			return super.enqueue(request);
		}

		@Implementation
		@Override
		protected android.database.Cursor query(DownloadManager.Query query) {
			return new android.database.CursorWrapper(super.query(query)) {
				@Override
				public int getInt(int column) {
					return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
				}
			};
		}
	}

	/** SystemClock.sleep sleeps, as on a device, instead of moving the clock on at once. */
	@Implements(android.os.SystemClock.class)
	public static class DeviceClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@SuppressWarnings("unchecked")
	boolean startActivities() throws Exception {
		boolean started = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
				start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				started = true;
			}
		}
		return started;
	}

	@SuppressWarnings("unchecked")
	boolean runServices() throws Exception {
		boolean ran = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				continue;
			}
			Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(serviceClass)) {
				Robolectric.buildIntentService((Class<IntentService>) serviceClass, intent).create().handleIntent();
			} else {
				Robolectric.buildService((Class<Service>) serviceClass, intent).create().startCommand(0, 1);
			}
			ran = true;
		}
		return ran;
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The texts that the activity's window shows. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
