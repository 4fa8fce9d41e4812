/*
 * Static entry point that passes a share request and its three strings to the ShareHelper
 * singleton.
 */
package com.lorritix.share;

import com.lorritix.helpers.BaseHelper;

public class ShareNativeInterface extends BaseHelper
{
    // Share
    public static void share(String textFacebook, String textDefault, String shareTitle)
    {
        ShareHelper.getInstance().shareContent(textFacebook, textDefault, shareTitle);
    }
}
