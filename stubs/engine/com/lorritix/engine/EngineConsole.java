/*
 * The start: the engine console. It runs the launcher under Robolectric as the device, then plays
 * the engine: each line of standard input is an engine call into the Java layer, run on the
 * engine's GL thread; it prints what the call returned and every call the Java layer made into the
 * engine. Lines starting with @ play the device and its user. See the README for the line format.
 */
package com.lorritix.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorritix.audio.SoundEffectManager;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EngineConsole {
    private static final List<Object> opened = new ArrayList<Object>();
    private final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Intent> started = new ArrayList<Intent>();
    private final List<Object[]> forResult = new ArrayList<Object[]>();
    private final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    private final Set<Dialog> dialogs = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());
    private final Map<Activity, Object[]> answering = new IdentityHashMap<Activity, Object[]>();
    private SoundEffectManager sounds;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(EngineConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (!line.startsWith("V/") && !line.startsWith("D/LifecycleMonitor")) {
                    super.println(line);
                }
            }
        };
        DataSource.setFileDescriptorTransform(EngineConsole::bytesAt);
        Engine.begin();
        PlayStoreDevice.install();
        PlayServicesDevice.install();
        for (Class<?> type : Engine.appClasses()) {
            if (!type.isMemberClass() && !type.isAnonymousClass() && !type.getName().contains("$")) {
                classes.putIfAbsent(type.getSimpleName(), type);
            }
        }
        classes.put("Engine", Engine.class);
        classes.put("PlayStoreDevice", PlayStoreDevice.class);
        classes.put("PlayServicesDevice", PlayServicesDevice.class);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (screens.isEmpty() && !line.startsWith("Engine.set ") && !line.startsWith("PlayStoreDevice.addProduct ")) {
                start();
            }
            System.out.println("> " + line);
            try {
                if (line.startsWith("@")) {
                    device(tokens(line.substring(1)));
                } else {
                    call(tokens(line));
                }
            } catch (Throwable e) {
                while ((e.getClass() == RuntimeException.class || e instanceof InvocationTargetException) && e.getCause() != null) {
                    e = e.getCause();
                }
                System.out.println("! " + e);
            }
            report();
        }
        if (screens.isEmpty()) {
            start();
        }
        Activity game = Engine.activity();
        game.finish();
        Engine.controller().windowFocusChanged(false).pause().stop().destroy();
        report();
    }

    /** The game starts once the settings given before any other line are in. */
    private void start() {
        Engine.launch();
        screens.add(Engine.controller());
        report();
    }

    /** An engine call: Class.method arg arg ... */
    private void call(List<String> words) throws Exception {
        String target = words.get(0);
        int dot = target.lastIndexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("not Class.method: " + target);
        }
        String className = target.substring(0, dot);
        String methodName = target.substring(dot + 1);
        Class<?> type = classes.get(className);
        if (type == null) {
            try {
                type = Class.forName(className, true, Engine.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("unknown class " + className);
            }
        }
        List<String> args = words.subList(1, words.size());
        Method method = null;
        Object[] values = null;
        for (Method candidate : type.getDeclaredMethods()) {
            if (candidate.getName().equals(methodName) && candidate.getParameterCount() == args.size()) {
                try {
                    values = convert(candidate.getParameterTypes(), args);
                    method = candidate;
                    break;
                } catch (RuntimeException e) {
                    // another overload may take these arguments
                }
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no method " + className + "." + methodName + " taking " + args.size() + " argument(s)");
        }
        method.setAccessible(true);
        final Method chosen = method;
        final Object[] arguments = values;
        final boolean isStatic = Modifier.isStatic(method.getModifiers());
        if (!isStatic && type != SoundEffectManager.class) {
            throw new IllegalArgumentException(className + "." + methodName + " is not static");
        }
        Object result = Engine.onEngine(() -> {
            if (!isStatic && sounds == null) {
                sounds = new SoundEffectManager();
            }
            return chosen.invoke(isStatic ? null : sounds, arguments);
        });
        if (chosen.getReturnType() != void.class) {
            System.out.println("<- " + Engine.format(result));
        }
    }

    /** The device's and the user's part. */
    private void device(List<String> words) throws Exception {
        String verb = words.get(0);
        Activity top = top();
        Context app = RuntimeEnvironment.getApplication();
        switch (verb) {
            case "result": {
                if (forResult.isEmpty()) {
                    throw new IllegalStateException("no screen waits for a result");
                }
                Object[] request = forResult.remove(forResult.size() - 1);
                Intent data = new Intent();
                data.putExtras(extras(words.subList(2, words.size())));
                shadowOf((Activity) request[0]).callOnActivityResult((Integer) request[1], Integer.parseInt(words.get(1)), data);
                break;
            }
            case "dialog": {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (!(dialog instanceof AlertDialog)) {
                    throw new IllegalStateException("no dialog with buttons");
                }
                int which = words.get(1).equals("positive") ? AlertDialog.BUTTON_POSITIVE
                        : words.get(1).equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                ((AlertDialog) dialog).getButton(which).performClick();
                break;
            }
            case "open": {
                if (started.isEmpty()) {
                    throw new IllegalStateException("no activity was started");
                }
                Intent intent = started.remove(started.size() - 1);
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(Engine.activity().getClass().getName())) {
                    Engine.controller().newIntent(intent);
                    System.out.println("~ the game is brought back");
                    break;
                }
                ComponentName component = intent.getComponent();
                if (component == null) {
                    ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                    if (info == null) {
                        throw new IllegalStateException("nothing on this device opens " + intent);
                    }
                    component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
                open(component.getClassName(), intent);
                for (Object[] request : forResult) {
                    if (((Intent) request[2]).filterEquals(intent)) {
                        forResult.remove(request);
                        answering.put(top(), request);
                        break;
                    }
                }
                break;
            }
            case "click": {
                int id = top.getResources().getIdentifier(words.get(1), "id", top.getPackageName());
                View view = id == 0 ? null : top.findViewById(id);
                if (view == null) {
                    throw new IllegalArgumentException("no view " + words.get(1) + " on " + top.getClass().getSimpleName());
                } else if (!view.isShown()) {
                    throw new IllegalStateException("view " + words.get(1) + " is not shown");
                }
                view.performClick();
                break;
            }
            case "back":
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "start": {
                Intent intent = new Intent().setClassName(app, qualified(words.get(1)));
                intent.putExtras(extras(words.subList(2, words.size())));
                open(intent.getComponent().getClassName(), intent);
                break;
            }
            case "time":
                Engine.advance(Long.parseLong(words.get(1)));
                break;
            // AlarmManager would fire an alarm only once its trigger time comes, but this fires
            // the next scheduled alarm at once, without moving the clock to its trigger time.
            case "alarm": {
                AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                if (shadowOf(alarms).peekNextScheduledAlarm() == null) {
                    throw new IllegalStateException("no alarm is scheduled");
                }
                shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
                break;
            }
            case "broadcast": {
                Intent intent = new Intent(words.get(2)).setClassName(app, qualified(words.get(1)));
                intent.putExtras(extras(words.subList(3, words.size())));
                app.sendOrderedBroadcast(intent, null);
                break;
            }
            // Android makes one service instance, calls onCreate only once and gives each later
            // start a higher startId, but here every started intent builds a new service, runs
            // create again and always passes flags 0 and startId 1.
            case "service": {
                Intent intent;
                do {
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                    if (intent == null) {
                        throw new IllegalStateException("no service was started");
                    }
                } while (intent.getComponent() == null);
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
                break;
            }
            case "tap": {
                StatusBarNotification[] shown = notifications().getActiveNotifications();
                if (shown.length == 0) {
                    throw new IllegalStateException("no notification is shown");
                }
                shown[shown.length - 1].getNotification().contentIntent.send();
                shadowOf(Engine.activity()).getNextStartedActivityForResult(); // a plain start, not for a result
                break;
            }
            case "applink": {
                Bundle applink = new Bundle();
                applink.putString("target_url", words.get(1));
                Engine.controller().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words.get(1))).putExtra("al_applink_data", applink));
                break;
            }
            case "install": {
                // an app with one activity for the action and a MIME type (with a /) or a URI scheme
                ComponentName activity = new ComponentName(words.get(1), words.get(1) + ".Main");
                IntentFilter filter = new IntentFilter(words.get(2));
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                if (words.size() > 3 && words.get(3).contains("/")) {
                    filter.addDataType(words.get(3));
                } else if (words.size() > 3) {
                    filter.addDataScheme(words.get(3));
                    filter.addCategory(Intent.CATEGORY_BROWSABLE);
                }
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
                break;
            }
            case "screen":
                System.out.println("~ screen " + top.getClass().getSimpleName() + ": " + String.join(", ", texts(top.getWindow().getDecorView())));
                break;
            case "lowmemory":
                for (ActivityController<? extends Activity> screen : screens) {
                    screen.get().onLowMemory();
                }
                break;
            case "focus":
                Engine.controller().windowFocusChanged(Boolean.parseBoolean(words.get(1)));
                break;
            case "media": {
                // the code hands the player a descriptor: the decoder knows a sound by the bytes it reads there
                String path = words.get(1);
                AssetFileDescriptor asset = path.startsWith("/") ? null : app.getAssets().openFd(path);
                FileInputStream file = asset == null ? new FileInputStream(path) : null;
                opened.add(asset != null ? asset : file);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset != null ? asset.getFileDescriptor() : file.getFD(),
                        asset != null ? asset.getStartOffset() : 0, 0), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(words.get(2)), 0));
                break;
            }
            default:
                throw new IllegalArgumentException("unknown device line @" + verb);
        }
        Engine.idle();
    }

    /** Prints the engine calls, screens started and dialogs since the last report; closes finished screens. */
    private void report() {
        Engine.idle();
        for (int i = screens.size() - 1; i > 0; i--) {
            Activity screen = screens.get(i).get();
            if (screen.isFinishing()) {
                screens.remove(i).pause().stop().destroy();
                System.out.println("~ closed screen: " + screen.getClass().getSimpleName());
                Object[] request = answering.remove(screen);
                if (request != null) {
                    shadowOf((Activity) request[0]).callOnActivityResult((Integer) request[1],
                            shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                }
                Engine.idle();
            }
        }
        for (ActivityController<? extends Activity> screen : screens) {
            ShadowActivity shadow = shadowOf(screen.get());
            for (ShadowActivity.IntentForResult request; (request = shadow.getNextStartedActivityForResult()) != null; ) {
                if (request.requestCode < 0) {
                    continue;
                }
                forResult.add(new Object[] {screen.get(), request.requestCode, request.intent});
                System.out.println("~ screen waits for a result (" + request.requestCode + "): " + describe(request.intent));
            }
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(intent);
            System.out.println("~ started: " + describe(intent));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialogs.add(dialog)) {
                System.out.println("~ dialog: " + String.join(", ", texts(dialog.getWindow().getDecorView())));
            }
        }
        for (StatusBarNotification shown : notifications().getActiveNotifications()) {
            if (this.shown.add(shown.getNotification())) {
                Bundle extras = shown.getNotification().extras;
                System.out.println("~ notification " + shown.getTag() + "/" + shown.getId() + ": "
                        + extras.get(Notification.EXTRA_TITLE) + " / " + extras.get(Notification.EXTRA_TEXT) + " number="
                        + shown.getNotification().number + " " + extras.getString(Notification.EXTRA_TEMPLATE, ""));
            }
        }
        for (String call : Engine.takeCalls()) {
            System.out.println("-> " + call);
        }
        System.out.flush();
    }

    /** What the player reads at the descriptor's offset; the streams stay open, so the descriptors do. */
    private static String bytesAt(FileDescriptor fd, long offset) {
        try {
            FileInputStream in = new FileInputStream(fd);
            opened.add(in);
            FileChannel channel = in.getChannel();
            return "bytes " + channel.map(FileChannel.MapMode.READ_ONLY, offset, channel.size() - offset).hashCode();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The shown texts under the view in layout order: text views, buttons and what a video view plays. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (!view.isShown()) {
            return texts;
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((view instanceof Button ? "button \"" : "\"") + ((TextView) view).getText() + "\"");
        } else if (view instanceof VideoView) {
            texts.add("video " + shadowOf((VideoView) view).getVideoPath() + (((VideoView) view).isPlaying() ? " playing" : " not playing"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Opens the activity with the intent as the top screen. */
    private void open(String className, Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        screens.add(Robolectric.buildActivity(type, intent).setup());
        System.out.println("~ top screen: " + type.getSimpleName());
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(Engine.format(extras.get(key)));
            }
        }
        return text.toString();
    }

    private String qualified(String name) {
        Class<?> type = classes.get(name);
        return type == null ? name : type.getName();
    }

    /** key=value words as extras: true/false, whole numbers, [a,b] string lists, else strings. */
    private static Bundle extras(List<String> words) {
        Bundle extras = new Bundle();
        for (String word : words) {
            int eq = word.indexOf('=');
            String key = word.substring(0, eq);
            String value = word.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) {
                extras.putBoolean(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                extras.putInt(key, Integer.parseInt(value));
            } else if (value.startsWith("[") && value.endsWith("]")) {
                extras.putStringArrayList(key, new ArrayList<String>(items(value)));
            } else {
                extras.putString(key, value);
            }
        }
        return extras;
    }

    private static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = value(types[i], args.get(i));
        }
        return values;
    }

    private static Object value(Class<?> type, String word) {
        if (type == String.class || type == Object.class || type == CharSequence.class) {
            return word.equals("null") ? null : word;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(word);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(word);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(word);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(word);
        } else if (type == boolean.class || type == Boolean.class) {
            if (!word.equals("true") && !word.equals("false")) {
                throw new IllegalArgumentException("not a boolean: " + word);
            }
            return Boolean.parseBoolean(word);
        } else if (type.isArray()) {
            List<String> items = items(word);
            Object array = Array.newInstance(type.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, value(type.getComponentType(), items.get(i)));
            }
            return array;
        } else if (List.class.isAssignableFrom(type)) {
            return new ArrayList<String>(items(word));
        } else if (Map.class.isAssignableFrom(type)) {
            if (!word.startsWith("{") || !word.endsWith("}")) {
                throw new IllegalArgumentException("not a map: " + word);
            }
            HashMap<String, Object> map = new LinkedHashMap<String, Object>();
            for (String entry : split(word.substring(1, word.length() - 1))) {
                int eq = entry.indexOf('=');
                map.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
            }
            return map;
        }
        throw new IllegalArgumentException("the console cannot write a " + type.getSimpleName());
    }

    private static List<String> items(String word) {
        if (!word.startsWith("[") || !word.endsWith("]")) {
            throw new IllegalArgumentException("not a list: " + word);
        }
        List<String> items = new ArrayList<String>();
        for (String item : split(word.substring(1, word.length() - 1))) {
            items.add(item.trim());
        }
        return items;
    }

    private static List<String> split(String inner) {
        return inner.trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(inner.split(","));
    }

    /** Words separated by spaces; "double quotes" keep spaces, and "" is the empty string. */
    private static List<String> tokens(String line) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) {
                    words.add(word.toString());
                }
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) {
            words.add(word.toString());
        }
        return words;
    }
}
