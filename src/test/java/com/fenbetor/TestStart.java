/*
 * Gives each test a fresh game. controller clears the static m_instance of every plugin and the
 * Unity message list, adds an accelerometer, and returns a controller whose activity is not yet
 * created. start then runs the activity through setup. Robolectric resets Android's state between
 * tests but not these statics, which is why they are reset by reflection. playStore adds the
 * billing service, and untilGooglePlayAnswers waits for the service's answers, which arrive
 * asynchronously.
 */
package com.fenbetor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.android.vending.billing.InAppBillingService;
import com.fenbetor.bigfish2free.BigFish2Activity;
import com.fenbetor.expansiongoogle.ExpansionDownloader;
import com.fenbetor.googlebilling.GoogleIAPPlugin;
import com.fenbetor.lguiap.LGUStoreIAPPlugin;
import com.fenbetor.localnotification.LocalNotificationPlugin;
import com.fenbetor.naverbilling.NStoreIAPPlugin;
import com.fenbetor.ollehiap.OllehIAPPlugin;
import com.fenbetor.support.UnitySupportPlugin;
import com.fenbetor.support.VibratePlugin;
import com.fenbetor.tstorebilling.TStoreIAPPlugin;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as a fresh process would: no plugin singletons yet, no Unity messages, an
 * accelerometer on the device (UnitySupportPlugin registers for it), then BigFish2Activity.
 */
public final class TestStart
{
	/**
	 * Every class listed here must declare a static m_instance field and a public static
	 * instance(). controller and BigFish2ActivityTest look both up by name.
	 */
	public static final Class<?>[] PLUGINS = {
		UnitySupportPlugin.class,
		VibratePlugin.class,
		LocalNotificationPlugin.class,
		ExpansionDownloader.class,
		GoogleIAPPlugin.class,
		OllehIAPPlugin.class,
		NStoreIAPPlugin.class,
		LGUStoreIAPPlugin.class,
		TStoreIAPPlugin.class,
	};

	public static ActivityController<BigFish2Activity> controller() throws Exception
	{
		for (Class<?> plugin : PLUGINS)
		{
			Field instance = plugin.getDeclaredField("m_instance");
			instance.setAccessible(true);
			// The receiver is null because the field is static. No singleton from an earlier test
			// survives into this one.
			instance.set(null, null);
		}
		UnityPlayer.messages.clear();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// This must come before onCreate, because the support plugin registers for the sensor
		// there.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The activity is only built, not created, so a test can drive its life cycle step by
		// step.
		return Robolectric.buildActivity(BigFish2Activity.class);
	}

	public static BigFish2Activity start() throws Exception
	{
		// setup runs create, start, postCreate, resume and visible in that order.
		return controller().setup().get();
	}

	/** The device's Play Store: its billing service resolves for the BIND intent and binds to the stand-in. */
	public static InAppBillingService playStore()
	{
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "InAppBillingService";
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// queryIntentServices in IabHelper.startSetup now finds a service, so setup goes on to
		// bind.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		InAppBillingService store = new InAppBillingService(app);
		// A bind with this intent hands the InAppBillingService object to onServiceConnected as
		// the binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	/** Android's part until GoogleIAPPlugin has answered: the main looper and IabHelper's worker threads. */
	public static void untilGooglePlayAnswers() throws Exception
	{
		// Polls at most 400 times, 5 ms apart, which is about 2 s. Each round idles the main
		// looper so posts from the worker threads run. Hitting the limit returns without an error,
		// so the test's own assertions show what went wrong.
		for (int i = 0; i < 400 && GoogleIAPPlugin.behaviourType != GoogleIAPPlugin.GOOGLE_IAP_NONE; i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}
}
