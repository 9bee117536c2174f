/*
 * Stand-in (test scope) for the part of Android that runs an app's services. Robolectric only
 * records startService / stopService; this host creates, starts, stops and destroys the services
 * those calls name (explicitly or through the manifest's intent filters), honours stopSelf, and
 * reports the running ones to ActivityManager.getRunningServices. Its run methods also let the
 * app's main thread and timers run, with the phone's clock moving on.
 */
package com.welrora.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ServiceHost {

	private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
	private static int startId;

	private ServiceHost() {
	}

	/** Carries out the service starts and stops asked for so far. */
	public static void pump() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		boolean changed = true;
		while (changed) {
			changed = false;
			Intent intent;
			while ((intent = shadow.getNextStoppedService()) != null) {
				String name = resolve(app, intent);
				ServiceController<? extends Service> c = running.remove(name);
				if (c != null) {
					// the service is no longer listed while it stops (its onDestroy may ask)
					publish(app);
					c.destroy();
					changed = true;
				}
			}
			// one start a pass: a stop asked while that service starts is carried out before a later start, in the order asked
			if ((intent = shadow.getNextStartedService()) != null) {
				start(app, intent);
				changed = true;
			}
			for (Iterator<ServiceController<? extends Service>> it = running.values().iterator(); it.hasNext();) {
				ServiceController<? extends Service> c = it.next();
				if (shadowOf(c.get()).isStoppedBySelf()) {
					it.remove();
					publish(app);
					c.destroy();
					changed = true;
				}
			}
			publish(app);
		}
	}

	@SuppressWarnings("unchecked")
	private static void start(Application app, Intent intent) {
		String name = resolve(app, intent);
		if (name == null) {
			// An intent that no service resolves is dropped without a word, whereas Android's
			// startService returns null for it.
			return;
		}
		ServiceController<? extends Service> c = running.get(name);
		try {
			if (c == null) {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
				c = Robolectric.buildService(cls, intent).create();
				running.put(name, c);
			}
			// Flags are always 0 and start ids come from one counter across all services, whereas
			// Android numbers each service's starts separately.
			c.withIntent(intent).startCommand(0, ++startId);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String resolve(Context context, Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
		return info == null ? null : info.serviceInfo.name;
	}

	private static void publish(Application app) {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		for (String name : running.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, name);
			// Every entry is reported as started, and only started services are listed, whereas
			// ActivityManager also lists bound ones.
			info.started = true;
			list.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	public static boolean isRunning(Class<? extends Service> cls) {
		return running.containsKey(cls.getName());
	}

	@SuppressWarnings("unchecked")
	public static <T extends Service> T get(Class<T> cls) {
		ServiceController<? extends Service> c = running.get(cls.getName());
		return c == null ? null : (T) c.get();
	}

	/**
	 * Ends the app's process between tests: destroys the running services and sets the app's
	 * static fields back to the values they had at the first start, as a new process would have.
	 */
	public static void reset() {
		for (ServiceController<? extends Service> c : new ArrayList<>(running.values())) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// a service that fails to stop is gone with the process all the same
			}
		}
		running.clear();
		for (Map.Entry<Field, Object> e : statics().entrySet()) {
			try {
				Object now = e.getKey().get(null);
				if (now instanceof Collection && now == e.getValue()) {
					((Collection<?>) now).clear();
				} else {
					e.getKey().set(null, e.getValue());
				}
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	private static Map<Field, Object> initialStatics;

	/** The app's static fields with their values in a fresh process, read once. */
	private static Map<Field, Object> statics() {
		if (initialStatics == null) {
			initialStatics = new HashMap<>();
			try {
				Path classes = Paths.get(ServiceHost.class.getClassLoader().getResource("com/welrora/smartwatch/SmartWatchApp.class").toURI())
						.getParent().getParent();
				List<Path> files;
				try (Stream<Path> walk = Files.walk(classes)) {
					files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
				}
				for (Path f : files) {
					String name = "com.welrora." + classes.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
					Class<?> cls = Class.forName(name, true, ServiceHost.class.getClassLoader());
					for (Field field : cls.getDeclaredFields()) {
						int m = field.getModifiers();
						if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.isSynthetic()) {
							field.setAccessible(true);
							initialStatics.put(field, field.get(null));
						}
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return initialStatics;
	}

	/** Lets the app run for this long, the phone's clock moving with the real one. */
	public static void run(long millis) {
		for (long t = 0; t < millis; t += 10) {
			step();
		}
	}

	/** Lets the app run until the condition holds; false when it did not within the time. */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		for (long t = 0; t < timeoutMillis; t += 10) {
			if (condition.getAsBoolean()) {
				return true;
			}
			step();
		}
		return condition.getAsBoolean();
	}

	private static void step() {
		// The main looper runs only inside these 10 ms steps, not continuously as a phone's main
		// thread does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		pump();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
