/*
 * Wraps Facebook SDK login, Graph API requests, link sharing and game requests for a native game
 * layer. Each outcome goes back through a ResultCallback, and fetched user data is pushed to
 * FacebookNativeInterface. onCreate must run first: it initialises the SDK and creates the one
 * CallbackManager. Login, publish-permission, share and game-request callbacks are registered on
 * that manager, and onActivityResult forwards activity results to it so those callbacks fire.
 * Graph requests run asynchronously; their handlers parse JSON into UserData and queue native
 * updates on the GL thread before reporting success. An inbound app-link URL is held as pending
 * and handed to native code on the next resume.
 */
package com.lorritix.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lorritix.helpers.BaseHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the Facebook SDK and the native side. Every ResultCallback result is posted to
 * the GL thread through runOnGlThread, never invoked on the thread that produced it.
 */
public class FacebookHelper extends BaseHelper {
    /**
     * Shared instance created on first getInstance call; the result helpers post through it, so
     * GL-thread posting always goes through this object even when another instance made the call.
     */
    private static FacebookHelper instance;

    /**
     * Stays null until onCreate runs, so onActivityResult and every method that registers a dialog
     * or login callback depend on onCreate having run first.
     */
    private CallbackManager callbackManager = null;
    /**
     * An empty string means no URL is pending; consumeLaunchUrl resets it to empty after each
     * delivery attempt.
     */
    private String pendingLaunchUrl = "";

    public FacebookHelper()
    {
    }

    /**
     * Lazily creates the instance on the first call and returns that same object on every later
     * call.
     */
    public static FacebookHelper getInstance() {
        if (FacebookHelper.instance == null) {
            FacebookHelper.instance = new FacebookHelper();
        }
        return FacebookHelper.instance;
    }

    /// Utils ////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the Graph API version is set and before the
        // CallbackManager is created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        FacebookSdk.setGraphApiVersion("v2.7");

        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Only a non-null app-link target replaces the pending URL, so an intent without one leaves
     * any earlier pending URL in place until it is consumed.
     */
    public void setLaunchUrl(Activity activity, Intent intent) {
        Uri uri = AppLinks.getTargetUrlFromInboundIntent(activity, intent);
        if (uri != null) {
            this.pendingLaunchUrl = uri.toString();
        }
    }

    /**
     * Sends the pending URL to native code only when it is non-empty, then always clears it, so
     * each URL is delivered at most once.
     */
    protected void consumeLaunchUrl() {
        if (!this.pendingLaunchUrl.isEmpty()) {
            FacebookNativeInterface.nativeSetLaunchUrl(this.pendingLaunchUrl);
        }
        this.pendingLaunchUrl = "";
    }

    @Override
    public void onResume() {
        // Any launch URL still pending is handed to native code when the game resumes.
        consumeLaunchUrl();
    }

    /**
     * The login check comes first because AccessToken.getCurrentAccessToken returns null when no
     * one is logged in, and calling getPermissions on it would throw.
     */
    public boolean hasPermission(final String permission) {
        if (!isLoggedIn()) {
            return false;
        }

        return AccessToken.getCurrentAccessToken().getPermissions().contains(permission);
    }

    /**
     * Logged in here just means a current access token exists; its expiry is not checked.
     */
    public boolean isLoggedIn() {
        return (AccessToken.getCurrentAccessToken() != null);
    }

    /**
     * success is true with a null errorType, or false with one of "PERMISSION_DECLINED",
     * "CANCELLED", "ERROR" or "INVALID_PARAM".
     */
    public interface ResultCallback {
        void onResult(final boolean success, final String errorType);
    }

