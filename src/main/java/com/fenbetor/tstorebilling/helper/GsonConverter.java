/*
 * Converts the store protocol's request objects to JSON and its answers back, using Gson. Every
 * answer that cannot be parsed, or is incomplete, becomes null, so callers need only a null check.
 */
package com.fenbetor.tstorebilling.helper;

import com.fenbetor.tstorebilling.pdu.CommandRequest;
import com.fenbetor.tstorebilling.pdu.Response;
import com.fenbetor.tstorebilling.pdu.VerifyReceipt;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonConverter implements Converter {

	private final Gson gson = new Gson();

	@Override
	public String toJson(CommandRequest request) {
		return gson.toJson(request);
	}

	@Override
	public Response fromJson(String json) {
		try {
			Response response = gson.fromJson(json, Response.class);
			// Gson yields null for empty input. An answer without result or result.code is treated
			// as unusable too, which also keeps Response.toString from reaching a null result.
			if (response == null || response.result == null || response.result.code == null) {
				return null;
			}
			return response;
		} catch (JsonParseException e) {
			return null;
		}
	}

	@Override
	public VerifyReceipt fromJson2VerifyReceipt(String json) {
		try {
			// Unlike fromJson, no fields are checked here: a missing status simply stays 0.
			return gson.fromJson(json, VerifyReceipt.class);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
