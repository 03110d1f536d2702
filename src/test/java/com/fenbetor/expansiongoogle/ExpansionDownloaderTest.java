/*
 * Tests ExpansionDownloader against a real download service and real files. Each test starts the
 * game, binds the service, and makes validation tasks run on the calling thread. It then checks
 * the files, the validation marker and the exact list of Unity messages. assertMessages idles the
 * main looper, compares the list and then clears it, so each check sees only the messages sent
 * since the previous one.
 */
package com.fenbetor.expansiongoogle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;

import com.fenbetor.TestStart;
import com.fenbetor.bigfish2free.BigFish2Activity;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExpansionDownloaderTest.TickingClock.class)
public class ExpansionDownloaderTest
{
	// A device's clock moves on while the validation reads; Robolectric's would stand still.
	@Implements(SystemClock.class)
	public static class TickingClock extends ShadowPausedSystemClock
	{
		@Implementation
		protected static long uptimeMillis()
		{
			// Each read advances the clock by 1 ms first, so no two reads are equal and an elapsed
			// time is never zero.
			ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
			return ShadowPausedSystemClock.uptimeMillis();
		}
	}

	/**
	 * The prefix every downloader message carries in these tests.
	 */
	static final String E = "ExpansionGoogleDownloader.";
	final Application app = RuntimeEnvironment.getApplication();
	BigFish2Activity activity;
	ExpansionDownloaderService service;
	ExpansionDownloader x;

	@Before
	public void setUp() throws Exception
	{
		activity = TestStart.start();
		x = ExpansionDownloader.instance();
		// As Android would: the download service exists and answers whoever binds it.
		service = Robolectric.buildService(ExpansionDownloaderService.class).create().get();
		// The bind is keyed by ComponentName to the service built above, so the downloader's binds
		// reach it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExpansionDownloaderService.class), service.onBind(null));
		// The validation task runs at once; its results wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	// The main file: a zip with one stored 4096-byte entry, one byte of it spoilt unless intact.
	File obb(boolean intact) throws Exception
	{
		// Uses the plugin's own path, so the file lands where the plugin looks. The first test
		// pins that path to main.1.<package>.obb under Android/obb.
		File f = new File(x.GetMainOBBPath());
		f.getParentFile().mkdirs();
		byte[] data = new byte[4096];
		CRC32 crc = new CRC32();
		crc.update(data);
		ZipEntry e = new ZipEntry("a");
		// A STORED entry needs its size and CRC before it is written. The 4096 zero bytes are then
		// written uncompressed.
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		e.setCrc(crc.getValue());
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
		z.putNextEntry(e);
		z.write(data);
		z.close();
		if (!intact)
		{
			RandomAccessFile r = new RandomAccessFile(f, "rw");
			// The local header takes 30 bytes plus the one-byte name "a", so the data spans
			// offsets 31 to 4126. Offset 100 turns one zero byte into 1: the sizes still match,
			// but the CRC no longer does.
			r.seek(100);
			r.write(1);
			r.close();
		}
		return f;
	}

	void assertMessages(String... methods)
	{
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(methods), UnityPlayer.messages);
		UnityPlayer.messages.clear();
	}

	@Test
	public void checkWithMainFileTurnsFilesOn() throws Exception
	{
		obb(true);
		assertTrue(x.GetMainOBBPath().endsWith("/Android/obb/com.fenbetor.bigfish2free/main.1.com.fenbetor.bigfish2free.obb"));
		// checkExpansionFiles(false) leaves the marker unset and checkExpansionFiles(true) sets
		// it. Both calls report ExpansionFilesOn.
		x.checkExpansionFiles(false);
		assertFalse(x.GetbValidateInfo());
		x.checkExpansionFiles(true);
		assertTrue(x.GetbValidateInfo());
		assertEquals(1, shadowOf(app).getAllStartedServices().size()); // bound, never started
		assertMessages(E + "ExpansionFilesOn()", E + "ExpansionFilesOn()", E + "onDownloadStateChanged(STATE_IDLE)");
	}

