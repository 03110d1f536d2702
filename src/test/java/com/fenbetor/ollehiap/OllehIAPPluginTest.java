/*
 * Drives the olleh store plugin through a sold purchase and an unpaid one. KTInAppActivity.sell
 * picks the outcome, and StoreRun.run yields the Unity message that each test compares.
 */
package com.fenbetor.ollehiap;

import com.fenbetor.StoreRun;
import com.fenbetor.TestStart;
import com.fenbetor.bigfish2free.BigFish2Activity;
import com.kt.olleh.inapp.KTInAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OllehIAPPluginTest
{
	@Test
	public void purchaseSoldWithFreeAppId() throws Exception
	{
		KTInAppActivity.sell = true;
		BigFish2Activity game = TestStart.start();
		OllehIAPPlugin.instance().TryPurchase("d1");
		String last = StoreRun.run(game);
		// The success message embeds the transaction id that the plugin kept in lastSuccess_tr_ID,
		// followed by the product id.
		assertEquals("InAppPurchase.OnPurchaseSuccess(" + OllehIAPPlugin.lastSuccess_tr_ID + "|d1)", last);
		// The first log line under OllehIAPActivity.TAG must show the free build's app_id.
		assertTrue(ShadowLog.getLogsForTag(OllehIAPActivity.TAG).get(0).msg.contains("app_id = YOUR_OLLEH_APP_ID_FREE,"));
	}

	@Test
	public void unpaidFails() throws Exception
	{
		KTInAppActivity.sell = false;
		BigFish2Activity game = TestStart.start();
		OllehIAPPlugin.instance().TryPurchase("d1");
		assertEquals("InAppPurchase.OnPurchaseFailed(E001|purchase canceled)", StoreRun.run(game));
	}
}
