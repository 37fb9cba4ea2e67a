/*
 * Reads system properties, grants the listed permissions and builds one explicit intent for the
 * chosen component. It then runs that component as an activity (full setup), as a service (create
 * and start) or as a receiver (a no-argument instance called with onReceive). After the main
 * looper drains, it prints the queued activity starts. It runs every started service of this
 * package, including ones those services start in turn, and prints all broadcasts sent. Last, it
 * clears target/start and draws each laid-out window into a PNG.
 */
package com.fenvalix.inline;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the phone's part through Robolectric. Robolectric creates LineApplication from the
 * manifest; this then launches the component named by -Dstart (MainActivity by default) with the
 * intent's -Daction, -Ddata and -Dextras=key=value,..., prints what it starts, runs the services it starts, and saves a PNG of each
 * window shown under target/start/. -Dgrant=permission,... grants what the user would (the overlay
 * permission among them). Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// An unset or empty grant splits to a single empty string, which the isEmpty check skips.
		// The overlay permission is a Settings flag in Robolectric rather than a runtime grant, so
		// it takes its own branch.
		for (String permission : System.getProperty("grant", "").split(",")) {
			if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) ShadowSettings.setCanDrawOverlays(true);
			else if (!permission.isEmpty()) shadowOf(app).grantPermissions(permission);
		}
		Class<?> component = Class.forName(System.getProperty("start", "com.fenvalix.inline.MainActivity"));
		// With no -Daction set, the action is null; setClass still makes the intent explicit.
		Intent intent = new Intent(System.getProperty("action")).setClass(app, component);
		if (System.getProperty("data") != null) intent.setData(Uri.parse(System.getProperty("data")));
		for (String extra : System.getProperty("extras", "").split(",")) {
			// The split is limited to two parts, so a value may itself contain '='. An entry
			// without '=' is skipped, and this includes the empty entry from an unset -Dextras.
			String[] kv = extra.split("=", 2);
			if (kv.length < 2) continue;
			// The type is inferred in this order. "true" becomes a boolean, "-7" an int, "0.5" or
			// ".5" a float, and anything else a string. "1." stays a string because the float
			// pattern needs a digit after the point.
			if (kv[1].matches("true|false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
			else if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
			else if (kv[1].matches("-?\\d*\\.\\d+")) intent.putExtra(kv[0], Float.parseFloat(kv[1]));
			else intent.putExtra(kv[0], kv[1]);
		}
		if (Activity.class.isAssignableFrom(component)) {
			Robolectric.buildActivity(component.asSubclass(Activity.class), intent).setup();
		} else if (Service.class.isAssignableFrom(component)) {
			Robolectric.buildService(component.asSubclass(Service.class), intent).create().startCommand(0, 1);
		} else {
			((BroadcastReceiver) component.getDeclaredConstructor().newInstance()).onReceive(app, intent);
		}
		// Running the looper first lets work posted during startup queue its activity and service
		// starts before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) System.out.println("started activity " + started.toUri(0));
		// The phone runs the app's own services that were started, one instance each.
		Map<String, ServiceController<? extends Service>> running = new HashMap<>();
		// The launched component already used start id 1, so the services run here get 2, 3 and so
		// on.
		int startId = 1;
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			System.out.println("started service " + started.toUri(0));
			String name = started.getComponent().getClassName();
			// Services of other packages are only printed, not run.
			if (app.getPackageName().equals(started.getComponent().getPackageName())) {
				// One controller per class name means a second start of the same service goes to
				// the same instance, as it would on a device.
				if (!running.containsKey(name)) running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
				running.get(name).withIntent(started).startCommand(0, ++startId);
				// Work posted by this start may queue more services, which the loop condition then
				// picks up.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		for (Intent sent : shadowOf(app).getBroadcastIntents()) System.out.println("sent broadcast " + sent.toUri(0));
		File dir = new File("target/start");
		dir.mkdirs();
		// Output from earlier runs is removed so the folder holds only this run's windows.
		for (File old : dir.listFiles()) old.delete();
		int n = 0;
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = WindowManagerGlobal.getInstance().getRootView(name);
			// Windows that were never laid out are skipped, since a bitmap needs a positive width
			// and height.
			if (root.getWidth() == 0 || root.getHeight() == 0) continue;
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The number counts saved windows only. A root name such as
			// x.MainActivity/android.view.ViewRootImpl@1 gives 1-MainActivity.png; a name that
			// does not match that pattern falls back to the root view's class name.
			File png = new File(dir, ++n + "-" + (name.matches(".*\\.\\w+/android\\.view.*") ? name.replaceAll(".*\\.(\\w+)/android\\.view.*", "$1") : root.getClass().getSimpleName()) + ".png");
			// PNG is lossless, so the quality argument of 100 has no effect.
			try (FileOutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
			System.out.println("window " + name + " saved as " + png);
		}
	}
}
