package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's main activity (the real one hosts the Unity engine): a plain Activity.
 */
public class UnityPlayerActivity extends Activity
{
}
