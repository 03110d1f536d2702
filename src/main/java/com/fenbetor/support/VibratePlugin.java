/*
 * Wraps the system vibrator for Unity. Create stores the activity and builds the single instance,
 * whose constructor fetches the Vibrator, so Create must run before instance() or any vibration
 * call.
 */
package com.fenbetor.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

public class VibratePlugin
{
	private static VibratePlugin m_instance = null;
	public static Activity m_activity = null;
	private static Bundle m_savedInstanceState = null;
	Vibrator vibe;

    public VibratePlugin()
	{
		vibe = (Vibrator)m_activity.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public static void Create(Activity root, Bundle savedInstanceState)
	{
		m_activity = root;
		m_savedInstanceState = savedInstanceState;
		if (m_instance == null) 
		{
			m_instance = new VibratePlugin();
		}
	}
		
	public static VibratePlugin instance()
	{
		return m_instance;
	}
	
	/**
	 * The pattern alternates off and on durations in milliseconds; repeat is the index to loop
	 * from, or -1 to play the pattern once.
	 */
	public void VibratePattern(long pattern[], int repeat)
	{
		vibe.vibrate(pattern, repeat);
	}

	public void VibrateCancel()
	{
		vibe.cancel();
	}
}
