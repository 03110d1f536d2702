/*
 * Declares the JSON mapping for billing data: turning a command request into JSON, and parsing a
 * response or a receipt-verification result.
 */
package com.fenbetor.tstorebilling.helper;

import com.fenbetor.tstorebilling.pdu.CommandRequest;
import com.fenbetor.tstorebilling.pdu.Response;
import com.fenbetor.tstorebilling.pdu.VerifyReceipt;

public interface Converter {

	public String toJson(CommandRequest request);
	public Response fromJson(String json);
	public VerifyReceipt fromJson2VerifyReceipt(String json);
}
