/*
 * Static file helpers bound to one activity; setActivity caches its asset manager and
 * cache-directory path and must run before any other call. wipeAppLocalContent deletes a directory
 * tree, then restores two bundled assets into the files directory through copyFileToSD.
 * copyFileToSD creates the parent folders and replaces the destination. showLowDiskspaceWarning
 * shows a modal dialog on the UI thread and reports its dismissal to native code on the GL thread.
 */
package com.lorritix.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;

import com.lorritix.core.CriminalCase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtilsHelper
{
	/** The activity that started the process */
	private static CriminalCase activity;
	private static AssetManager assets;
	private static String temporaryPath;
		
	public static void setActivity(CriminalCase pActivity)
	{
		activity = pActivity;
		assets = activity.getAssets();
		temporaryPath = activity.getCacheDir().getAbsolutePath();
	}
	
	/**
	 * Returns true when the directory was created or already exists as a directory; with
	 * pWithParents, missing ancestors are created as well.
	 */
	private static boolean createDirectory(String pDirPath, boolean pWithParents)
	{
		boolean ok = true;
		File path = new File(pDirPath);
		if (pWithParents)
		{
			if (!path.mkdirs() && !path.isDirectory())
			{
				ok = false;
			}
		}
		else
		{
			if (!path.mkdir() && !path.isDirectory())
			{
				ok = false;
			}
		}
		return ok;
	}
	
	public static boolean wipeAppLocalContent(String pDirPath)
	{
		boolean ok;
		// The result reflects only the deletion; the copy results are ignored. The restored files
		// land at getFilesDir()/ca-bundle.pem and getFilesDir()/data/content/logo.png.
		ok = deleteDirectory(pDirPath);
        copyFileToSD("data/app/cert/ca-bundle.pem", activity.getFilesDir() + "/ca-bundle.pem");
        copyFileToSD("data/content/logo.png", activity.getFilesDir() + "/data/content/logo.png");
		return ok;
	}
	
	/**
	 * Depth-first, so each directory's children are removed before the directory itself. Returns
	 * false if the path still exists afterwards, including when it names a plain file, which this
	 * method never deletes.
	 */
	private static boolean deleteDirectory(String pDirPath)
	{
		boolean ok = true;
		File directory = new File(pDirPath);
		if (directory.exists() && directory.isDirectory())
		{
			File[] fileList = directory.listFiles();
			if (fileList != null)
			{
				for (File file : fileList)
				{
					if (file.isDirectory())
					{
						deleteDirectory(file.getAbsolutePath());
					}
					else
					{
						file.delete();
					}
				}
			}
			directory.delete();
		}
		if (directory.exists())
		{
			ok = false;
		}
		return ok;
	}

	public static String getTemporaryPath()
	{
		return temporaryPath;
	}
	
	public static boolean copyFileToSD(String assetFilePath, String fullFilePath)
	{
		boolean ok = true;

		File fullFile = new File(fullFilePath);
		if (fullFile.exists())
		{
			fullFile.delete();
		}

		try
		{
			// The parent is the text before the last separator, e.g.
			// .../files/data/content/logo.png gives .../files/data/content; a path with no
			// separator makes substring throw StringIndexOutOfBoundsException, which is not caught
			// here.
			File dir = new File(fullFilePath.substring(0, fullFilePath.lastIndexOf(File.separator)));
			createDirectory(dir.toString(), true);
			InputStream is = assets.open(assetFilePath);
			// The whole asset is read into one buffer sized by available() and written back in a
			// single call.
			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			FileOutputStream fos = new FileOutputStream(fullFilePath);
			fos.write(buffer);
			fos.close();
		}
		catch (IOException ex)
		{
			// An IOException, such as a missing asset or an unwritable target, returns false after
			// the old destination has already been deleted.
			ex.printStackTrace();
            ok = false;
		}
		
		return ok;
	}
	
	public final static void showLowDiskspaceWarning(final String title, final String message)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(message);
				// Because the dialog is not cancelable, it closes only through OK, which is the
				// path that notifies native code.
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The native callback is posted to the GL thread rather than called from
						// the UI click handler.
						activity.runOnGLThread(new Runnable()
						{
							public void run()
							{
								nativeOnLowDiskspaceWarningDismissed();
							}
						});
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Implemented natively through JNI; invoked only from the OK button above.
	 */
	public static native void nativeOnLowDiskspaceWarningDismissed();
}
