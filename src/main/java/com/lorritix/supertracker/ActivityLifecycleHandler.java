/*
 * Implements Application.ActivityLifecycleCallbacks so that every callback goes through report(),
 * which keeps only activities of the target class and passes one fixed event name to the native
 * activityLifecycleEvent. The class is fixed at construction, and the event strings are the whole
 * interface the native side sees.
 */
package com.lorritix.supertracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Reports the lifecycle events of the main activity's class to the native tracker, on the main
 * thread, by event name. Activities of other classes are not reported.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks
{
    /**
     * Checked with isInstance, so subclasses of the target class are reported too; it must not be
     * null, or every callback throws NullPointerException.
     */
    private final Class _targetActivityClass;

    public ActivityLifecycleHandler( Class targetActivityClass )
    {
        _targetActivityClass = targetActivityClass;
    }

    /**
     * Implemented in native code; the library that defines it must be loaded before the first
     * callback, or the call throws UnsatisfiedLinkError.
     */
    private native static void activityLifecycleEvent( String event );

    private void report( Activity activity, String event )
    {
        if (_targetActivityClass.isInstance( activity ))
        {
            activityLifecycleEvent( event );
        }
    }

    @Override
    public void onActivityCreated( Activity activity, Bundle savedInstanceState )
    {
        // The event names are what the native tracker receives; renaming one changes what it is
        // told, not which callback fires.
        report( activity, "created" );
    }

    @Override
    public void onActivityStarted( Activity activity )
    {
        report( activity, "started" );
    }

    @Override
    public void onActivityResumed( Activity activity )
    {
        report( activity, "resumed" );
    }

    @Override
    public void onActivityPaused( Activity activity )
    {
        report( activity, "paused" );
    }

    @Override
    public void onActivityStopped( Activity activity )
    {
        report( activity, "stopped" );
    }

    @Override
    public void onActivitySaveInstanceState( Activity activity, Bundle outState )
    {
        report( activity, "saveInstanceState" );
    }

    @Override
    public void onActivityDestroyed( Activity activity )
    {
        report( activity, "destroyed" );
    }
}
