package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player (the real one ships inside the Unity engine): instead of calling a
 * script on a game object, it records each message as "GameObject.Method(message)" and logs it.
 */
public class UnityPlayer
{
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		String line = gameObject + "." + method + "(" + message + ")";
		synchronized (messages)
		{
			messages.add(line);
		}
		Log.i("Unity", line);
	}
}
