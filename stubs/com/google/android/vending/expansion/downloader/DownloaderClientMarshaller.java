package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in of the APK expansion downloader library's DownloaderClientMarshaller: the client's side
 * of its link with the download service (binding it, and a messenger that turns the service's
 * state and progress messages into the client's callbacks), and the start of the service when the
 * main expansion file is missing.
 */
public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	private static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	private static final int MSG_ONDOWNLOADPROGRESS = 11;
	private static final String PARAM_NEW_STATE = "newState";
	private static final String PARAM_TOTAL = "overallTotal";
	private static final String PARAM_PROGRESS = "overallProgress";
	private static final String PARAM_TIME_REMAINING = "timeRemaining";
	private static final String PARAM_SPEED = "currentSpeed";
	private static final String EXTRA_PENDING_INTENT = "EPI";

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				Bundle b = msg.getData();
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
				{
					client.onDownloadStateChanged(b.getInt(PARAM_NEW_STATE));
				}
				else if (msg.what == MSG_ONDOWNLOADPROGRESS)
				{
					client.onDownloadProgress(new DownloadProgressInfo(b.getLong(PARAM_TOTAL), b.getLong(PARAM_PROGRESS),
							b.getLong(PARAM_TIME_REMAINING), b.getFloat(PARAM_SPEED)));
				}
			}
		});
		final ServiceConnection connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				client.onServiceConnected(new Messenger(service));
			}

			public void onServiceDisconnected(ComponentName name)
			{
			}
		};
		return new IStub()
		{
			private boolean mBound;

			public Messenger getMessenger()
			{
				return messenger;
			}

			public void connect(Context c)
			{
				if (!mBound)
				{
					mBound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
				}
			}

			public void disconnect(Context c)
			{
				if (mBound)
				{
					c.unbindService(connection);
					mBound = false;
				}
			}
		};
	}

	// The service's side: tells a client's messenger (made by CreateStub) the service's state.
	public static void sendState(Messenger client, int newState)
	{
		Bundle b = new Bundle();
		b.putInt(PARAM_NEW_STATE, newState);
		send(client, MSG_ONDOWNLOADSTATE_CHANGED, b);
	}

	// One message with its Bundle, to either side.
	static void send(Messenger to, int what, Bundle b)
	{
		Message msg = Message.obtain(null, what);
		msg.setData(b);
		try
		{
			to.send(msg);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	// Starts the download service, handing it the intent its notification opens, unless the main
	// file for the installed version code is already there.
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException
	{
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		// Only the main file for this version code is looked for, at any size; the library instead
		// reads its download database, checks each recorded file against its recorded size, and
		// can also answer LVL_CHECK_REQUIRED when a licence check is due.
		if (Helpers.doesFileExist(context, Helpers.getExpansionAPKFileName(context, true, versionCode), -1, false))
		{
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
		return DOWNLOAD_REQUIRED;
	}
}
