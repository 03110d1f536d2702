/*
 * Drives the Naver store plugin through a sold purchase, a cancel, a price error and store-app
 * detection. NIAPActivity.sell chooses the outcome, and StoreRun.run yields the Unity message that
 * each test compares.
 */
package com.fenbetor.naverbilling;

import com.fenbetor.StoreRun;
import com.fenbetor.TestStart;
import com.fenbetor.bigfish2free.BigFish2Activity;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NStoreIAPPluginTest
{
	@Test
	public void purchaseSold() throws Exception
	{
		NIAPActivity.sell = true;
		BigFish2Activity game = TestStart.start();
		NStoreIAPPlugin.instance().TryPurchase("n1", 1100);
		assertEquals("InAppPurchase.OnPurchaseSuccess(||n1)", StoreRun.run(game));
		// The payment sequence reaches Unity before the success, so it sits at index 0 of
		// UnityPlayer.messages.
		assertTrue(UnityPlayer.messages.get(0).startsWith("InAppPurchase.onNaverReceivedPaymentSeq(PAYMENT(*^o^*)SUCCESS(*^o^*){"));
	}

	@Test
	public void cancelAndErrorFail() throws Exception
	{
		NIAPActivity.sell = false;
		BigFish2Activity game = TestStart.start();
		NStoreIAPPlugin.instance().TryPurchase("n1", 1100);
		assertEquals("InAppPurchase.OnPurchaseFailed(CANCELED)", StoreRun.run(game));
		// A price of 0 gives the ERS001 invalid-price error rather than the cancel.
		NStoreIAPPlugin.instance().TryPurchase("n1", 0);
		assertEquals("InAppPurchase.OnPurchaseFailed(ERS001|invalid price)", StoreRun.run(game));
	}

	@Test
	public void nStoreAppOnlyWhenInstalled() throws Exception
	{
		BigFish2Activity game = TestStart.start();
		StoreRun.install(game, "android.lgt.appstore");
		assertFalse(NStoreIAPPlugin.instance().checkNStoreApp());
		// Only com.nhn.android.appstore makes checkNStoreApp true.
		StoreRun.install(game, "com.nhn.android.appstore");
		assertTrue(NStoreIAPPlugin.instance().checkNStoreApp());
	}
}
