/* Part of the engine stand-in: the native methods of FacebookNativeInterface. */
package com.lorritix.engine;

import com.lorritix.facebook.FacebookNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookNativeInterface.class)
public class ShadowFacebookNativeInterface {
    @Implementation
    protected static String nativeGetFBAppNamespace() {
        Engine.record("FacebookNativeInterface.nativeGetFBAppNamespace");
        return Engine.get("fb.namespace", "");
    }

    @Implementation
    protected static boolean nativeIsNetworkReachable() {
        Engine.record("FacebookNativeInterface.nativeIsNetworkReachable");
        return Boolean.parseBoolean(Engine.get("fb.reachable", "true"));
    }

    @Implementation
    protected static void nativeSetHasRequiredPermissionsForLogin() {
        Engine.record("FacebookNativeInterface.nativeSetHasRequiredPermissionsForLogin");
    }

    @Implementation
    protected static int nativeGetMaxFriendsPerRequest() {
        Engine.record("FacebookNativeInterface.nativeGetMaxFriendsPerRequest");
        return Integer.parseInt(Engine.get("fb.maxFriends", "25"));
    }

    @Implementation
    protected static boolean nativeUseStructuredRequests() {
        Engine.record("FacebookNativeInterface.nativeUseStructuredRequests");
        return Boolean.parseBoolean(Engine.get("fb.structured", "false"));
    }

    @Implementation
    protected static void nativeFulfillRequestPromise(long requestId) {
        Engine.record("FacebookNativeInterface.nativeFulfillRequestPromise", requestId);
    }

    @Implementation
    protected static void nativeSetRequestException(long requestId, String message) {
        Engine.record("FacebookNativeInterface.nativeSetRequestException", requestId, message);
    }

    @Implementation
    protected static boolean nativeLoginStatusPointerExpired(long statusPointer) {
        Engine.record("FacebookNativeInterface.nativeLoginStatusPointerExpired", statusPointer);
        return Engine.pointerExpired(statusPointer);
    }

    @Implementation
    protected static void nativeDeleteLoginStatusPointer(long statusPointer) {
        Engine.record("FacebookNativeInterface.nativeDeleteLoginStatusPointer", statusPointer);
        Engine.deletePointer(statusPointer);
    }

    @Implementation
    protected static void nativeAddAppFriend(FacebookNativeInterface.UserData user) {
        Engine.record("FacebookNativeInterface.nativeAddAppFriend", user);
    }

    @Implementation
    protected static void nativeAddRetrievedFriend(FacebookNativeInterface.UserData user) {
        Engine.record("FacebookNativeInterface.nativeAddRetrievedFriend", user);
    }

    @Implementation
    protected static void nativeSetLaunchUrl(String url) {
        Engine.record("FacebookNativeInterface.nativeSetLaunchUrl", url);
    }

    @Implementation
    protected static boolean nativeHasPublishPermission() {
        Engine.record("FacebookNativeInterface.nativeHasPublishPermission");
        return Boolean.parseBoolean(Engine.get("fb.publish", "false"));
    }

    @Implementation
    protected static String nativeGetObjectIdForRequest(int requestType) {
        Engine.record("FacebookNativeInterface.nativeGetObjectIdForRequest", requestType);
        return Engine.get("fb.objectId." + requestType, "");
    }

    @Implementation
    protected static void nativeSetPlayerData(FacebookNativeInterface.UserData user) {
        Engine.record("FacebookNativeInterface.nativeSetPlayerData", user);
    }

    @Implementation
    protected static void nativeAddGameRequestSentFbIds(String[] fbIds) {
        Engine.record("FacebookNativeInterface.nativeAddGameRequestSentFbIds", (Object) fbIds);
    }

    @Implementation
    protected static void nativeSetRetrievedUser(FacebookNativeInterface.UserData user) {
        Engine.record("FacebookNativeInterface.nativeSetRetrievedUser", user);
    }
}
