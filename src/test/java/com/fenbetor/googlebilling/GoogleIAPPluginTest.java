/*
 * Tests GoogleIAPPlugin end to end through IabHelper and the InAppBillingService object. The cases
 * are purchases answered through the activity, consumes, owned-item lists over several pages, and
 * the failures when no billing service exists or the service refuses. Each test compares the exact
 * Unity message list and clears it, so one step's messages never reach the next check.
 * Worker-thread answers are awaited with TestStart.untilGooglePlayAnswers, while purchases need
 * pay, which plays the purchase screen.
 */
package com.fenbetor.googlebilling;


import com.android.vending.billing.InAppBillingService;
import com.fenbetor.TestStart;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPPluginTest
{
	/**
	 * A successful purchase message holds json|signature|sku inside the parentheses. LISTED ends
	 * an owned-item list and has a single space as its argument.
	 */
	static final String PURCHASE = "InAppPurchase.OnPurchaseSuccess(", LISTED = "InAppPurchase.OnUsableListSuccess( )";

	// Play's purchase screen answers the buy intent; the answer comes back through BigFish2Activity.
	static void pay(ShadowActivity game, InAppBillingService store)
	{
		// The buy intent is launched from posted work, so idling first makes the intent-sender
		// request exist.
		ShadowLooper.idleMainLooper();
		game.callOnActivityResult(game.getLastIntentSenderRequest().requestCode, store.resultCode, store.result);
	}

	static void is(String... messages)
	{
		assertEquals(Arrays.asList(messages), UnityPlayer.messages);
		UnityPlayer.messages.clear();
	}

	@Test
	public void purchaseFailsUnpaidAndSucceedsWhenSold() throws Exception
	{
		ShadowActivity game = shadowOf(TestStart.start());
		InAppBillingService store = TestStart.playStore();
		GoogleIAPPlugin.instance().TryPurchase("gem", "p1");
		pay(game, store);
		is("InAppPurchase.OnPurchaseFailed(Error purchasing: IabResult: Purchase not completed. (response 1))");
		// After sell, the next purchase succeeds, and its data carries the payload p2.
		store.sell();
		GoogleIAPPlugin.instance().TryPurchase("gem", "p2");
		pay(game, store);
		String json = store.result.getStringExtra("INAPP_PURCHASE_DATA");
		is(PURCHASE + json + "|" + store.result.getStringExtra("INAPP_DATA_SIGNATURE") + "|gem)");
		assertEquals("p2", new JSONObject(json).getString("developerPayload"));
	}

	@Test
	public void consumeUsesUpTheOwnedItem() throws Exception
	{
		TestStart.start();
		InAppBillingService store = TestStart.playStore();
		GoogleIAPPlugin.instance().TryConsume("gem");
		TestStart.untilGooglePlayAnswers();
		// With nothing owned, the consume reports OnConsumeFailed.
		is("InAppPurchase.OnConsumeFailed(nothing consume Item)");
		store.own("gem");
		GoogleIAPPlugin.instance().TryConsume("gem");
		TestStart.untilGooglePlayAnswers();
		// Once the item is owned, the same call succeeds. The list that follows is LISTED alone,
		// so the item is used up.
		is("InAppPurchase.OnConsumeSuccess(GPA.1|gem)");
		GoogleIAPPlugin.instance().TryGetUsableList();
		TestStart.untilGooglePlayAnswers();
		is(LISTED);
	}

	@Test
	public void usableListNamesEveryOwnedItemOverSeveralPages() throws Exception
	{
		TestStart.start();
		InAppBillingService store = TestStart.playStore();
		for (String sku : new String[] { "a", "b", "c" }) store.own(sku);
		GoogleIAPPlugin.instance().TryGetUsableList();
		TestStart.untilGooglePlayAnswers();
		// Three purchase messages, one per owned item in the order a, b, c, then LISTED. They come
		// over several pages, so the continuation token is exercised too.
		assertEquals(4, UnityPlayer.messages.size());
		for (int i = 0; i < 3; i++)
		{
			String sku = "abc".substring(i, i + 1); // json|signature|sku
			// Each message must hold JSON naming the SKU, then a signature of word characters,
			// then the SKU again.
			assertTrue(UnityPlayer.messages.get(i).matches(Pattern.quote(PURCHASE) + "\\{.*\"productId\":\"" + sku + "\".*\\}\\|\\w+\\|" + sku + "\\)"));
		}
		assertEquals(LISTED, UnityPlayer.messages.get(3));
	}

	@Test
	public void failsWithoutBillingServiceAndOnErrorResponse() throws Exception
	{
		TestStart.start();
		// There is no playStore yet, so startSetup finds no service and the plugin reports
		// NotSupport.
		GoogleIAPPlugin.instance().TryGetUsableList();
		TestStart.untilGooglePlayAnswers();
		is("InAppPurchase.OnUsableListFailed(NotSupport)");
		InAppBillingService store = TestStart.playStore();
		store.own("gem");
		// The owned item makes getBuyIntent refuse with response 7. That is reported before any
		// screen opens, so no pay step is needed.
		GoogleIAPPlugin.instance().TryPurchase("gem", "");
		TestStart.untilGooglePlayAnswers();
		is("InAppPurchase.OnPurchaseFailed(Error purchasing: IabResult: Unable to buy item. (response 7))");
	}
}
