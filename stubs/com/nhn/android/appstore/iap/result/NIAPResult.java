package com.nhn.android.appstore.iap.result;

/**
 * Stand-in of Naver App Store's result: what was asked, how it ended, and the answer and extra
 * value as JSON text.
 */
public class NIAPResult
{
	public enum RequestType
	{
		PAYMENT("payment request");

		private final String desc;

		RequestType(String desc)
		{
			this.desc = desc;
		}

		public String getDesc()
		{
			return desc;
		}
	}

	public enum ResultType
	{
		SUCCESS, CANCELED, ERROR
	}

	private final RequestType requestType;
	private final ResultType resultType;
	private final String result;
	private final String extraValue;

	public NIAPResult(RequestType requestType, ResultType resultType, String result, String extraValue)
	{
		this.requestType = requestType;
		this.resultType = resultType;
		this.result = result;
		this.extraValue = extraValue;
	}

	public RequestType getRequestType()
	{
		return requestType;
	}

	public ResultType getResultType()
	{
		return resultType;
	}

	public String getResult()
	{
		return result;
	}

	public String getExtraValue()
	{
		return extraValue;
	}
}
