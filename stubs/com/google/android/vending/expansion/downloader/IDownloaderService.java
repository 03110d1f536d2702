package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in of the APK expansion downloader library's IDownloaderService: the calls a client makes
 * on the download service.
 */
public interface IDownloaderService
{
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void setDownloadFlags(int flags);

	// Registers the client's messenger, which hears the service's state from then on.
	void onClientUpdated(Messenger clientMessenger);
}
