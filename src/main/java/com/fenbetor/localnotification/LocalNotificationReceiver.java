/*
 * Handles two broadcasts. On boot completion it reads every saved alarm file and registers it
 * again with AlarmManager at its stored absolute time. On the notification action fired by those
 * alarms, it checks whether the app's task is in front and deletes that alarm's backup file by id.
 * It then either forwards title, message and type to the Unity object "Notification" or posts a
 * system notification that opens BigFish2Activity. The file layout and intent extras must match
 * what LocalNotificationPlugin writes.
 */
package com.fenbetor.localnotification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenbetor.bigfish2free.BigFish2Activity;
import com.fenbetor.support.UnitySupportPlugin;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	private final String BROADCAST_MESSAGE = "com.fenbetor.localnotification.LOCAL_NOTIFICATION";
	NotificationManager nm;

	/**
	 * Files whose type, id or time line does not parse are closed and skipped, so one bad file
	 * does not stop the rest of the directory.
	 */
	void ResetAlarm(Context context) throws IOException
	{
		String path = context.getFilesDir().getCanonicalPath();
		path = path +"/notification";
		File alarmDir = new File(path);
		if(!alarmDir.exists())
			alarmDir.mkdirs();
		else
		{
			File[] files = alarmDir.listFiles();
			if(files == null)
				return;

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			for(int i = 0; i < files.length; i++)
			{
				if(files[i].isFile())
				{
					BufferedReader br;
					br = new BufferedReader(new FileReader(files[i]));
					String title = br.readLine();
					String message = br.readLine();
					String messageType_ = br.readLine();
					String id_ = br.readLine();

					String alarmTime_ = br.readLine();

					int messageType=0,id=0;
					long alarmTime = 0L;
					try{
						messageType = Integer.parseInt(messageType_);
						id = Integer.parseInt(id_);
						alarmTime = Long.parseLong(alarmTime_);
					}catch(NumberFormatException e){	br.close();	continue;	}

					Intent intent = new Intent(BROADCAST_MESSAGE);
					intent.putExtra("title", title);
					intent.putExtra("message", message);
					intent.putExtra("messageType", messageType);
					intent.putExtra("id", id);

					// Same action and request code as the scheduling side, so a later cancel from
					// the plugin still matches this re-registered alarm.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
					am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

					br.close();

					Log.d("LocalNotificationReceiver","reset Alarm = [" + title+ ']' + message);
				}
			}
		}
	}


	@Override
	public void onReceive(Context context, Intent recvIntent)
	{
		// 부팅 완료 시 기록된 알람을 다시 등록
		if(recvIntent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
		{
			try {
				ResetAlarm(context);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		////////// 이곳은 로컬노티피케이션이 날아오는 부분 //////////////////
		else if(recvIntent.getAction().equals(BROADCAST_MESSAGE))
		{
			// 1. 앱이 동작중인지 검사
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the task at index 0 counts as focused; if the app's task is found further down
			// the list, the loop stops with isFocused still false.
			List<ActivityManager.RunningTaskInfo> runList = am.getRunningTasks(10);
			boolean isFocused = false;

			for ( int i = 0; i < runList.size(); i++) {
				ComponentName name = runList.get(i).topActivity;
				String className = name.getClassName();

				// Matches the package name as a substring of the top activity's class name.
				if(className.contains(context.getPackageName()))
				{
					if(i == 0)
						isFocused = true;

					break;
				}
			}
			// 1-2. intent에서 메시지 내용 식별
			String title = recvIntent.getStringExtra("title");
			String message = recvIntent.getStringExtra("message");
			int messageType = recvIntent.getIntExtra("messageType", 0);
			int id = recvIntent.getIntExtra("id", 0);

			// 1-3. 백업되어있는 예약 데이터 지우기
			try {
				// Deleting the backup here keeps ResetAlarm from registering an alarm that has
				// already fired.
				String alarmPath = context.getFilesDir().getCanonicalPath();
				alarmPath = alarmPath +"/notification";
				File file = new File(alarmPath+"/"+id);
				file.delete();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}

			// 2. 앱이 동작중이면 유니티로 알림
			if(isFocused == true)
			{
				// The payload is joined with '|', so a title or message that contains '|' changes
				// how the receiving side can split it.
				UnityPlayer.UnitySendMessage("Notification", "LocalNotificationInApp", title+"|"+message+"|"+messageType);
			}

			// 3. 앱이 동작중이 아니면 푸쉬 알람 날림 
			else
			{
				String packageName = context.getPackageName();
				int icon = UnitySupportPlugin.getResourseIdByName(packageName, "drawable", "app_icon");
				long when = System.currentTimeMillis();
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(icon, message, when);

				// 클릭 시 메인 액티비티 실행
				Intent notificationIntent = new Intent(context, BigFish2Activity.class);
				// 기존 메인 액티비티로 복귀
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				
				int soundID = UnitySupportPlugin.getResourseIdByName(packageName, "raw", "noti_alram");
				// Builds an android.resource URI from the resource id of raw/noti_alram and uses
				// it as the notification sound.
				String path = "android.resource://"+packageName+"/"+soundID;
				Uri uri = Uri.parse(path);
				notification.sound = uri;
				
				notification.defaults = Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS;
				notification.setLatestEventInfo(context, title, message, intent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// The notification id is always 0, so a new notification replaces one still shown
				// instead of stacking.
				notificationManager.notify(0,notification);
			}
		}
	}
}
