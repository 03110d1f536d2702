package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in of the APK expansion downloader library's DownloaderServiceMarshaller: a client's calls
 * on the download service travel as messages with a Bundle to the service's messenger.
 */
public class DownloaderServiceMarshaller
{
	private static final int MSG_SET_DOWNLOAD_FLAGS = 1;
	private static final int MSG_CLIENT_UPDATED = 2;
	private static final String PARAM_FLAGS = "flags";
	private static final String PARAM_MESSENGER = "messenger";

	// The client's side: each call becomes a message to the service's messenger.
	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService()
		{
			public void setDownloadFlags(int flags)
			{
				Bundle b = new Bundle();
				b.putInt(PARAM_FLAGS, flags);
				DownloaderClientMarshaller.send(service, MSG_SET_DOWNLOAD_FLAGS, b);
			}

			public void onClientUpdated(Messenger clientMessenger)
			{
				Bundle b = new Bundle();
				b.putParcelable(PARAM_MESSENGER, clientMessenger);
				DownloaderClientMarshaller.send(service, MSG_CLIENT_UPDATED, b);
			}
		};
	}

	// The service's side: its messenger, which turns those messages back into the service's calls.
	public static Messenger CreateStub(final IDownloaderService service)
	{
		return new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				Bundle b = msg.getData();
				if (msg.what == MSG_SET_DOWNLOAD_FLAGS)
				{
					service.setDownloadFlags(b.getInt(PARAM_FLAGS));
				}
				else if (msg.what == MSG_CLIENT_UPDATED)
				{
					service.onClientUpdated((Messenger) b.getParcelable(PARAM_MESSENGER));
				}
			}
		});
	}
}
