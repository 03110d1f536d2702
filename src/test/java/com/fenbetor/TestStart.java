package com.fenbetor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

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
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as a fresh process would: no plugin singletons yet, no Unity messages, an
 * accelerometer on the device (UnitySupportPlugin registers for it), then BigFish2Activity.
 */
public final class TestStart
{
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
			instance.set(null, null);
		}
		UnityPlayer.messages.clear();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return Robolectric.buildActivity(BigFish2Activity.class);
	}

	public static BigFish2Activity start() throws Exception
	{
		return controller().setup().get();
	}
}