    /**
     * A null callback is allowed and simply skipped; otherwise the call is queued on the GL thread
     * instead of running on the caller's thread.
     */
    private void notifySuccess(final ResultCallback callback) {
        if (callback != null) {
            getInstance().runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(true, null);
                }
            });
        }
    }

    private void notifyFailure(final ResultCallback callback, final String errorType) {
        if (callback != null) {
            getInstance().runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(false, errorType);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the CallbackManager is what lets the FacebookCallbacks registered by
        // login, requestPublishPermissions, shareLink and sendGameRequest receive the dialog
        // result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /// CheckLoginStatus ////
    public void checkLoginStatus(final ResultCallback callback) {
        // Reports success in every branch, so callers learn only that the check finished. With no
        // token the native permission flag is left untouched. With a token, the refresh runs
        // asynchronously and both outcomes set the flag and then report success.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            notifySuccess(callback);
        } else {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    FacebookNativeInterface.nativeSetHasRequiredPermissionsForLogin();
                    notifySuccess(callback);
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    FacebookNativeInterface.nativeSetHasRequiredPermissionsForLogin();
                    notifySuccess(callback);
                }
            });
        }
    }

    /// Login ////
    // When allowCachedToken is set and a valid token exists, the login dialog is skipped
    public void login(final boolean allowCachedToken, final ResultCallback callback) {

        // The dialog is skipped only when allowCachedToken is true and native code reports a valid
        // token. For example, allowCachedToken false always opens the dialog, even with a valid
        // token.
        if (!allowCachedToken || !FacebookNativeInterface._hasValidAccessToken()) {

            final List<String> PERMISSIONS = Arrays.asList("public_profile", "user_friends");
            LoginManager loginManager = LoginManager.getInstance();
            // A new callback is registered on the shared CallbackManager on each call, and it
            // reports to the callback passed in this time.
            loginManager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    handleLoginResult(loginResult);
                }

                public void handleLoginResult(LoginResult loginResult) {
                    // Denying either required read permission is reported as PERMISSION_DECLINED
                    // even though the login itself succeeded.
                    if (loginResult.getRecentlyDeniedPermissions().contains("public_profile") || loginResult.getRecentlyDeniedPermissions().contains("user_friends")) {
                        notifyFailure(callback, "PERMISSION_DECLINED");
                    } else {
                        notifySuccess(callback);
                    }
                }

                @Override
                public void onCancel() {
                    notifyFailure(callback, "CANCELLED");
                }

                @Override
                public void onError(FacebookException exception) {
                    notifyFailure(callback, "ERROR");
                }
            });
            loginManager.logInWithReadPermissions(getActivity(), PERMISSIONS);
        } else {
            notifySuccess(callback);
        }
    }

    /// FetchUserProfile ////
    public void fetchUserProfile(final long pointer, final ResultCallback callback)
    {
        // The native login-status pointer is checked before sending the request and again when the
        // response arrives, because it can expire while the request is in flight.
        if (FacebookNativeInterface.nativeLoginStatusPointerExpired(pointer)) {
            notifyFailure(callback, "ERROR");
            return;
        }
        final GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (FacebookNativeInterface.nativeLoginStatusPointerExpired(pointer)) {
                    notifyFailure(callback, "ERROR");
                    return;
                }

                // The Graph error is checked before parsing, so a failed request never reaches
                // parseUserData.
                if (response.getError() != null) {
                    notifyFailure(callback, "ERROR");
                    return;
                }

                final JSONObject jsonObject = response.getJSONObject();
                final FacebookNativeInterface.UserData data = parseUserData(jsonObject);
                // The player data is set inside a GL-thread task, and notifySuccess queues the
                // callback as a second task from there, so the callback is queued only after
                // nativeSetPlayerData has run.
                getInstance().runOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                        FacebookNativeInterface.nativeSetPlayerData(data);

                        notifySuccess(callback);
                    }
                });
            }
        });
        Bundle parameters = new Bundle();
        // These field names must match the keys parseUserData reads, including picture and
        // age_range, which come back as nested objects.
        parameters.putString("fields", "id,first_name,last_name,name,picture,gender,age_range,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /// FetchFriends ////
    public void fetchFriends(final long pointer, final ResultCallback callback) {
        // Both friend fetches share requestFriendsPage and differ only in the invitable flag,
        // which picks the Graph path and whether friends are also added as app friends.
        if (FacebookNativeInterface.nativeLoginStatusPointerExpired(pointer)) {
            notifyFailure(callback, "ERROR");
            return;
        }
        requestFriendsPage(false, callback, null, pointer);
    }

    public void fetchInvitableFriends(final long pointer, final ResultCallback callback) {
        if (FacebookNativeInterface.nativeLoginStatusPointerExpired(pointer)) {
            notifyFailure(callback, "ERROR");
            return;
        }
        requestFriendsPage(true, callback, null, pointer);
    }

    /**
     * Returns null for a null object or when reading a nested object throws. Missing string fields
     * become empty strings, a missing is_silhouette becomes false, and missing age bounds become
     * -1; picture and age values stay unset when their parent object is absent.
     */
    private FacebookNativeInterface.UserData parseUserData(final JSONObject jsonObject) {
        if (jsonObject != null) {
            final FacebookNativeInterface.UserData user = new FacebookNativeInterface.UserData();
            user.id = jsonObject.optString("id", "");
            user.first_name = jsonObject.optString("first_name", "");
            user.last_name = jsonObject.optString("last_name", "");
            user.name = jsonObject.optString("name", "");
            user.gender = jsonObject.optString("gender", "");
            user.token_for_business = jsonObject.optString("token_for_business", "");

            try {
                // picture.data is read only when both picture and its data object are present, so
                // the getJSONObject calls below do not throw for a missing picture.
                if (jsonObject.optJSONObject("picture") != null && jsonObject.getJSONObject("picture").optJSONObject("data") != null) {
                    user.picture = jsonObject.getJSONObject("picture").getJSONObject("data").optString("url", "");
                    user.is_silhouette = jsonObject.getJSONObject("picture").getJSONObject("data").optBoolean("is_silhouette", false);
                }
                if (jsonObject.optJSONObject("age_range") != null) {
                    user.age_range_min = jsonObject.getJSONObject("age_range").optInt("min", -1);
                    user.age_range_max = jsonObject.getJSONObject("age_range").optInt("max", -1);
                }
            } catch (Exception e) {
                return null;
            }
            return user;
        }

        return null;
    }

    /**
     * Fetches one page of friends, hands each friend to native code, then either requests the next
     * page using the "after" cursor or reports success once there are no more pages. after is null
     * for the first page. Each page is a separate async request, and the pointer is checked again
     * each time.
     */
    private void requestFriendsPage(final boolean invitable, final ResultCallback callback, final String after, final long pointer) {
        String path = invitable ? "me/invitable_friends" : "me/friends";
        Bundle parameters = new Bundle();
        // Page size comes from native code on every request, so all pages of one fetch use
        // whatever value it returns at that moment.
        parameters.putInt("limit", FacebookNativeInterface.nativeGetMaxFriendsPerRequest());
        parameters.putString("fields", "id,first_name,last_name,name,picture");
        if (after != null) {
            parameters.putString("after", after);
        }
        GraphRequest friendRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), path, parameters, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                // A pointer that expired between pages stops the chain with ERROR, and no further
                // pages are requested.
                if (FacebookNativeInterface.nativeLoginStatusPointerExpired(pointer)) {
                    notifyFailure(callback, "ERROR");
                    return;
                }
                if (response.getError() != null) {
                    notifyFailure(callback, "ERROR");
                    return;
                }

                JSONObject jsonObject = response.getJSONObject();
                if (jsonObject == null) {
                    notifyFailure(callback, "ERROR");
                    return;
                }

                try {
                    // getJSONArray throws when "data" is missing or not an array, and the catch
                    // below turns that into ERROR.
                    JSONArray dataArray = jsonObject.getJSONArray("data");

                    String next = null;
                    // A next page is assumed only when paging.next and paging.cursors.after are
                    // both non-empty. For example, paging {next: "…", cursors: {after: "QVF"}}
                    // sets next to "QVF", while an empty next string ends the chain even if a
                    // cursor is present.
                    if (jsonObject.optJSONObject("paging") != null && !jsonObject.getJSONObject("paging").optString("next").isEmpty()
                            && jsonObject.getJSONObject("paging").optJSONObject("cursors") != null && !jsonObject.getJSONObject("paging").getJSONObject("cursors").optString("after").isEmpty()) {
                        next = jsonObject.getJSONObject("paging").getJSONObject("cursors").getString("after");
                    }

                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject curObject = dataArray.getJSONObject(i);

                            final FacebookNativeInterface.UserData user = parseUserData(curObject);

                            assert user != null;

                            // Each friend is queued as its own GL-thread task. Regular friends go
                            // to both the app-friend and the retrieved-friend lists; invitable
                            // friends go only to the retrieved list.
                            getInstance().runOnGlThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!invitable) {
                                        FacebookNativeInterface.nativeAddAppFriend(user);
                                    }
                                    FacebookNativeInterface.nativeAddRetrievedFriend(user);
                                }
                            });
                        }

                        // Recursion here walks the pages one after another, with no limit on how
                        // many pages are requested.
                        if (next != null) {
                            requestFriendsPage(invitable, callback, next, pointer);
                        } else {
                            notifySuccess(callback);
                        }
                    }
                } catch (Exception e) {
                    notifyFailure(callback, "ERROR");
                }
            }
        });
        friendRequest.executeAsync();
    }

    /// Logout ////
    public void logOut()
    {
        // Only clears the SDK login state; no callback is involved and native code is not notified
        // here.
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
    }

    /// requestPublishPermissions ////
    public void requestPublishPermissions(boolean forceLogin, final ResultCallback callback) {
        // A request is skipped only when forceLogin is false and native code already reports
        // publish permission.
        if (!forceLogin && FacebookNativeInterface.nativeHasPublishPermission()) {
            notifySuccess(callback);
            return;
        }

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                handleLoginResult(loginResult);
            }

            public void handleLoginResult(LoginResult loginResult) {

                // Only a denial of publish_actions counts as a failure; any other login result is
                // reported as success.
                if (loginResult.getRecentlyDeniedPermissions().contains("publish_actions")) {
                    notifyFailure(callback, "PERMISSION_DECLINED");
                } else {
                    notifySuccess(callback);
                }
            }

            @Override
            public void onCancel() {
                notifyFailure(callback, "CANCELLED");
            }

            @Override
            public void onError(FacebookException exception) {
                notifyFailure(callback, "ERROR");
            }
        });

        // setLoginBehavior changes the shared LoginManager, so the behaviour set here also applies
        // to later login calls.
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        loginManager.logInWithPublishPermissions(getActivity(), Arrays.asList("publish_actions"));
    }

    /**
     * content must be a JSON object with a non-empty "link" and an optional "to" user id. A
     * missing or empty link is reported as INVALID_PARAM, and any other failure, including a
     * dialog that cannot show, as ERROR.
     */
    public void shareLink(final String content, final ResultCallback callback) {
        try {
            JSONObject object = new JSONObject(content);
            String link = object.getString("link");
            if (link.isEmpty()) {
                throw new JSONException("One parameters is empty (link)");
            }
            String friendId = object.optString("to");
            ShareContent sharedContent = null;
            // Without a recipient the link is shared as ShareLinkContent with a fixed hashtag.
            // With a recipient it becomes ShareFeedContent addressed to that id.
            if (friendId.isEmpty()) {
                sharedContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(link))
                        .setShareHashtag(new ShareHashtag.Builder().setHashtag("#criminalcase").build())
                        .build();
            } else {
                sharedContent = new ShareFeedContent.Builder()
                        .setLink(link)
                        .setToId(friendId)
                        .build();
            }

            ShareDialog.Mode mode = ShareDialog.Mode.FEED;
            ShareDialog shareDialog = new ShareDialog(getActivity());
            // The plain Exception thrown here skips the JSONException handler and is reported as
            // ERROR.
            if (!shareDialog.canShow(sharedContent, mode)) {
                throw new Exception();
            } else {
                shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        handleShareResult(result);
                    }

                    // The share result is not inspected; reaching onSuccess is enough to report
                    // success.
                    public void handleShareResult(Sharer.Result result) {
                        notifySuccess(callback);
                    }

                    @Override
                    public void onCancel() {
                        notifyFailure(callback, "CANCELLED");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        notifyFailure(callback, "ERROR");
                    }
                });
                shareDialog.show(sharedContent, mode);
            }
        } catch (JSONException e) {
            notifyFailure(callback, "INVALID_PARAM");
        } catch (Exception e) {
            notifyFailure(callback, "ERROR");
        }
    }

    /// PostToFeed ////
    public void postToFeed(final String content, final ResultCallback callback) {
        // All four keys are read with getString, so a missing one throws JSONException and is
        // reported as INVALID_PARAM before any request is sent.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String link = jsonObject.getString("link"); // URL for destination
            String picture = jsonObject.getString("picture"); // URL link to image
            String description = jsonObject.getString("description");
            String name = jsonObject.getString("name");

            Bundle parameters = new Bundle();
            parameters.putString("link", link);
            parameters.putString("picture", picture);
            parameters.putString("description", description);
            parameters.putString("name", name);

            // The values are posted as-is to me/feed with the current token; any Graph error is
            // reported as ERROR.
            final GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me/feed",
                    parameters,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() != null) {
                                notifyFailure(callback, "ERROR");
                                return;
                            }
                            notifySuccess(callback);
                        }
                    });
            request.executeAsync();
        } catch (JSONException e) {
            notifyFailure(callback, "INVALID_PARAM");
        } catch (Exception e) {
            notifyFailure(callback, "ERROR");
        }
    }

    /// FetchFriendNameAndPicture ////
    public void fetchUserById(final String userId, final ResultCallback callback) {
        // Fails at once, before any request is sent, when there is no token or native code reports
        // no network.
        if (!isLoggedIn() || !FacebookNativeInterface.nativeIsNetworkReachable()) {
            notifyFailure(callback, "ERROR");
            return;
        }

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,name,picture");
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                userId,
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            notifyFailure(callback, "ERROR");
                            return;
                        }
                        JSONObject jsonObject = response.getJSONObject();
                        // parseUserData can return null here, and that value is still passed on to
                        // nativeSetRetrievedUser.
                        final FacebookNativeInterface.UserData user = parseUserData(jsonObject);
                        FacebookHelper.getInstance().runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                FacebookNativeInterface.nativeSetRetrievedUser(user);
                                notifySuccess(callback);
                            }
                        });
                    }
                });
        request.executeAsync();
    }

    /// SendOpenGraphAction ////
    public void sendOpenGraphAction(final String content, final ResultCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // getString throws JSONException when "action", "object" or "url" is missing, so these
            // are reported as INVALID_PARAM.
            String action = "/me/" + FacebookNativeInterface.nativeGetFBAppNamespace() + ":" + jsonObject.getString("action"); // eg. /me/mynamespace:opengraphaction

            String objectKey = jsonObject.getString("object");
            String objectURL = jsonObject.getString("url");

            Bundle parameters = new Bundle();
            parameters.putString("fb:explicitly_shared", "true");
            // The caller's object key becomes the parameter name. For example, object "recipe"
            // with url u posts recipe=u together with fb:explicitly_shared=true.
            parameters.putString(objectKey, objectURL);
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    action,
                    parameters,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            if (response.getError() != null) {
                                // Graph error code 200 is mapped to PERMISSION_DECLINED; any other
                                // error code becomes ERROR.
                                if (response.getError().getErrorCode() == 200) {
                                    notifyFailure(callback, "PERMISSION_DECLINED");
                                } else {
                                    notifyFailure(callback, "ERROR");
                                }
                                return;
                            }

                            notifySuccess(callback);
                        }
                    }
            ).executeAsync();
        } catch (JSONException e) {
            notifyFailure(callback, "INVALID_PARAM");
        } catch (Exception e) {
            notifyFailure(callback, "ERROR");
        }
    }

    /// sendGameRequest ////
    private GameRequestContent.ActionType toActionType(int actionType) {
        GameRequestContent.ActionType type = null;
        if (FacebookNativeInterface.nativeUseStructuredRequests()) {
            if (actionType == 4 || actionType == 2) {
                type = GameRequestContent.ActionType.ASKFOR;
            } else if (actionType == 1 || actionType == 3) {
                type = GameRequestContent.ActionType.SEND;
            } else {
                type = null;
            }
        } else {
            type = null;
        }
        return type;
    }

    /**
     * actionType is used twice: toActionType picks the structured type and object id, and on
     * success it decides whether recipients are recorded. A null result from toActionType sends a
     * plain request with no action type or object id. recipients is turned into the list passed to
     * setRecipients.
     */
    public void sendGameRequest(final int actionType, final String[] recipients, final String message, final String data, final ResultCallback callback) {
        List<String> recipientList = Arrays.asList(recipients);
        GameRequestContent.Builder builder = new GameRequestContent.Builder()
                .setMessage(message)
                .setRecipients(recipientList)
                .setData(data)
                .setTitle(null);
        GameRequestContent.ActionType type = toActionType(actionType);

        if (type != null) {
            String objectId = FacebookNativeInterface.nativeGetObjectIdForRequest(actionType);
            builder.setActionType(type)
                    .setObjectId(objectId);
        }

        GameRequestContent content = builder.build();
        // Uses the frictionless subclass instead of the stock GameRequestDialog, so the request
        // always goes through its web-dialog handler.
        GameRequestDialog dialog = new FrictionlessGameRequestDialog(getActivity());

        if (!dialog.canShow(content)) {
            notifyFailure(callback, "ERROR");
        } else {
            dialog.registerCallback(this.callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    handleRequestResult(result);
                }

                public void handleRequestResult(GameRequestDialog.Result result) {
                    getInstance().runOnGlThread(new Runnable() {
                        @Override
                        public void run() {
                            // Recipients are recorded as having received a request for every
                            // action code except 1, 3 and 4, for example for 2 or 0. This check
                            // does not depend on whether structured requests are enabled.
                            if (actionType != 1
                                    && actionType != 3
                                    && actionType != 4) {
                                FacebookNativeInterface.nativeAddGameRequestSentFbIds(recipients);
                            }
                            notifySuccess(callback);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    notifyFailure(callback, "CANCELLED");
                }

                @Override
                public void onError(FacebookException exception) {
                    notifyFailure(callback, "ERROR");
                }
            });
            dialog.show(content);
        }
    }
}
