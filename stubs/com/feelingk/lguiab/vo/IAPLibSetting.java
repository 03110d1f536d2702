package com.feelingk.lguiab.vo;

import android.content.Context;

import com.feelingk.lguiab.LguIAPLib;

/**
 * Stand-in of LG U+'s library settings: of the values given, only the listener is used.
 */
public class IAPLibSetting
{
	public final LguIAPLib.OnClientListener listener;

	public IAPLibSetting(Context context, String appId, String bpIp, String bpPort, boolean commercial, LguIAPLib.OnClientListener listener)
	{
		this.listener = listener;
	}
}
