/*
 * Unlike Play, which records a purchase only when the user completes its screen, this class takes
 * ownership as soon as getBuyIntent is called while selling, even if the buy intent is never
 * started.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in of Google Play's in-app billing service (the real one runs inside the Play Store app):
 * the binder that binding "com.android.vending.billing.InAppBillingService.BIND" hands back. It keeps
 * the owned purchases and answers UNPAID: a buy ends cancelled by the user and nothing is owned,
 * unless a test's own call sets it to sell (sell()) or gives it owned items (own(sku)).
 *
 * Register it as the device's Play Store would be: a ResolveInfo for the BIND intent (package
 * com.android.vending) added to the ShadowPackageManager, and this binder handed to
 * ShadowApplication.setComponentNameAndServiceForBindService.
 *
 * How a buy ends: getBuyIntent answers a PendingIntent (BUY_INTENT) that the app starts for its
 * request code. What Play's purchase screen would send back is left in resultCode and result:
 * RESULT_OK with RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE when selling, else
 * RESULT_CANCELED with RESPONSE_CODE 1 (user cancelled). The test hands both to the activity's
 * onActivityResult with the request code the buy intent was started for.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
	static final int PAGE = 2; // owned items per getPurchases answer; the rest follow a continuation token

	private final Context context;
	private final Map<String, String> owned = new LinkedHashMap<String, String>(); // sku -> purchase JSON
	private final Map<String, String> tokens = new HashMap<String, String>(); // purchase token -> sku
	private boolean selling;
	private int orders;
	public int resultCode;
	public Intent result;

	public InAppBillingService(Context context) {
		this.context = context;
	}

	public synchronized void sell() {
		selling = true;
	}

	public synchronized void own(String sku) {
		buy(sku, "");
	}

	private String buy(String sku, String payload) {
		String token = UUID.randomUUID().toString();
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("orderId", "GPA." + ++orders);
		p.put("packageName", context.getPackageName());
		p.put("productId", sku);
		p.put("purchaseTime", System.currentTimeMillis());
		p.put("purchaseState", 0);
		p.put("developerPayload", payload);
		p.put("purchaseToken", token);
		String json = new JSONObject(p).toString();
		owned.put(sku, json);
		tokens.put(token, sku);
		return json;
	}

	// No Google key here: a hash of the data stands in for its signature.
	private static String sign(String json) {
		return Integer.toHexString(json.hashCode());
	}

	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3; // OK : BILLING_UNAVAILABLE
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", 7); // ITEM_ALREADY_OWNED
			return answer;
		}
		result = new Intent();
		if (selling) {
			String json = buy(sku, developerPayload);
			result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", sign(json));
			resultCode = Activity.RESULT_OK;
		} else {
			result.putExtra("RESPONSE_CODE", 1);
			resultCode = Activity.RESULT_CANCELED;
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, 0));
		return answer;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		List<Map.Entry<String, String>> all = new ArrayList<Map.Entry<String, String>>(owned.entrySet());
		// packageName, type and apiVersion are ignored here, so subscriptions and inapp items come
		// back in one list, unlike Play. The continuation token is just the index of the next
		// item.
		int from = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
		int to = Math.min(all.size(), from + PAGE);
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (Map.Entry<String, String> e : all.subList(from, to)) {
			skus.add(e.getKey());
			data.add(e.getValue());
			signatures.add(sign(e.getValue()));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		if (to < all.size()) answer.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(to));
		return answer;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		String sku = tokens.remove(purchaseToken);
		if (sku == null) return 8; // ITEM_NOT_OWNED
		owned.remove(sku);
		return 0;
	}
}
