/*
 * Shares text, and where possible a bundled JPEG, through a chooser limited to a fixed set of app
 * packages. shareContent decodes the asset image, re-encodes it and writes it to a file in
 * external storage. It then queries the apps that accept plain-text ACTION_SEND and builds one
 * package-targeted intent for each matching one. The first intent becomes the chooser's base and
 * the rest become extra initial intents, started on the UI thread. onActivityResult deletes any
 * file at that path on whatever result it receives, so the image is meant to exist only between a
 * share and its result.
 */
package com.lorritix.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;

import com.lorritix.helpers.BaseHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper extends BaseHelper
{
    /**
     * Lazily created singleton with no synchronization.
     */
    private static ShareHelper instance = null;

    // Allowed share target apps
    private final String facebookPackage = "com.facebook.katana";
    private final String twitterPackage = "com.twitter.android";
    private final String gmailPackage = "com.google.android.gm";
    private final String emailPackage = "com.google.android.email";
    private final String talkPackage = "com.google.android.talk";
    private final String plusPackage = "com.google.android.apps.plus";
    private final String messengerPackage = "com.facebook.orca";

    /**
     * A path inside the APK assets opened through AssetManager, not a file system path.
     */
    private final String imagePath = "data/app/ui/loading/img_share.jpg";
    /**
     * The attached URI is built from this prefix plus imageFileName, not from imageFile's own
     * path.
     */
    private final String sdcardUriPrefix = "file:///sdcard/";
    private final String imageFileName = "criminalcase.jpg";

    public static ShareHelper getInstance()
    {
        if (instance == null)
        {
            instance = new ShareHelper();
        }
        return instance;
    }

    public void shareContent(final String textFacebook, final String textDefault, final String shareTitle)
    {
        // Add the allowed apps
        final ArrayList<String> allowedPackages = new ArrayList<String>();
        allowedPackages.add(facebookPackage);
        allowedPackages.add(twitterPackage);
        allowedPackages.add(gmailPackage);
        allowedPackages.add(emailPackage);
        allowedPackages.add(talkPackage);
        allowedPackages.add(plusPackage);
        allowedPackages.add(messengerPackage);

        // Load share image
        InputStream inputStream = null;

        final AssetManager am = activity.getAssets();
        try
        {
            // On failure inputStream stays null, so no file is written, imageFile stays null and
            // every target gets text only.
            inputStream = am.open(imagePath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        File imageFile = null;
        // Write it to local sdCard
        if (inputStream != null)
        {
            final BufferedInputStream bis = new BufferedInputStream(inputStream);
            final Bitmap bm = BitmapFactory.decodeStream(bis);
            try
            {
                bis.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
            final ByteArrayOutputStream  baos = new ByteArrayOutputStream() ;
            // The bytes written below are this quality-100 re-encoding, not the asset's original
            // bytes.
            bm.compress(Bitmap.CompressFormat.JPEG, 100 , baos) ;
            
            imageFile = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + imageFileName);
            
            // An existing file is not rewritten; a file left by an earlier share that was never
            // deleted is attached as it is.
            if (!imageFile.exists())
            {
                try
                {
                    imageFile.createNewFile();
                    try (FileOutputStream fos = new FileOutputStream(imageFile))
                    {
                        fos.write(baos.toByteArray());
                    }

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // No image is attached, and no partial file is left for the next share
                    imageFile.delete();
                    imageFile = null;
                }
            }
        }

        // Start sharing process
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // Only apps that handle plain-text ACTION_SEND are considered, even though image targets
        // later get image/jpeg.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty())
        {
            for (ResolveInfo resolveInfo : resInfo)
            {
                String packageName = resolveInfo.activityInfo.packageName;
                for (String allowedPackage : allowedPackages)
                {
                    // An activity matches when its package name is contained in an allowed name,
                    // e.g. com.twitter.android in twitterPackage. The break stops after the first
                    // match, so each resolved activity adds at most one intent.
                    if (allowedPackage.toLowerCase().contains(packageName))
                    {
                        Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShare.setType("text/plain");

                        // The facebookPackage and messengerPackage targets get textFacebook with
                        // no image. Every other matched target gets textDefault, plus the image as
                        // EXTRA_STREAM with type image/jpeg when the file was written.
                        if (!packageName.toLowerCase().contains(facebookPackage) && !packageName.toLowerCase().contains(messengerPackage))
                        {
                            if (imageFile != null)
                            {
                                targetedShare.setType("image/jpeg");
                                targetedShare.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(sdcardUriPrefix + imageFileName));
                            }
                            targetedShare.putExtra(android.content.Intent.EXTRA_TEXT, textDefault);
                        }
                        else
                        {
                            targetedShare.putExtra(android.content.Intent.EXTRA_TEXT, textFacebook);
                        }

                        // setPackage binds each intent to its own app, so each chooser entry opens
                        // the app it was built for.
                        targetedShare.setPackage(packageName);
                        targetedShareIntents.add(targetedShare);
                        break;
                    }
                }
            }
        }

        // Run on UI Thread
        final List<Intent> intents = targetedShareIntents;
        activity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // No allowed app to share with
                if (intents.isEmpty())
                {
                    return;
                }
                try
                {
                    // remove(0) takes the first intent as the chooser's base, so it is not
                    // repeated among the initial intents.
                    Intent chooserIntent = Intent.createChooser(intents.remove(0), shareTitle);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[] { }));
                    // onActivityResult does not check request code 1; it deletes the image on any
                    // result it receives.
                    ShareHelper.this.activity.startActivityForResult(chooserIntent, 1);
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }

            }
            
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Delete local image
        File imageFile = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + imageFileName);
        // Rebuilds the same path shareContent used, because the File from that call is not kept;
        // if no file exists, nothing happens.
        if (imageFile.exists())
        {
            imageFile.delete();
        }
    }

}
