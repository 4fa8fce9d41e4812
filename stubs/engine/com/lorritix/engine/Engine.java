/*
 * Stand-in for the game's native engine (libcriminalcase, cocos2d-x and the game's C++), which is
 * not rebuilt. Robolectric shadows answer every `native` method of the Java layer through this
 * class: it records each call it receives, in the order it comes, and answers from the engine's
 * settings (placements, texts, Facebook state). It also owns the engine's GL thread, a paused
 * queue that runs only when the engine idles, so every run is the same.
 */
package com.lorritix.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.lorritix.core.CriminalCase;
import com.lorritix.game.CriminalCaseLauncher;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

public final class Engine {
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    private static final Set<Long> deletedPointers = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger asyncTasks = new AtomicInteger();
    private static final ExecutorService asyncPool = Executors.newCachedThreadPool(task -> new Thread(task, "AsyncTask"));
    private static Set<Thread> baseline = Collections.emptySet();
    private static Map<Field, Object> initialStatics;
    private static Object application;
    private static Handler gl;
    private static ActivityController<CriminalCaseLauncher> controller;

    private Engine() {
    }

    /**
     * Starts a fresh engine once per test (a new application means a new test): the calls, the
     * settings and the GL queue are new, and the project's static state is as a new process has it.
     */
    public static synchronized void begin() {
        if (application == RuntimeEnvironment.getApplication()) {
            return;
        }
        application = RuntimeEnvironment.getApplication();
        restoreStatics();
        calls.clear();
        settings.clear();
        deletedPointers.clear();
        controller = null;
        if (gl != null) {
            gl.getLooper().quit();
        }
        HandlerThread glThread = new HandlerThread("GLThread");
        glThread.start();
        shadowOf(glThread.getLooper()).pause();
        gl = new Handler(glThread.getLooper());
        baseline = Thread.getAllStackTraces().keySet();
        // the device's runtime names its HTTP agent, as Android's does
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")");
        // Android's AsyncTask.execute runs tasks one after another on a single serial executor,
        // but here each task gets its own thread from a cached pool, so several tasks can run at
        // once and finish in any order; asyncTasks counts those still running so that idle() waits
        // for them.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            asyncTasks.incrementAndGet();
            asyncPool.execute(() -> {
                try {
                    task.run();
                } finally {
                    asyncTasks.decrementAndGet();
                }
            });
        });
    }

    public static CriminalCaseLauncher launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), CriminalCaseLauncher.class));
    }

    /** Starts the launcher with the intent: create, start, resume, visible, then window focus. */
    public static CriminalCaseLauncher launch(Intent intent) {
        begin();
        controller = Robolectric.buildActivity(CriminalCaseLauncher.class, intent).setup();
        idle();
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    public static CriminalCaseLauncher activity() {
        return controller == null ? null : controller.get();
    }

    public static ActivityController<CriminalCaseLauncher> controller() {
        return controller;
    }

    /** Runs the call on the engine's GL thread, as the engine calls the Java layer, then idles. */
    public static <T> T onEngine(Callable<T> call) {
        begin();
        final Object[] result = new Object[2];
        gl.post(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        idle();
        if (result[1] instanceof RuntimeException) {
            throw (RuntimeException) result[1];
        } else if (result[1] instanceof Error) {
            throw (Error) result[1];
        } else if (result[1] != null) {
            throw new RuntimeException((Throwable) result[1]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    public static void onEngine(Runnable call) {
        onEngine(() -> {
            call.run();
            return null;
        });
    }

    static void runOnGLThread(Runnable runnable) {
        begin();
        gl.post(runnable);
    }

    /** Runs the main looper, the GL queue, other loopers and AsyncTasks until all are idle. */
    public static void idle() {
        begin();
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            boolean busy = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                ShadowLooper shadow = shadowOf(looper);
                if (looper.getThread().isAlive() && !shadow.isIdle()) {
                    if (looper == Looper.getMainLooper()) {
                        shadow.idle();
                    } else {
                        idleOffMain(looper);
                    }
                    busy = true;
                }
            }
            if (!busy && asyncTasks.get() == 0 && !working()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("the engine did not become idle");
            }
            if (!busy) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Runs a background looper (the GL queue) until idle. The main looper runs meanwhile whenever
     * that looper's thread waits, since its work may wait for the UI thread.
     */
    private static void idleOffMain(Looper looper) {
        final Throwable[] failure = new Throwable[1];
        Thread idler = new Thread(() -> {
            try {
                shadowOf(looper).idle();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "EngineIdle");
        idler.start();
        try {
            while (idler.isAlive()) {
                Thread.State state = looper.getThread().getState();
                if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING || state == Thread.State.BLOCKED) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                idler.join(1);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        } else if (failure[0] != null) {
            throw new IllegalStateException(failure[0]);
        }
    }

    /** Whether a thread the app started itself (not a looper's, not an AsyncTask's) runs its code. */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (!baseline.contains(thread.getKey()) && !thread.getKey().getName().equals("AsyncTask")
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.lorritix.") && !frame.getClassName().startsWith("com.lorritix.engine.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Lets the time pass: the clock moves on task by task and the loopers run what falls due. */
    public static void advance(long millis) {
        idle();
        long end = SystemClock.uptimeMillis() + millis;
        while (true) {
            long next = Long.MAX_VALUE;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    Duration at = shadowOf(looper).getNextScheduledTaskTime();
                    if (!at.isZero()) {
                        next = Math.min(next, at.toMillis());
                    }
                }
            }
            long now = SystemClock.uptimeMillis();
            if (next > end) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
                idle();
                return;
            }
            if (next > now) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(next - now));
            }
            idle();
        }
    }

    /** The engine's settings; see the README for the keys. */
    public static void set(String key, String value) {
        begin();
        settings.put(key, value);
    }

    static String get(String key, String fallback) {
        String value = settings.get(key);
        return value == null ? fallback : value;
    }

    static boolean pointerExpired(long pointer) {
        return pointer == 0 || deletedPointers.contains(pointer);
    }

    static void deletePointer(long pointer) {
        deletedPointers.add(pointer);
    }

    /** Records a call the Java layer made into the engine. */
    static void record(String method, Object... args) {
        StringJoiner joined = new StringJoiner(", ", method + "(", ")");
        for (Object arg : args) {
            joined.add(format(arg));
        }
        calls.add(joined.toString());
    }

    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    public static List<String> takeCalls() {
        synchronized (calls) {
            List<String> taken = new ArrayList<String>(calls);
            calls.clear();
            return taken;
        }
    }

    /** Strings raw, arrays as [a, b], objects without their own toString as {field=value}. */
    public static String format(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        if (value.getClass().isArray()) {
            StringJoiner joined = new StringJoiner(", ", "[", "]");
            for (int i = 0; i < Array.getLength(value); i++) {
                joined.add(format(Array.get(value, i)));
            }
            return joined.toString();
        }
        try {
            if (value.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
                return value.toString();
            }
            StringJoiner joined = new StringJoiner(", ", "{", "}");
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.getName().startsWith("__robo")) {
                    joined.add(field.getName() + "=" + format(field.get(value)));
                }
            }
            return joined.toString();
        } catch (ReflectiveOperationException e) {
            return value.toString();
        }
    }

    /**
     * The first time, every class of the app and its stand-ins is loaded and the values of its
     * static fields are kept; later, they are put back, as a new process would have them.
     */
    private static void restoreStatics() {
        if (initialStatics == null) {
            initialStatics = new HashMap<Field, Object>();
            for (Class<?> type : appClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()
                            && !field.getName().startsWith("__robo")) {
                        try {
                            field.setAccessible(true);
                            initialStatics.put(field, field.get(null));
                        } catch (ReflectiveOperationException | RuntimeException e) {
                            // not kept: restored as it is
                        }
                    }
                }
            }
            return;
        }
        // A new process would run every static initializer again, but this only sets each kept
        // non-final static back to the reference it first held: final statics are never reset, and
        // an object reached through a kept field keeps any change a test made to its contents.
        for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
            try {
                entry.getKey().set(null, entry.getValue());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The classes of the app and its stand-ins (the build's main output), engine aside. */
    static List<Class<?>> appClasses() {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        try {
            Path root = Paths.get(CriminalCase.class.getClassLoader()
                    .getResource("com/lorritix/core/CriminalCase.class").toURI()).getParent().getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '/');
                    if (name.endsWith(".class") && !name.startsWith("android/")) {
                        try {
                            classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), true,
                                    CriminalCase.class.getClassLoader()));
                        } catch (Throwable e) {
                            // a class that cannot load keeps no state
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }
}
