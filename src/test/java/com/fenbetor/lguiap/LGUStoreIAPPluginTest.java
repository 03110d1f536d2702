/*
 * Drives the LG U+ store plugin through buying, item use and store-app detection. LguIAPLib's
 * static sell flag and owned map pick which listener callback fires, and StoreRun.run yields the
 * Unity message that each test checks.
 */
package com.fenbetor.lguiap;

import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.vo.UseItemInfo;
import com.fenbetor.StoreRun;
import com.fenbetor.TestStart;
import com.fenbetor.bigfish2free.BigFish2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LGUStoreIAPPluginTest
{
	@Test
	public void purchaseSold() throws Exception
	{
		// sell is read when the purchase dialog pops, so true reports a completed purchase.
		LguIAPLib.sell = true;
		BigFish2Activity game = TestStart.start();
		LGUStoreIAPPlugin.instance().TryPurchase("p1");
		assertEquals("InAppPurchase.OnPurchaseSuccess(||p1)", StoreRun.run(game));
	}

	@Test
	public void useOwnedItem() throws Exception
	{
		// Count 2 goes in, and one use stores and reports count 1, hence COUNT: 1 in the message.
		LguIAPLib.owned.put("p1", new UseItemInfo("p1", "Gem", 2));
		BigFish2Activity game = TestStart.start();
		LGUStoreIAPPlugin.instance().TryConsume("p1");
		assertEquals("InAppPurchase.OnConsumeSuccess(value : ID :p1\nNAME: Gem\nCOUNT: 1)", StoreRun.run(game));
	}

	@Test
	public void unpaidPurchaseAndUnownedUseFail() throws Exception
	{
		LguIAPLib.sell = false;
		// With owned empty, the use ends in lguIABonError(2, 0), which shows up as ResultCode=2
		// Status=0.
		LguIAPLib.owned.clear();
		BigFish2Activity game = TestStart.start();
		LGUStoreIAPPlugin.instance().TryPurchase("p1");
		assertEquals("InAppPurchase.OnPurchaseFailed(onDlgPurchaseCancel..!!)", StoreRun.run(game));
		LGUStoreIAPPlugin.instance().TryConsume("p1");
		assertEquals("InAppPurchase.OnConsumeFailed(onError ResultCode=2 Status=0)", StoreRun.run(game));
	}

	@Test
	public void lgStoreAppOnlyWhenInstalled() throws Exception
	{
		BigFish2Activity game = TestStart.start();
		// Only android.lgt.appstore makes checkLGStoreApp true; another store's package leaves it
		// false.
		StoreRun.install(game, "com.nhn.android.appstore");
		assertFalse(LGUStoreIAPPlugin.instance().checkLGStoreApp());
		StoreRun.install(game, "android.lgt.appstore");
		assertTrue(LGUStoreIAPPlugin.instance().checkLGStoreApp());
	}
}
