/*
 * Tests the engine-facing Facebook interface without the real network. A local HTTP server answers
 * Graph requests from queues kept per path and logs each request, and the facebook.graph.url
 * property points the code at that server. Sign-in, share and request screens are answered through
 * Robolectric's started-for-result intents. Every underscore-prefixed request takes a promise id
 * that settles as one nativeFulfillRequestPromise or one nativeSetRequestException. fb() narrows
 * the engine's log to those outcomes and the data calls, in the order they were made.
 */
package com.lorritix.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.lorritix.engine.Engine;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookNativeInterfaceTest {
    /**
     * Graph user JSON written with single quotes, which the server turns into double quotes. It
     * has every profile field, a silhouette picture and an age range with only a minimum.
     */
    private static final String ANN = "{'id':'7','name':'Ann Lee','first_name':'Ann','last_name':'Lee','gender':'female',"
            + "'token_for_business':'tb','picture':{'data':{'url':'http://p/7.jpg','is_silhouette':true}},'age_range':{'min':21}}";
    /**
     * Answers queued per request path. The server thread polls these while the test thread fills
     * them, hence the concurrent map.
     */
    private final Map<String, Deque<String>> answers = new ConcurrentHashMap<>();
    /**
     * Every request the server saw, as method, path and decoded parameters, in arrival order.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer graph;

    /** The Graph on 127.0.0.1: each path answers its queued JSON in turn; an error object comes with HTTP 400. */
    @Before
    public void startGraph() throws Exception {
        // Port 0 takes any free port, which is read back below to build the URL property.
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + URLDecoder.decode(query == null ? body : query, "UTF-8"));
            Deque<String> queue = answers.get(exchange.getRequestURI().getPath());
            // A path with nothing queued, or whose queue has run out, answers an error object.
            byte[] answer = (queue == null || queue.isEmpty() ? "{'error':{'code':803}}" : queue.poll())
                    .replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            // The status follows the body: 400 when it holds an error key, 200 otherwise.
            exchange.sendResponseHeaders(new String(answer).contains("\"error\"") ? 400 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        graph.start();
        // Points the code's Graph calls at this server; the property is cleared again after each
        // test.
        System.setProperty("facebook.graph.url", "http://127.0.0.1:" + graph.getAddress().getPort());
        Engine.launch();
    }

    @After
    public void stopGraph() {
        // Stops at once, without waiting for open exchanges.
        graph.stop(0);
        System.clearProperty("facebook.graph.url");
    }

    private void serve(String path, String... json) {
        // Keys answers by the prefixed path the code requests; a second call for the same path
        // replaces what was left in its queue.
        answers.put("/v2.7/" + path, new ArrayDeque<>(Arrays.asList(json)));
    }

    /** The engine's calls from the Facebook side, its questions left out. */
    private static List<String> fb() {
        // Keeps the interface's calls but drops its queries (the Get, Is, Has, Use and
        // LoginStatusPointerExpired ones), then cuts off the 24 characters of
        // "FacebookNativeInterface." so only the method and arguments remain.
        return Engine.takeCalls().stream().filter(call -> call.startsWith("FacebookNativeInterface.")
                && !call.matches("FacebookNativeInterface\\.native(Get|Is|Has|Use|LoginStatusPointerExpired).*"))
                .map(call -> call.substring(24)).collect(Collectors.toList());
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The user answers the sign-in screen the game started for result; returns what it was asked. */
    private static Bundle answer(int resultCode, Intent data) {
        ShadowActivity game = shadowOf(Engine.activity());
        // Takes the next activity started for result and fails unless it is the Facebook sign-in
        // activity; its extras are what this method returns.
        ShadowActivity.IntentForResult request = game.getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", request.intent.getComponent().getClassName());
        // Feeds the answer back under the same request code, then idles so the outcome is posted
        // before fb() reads the log.
        game.callOnActivityResult(request.requestCode, resultCode, data);
        Engine.idle();
        return request.intent.getExtras();
    }

    private static Intent granted(String... permissions) {
        // A result with the token T and the granted permissions; declined adds a declined list to
        // a result that grants only public_profile.
        return new Intent().putExtra("token", "T").putStringArrayListExtra("granted", list(permissions));
    }

    private static Intent declined(String... permissions) {
        return granted("public_profile").putStringArrayListExtra("declined", list(permissions));
    }

    private static void login() {
        // Set-up login under promise 100; fb() afterwards clears its outcome from the log so the
        // test's lists start empty.
        Engine.onEngine(() -> FacebookNativeInterface._requestLogin(100, false));
        answer(RESULT_OK, granted("public_profile", "user_friends"));
        fb();
    }

    @Test
    public void loginKeepsTheTokenUntilLogOut() {
        Engine.onEngine(() -> FacebookNativeInterface._requestLogin(1, true)); // no token yet: the login screen
        Bundle asked = answer(RESULT_OK, granted("public_profile", "user_friends"));
        // The login screen was asked for public_profile and user_friends.
        assertEquals(list("public_profile", "user_friends"), asked.getStringArrayList("permissions"));
        assertTrue(Engine.onEngine(() -> FacebookNativeInterface._hasValidAccessToken()));
        assertTrue(Engine.onEngine(() -> FacebookNativeInterface.hasGrantedPermission("user_friends")));
        assertFalse(Engine.onEngine(() -> FacebookNativeInterface.hasGrantedPermission("publish_actions")));

        Engine.onEngine(() -> FacebookNativeInterface._requestLogin(2, true)); // the cached token is accepted
        // No screen was started.
        assertNull(shadowOf(Engine.activity()).getNextStartedActivityForResult());
        Engine.onEngine(() -> FacebookNativeInterface._logOut());
        // Logging out drops the token and settles no promise.
        assertFalse(Engine.onEngine(() -> FacebookNativeInterface._hasValidAccessToken()));
        assertEquals(List.of("nativeFulfillRequestPromise(1)", "nativeFulfillRequestPromise(2)"), fb());
    }

    @Test
    public void decliningARequiredPermissionFailsTheLoginOrPublishRequest() {
        // Three logins each decline one permission. Declining public_profile or user_friends fails
        // the login, but declining email does not, so only the first two are required.
        String[][] cases = {{"public_profile"}, {"user_friends"}, {"email"}};
        for (int i = 0; i < cases.length; i++) {
            long promise = i + 1;
            Engine.onEngine(() -> FacebookNativeInterface._requestLogin(promise, false));
            answer(RESULT_OK, declined(cases[i]));
        }
        // Promise 4 settles without a screen, so the only screen answered below is promise 5's.
        Engine.set("fb.publish", "true");
        Engine.onEngine(() -> FacebookNativeInterface._requestPublishPermission(4, false)); // the engine has it
        Engine.onEngine(() -> FacebookNativeInterface._requestPublishPermission(5, true));
        // Declining publish_actions fails the publish request.
        Bundle asked = answer(RESULT_OK, declined("publish_actions"));

        assertEquals(list("publish_actions"), asked.getStringArrayList("permissions"));
        assertEquals(List.of("nativeSetRequestException(1, PERMISSION_DECLINED)", "nativeSetRequestException(2, PERMISSION_DECLINED)",
                "nativeFulfillRequestPromise(3)", "nativeFulfillRequestPromise(4)",
                "nativeSetRequestException(5, PERMISSION_DECLINED)"), fb());
    }

    @Test
    public void cancelledOrFailedLoginSettlesAsCancelledOrError() {
        Engine.onEngine(() -> FacebookNativeInterface._requestLogin(1, false));
        // A cancelled result settles as CANCELLED; an OK result carrying an error extra settles as
        // ERROR.
        answer(RESULT_CANCELED, new Intent());
        Engine.onEngine(() -> FacebookNativeInterface._requestLogin(2, false));
        answer(RESULT_OK, new Intent().putExtra("error", "no network"));
        assertEquals(List.of("nativeSetRequestException(1, CANCELLED)", "nativeSetRequestException(2, ERROR)"), fb());
    }

    @Test
    public void refreshIsFulfilledWhetherItWorksOrNot() {
        Engine.onEngine(() -> FacebookNativeInterface._requestRefreshToken(1)); // no token: nothing to refresh
        assertEquals(List.of("nativeFulfillRequestPromise(1)"), fb());
        login();
        // The first refresh gets user_friends declined, the second gets error code 190.
        serve("me/permissions", "{'data':[{'permission':'public_profile','status':'granted'},"
                + "{'permission':'user_friends','status':'declined'}]}", "{'error':{'code':190}}");
        // The refresh reads the permission list and updates what hasGrantedPermission answers.
        Engine.onEngine(() -> FacebookNativeInterface._requestRefreshToken(2));
        assertFalse(Engine.onEngine(() -> FacebookNativeInterface.hasGrantedPermission("user_friends")));
        // The second refresh gets the error, yet its promise is fulfilled too. Each refresh
        // reports nativeSetHasRequiredPermissionsForLogin before settling.
        Engine.onEngine(() -> FacebookNativeInterface._requestRefreshToken(3));

        assertEquals(List.of("nativeSetHasRequiredPermissionsForLogin()", "nativeFulfillRequestPromise(2)",
                "nativeSetHasRequiredPermissionsForLogin()", "nativeFulfillRequestPromise(3)"), fb());
        // The token from login is sent as the access_token parameter.
        assertEquals("GET /v2.7/me/permissions access_token=T", requests.get(0));
    }

    @Test
    public void facebookMeStoresThePlayerUnlessThePointerExpired() {
        login();
        serve("me", ANN);
        // With pointer 42 the profile is fetched and stored, then the promise settles and the
        // pointer is deleted.
        Engine.onEngine(() -> FacebookNativeInterface._requestFacebookMe(1, 42));
        Engine.onEngine(() -> FacebookNativeInterface._requestFacebookMe(2, 0)); // expired: no request

        // The age range without a maximum comes out as -1. The expired request settles as ERROR
        // and still deletes its pointer 0.
        assertEquals(List.of("nativeSetPlayerData({id=7, name=Ann Lee, first_name=Ann, last_name=Lee, picture=http://p/7.jpg, "
                + "gender=female, token_for_business=tb, is_silhouette=true, age_range_min=21, age_range_max=-1})",
                "nativeFulfillRequestPromise(1)", "nativeDeleteLoginStatusPointer(42)",
                "nativeSetRequestException(2, ERROR)", "nativeDeleteLoginStatusPointer(0)"), fb());
        // Only one request, because the expired one never reached the server.
        assertEquals(1, requests.size());
        // The profile is asked for with an explicit field list.
        assertTrue(requests.get(0).contains("fields=id,first_name,last_name,name,picture,gender,age_range,token_for_business"));
    }

    @Test
    public void friendsArePagedWhileNextAndAfterAreBothThere() {
        login();
        // fb.maxFriends becomes the page size of the friends request.
        Engine.set("fb.maxFriends", "2");
        // Page one has both next and an after cursor, so a second page is fetched with after=c1.
        // Page two has next but no cursor, and the invitable page has a cursor but no next, so
        // both stop there.
        serve("me/friends", "{'data':[{'id':'1'},{'id':'2'}],'paging':{'next':'http://n','cursors':{'after':'c1'}}}",
                "{'data':[{'id':'3'}],'paging':{'next':'http://n'}}");
        serve("me/invitable_friends", "{'data':[{'id':'9'}],'paging':{'cursors':{'after':'c9'}}}");
        Engine.onEngine(() -> FacebookNativeInterface._requestFriends(1, 5));
        Engine.onEngine(() -> FacebookNativeInterface._requestInvitableFriends(2, 6));

        List<String> calls = fb();
        // Friends of both kinds are retrieved, but only app friends also get nativeAddAppFriend.
        assertEquals(List.of("1", "2", "3", "9"), ids(calls, "nativeAddRetrievedFriend"));
        assertEquals(List.of("1", "2", "3"), ids(calls, "nativeAddAppFriend"));
        calls.removeIf(call -> call.startsWith("nativeAdd"));
        assertEquals(List.of("nativeFulfillRequestPromise(1)", "nativeDeleteLoginStatusPointer(5)",
                "nativeFulfillRequestPromise(2)", "nativeDeleteLoginStatusPointer(6)"), calls);
        // Two friend pages plus one invitable page.
        assertEquals(3, requests.size());
        assertTrue(requests.get(0).contains("limit=2") && !requests.get(0).contains("after"));
        assertTrue(requests.get(1).contains("after=c1"));
    }

    private static List<String> ids(List<String> calls, String method) {
        return calls.stream().filter(call -> call.startsWith(method + "("))
                .map(call -> call.replaceAll(".*\\{id=(\\w+),.*", "$1")).collect(Collectors.toList());
    }

    @Test
    public void getUserNeedsATokenAndTheNetworkAndKeepsParseDefaults() {
        Engine.onEngine(() -> FacebookNativeInterface._getUser(1, "8")); // logged out
        assertEquals(List.of("nativeSetRequestException(1, ERROR)"), fb());
        login();
        // With fb.reachable false the request fails before any HTTP, which is why only one request
        // is counted below.
        Engine.set("fb.reachable", "false");
        Engine.onEngine(() -> FacebookNativeInterface._getUser(2, "8"));
        Engine.set("fb.reachable", "true");
        serve("8", "{'id':'8'}");
        Engine.onEngine(() -> FacebookNativeInterface._getUser(3, "8"));

        // Fields missing from the JSON keep their defaults: empty strings, a null picture, false
        // and zeros. With no age_range at all both ends are 0, unlike the -1 maximum of a range
        // that has only a minimum.
        assertEquals(List.of("nativeSetRequestException(2, ERROR)", "nativeSetRetrievedUser({id=8, name=, first_name=, last_name=, picture=null, gender=, token_for_business=, "
                        + "is_silhouette=false, age_range_min=0, age_range_max=0})", "nativeFulfillRequestPromise(3)"), fb());
        assertEquals(1, requests.size());
    }

    @Test
    public void feedAndOpenGraphPostsReportTheirErrors() {
        login();
        // fb.namespace prefixes the action, giving the path me/ns:solve.
        Engine.set("fb.namespace", "ns");
        // Each queue is answered in order: the feed succeeds once, then errors with 200; the
        // action errors with 200, then 190, then succeeds.
        serve("me/feed", "{'id':'f'}", "{'error':{'code':200}}");
        serve("me/ns:solve", "{'error':{'code':200}}", "{'error':{'code':190}}", "{'id':'a'}");
        // Without a name, the feed post is refused as INVALID_PARAM before any request, so the
        // feed's first answer goes to promise 2.
        Engine.onEngine(() -> FacebookNativeInterface._postFeed(1, "{'link':'l','picture':'p','description':'d'}"));
        Engine.onEngine(() -> FacebookNativeInterface._postFeed(2, "{'link':'l','picture':'p','description':'d','name':'n'}"));
        for (long promise = 3; promise <= 5; promise++) {
            long id = promise;
            Engine.onEngine(() -> FacebookNativeInterface._postOpenGraph(id, "{'action':'solve','object':'case','url':'http://c'}"));
        }
        Engine.onEngine(() -> FacebookNativeInterface._postFeed(6, "{'link':'l','picture':'p','description':'d','name':'n'}"));

        // Code 200 settles the action as PERMISSION_DECLINED but a feed post as ERROR, and 190
        // settles as ERROR.
        assertEquals(List.of("nativeSetRequestException(1, INVALID_PARAM)", "nativeFulfillRequestPromise(2)",
                "nativeSetRequestException(3, PERMISSION_DECLINED)", "nativeSetRequestException(4, ERROR)",
                "nativeFulfillRequestPromise(5)", "nativeSetRequestException(6, ERROR)"), fb());
        assertTrue(requests.get(0).startsWith("POST /v2.7/me/feed ") && requests.get(0).contains("name=n"));
        // The action posts its object URL under the object's type name, together with the
        // explicit-share flag.
        assertTrue(requests.get(1).startsWith("POST /v2.7/me/ns:solve ") && requests.get(1).contains("case=http://c")
                && requests.get(1).contains("fb:explicitly_shared=true"));
    }

    @Test
    public void shareLinkNeedsALinkAndSettlesWithTheDialogsAnswer() {
        // An empty link is refused as INVALID_PARAM without a dialog, so the next answer belongs
        // to promise 2.
        Engine.onEngine(() -> FacebookNativeInterface._shareLink(1, "{'link':''}"));
        Engine.onEngine(() -> FacebookNativeInterface._shareLink(2, "{'link':'http://c/1'}"));
        Bundle link = answer(RESULT_OK, new Intent()).getBundle("params");
        Engine.onEngine(() -> FacebookNativeInterface._shareLink(3, "{'link':'http://c/1','to':'55'}"));
        Bundle feed = answer(RESULT_CANCELED, new Intent()).getBundle("params");

        // The link share carries the #criminalcase hashtag, and a share with a to id passes that
        // id in the dialog's params.
        assertEquals("#criminalcase", link.getString("hashtag"));
        assertEquals("55", feed.getString("to"));
        // An OK dialog result fulfils the promise, and a cancelled one settles as CANCELLED.
        assertEquals(List.of("nativeSetRequestException(1, INVALID_PARAM)", "nativeFulfillRequestPromise(2)",
                "nativeSetRequestException(3, CANCELLED)"), fb());
    }

    @Test
    public void gameRequestsGoFrictionlessWithStructuredTypes() {
        // fb.structured turns on action types, with fb.objectId.<n> giving the object id for each
        // type number.
        Engine.set("fb.structured", "true");
        Engine.set("fb.objectId.1", "gift");
        Engine.set("fb.objectId.2", "help");
        Engine.onEngine(() -> FacebookNativeInterface._sendRequest(1, 2, new String[] {"a", "b"}, "Help me", "d"));
        Bundle askFor = answer(RESULT_OK, new Intent()).getBundle("params");
        Engine.onEngine(() -> FacebookNativeInterface._sendRequest(2, 1, new String[] {"c"}, "A gift", "d"));
        Bundle send = answer(RESULT_OK, new Intent()).getBundle("params");

        // Type 2 becomes askfor with object help, sent frictionless to a and b.
        assertEquals("1 a,b askfor help", askFor.getString("frictionless") + " " + askFor.getString("to") + " "
                + askFor.getString("action_type") + " " + askFor.getString("object_id"));
        // Type 1 becomes send with object gift.
        assertEquals("send gift", send.getString("action_type") + " " + send.getString("object_id"));
        // Recipient ids are reported for the first request only; the second, to c, reports none
        // here.
        assertEquals(List.of("nativeAddGameRequestSentFbIds([a, b])", "nativeFulfillRequestPromise(1)",
                "nativeFulfillRequestPromise(2)"), fb());
    }
}
