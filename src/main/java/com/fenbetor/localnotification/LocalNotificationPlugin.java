/*
 * Schedules one-shot local notification alarms through AlarmManager and keeps one small text file
 * per alarm under the app's files directory, so the alarms can be found again later. Create must
 * run first: it stores the Activity in static fields that the constructor and both working methods
 * read, and it keeps the single instance that instance() returns. Each scheduled alarm writes five
 * lines (title, message, type, id, trigger time) to a file named by its id. RemoveAllNotification
 * reads those files back, rebuilds matching PendingIntents, cancels them and deletes the files.
 */
package com.fenbetor.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class LocalNotificationPlugin
{
	/**
	 * Action string shared with the receiver; a cancel only matches alarms whose intent carries
	 * this same action and request code.
	 */
	private final String BROADCAST_MESSAGE = "com.fenbetor.localnotification.LOCAL_NOTIFICATION";

	private static LocalNotificationPlugin m_instance = null;
	private static Activity m_activity = null;
	private static Bundle m_savedInstanceState = null;

	AlarmManager am;
	
	File dirAlarm;
	String pathNotificationFile;
	
	int i = 0;

	/**
	 * Reads m_activity, so constructing before Create has set it throws NullPointerException.
	 */
	LocalNotificationPlugin()
	{
		am = (AlarmManager) m_activity.getSystemService(Context.ALARM_SERVICE);
		
	}

	public static void Create(Activity root, Bundle savedInstanceState)
	{
		m_activity = root;
		m_savedInstanceState = savedInstanceState;

		// Later calls replace the stored Activity but keep the first instance and its
		// AlarmManager.
		if(m_instance == null)
			m_instance = new LocalNotificationPlugin();
	}

	public static LocalNotificationPlugin instance()
	{
		return m_instance;
	}

	public void RemoveAllNotification() throws IOException
	{
		// 기록된 알람을 모두 취소하고 기록 파일을 삭제
		String path = m_activity.getApplicationContext().getFilesDir().getCanonicalPath();
		path = path +"/notification";
		File alarmDir = new File(path);
		if(!alarmDir.exists())
			alarmDir.mkdirs();
		else
		{
			File[] files = alarmDir.listFiles();
			if(files == null)
				return;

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

					br.readLine();	// 알람 시각은 사용하지 않음

					// If the id line fails to parse, both values stay 0; if only the type line
					// fails, id keeps its parsed value and type falls back to 0.
					int messageType=0,id=0;
					try{
						id = Integer.parseInt(id_);
						messageType = Integer.parseInt(messageType_);
					}catch(NumberFormatException e){	messageType = 0;	}

					// Extras are ignored when PendingIntents are matched, so this rebuilt intent
					// only needs the same action and the id as request code to cancel the original
					// alarm.
					Intent intent = new Intent(BROADCAST_MESSAGE);
					intent.putExtra("title", title);
					intent.putExtra("message", message);
					intent.putExtra("messageType", messageType);
					intent.putExtra("id", id);

					PendingIntent pendingIntent = PendingIntent.getBroadcast(m_activity, id, intent, PendingIntent.FLAG_ONE_SHOT);
					am.cancel(pendingIntent);
					
					br.close();
					Log.d("LocalNotificationPlugin", "notification deleted = " + files[i].getAbsolutePath());
					files[i].delete();
				}
			}
		}
	}

	public void LocalNotificationAtUTCTime( long utcTimeMillis, String title, String message, int messageType )
	{
		Intent intent = new Intent(BROADCAST_MESSAGE);

		Log.d("LocalNotificationPlugin", "utcTimeMillis = " +  utcTimeMillis + " message = " + '[' + title + ']' + message + " type = " + messageType );			

		// The counter keeps ids apart when several are scheduled in the same millisecond.
		int id = (int)System.currentTimeMillis() + i++;
		// id is the low 32 bits of the clock plus the counter, so it can be negative; it is also
		// the request code and the backup file name.
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("messageType", messageType);
		intent.putExtra("id", id);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(m_activity, id, intent, PendingIntent.FLAG_ONE_SHOT);

		// utcTimeMillis is added to the current time, so it acts as a delay: 60000 fires one
		// minute after this call. The absolute result is what gets stored in the file.
		long alarmTime =(System.currentTimeMillis() + utcTimeMillis) ;
		am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

		// 재부팅 시 알람을 다시 등록할 수 있도록 예약 내용을 파일로 기록한다.
		try 
		{
			String path = m_activity.getApplicationContext().getFilesDir().getCanonicalPath();
			path = path +"/notification";
			File alarmDir = new File(path);
			Log.d("LocalNotificationPlugin", "notification dir = " + path);			
			if(!alarmDir.exists())
				alarmDir.mkdirs();

			// Passing false truncates any existing file with the same id; the five lines must stay
			// in the order the readers expect.
			BufferedWriter bw = new BufferedWriter(new FileWriter(alarmDir.getCanonicalPath()+"/"+id, false));

			if(bw != null)
			{
				bw.write(title);
				bw.newLine();

				bw.write(message);
				bw.newLine();

				bw.write(messageType+"");
				bw.newLine();

				bw.write(id+"");
				bw.newLine();

				bw.write(alarmTime+"");
				bw.newLine();

				bw.close();
			}
			else
			{
				Log.d("LocalNotificationPlugin","notification create failed = " + alarmDir.getCanonicalPath()+"/"+id);
			}
		}
		catch (IOException e) 
		{
			Log.e("LocalNotificationPlugin","LocalNotificationAtUTCTime WriteFile Exception! : "+e);
		}
	}

	public void OnDestroy()
	{
		return;
	}

}
