/*
 * Tracks a bound in-app billing service and records which billing API level it answered for. bind
 * stores the activity and asks the system to bind. The system then calls onServiceConnected, which
 * wraps the binder and runs checkBillingSupport, so supportLevel stays -1 until a connection has
 * arrived. unbind only releases the binding once a connection exists and both a service and an
 * activity are held.
 */
package com.lorritix.iab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.lorritix.core.CriminalCase;
import com.lorritix.utils.Console;

public class BillingServiceConnection implements ServiceConnection {
	protected static String TAG = "IAB_SERVICE_CONNECTION";
	
	protected IInAppBillingService service;
	
	public IInAppBillingService getService() {
		return service;
	}
	
	protected Activity activity;
	// 0: billing v3 available, 1: billing v2 available, -1: unavailable
	protected int supportLevel = -1;
	protected boolean connected = false;
	/**
	 * Set by unbind and cleared in onServiceDisconnected, so repeated unbind calls on one
	 * connection issue unbindService at most once.
	 */
	protected boolean unbindRequested = false;
	
	public int getSupportLevel() {
		return supportLevel;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		connected = true;
		service = IInAppBillingService.Stub.asInterface(binder);
		
		this.checkBillingSupport();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		connected = true;
		unbindRequested = false;
		service = null;
	}
	
	public void bind(Activity activity, Intent serviceIntent) {
		this.activity = activity;
		// BIND_AUTO_CREATE starts the service if needed; supportLevel is filled in later, when
		// onServiceConnected runs.
		activity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}
	
	public void unbind() {
		if (connected && !unbindRequested) {
			if (service != null && activity != null) {
				unbindRequested = true;
				activity.unbindService(this);
			}
		}
	}
	
	/**
	 * Tries version 3 first, and version 2 only when supportLevel did not become 0. A result of 0
	 * for version 3 gives 0; a non-zero result for 3 and 0 for 2 gives 1; non-zero for both ends
	 * at -1. A RemoteException on the version 3 call leaves the previous supportLevel in place
	 * before the version 2 decision.
	 */
	public void checkBillingSupport() {
		if (service == null) {
			this.supportLevel = -1;
			return;
		}
		
		try {
			// v3 is supported!
			if (service.a(3, CriminalCase.getContext().getPackageName(), "inapp") == 0) {
				this.supportLevel = 0;
			} else {
				this.supportLevel = -1;
			}
		} catch (RemoteException e) {
			Console.log(TAG, "[IAB] Billing V3 not supported on device", Console.Level.ERROR);
			e.printStackTrace();
		}
		catch(NullPointerException exception){
			this.supportLevel = -1;
		}
		
		// if v3 not supported, check for v2!
		if (this.supportLevel != 0) {
			try {
				// v2 is supported!
				if (service.a(2, CriminalCase.getContext().getPackageName(), "inapp") == 0) {
					this.supportLevel = 1;
				}
			} catch (RemoteException e) {
				Console.log(TAG, "[IAB] Billing V2 not supported on device", Console.Level.ERROR);
				e.printStackTrace();
			}
			catch(NullPointerException exception){
				this.supportLevel = -1;
			}
			
			// neither v3 nor v2 is supported
			if (this.supportLevel != 1) {
				Console.log(TAG, "[IAB] Google Play Store is not available", Console.Level.ERROR);
				this.supportLevel = -1;
			}
		}
	}
}
