package com.lorritix.facebook;

/**
 * Bridge between native code and FacebookHelper. Each async request takes a promiseId owned by the
 * native side. Every onResult settles that promise: nativeFulfillRequestPromise on success, or
 * nativeSetRequestException with the helper's message on failure. A helper that never calls back
 * leaves the promise pending.
 */
public class FacebookNativeInterface
{
    public static native String nativeGetFBAppNamespace();
    public static native boolean nativeIsNetworkReachable();
    public static native void nativeSetHasRequiredPermissionsForLogin();
    public static native int nativeGetMaxFriendsPerRequest();
    public static native boolean nativeUseStructuredRequests();

    public static native void nativeFulfillRequestPromise(long requestId);
    public static native void nativeSetRequestException(long requestId, String message);

    /**
     * A status pointer is the same value that _requestFacebookMe, _requestFriends and
     * _requestInvitableFriends receive as jniPtrRetrievedInfo. nativeDeleteLoginStatusPointer
     * releases it.
     */
    public static native boolean nativeLoginStatusPointerExpired(long statusPointer);
    public static native void nativeDeleteLoginStatusPointer(long statusPointer);
    public static native void nativeAddAppFriend(UserData user);
    public static native void nativeAddRetrievedFriend(UserData user);
    public static native void nativeSetLaunchUrl(String url);
    public static native boolean nativeHasPublishPermission();

    public static native String nativeGetObjectIdForRequest(int requestType);
    public static native void nativeSetPlayerData(UserData user);
    public static native void nativeAddGameRequestSentFbIds(String[] fbIds);
    public static native void nativeSetRetrievedUser(UserData user);

    // Requests

