/*
 * Shows a "rate this app" dialog on the UI thread and remembers the user's final answer in a
 * private SharedPreferences file named "appRating". setActivity must be called before
 * showRatingAlert, because posting to the UI thread, building the dialog and reading the package
 * name all use the stored activity. The positive and negative buttons both store
 * neverShowAgain=true, so later calls show nothing. The optional neutral button only dismisses, so
 * the dialog can appear again.
 */
package com.lorritix.helpers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lorritix.core.CriminalCase;

public class AppRaterHelper
{
	/**
	 * Set by setActivity and read from inside the posted runnable and the click handlers.
	 */
	private static CriminalCase activity;
	private static SharedPreferences preferences = null;
	
	public static void setActivity(CriminalCase activity)
	{
		AppRaterHelper.activity = activity;
	}

	public static void showRatingAlert(
		final String title, 
		final String message, 
		final String yesText, 
		final String laterText, 
		final String noText, 
		final boolean laterEnabled)
	{
		AppRaterHelper.activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The flag is read inside the runnable, so it reflects any answer committed before
				// this dialog is about to be shown.
				preferences = CriminalCase.getContext().getSharedPreferences("appRating", Context.MODE_PRIVATE);
				boolean never = preferences.getBoolean("neverShowAgain", false);
				
				if (never == false)
				{
					final SharedPreferences.Editor editor = preferences.edit();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(AppRaterHelper.activity);
					builder.setTitle(title)
						   .setMessage(message)
						   .setPositiveButton(yesText, new DialogInterface.OnClickListener()
						   {
							public void onClick(DialogInterface dialog, int id)
							{
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
								try
								{
									CriminalCase.getContext().startActivity(intent);
								}
								catch (ActivityNotFoundException e)
								{
									// No store app: the answer is still kept below
								}
								
								if (editor != null)
								{
									editor.putBoolean("neverShowAgain", true);
									// commit writes synchronously on the UI thread, so the flag is
									// saved before the dialog closes.
									editor.commit();
								}
								
								dialog.dismiss();
							}
						   })
						   .setNegativeButton(noText, new DialogInterface.OnClickListener()
						   {
							public void onClick(DialogInterface dialog, int id)
							{
								if (editor != null)
								{
									editor.putBoolean("neverShowAgain", true);
									editor.commit();
								}
								 
								dialog.dismiss();
							}
						   });
					
					// Without the neutral button every way of answering through a button ends
					// further prompts.
					if (laterEnabled)
					{
						builder.setNeutralButton(laterText, new DialogInterface.OnClickListener()
						   {
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						   });
					}
					
					AlertDialog alert = builder.create();
					alert.show();
				}
			}});
	}
}
