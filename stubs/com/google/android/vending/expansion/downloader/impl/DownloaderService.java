package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in of the APK expansion downloader library's DownloaderService, the base of the app's
 * download service. Clients bind it and reach it through DownloaderServiceMarshaller; each client
 * it is told of hears its state. A start would download the expansion files, but first needs the
 * app's licence from Google Play, whose stand-in here always refuses: the download ends in
 * STATE_FAILED_UNLICENSED.
 */
public abstract class DownloaderService extends Service implements IDownloaderService
{
	private final Messenger mServiceMessenger = DownloaderServiceMarshaller.CreateStub(this);
	private final Set<Messenger> mClients = new HashSet<Messenger>();
	private int mState = IDownloaderClient.STATE_IDLE;
	private int mFlags;

	// What the licence check is given: the app's public key from Google Play, and a salt.
	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (!isLicensed(getPublicKey(), getSALT()))
		{
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	// Stand-in of Google Play's licence check: no Play store answers here, so it always refuses.
	private static boolean isLicensed(String publicKey, byte[] salt)
	{
		return false;
	}

	public void setDownloadFlags(int flags)
	{
		// Kept in memory and read nowhere here; the library writes the flags to its download
		// database.
		mFlags = flags;
	}

	public void onClientUpdated(Messenger clientMessenger)
	{
		mClients.add(clientMessenger);
		DownloaderClientMarshaller.sendState(clientMessenger, mState);
	}

	private void setState(int newState)
	{
		mState = newState;
		for (Messenger client : mClients)
		{
			DownloaderClientMarshaller.sendState(client, newState);
		}
	}
}
