/*
 * Stand-in of the T store in-app purchase SDK (com.skplanet.dodo.IapPlugin), which no registry
 * serves. It plays the store: reads the request's product ids and answers with the store's JSON
 * through onResponse, at once. Unpaid by default; only tests set `sell` or fill `owned`.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IapPlugin
{
	public interface RequestCallback
	{
		void onResponse(IapResponse data);

		void onError(String reqid, String errcode, String errmsg);
	}

	/** Tests only: the store sells what a payment request asks for. */
	public static boolean sell = false;
	/** Tests only: the items the user owns (a sale adds to them, subtract_points uses them up). */
	public static final Set<String> owned = new HashSet<String>();
	private static int requests = 0;

	protected IapPlugin()
	{
	}

	public static IapPlugin getPlugin(Context context, String mode)
	{
		return new IapPlugin();
	}

	public Bundle sendPaymentRequest(String json, RequestCallback callback)
	{
		try
		{
			String pid = new JSONObject(json).getString("product_id");
			List<String> ids = new ArrayList<String>();
			if (pid.length() > 0)
				ids.add(pid);
			String id = "req" + (++requests);
			JSONObject result = result(sell, sell ? "sold" : "not paid", ids);
			if (sell)
			{
				owned.addAll(ids);
				result.put("txid", "TX" + requests).put("receipt", "RC" + requests);
			}
			return answer(callback, id, "purchase", result);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public Bundle sendCommandRequest(String json, RequestCallback callback)
	{
		try
		{
			JSONObject request = new JSONObject(json);
			JSONObject param = request.getJSONObject("param");
			JSONArray pids = param.getJSONArray("product_id");
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < pids.length(); i++)
				ids.add(pids.getString(i));
			boolean done = "change_product_properties".equals(request.getString("method"))
					&& "subtract_points".equals(param.optString("action"))
					&& !ids.isEmpty() && owned.containsAll(ids);
			if (done)
				owned.removeAll(ids);
			String id = "req" + (++requests);
			return answer(callback, id, request.getString("method"),
					result(done, done ? "used" : "not owned", ids));
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	private static JSONObject result(boolean ok, String message, List<String> ids) throws JSONException
	{
		JSONArray products = new JSONArray();
		for (String pid : ok ? ids : new ArrayList<String>())
			products.put(new JSONObject().put("id", pid));
		return new JSONObject().put("message", message).put("code", ok ? "0000" : "9999")
				.put("count", products.length()).put("product", products);
	}

	private static Bundle answer(RequestCallback callback, String id, String method, JSONObject result) throws JSONException
	{
		JSONObject answer = new JSONObject().put("api_version", "1").put("identifier", id)
				.put("method", method).put("result", result);
		callback.onResponse(new IapResponse(answer.toString()));
		Bundle bundle = new Bundle();
		bundle.putString("req.id", id);
		return bundle;
	}
}