    /**
     * Requests a login
     * @param promiseId    refers to the promise we'll fulfill on the native part of the java code
     */
    public static void _requestLogin(final long promiseId, boolean allowCachedToken)
    {
        // allowCachedToken is passed to the helper unchanged. The method returns at once, and the
        // result arrives only through the callback.
        FacebookHelper.getInstance().login(allowCachedToken, new FacebookHelper.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String exceptionStr)
            {
                if (success)
                {
                    FacebookNativeInterface.nativeFulfillRequestPromise(promiseId);
                }
                else
                {
                    FacebookNativeInterface.nativeSetRequestException(promiseId, exceptionStr);
                }
            }
        });
    }

    /**
     * Check if access token is valid
     */
    public static boolean _hasValidAccessToken()
    {
        // Synchronous check with no network request and no promise.
        return FacebookHelper.getInstance().isLoggedIn();
    }

    /**
     * Request a new token
     */
    public static void _requestRefreshToken(final long promiseId)
    {
        // A token refresh is served by checking the login status. The promise settles with
        // whatever outcome that check reports.
        FacebookHelper.getInstance().checkLoginStatus(new FacebookHelper.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String exceptionStr)
            {
                if (success)
                {
                    FacebookNativeInterface.nativeFulfillRequestPromise(promiseId);
                }
                else
                {
                    FacebookNativeInterface.nativeSetRequestException(promiseId, exceptionStr);
                }
            }
        });
    }

    /**
     * Logs out from the social network
     */
    public static void _logOut()
    {
        // Fire-and-forget: there is no promise, so the native side gets no confirmation.
        FacebookHelper.getInstance().logOut();
    }

    /**
     * ára des que s'hagi completat un login
     * @param promiseId    refers to the promise we'll fulfill on the native part of the java code
     * @param jniPtrRetrievedInfo  ens fa falta en algun lloc on guardar la info retornada
     */
    public static void _requestFacebookMe(final long promiseId, final long jniPtrRetrievedInfo)
    {
        // The pointer is handed to the helper so that fetched profile data can be stored on the
        // native side before the callback runs.
        FacebookHelper.getInstance().fetchUserProfile(jniPtrRetrievedInfo, new FacebookHelper.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String exceptionStr)
            {
                if (success)
                {
                    FacebookNativeInterface.nativeFulfillRequestPromise(promiseId);
                }
                else
                {
                    FacebookNativeInterface.nativeSetRequestException(promiseId, exceptionStr);
                }

                // This runs after the promise is settled, on success and failure alike, so every
                // onResult releases the pointer. Nothing may use jniPtrRetrievedInfo after this
                // line.
                FacebookNativeInterface.nativeDeleteLoginStatusPointer(jniPtrRetrievedInfo);
            }
        });
    }

    /**
     * request for friends
     * @param promiseId    refers to the promise we'll fulfill on the native part of the java code
     * @param jniPtrRetrievedInfo  ens fa falta en algun lloc on guardar la info retornada
     */
    public static void _requestFriends(final long promiseId, final long jniPtrRetrievedInfo)
    {
        FacebookHelper.getInstance().fetchFriends(jniPtrRetrievedInfo, new FacebookHelper.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String exceptionStr)
            {
                if (success)
                {
                    FacebookNativeInterface.nativeFulfillRequestPromise(promiseId);
                }
                else
                {
                    FacebookNativeInterface.nativeSetRequestException(promiseId, exceptionStr);
                }

                // As in _requestFacebookMe, the pointer is released after settling, whatever the
                // outcome.
                FacebookNativeInterface.nativeDeleteLoginStatusPointer(jniPtrRetrievedInfo);
            }
        });
    }

    /**
     * @param promiseId    refers to the promise we'll fulfill on the native part of the java code
     * @param jniPtrRetrievedInfo  ens fa falta en algun lloc on guardar la info retornada
     */
    public static void _requestInvitableFriends(final long promiseId, final long jniPtrRetrievedInfo)
    {
        FacebookHelper.getInstance().fetchInvitableFriends(jniPtrRetrievedInfo, new FacebookHelper.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String exceptionStr)
            {
                if (success)
                {
                    FacebookNativeInterface.nativeFulfillRequestPromise(promiseId);
                }
                else
                {
                    FacebookNativeInterface.nativeSetRequestException(promiseId, exceptionStr);
                }

                // As in _requestFacebookMe, the pointer is released after settling, whatever the
                // outcome.
                FacebookNativeInterface.nativeDeleteLoginStatusPointer(jniPtrRetrievedInfo);
            }
        });
    }

    /**
     * @param promiseId    refers to the promise we'll fulfill on the native part of the java code
     */
    public static void _requestPublishPermission(final long promiseId, boolean forceLogin)
    {
        // forceLogin is passed to the helper unchanged.
        FacebookHelper.getInstance().requestPublishPermissions(forceLogin, new FacebookHelper.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String exceptionStr)
            {
                if (success)
                {
                    FacebookNativeInterface.nativeFulfillRequestPromise(promiseId);
                }
                else
                {
                    FacebookNativeInterface.nativeSetRequestException(promiseId, exceptionStr);
                }
            }
        });
    }

    /**
     * @param promiseId    refers to the promise we'll fulfill on the native part of the java code
     */
    public static void _postFeed(final long promiseId, String content)
    {
        FacebookHelper.getInstance().postToFeed(content, new FacebookHelper.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String exceptionStr)
            {
                if (success)
                {
                    FacebookNativeInterface.nativeFulfillRequestPromise(promiseId);
                }
                else
                {
                    FacebookNativeInterface.nativeSetRequestException(promiseId, exceptionStr);
                }
            }
        });
    }

    /**
     * @param promiseId    refers to the promise we'll fulfill on the native part of the java code
     */
    public static void _getUser(final long promiseId, String userId)
    {
        // Request a User

        FacebookHelper.getInstance().fetchUserById(userId, new FacebookHelper.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String exceptionStr)
            {
                if (success)
                {
                    FacebookNativeInterface.nativeFulfillRequestPromise(promiseId);
                }
                else
                {
                    FacebookNativeInterface.nativeSetRequestException(promiseId, exceptionStr);
                }
            }
        });
    }

    /**
     * @param promiseId    refers to the promise we'll fulfill on the native part of the java code
     */
    public static void _postOpenGraph(final long promiseId, String action)
    {
        FacebookHelper.getInstance().sendOpenGraphAction(action, new FacebookHelper.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String exceptionStr)
            {
                if (success)
                {
                    FacebookNativeInterface.nativeFulfillRequestPromise(promiseId);
                }
                else
                {
                    FacebookNativeInterface.nativeSetRequestException(promiseId, exceptionStr);
                }
            }
        });
    }

    /**
     * @param promiseId    refers to the promise we'll fulfill on the native part of the java code
     */
    public static void _shareLink(final long promiseId, String content)
    {
        FacebookHelper.getInstance().shareLink(content, new FacebookHelper.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String exceptionStr)
            {
                if (success)
                {
                    FacebookNativeInterface.nativeFulfillRequestPromise(promiseId);
                }
                else
                {
                    FacebookNativeInterface.nativeSetRequestException(promiseId, exceptionStr);
                }
            }
        });
    }

    /**
     * @param promiseId    refers to the promise we'll fulfill on the native part of the java code
     */
    public static void _sendRequest(final long promiseId, int requestType, String[] ids, String msg, String data)
    {
        // The request type, recipient ids, message and data are passed to the helper unchanged.
        FacebookHelper.getInstance().sendGameRequest(requestType, ids, msg, data, new FacebookHelper.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String exceptionStr)
            {
                if (success)
                {
                    FacebookNativeInterface.nativeFulfillRequestPromise(promiseId);
                }
                else
                {
                    FacebookNativeInterface.nativeSetRequestException(promiseId, exceptionStr);
                }
            }
        });
    }

    /**
     * Synchronous. The answer reflects the permissions the helper currently holds.
     */
    public static boolean hasGrantedPermission(String permission)
    {
        return FacebookHelper.getInstance().hasPermission(permission);
    }

    /**
     * Plain carrier handed to nativeSetPlayerData, nativeSetRetrievedUser, nativeAddAppFriend and
     * nativeAddRetrievedFriend. Native code can read these objects only by field name and type, so
     * renaming or retyping a field breaks the native side. Unset fields keep Java defaults: null
     * strings, false, and 0 for both age bounds.
     */
    public static class UserData
    {
        public String  id;
        public String  name;
        public String  first_name;
        public String  last_name;
        public String  picture;
        public String  gender;
        public String token_for_business;
        public boolean is_silhouette;
        public int age_range_min;
        public int age_range_max;
    }
}
