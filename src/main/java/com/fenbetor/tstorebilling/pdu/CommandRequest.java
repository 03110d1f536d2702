/*
 * Holds a billing command as a method name plus a Parameter with an app ID, an optional action and
 * product IDs, all in public final fields that a JSON converter can read. Instances come only from
 * the static factories, because both constructors are private.
 */
package com.fenbetor.tstorebilling.pdu;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {

	public final String method;
	public final Parameter param;

	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}
	
	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method, param);
	}
	
	public static class Parameter {
		
		public final String appid;
		public final List<String> product_id;
		public final String action;
		
		/**
		 * Copies the varargs into a new list, so a null array gives an empty product_id list.
		 */
		private Parameter(String appid, String action, String ... pid) {
			this.product_id = new ArrayList<String>();
			this.appid = appid;
			this.action = action;
			if(pid != null) {
				for(String e : pid) {
					product_id.add(e);
				}
			}
		}
		
		private Parameter(String appid, String ... pid) {
			this.product_id = new ArrayList<String>();
			this.appid = appid;
			this.action = null;
			if(pid != null) {
				for(String e : pid) {
					product_id.add(e);
				}
			}
		}
		
		/**
		 * Called with two strings, for example makeParam(a, "x"), this overload runs and gives
		 * product_id [x] with a null action.
		 */
		public static Parameter makeParam(String appid, String ... pid) {
			return new Parameter(appid, pid);
		}
		
		/**
		 * Chosen when the third argument is a String[], as in makeItemUse, because a fixed-arity
		 * match wins over varargs.
		 */
		public static Parameter makeParam(String appid, String action, String[] pid) {
			return new Parameter(appid, action, pid);
		}
	}
}
