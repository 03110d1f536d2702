package com.fenbetor.tstorebilling.helper;

import com.fenbetor.tstorebilling.pdu.CommandRequest;
import com.fenbetor.tstorebilling.pdu.Response;
import com.fenbetor.tstorebilling.pdu.VerifyReceipt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter implements Converter {

	@Override
	public String toJson(CommandRequest request) {
		try {
			JSONObject param = new JSONObject();
			param.put("appid", request.param.appid);
			param.put("product_id", new JSONArray(request.param.product_id));
			param.put("action", request.param.action);
			return new JSONObject().put("method", request.method).put("param", param).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public Response fromJson(String json) {
		try {
			JSONObject result = new JSONObject(json).getJSONObject("result");
			Response response = new Response();
			response.result = new Response.Result();
			response.result.code = result.getString("code");
			response.result.message = result.optString("message", null);
			response.result.txid = result.optString("txid", null);
			response.result.receipt = result.optString("receipt", null);
			JSONArray products = result.optJSONArray("product");
			for (int i = 0; products != null && i < products.length(); i++) {
				Response.Product product = new Response.Product();
				product.id = products.getJSONObject(i).optString("id", null);
				response.result.product.add(product);
			}
			return response;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public VerifyReceipt fromJson2VerifyReceipt(String json) {
		try {
			JSONObject answer = new JSONObject(json);
			VerifyReceipt receipt = new VerifyReceipt();
			receipt.status = answer.optInt("status");
			receipt.detail = answer.optString("detail", null);
			receipt.message = answer.optString("message", null);
			return receipt;
		} catch (JSONException e) {
			return null;
		}
	}
}
