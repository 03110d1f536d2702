/*
 * Runs the whole game once under Robolectric, in the order a game script would call the plugins,
 * and prints every message that reached Unity. TestStart starts BigFish2Activity and registers the
 * billing service. The test then calls each plugin's public methods and idles the main looper
 * after each step, so that callbacks the plugins post land in UnityPlayer.messages before the next
 * step. The order is required: the billing service must resolve before billing is tried, or the
 * plugin answers NotSupport, as GoogleIAPPluginTest shows. The download service must be bindable
 * before the expansion check starts.
 */
package com.fenbetor.example;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;

import com.android.vending.billing.InAppBillingService;
import com.fenbetor.TestStart;
import com.fenbetor.bigfish2free.BigFish2Activity;
import com.fenbetor.expansiongoogle.ExpansionDownloader;
import com.fenbetor.expansiongoogle.ExpansionDownloaderService;
import com.fenbetor.googlebilling.GoogleIAPPlugin;
import com.fenbetor.localnotification.LocalNotificationPlugin;
import com.fenbetor.support.VibratePlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: Robolectric plays the device, this class the game's scripts. It prints
 * every message that Unity would receive.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run() throws Exception
	{
		// The device: an accelerometer, Google Play's billing service, the expansion download service.
		BigFish2Activity game = TestStart.start();
		// Makes the BIND intent that IabHelper.startSetup looks up resolve to this
		// InAppBillingService object. Its resultCode and result fields later serve as the purchase
		// screen's answer.
		InAppBillingService playStore = TestStart.playStore();
		ExpansionDownloaderService downloads = Robolectric.buildService(ExpansionDownloaderService.class).create().get();
		// Any bind to ExpansionDownloaderService now receives the binder of the service built just
		// above, so the downloader can connect to it.
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(game, ExpansionDownloaderService.class), downloads.onBind(null));

		// A Google Play purchase that ends unpaid (the user cancels), then the owned-items list.
		GoogleIAPPlugin.instance().TryPurchase("gem", "example");
		// The buy intent is launched from posted work, so the intent-sender request only exists
		// after the looper has run.
		ShadowLooper.idleMainLooper();
		ShadowActivity shadowGame = shadowOf(game);
		// Plays the purchase screen. The store's prepared answer goes through
		// BigFish2Activity.onActivityResult to GoogleIAPPlugin and on to
		// IabHelper.handleActivityResult, which reports response 1 when the store does not sell.
		shadowGame.callOnActivityResult(shadowGame.getLastIntentSenderRequest().requestCode, playStore.resultCode, playStore.result);
		GoogleIAPPlugin.instance().TryGetUsableList();
		// The owned-items list is fetched on a worker thread of IabHelper. This waits until
		// GoogleIAPPlugin.behaviourType is back at GOOGLE_IAP_NONE, for at most 400 rounds of 5
		// ms.
		TestStart.untilGooglePlayAnswers();

		// A local notification in a minute, its alarm fired while the game is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = game.getComponentName();
		// The activity manager now reports BigFish2Activity as the top task, which is the "in
		// front" case this alarm should meet.
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		LocalNotificationPlugin.instance().LocalNotificationAtUTCTime(60000, "BigFish2", "The fish are biting", 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		// Fires the scheduled alarm at once instead of waiting the minute out. Idling the looper
		// afterwards runs the work its delivery posts.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();

		// The expansion check: no main file yet, so the download service starts (and is refused a licence).
		ExpansionDownloader.instance().checkExpansionFiles(false);
		ShadowLooper.idleMainLooper();
		// Android would start the service from the intent the downloader queued. Here the next
		// started intent is handed to onStartCommand by hand, with flags 0 and start id 1.
		downloads.onStartCommand(shadowOf(game.getApplication()).getNextStartedService(), 0, 1);
		ShadowLooper.idleMainLooper();

		// In Android's vibrator format this means: wait 0 ms, buzz 200 ms, pause 100 ms, buzz 200
		// ms. The -1 means the pattern does not repeat.
		VibratePlugin.instance().VibratePattern(new long[] {0, 200, 100, 200}, -1);
		VibratePlugin.instance().VibrateCancel();

		// The messages are in the order they were sent. Printing them is the example's whole
		// output.
		for (String message : UnityPlayer.messages)
		{
			System.out.println(message);
		}
	}
}
