/*
 * Base class for helpers that need the game activity: it holds a CriminalCase reference, forwards
 * runnables to that activity's GL or UI thread, and provides empty lifecycle callbacks for
 * subclasses to override. Both run methods silently drop the runnable while no activity is set, so
 * setActivity must come first.
 */
package com.lorritix.helpers;

import android.content.Intent;
import android.os.Bundle;

import com.lorritix.core.CriminalCase;

public class BaseHelper
{
	protected CriminalCase activity;
	
	public void setActivity(CriminalCase pActivity)
	{
		activity = pActivity;
	}

	public CriminalCase getActivity()
	{
		return activity;
	}
	
    public void runOnGlThread(Runnable pRunnable)
    {
		if (activity != null)
		{
			activity.runOnGLThread(pRunnable);
		}
    }

	public void runOnUiThread(Runnable pRunnable)
    {
		if (activity != null)
		{
			activity.runOnUiThread(pRunnable);
		}
    }
	
	/**
	 * The hooks from here down do nothing; a subclass overrides only the ones it needs.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
	}
	
	public void onStart()
	{
	}
	
	public void onDestroy()
	{
	}
	
	public void onPause()
	{
	}
	
	public void onResume()
	{
	}
	
	public void onStop()
	{
	}
	
	public void onBackPressed()
	{
	}
	
	public void onRestart()
	{
	}
	
	public void onLowMemory()
	{
	}
}
