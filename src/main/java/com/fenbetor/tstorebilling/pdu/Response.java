/*
 * Mirrors the answer that Gson fills in: a result block with code, message, transaction id,
 * receipt and product list.
 */
package com.fenbetor.tstorebilling.pdu;

import java.util.ArrayList;
import java.util.List;

public class Response {

	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
		/**
		 * Gson keeps field defaults for fields absent from the JSON, so an answer without
		 * "product" leaves an empty list rather than null.
		 */
		public List<Product> product = new ArrayList<Product>();
	}

	public static class Product {
		public String id;

		@Override
		public String toString() {
			return id;
		}
	}

	@Override
	public String toString() {
		return "code:" + result.code + ", message:" + result.message + ", txid:" + result.txid
				+ ", receipt:" + result.receipt + ", product:" + result.product;
	}
}
