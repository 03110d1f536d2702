/*
 * Exercises UnitySupportPlugin and VibratePlugin against Robolectric's shadow services. It covers
 * vibration, package and market checks, resource lookup by name, shortcut creation, the shutter
 * and camera, store-page links and the accelerometer. Each test starts the game first. The tests
 * read results from UnityPlayer.messages or from intents the shadows record, not from anything a
 * device would show.
 */
package com.fenbetor.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Vibrator;

import com.fenbetor.TestStart;
import com.fenbetor.bigfish2free.BigFish2Activity;
import com.fenbetor.bigfish2free.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportPluginTest
{
	BigFish2Activity activity;
	UnitySupportPlugin plugin;

	@Before
	public void setUp() throws Exception
	{
		activity = TestStart.start();
		plugin = UnitySupportPlugin.instance();
	}

	@Test
	public void vibratePatternAndCancel()
	{
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		// The pattern is off 0, on 200, off 100, on 200 ms, and repeat -1 makes it play once.
		VibratePlugin.instance().VibratePattern(new long[] {0, 200, 100, 200}, -1);
		assertArrayEquals(new long[] {0, 200, 100, 200}, vibrator.getPattern());
		assertTrue(vibrator.isVibrating());
		VibratePlugin.instance().VibrateCancel();
		assertTrue(vibrator.isCancelled());
	}

	@Test
	public void appAndMarketInfo()
	{
		assertEquals(Locale.getDefault().toString(), UnitySupportPlugin.getCurrentlanguage());
		// For com.fenbetor.bigfish2free the checks give free and commercial, with Google Play as
		// the only market.
		assertEquals("com.fenbetor.bigfish2free", plugin.getPackageName());
		assertFalse(plugin.isPaidVersion());
		assertTrue(plugin.isCommercialVersion());
		assertTrue(UnitySupportPlugin.serviceMarketIsGooglePlay());
		assertFalse(UnitySupportPlugin.serviceMarketIsOlleh() || UnitySupportPlugin.serviceMarketIsTStore()
				|| UnitySupportPlugin.serviceMarketIsNStore() || UnitySupportPlugin.serviceMarketIsLGUStore());
	}

	@Test
	public void paidAndTestPackageNames()
	{
		// Swapping the static m_activity changes the package name the checks read.
		// com.a.GameFree.test counts as paid and not commercial, the reverse of the real package.
		UnitySupportPlugin.m_activity = new Activity() {
			@Override
			public String getPackageName() { return "com.a.GameFree.test"; }
		};
		assertTrue(plugin.isPaidVersion());
		assertFalse(plugin.isCommercialVersion());
	}

	@Test
	public void resourcesByName()
	{
		assertEquals(R.drawable.app_icon, UnitySupportPlugin.getResourseIdByName(activity.getPackageName(), "drawable", "app_icon"));
		assertEquals(R.raw.noti_alram, UnitySupportPlugin.getResourseIdByClassAndName("raw", "noti_alram"));
		// A missing name, or a missing resource class, gives 0 rather than throwing.
		assertEquals(0, UnitySupportPlugin.getResourseIdByClassAndName("raw", "missing"));
		assertEquals(0, UnitySupportPlugin.getResourseIdByClassAndName("missing", "app_icon"));
		// Both string lookups, with and without an explicit context, resolve app_name to the same
		// text.
		assertEquals("BigFish2", UnitySupportPlugin.getResourseStringByName("app_name"));
		assertEquals("BigFish2", UnitySupportPlugin.getResourseStringByName(activity, "app_name"));
	}

	@Test
	public void createShortCut()
	{
		plugin.CreateShortCut();
		// The shortcut is sent as a broadcast, so it is read from the application's recorded
		// broadcasts rather than from started activities.
		Intent shortcut = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("BigFish2", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(activity.getResources().getResourceName(R.drawable.app_icon), icon.resourceName);
		Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(BigFish2Activity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void shootSoundAndCamera()
	{
		plugin.shootSound();
		assertEquals("GUIPhotoTakeShotCustum.ShutterEffectEndFromPlugin(success)", UnityPlayer.messages.get(0));
		// isSupportCamera follows the package manager's FEATURE_CAMERA, which stays off until the
		// shadow turns it on.
		assertFalse(plugin.isSupportCamera());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(plugin.isSupportCamera());
	}

	// A camera whose autofocus fails to start.
	@Implements(Camera.class)
	public static class FailingFocusCamera extends ShadowCamera
	{
		/**
		 * Throwing here sends the plugin down its failure path for autofocus.
		 */
		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback)
		{
			throw new RuntimeException("autoFocus failed");
		}
	}

	@Test
	@Config(shadows = FailingFocusCamera.class)
	public void failedAutoFocusReleasesCameraAndTellsUnity()
	{
		Camera camera = Camera.open();
		camera.startPreview();
		// The frame goes straight to the plugin's preview callback. When focusing throws, the
		// camera must leave preview and be released, and Unity must get failed.
		plugin.preview.onPreviewFrame(new byte[0], camera);
		assertEquals("GUIPhotoTakeShotCustum.ShutterEffectEndFromPlugin(failed)", UnityPlayer.messages.get(0));
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void storePagesFallBackToTheWeb()
	{
		ShadowActivity shadow = shadowOf(activity);
		plugin.OpenGooglePlayStore();
		// By default Robolectric lets any intent start, so the first target the plugin tries, the
		// market: URI, is the one recorded.
		assertEquals("market://details?id=com.example.game", shadow.getNextStartedActivity().getDataString());
		// The olleh self-update check starts an activity that carries the product id in the P_ID
		// extra.
		plugin.OllehMarket_SelfUpdateCheck();
		assertEquals("YOUR_OLLEH_PRODUCT_ID_FREE", shadow.getNextStartedActivity().getStringExtra("P_ID"));

		// Only a browser takes the links now.
		shadowOf(activity.getApplication()).checkActivities(true);
		// With checkActivities on, starting an intent that nothing resolves throws. Only these two
		// http pages get a handler, so the activity that actually starts must be the http page.
		for (String page : new String[] {"http://play.google.com/store/apps/details?id=com.example.game", "http://www.facebook.com/pages/x/42"})
		{
			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new android.content.pm.ActivityInfo();
			browser.activityInfo.packageName = "browser";
			browser.activityInfo.name = "Browser";
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		}
		plugin.OpenGooglePlayStore();
		assertEquals("http://play.google.com/store/apps/details?id=com.example.game", shadow.getNextStartedActivity().getDataString());
		// The page id 42 goes into the facebook.com pages URL.
		plugin.openFacebookPage("42");
		assertEquals("http://www.facebook.com/pages/x/42", shadow.getNextStartedActivity().getDataString());
	}

	@Test
	public void accelerometer()
	{
		// Before any sensor event, the plugin reports zeros.
		assertArrayEquals(new float[] {0, 0, 0}, plugin.getAccel(), 0);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// An event sent to the shadow's listeners reaches the plugin, so the plugin must already
		// be registered by the time the game has started.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {1, 2, 9.8f}).build());
		assertArrayEquals(new float[] {1, 2, 9.8f}, plugin.getAccel(), 0);
	}
}
