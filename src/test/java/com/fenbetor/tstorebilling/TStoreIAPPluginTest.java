/*
 * Drives TStoreIAPPlugin through IapPlugin, whose static sell flag and owned set decide its
 * answers, and reads the results from UnityPlayer.messages. It also checks store-app detection and
 * the JSON Converter, and swaps mPlugin for one that answers everything with an empty response.
 */
package com.fenbetor.tstorebilling;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.fenbetor.TestStart;
import com.fenbetor.tstorebilling.helper.*;
import com.fenbetor.tstorebilling.pdu.CommandRequest;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TStoreIAPPluginTest
{
	static final String P = "InAppPurchase.OnPurchase", C = "InAppPurchase.OnConsume";
	/**
	 * m is the same list the plugin's Unity messages land in, so last() is the newest reply.
	 */
	List<String> m = UnityPlayer.messages;
	Activity a;
	TStoreIAPPlugin t;

	@Before
	public void setUp() throws Exception
	{
		// Both are reset before start, so each test begins unpaid with nothing owned.
		IapPlugin.sell = false;
		IapPlugin.owned.clear();
		a = TestStart.start();
		t = TStoreIAPPlugin.instance();
	}

	String last()
	{
		return m.get(m.size() - 1);
	}

	@Test
	public void purchaseFailsUnpaidAndSucceedsWhenSold()
	{
		// TryPurchase returns true even though the purchase fails; the failure arrives only as a
		// Unity message.
		assertTrue(t.TryPurchase("gem"));
		assertEquals(P + "Failed(Failed to request to purchase a item)", last());
		IapPlugin.sell = true;
		assertTrue(t.TryPurchase("gem"));
		// Success carries a TX-numbered transaction id, an RC-numbered receipt and the product, as
		// in TX1|RC1|gem.
		assertTrue(last(), last().matches("InAppPurchase\\.OnPurchaseSuccess\\(TX\\d+\\|RC\\d+\\|gem\\)"));
	}

	@Test
	public void consumeFailsUnlessOwned()
	{
		t.TryConsume("gem");
		assertEquals(C + "Failed(Failed to change_product_properties with subtract_points)", last());
		IapPlugin.owned.add("gem");
		assertTrue(t.TryConsume("gem"));
		assertEquals(C + "Success(code:0000, message:used, txid:null, receipt:null, product:[gem])", last());
	}

	@Test
	public void checkTStoreAppFindsTheStorePackage()
	{
		assertFalse(t.checkTStoreApp());
		PackageInfo p = new PackageInfo();
		p.packageName = "com.skt.skaf.A000Z00040";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		shadowOf(a.getPackageManager()).installPackage(p);
		assertTrue(t.checkTStoreApp());
	}

	@Test
	public void converterWritesRequestsAndRejectsWhatIsNoAnswer()
	{
		CommandRequest r = CommandRequest.makeRequest("change_product_properties",
				CommandRequest.Parameter.makeParam("app", "subtract_points", new String[] {"a", "b"}));
		Converter c = new GsonConverter();
		assertEquals("{\"method\":\"change_product_properties\",\"param\":{\"appid\":\"app\","
				+ "\"product_id\":[\"a\",\"b\"],\"action\":\"subtract_points\"}}", c.toJson(r));
		assertNull(c.fromJson("not json"));
		// Valid JSON that is not a full answer gives null, as does text that is not JSON at all.
		assertNull(c.fromJson("{\"code\":\"0000\"}"));
	}

	@Test
	public void emptyAnswerAndEmptyProduct()
	{
		// This plugin answers every request with an empty response and returns null. Each call
		// therefore reports two failures, one for the data and one for the request, and returns
		// false.
		t.mPlugin = new IapPlugin()
		{
			public Bundle sendPaymentRequest(String json, RequestCallback c)
			{
				return sendCommandRequest(json, c);
			}

			public Bundle sendCommandRequest(String json, RequestCallback c)
			{
				c.onResponse(new IapResponse(""));
				return null;
			}
		};
		assertFalse(t.TryPurchase("gem"));
		assertFalse(t.TryConsume("gem"));
		assertEquals(Arrays.asList(P + "Failed(onResponse() response data is null)", P + "Failed(request call fail)",
				C + "Failed(no data)", C + "Failed(request call fail)"), m);
		// Goes back to IapPlugin's own answers before the empty product id is tried.
		t.mPlugin = IapPlugin.getPlugin(a, "release");
		IapPlugin.sell = true;
		t.TryPurchase("");
		assertEquals(P + "Failed(product count zero)", last());
	}
}
