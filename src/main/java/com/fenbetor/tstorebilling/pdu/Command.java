/*
 * Names the protocol's commands. method() returns the constant's own name as the method sent, so
 * renaming a constant changes what is sent.
 */
package com.fenbetor.tstorebilling.pdu;

public enum Command {
	change_product_properties;

	public String method() {
		return name();
	}
}
