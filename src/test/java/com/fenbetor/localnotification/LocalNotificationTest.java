/*
 * Checks LocalNotificationPlugin end to end on Robolectric's shadow services. Scheduling must set
 * an alarm and write one record file under files/notification. Firing the alarm and idling the
 * main looper runs the delivery. It sends a Unity message when the game's activity tops the task
 * list, posts a system notification otherwise, and deletes the record either way.
 * RemoveAllNotification clears alarms and records, and a boot broadcast re-arms alarms from the
 * records it can read.
 */
package com.fenbetor.localnotification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenbetor.TestStart;
import com.fenbetor.bigfish2free.BigFish2Activity;
import com.fenbetor.bigfish2free.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	BigFish2Activity activity;
	ShadowAlarmManager alarms;
	File records;

	@Before
	public void setUp() throws Exception
	{
		activity = TestStart.start();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		records = new File(activity.getFilesDir(), "notification");
	}

	ShadowAlarmManager.ScheduledAlarm schedule()
	{
		long now = System.currentTimeMillis();
		// The trigger is only bounded from below, at least 60000 ms after the time read before the
		// call, so the first argument acts as a delay from now.
		LocalNotificationPlugin.instance().LocalNotificationAtUTCTime(60000, "Fish", "Come back", 2);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= now + 60000);
		return alarm;
	}

	void fire(ShadowAlarmManager.ScheduledAlarm alarm)
	{
		alarms.fireAlarm(alarm);
		// Without idling, work that the fired PendingIntent queues on the main looper would not
		// have run before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scheduleSetsAlarmAndWritesRecord() throws Exception
	{
		ShadowAlarmManager.ScheduledAlarm alarm = schedule();
		File[] files = records.listFiles();
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath());
		// A record holds, one per line, the title, the text, the 2, the file's own name and the
		// trigger time in ms.
		assertEquals(Arrays.asList("Fish", "Come back", "2", files[0].getName(), "" + alarm.getTriggerAtMs()), lines);
	}

	@Test
	public void severalInOneLoopKeepTheirOwnAlarmsAndRecords()
	{
		// Back-to-back calls must not overwrite each other: 20 calls leave 20 alarms and 20 files.
		for (int n = 0; n < 20; n++)
			LocalNotificationPlugin.instance().LocalNotificationAtUTCTime(60000, "Fish", "Come back " + n, 2);
		assertEquals(20, alarms.getScheduledAlarms().size());
		assertEquals(20, records.listFiles().length);
	}

	@Test
	public void deliveryInFrontTellsUnity()
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, BigFish2Activity.class);
		// The game counts as being in front when ActivityManager reports BigFish2Activity as the
		// top activity.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		fire(schedule());
		assertEquals(Collections.singletonList("Notification.LocalNotificationInApp(Fish|Come back|2)"), UnityPlayer.messages);
		assertEquals(0, records.listFiles().length);
	}

	@Test
	public void deliveryInBackgroundNotifies()
	{
		// No task list is set here, so the game is not in front, and a notification is posted
		// instead of a Unity message.
		fire(schedule());
		assertTrue(UnityPlayer.messages.isEmpty());
		assertEquals(0, records.listFiles().length);
		List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		Notification notification = posted.get(0);
		assertEquals(R.drawable.app_icon, notification.icon);
		assertEquals("android.resource://com.fenbetor.bigfish2free/" + R.raw.noti_alram, notification.sound.toString());
		assertEquals("Fish", shadowOf(notification).getContentTitle());
		assertEquals("Come back", shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(BigFish2Activity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void removeAllCancelsAlarmsAndRecords() throws Exception
	{
		schedule();
		LocalNotificationPlugin.instance().RemoveAllNotification();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, records.listFiles().length);
	}

	@Test
	public void bootSetsRecordedAlarmsAgainAndSkipsUnreadable() throws Exception
	{
		ShadowAlarmManager.ScheduledAlarm alarm = schedule();
		// Taking this alarm out of the shadow means every alarm counted after boot was set again
		// by the receiver.
		alarms.getNextScheduledAlarm();
		// A record whose third line is not a number must be skipped without stopping the others.
		// Only the valid record comes back, at its old trigger time.
		FileWriter broken = new FileWriter(new File(records, "7"));
		broken.write("Fish\nCome back\nnot a number\n");
		broken.close();
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowAlarmManager.ScheduledAlarm> again = alarms.getScheduledAlarms();
		assertEquals(1, again.size());
		assertEquals(alarm.getTriggerAtMs(), again.get(0).getTriggerAtMs());
	}
}
