/*
 * Stand-in of the T store in-app purchase SDK's answer (com.skplanet.dodo.IapResponse): the store's
 * JSON answer as bytes, as TStoreIAPPlugin reads it.
 */
package com.skplanet.dodo;

import java.nio.charset.Charset;

public class IapResponse
{
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final byte[] content;

	public IapResponse(String content)
	{
		this.content = content.getBytes(UTF8);
	}

	public int getContentLength()
	{
		return content.length;
	}

	public String getContentToString()
	{
		return new String(content, UTF8);
	}
}