	@Test
	public void missingFileStartsDownloadThatGooglePlayRefuses() throws Exception
	{
		x.checkExpansionFiles(false);
		Intent started = shadowOf(app).getAllStartedServices().get(1); // after the binding
		assertEquals(ExpansionDownloaderService.class.getName(), started.getComponent().getClassName());
		// Started by hand as Android would. The library's licence check then refuses, and the
		// state becomes STATE_FAILED_UNLICENSED.
		service.onStartCommand(started, 0, 1);
		assertMessages(E + "onDownloadStateChanged(STATE_FAILED_UNLICENSED)");
		assertEquals("STATE_FAILED_UNLICENSED", x.GetState());
	}

	@Test
	public void completedDownloadKeepsOnlyTheMainFile() throws Exception
	{
		// main.0 is an older version's main file. After STATE_COMPLETED only the current main.1
		// file may remain.
		File main = obb(true), old = new File(main.getParent(), "main.0.com.fenbetor.bigfish2free.obb");
		old.createNewFile();
		// A completed download counts as validated: the marker is set and files are turned on
		// without a new check.
		x.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertTrue(main.exists());
		assertFalse(old.exists());
		assertTrue(x.GetbValidateInfo());
		assertMessages(E + "ExpansionFilesOn()", E + "onDownloadStateChanged(STATE_COMPLETED)");
	}

	@Test
	public void validationOfIntactFileSavesMarker() throws Exception
	{
		obb(true);
		x.validateXAPKZipFiles(false);
		// 4096 bytes in the tick of 1 ms: 4 KB of 4 KB done.
		assertMessages(E + "validateXAPKZipFiles_Start()", E + "onDownloadProgress(4096.0|0.0|4|4|100.0)", E + "validateXAPKZipFiles_Result(true)");
		assertTrue(x.GetbValidateInfo());
	}

	@Test
	public void failedValidationForcesDownload() throws Exception
	{
		// With no main file, validation fails. That reports STATE_IDLE and starts the download
		// service, the second started service after the binding.
		x.validateXAPKZipFiles(false);
		assertMessages(E + "validateXAPKZipFiles_Start()", E + "validateXAPKZipFiles_Result(false)", E + "onDownloadStateChanged(STATE_IDLE)");
		assertEquals(2, shadowOf(app).getAllStartedServices().size());
		obb(false);
		// The marker is set before a spoilt file is validated, and the failed result clears it
		// again.
		x.SaveValidateInfo(true);
		x.validateXAPKZipFiles(false);
		ShadowLooper.idleMainLooper();
		assertTrue(UnityPlayer.messages.contains(E + "validateXAPKZipFiles_Result(false)"));
		assertFalse(x.GetbValidateInfo());
	}

	@Test
	public void markerHoldsOnlyForTheInstalledVersion() throws Exception
	{
		assertFalse(x.GetbValidateInfo());
		// A marker file holding the single character 2 does not count.
		FileWriter w = new FileWriter(new File(app.getFilesDir(), "expainsionValidate"));
		w.write(2);
		w.close();
		assertFalse(x.GetbValidateInfo());
		x.SaveValidateInfo(true);
		assertTrue(x.GetbValidateInfo());
		// Changing the installed versionCode makes the saved marker stale until it is saved again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 65537;
		assertFalse(x.GetbValidateInfo());
		x.SaveValidateInfo(true);
		assertTrue(x.GetbValidateInfo());
	}

	@Test
	public void virtualActivityAnswersOk() throws Exception
	{
		x.ExpansionVirtualActivity();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Built from the recorded intent, the activity sets RESULT_OK and data 1 during setup.
		Activity virtual = Robolectric.buildActivity(ExpansionVirtualActivity.class, intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(virtual).getResultCode());
		assertEquals(1, shadowOf(virtual).getResultIntent().getIntExtra("data", 0));
	}
}
