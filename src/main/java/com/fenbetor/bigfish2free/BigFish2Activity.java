/*
 * Hosts the game on UnityPlayerActivity and ties the plugins to the activity's life cycle.
 * onCreate first lets Unity's activity set itself up, then creates each plugin with this activity
 * and the saved state. Later callbacks reach plugins through instance(), so they depend on
 * onCreate having run. The expansion downloader follows start, resume and stop. Both billing paths
 * receive activity results, and the notification plugin is told when the activity is destroyed.
 */
package com.fenbetor.bigfish2free;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenbetor.expansiongoogle.ExpansionDownloader;
import com.fenbetor.googlebilling.GoogleIAPPlugin;
import com.fenbetor.lguiap.LGUStoreIAPPlugin;
import com.fenbetor.localnotification.LocalNotificationPlugin;
import com.fenbetor.naverbilling.NStoreIAPPlugin;
import com.fenbetor.ollehiap.OllehIAPActivity;
import com.fenbetor.ollehiap.OllehIAPPlugin;
import com.fenbetor.support.UnitySupportPlugin;
import com.fenbetor.support.VibratePlugin;
import com.fenbetor.tstorebilling.TStoreIAPPlugin;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's main activity: creates every plugin and forwards to them what only an activity gets.
 */
public class BigFish2Activity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Each Create hands its plugin this activity. The callbacks below fetch the plugins
		// through instance(), and TestStart.PLUGINS lists the same nine classes.
		UnitySupportPlugin.Create(this, savedInstanceState);
		VibratePlugin.Create(this, savedInstanceState);
		LocalNotificationPlugin.Create(this, savedInstanceState);
		ExpansionDownloader.Create(this, savedInstanceState);
		GoogleIAPPlugin.Create(this, savedInstanceState);
		OllehIAPPlugin.Create(this, savedInstanceState);
		NStoreIAPPlugin.Create(this, savedInstanceState);
		LGUStoreIAPPlugin.Create(this, savedInstanceState);
		TStoreIAPPlugin.Create(this, savedInstanceState);
		Log.d("BigFish2Activity", "onCreate called!");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ExpansionDownloader.instance().onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ExpansionDownloader.instance().onResume();
	}

	@Override
	protected void onStop()
	{
		// The downloader hears of the stop before the superclass handles it, which is the reverse
		// of the order used in onStart and onResume.
		ExpansionDownloader.instance().onStop();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both handlers, and each must pick out its own request code.
		// IabHelper returns false for any code other than the one from its pending purchase.
		GoogleIAPPlugin.instance().onActivityResult(requestCode, resultCode, data);
		OllehIAPActivity.onActivityResultFromThis(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		// The notification plugin cleans up before the superclass tears the activity down.
		LocalNotificationPlugin.instance().OnDestroy();
		super.onDestroy();
	}
}
