/*
 * Test helpers for the store plugins. run plays Android's part after the game starts a store
 * activity for a result. install makes a package appear installed on the shadow package manager.
 */
package com.fenbetor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Android's part for the store activities and store apps. */
public final class StoreRun
{
	/** Builds the activity the game started for a result, checks it finished with RESULT_OK and data 1; returns the last Unity message. */
	public static String run(Activity game) throws Exception
	{
		// Takes the oldest recorded start from the shadow's queue, so each call handles one start.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		// Builds the class named in the intent's component, passing that intent, and runs create,
		// start and resume. The store activity must finish within that.
		Activity store = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		assertTrue(store.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
		assertEquals(1, shadowOf(store).getResultIntent().getIntExtra("data", 0));
		// Returns the newest message. With an empty list this index is -1 and the call throws.
		return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
	}

	public static void install(Activity game, String packageName)
	{
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		// A bare PackageInfo is enough for lookups by package name to find the package.
		shadowOf(game.getPackageManager()).installPackage(app);
	}
}
