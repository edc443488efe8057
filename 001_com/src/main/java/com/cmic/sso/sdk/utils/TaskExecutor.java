/*
 * Holds two shared executors, a cached thread pool and a main-thread one that posts to a Handler.
 * Both are built once when the class loads, and getInstance chooses between them. The main-thread
 * variant wraps each command before posting it and records that wrapper under the command's hash
 * code, so cancel can find and remove the exact queued wrapper. The wrapper drops its own record
 * after the command has run.
 */
package com.cmic.sso.sdk.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class TaskExecutor {

    private static final TaskExecutor threadPoolInstance = createExecutor(false);
    private static final TaskExecutor mainThreadInstance = createExecutor(true);

    protected Executor executor;

    protected ConcurrentHashMap<String, List<WeakReference<Future<?>>>> pendingTasks = new ConcurrentHashMap<String, List<WeakReference<Future<?>>>>();

    /**
     * 1 返回主线程执行器，0 返回线程池执行器，其余返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T extends TaskExecutor> T getInstance(int mode) {
        // The result is cast unchecked to the caller's chosen type, so asking for a
        // MainThreadExecutor with mode 0 fails with ClassCastException at the call site.
        if (mode == 1) {
            return (T) mainThreadInstance;
        } else if (mode == 0) {
            return (T) threadPoolInstance;
        }
        return null;
    }

    /**
     * Probes for android.os.Build and a nonzero SDK level to decide whether it runs on Android.
     * Without them, both instances become cached thread pools, and getInstance(1) then returns a
     * CachedThreadExecutor.
     */
    private static TaskExecutor createExecutor(boolean isMainThreadMode) {
        try {
            Class.forName("android.os.Build");
            if (Build.VERSION.SDK_INT != 0) {
                if (isMainThreadMode) {
                    return new MainThreadExecutor();
                } else {
                    return new CachedThreadExecutor();
                }
            }
        } catch (ClassNotFoundException ignored) {
        }
        return new CachedThreadExecutor();
    }

    public Executor getExecutor() {
        return executor;
    }
    public static class CachedThreadExecutor extends TaskExecutor {

        public CachedThreadExecutor() {
            executor = Executors.newCachedThreadPool();
        }
    }
    public static class MainThreadExecutor extends TaskExecutor {

        public MainThreadExecutor() {
            executor = new HandlerExecutor();
        }

        /**
         * Relies on the constructor having set executor to a HandlerExecutor; the cast is what
         * gives access to delayed posting and removal.
         */
        public void executeDelayed(Runnable command, long delayInMillis) {
            ((HandlerExecutor) getExecutor()).executeDelayed(command, delayInMillis);
        }

        public void cancel(Runnable command) {
            ((HandlerExecutor) getExecutor()).removeRunnable(command);
        }
        protected static class HandlerExecutor implements Executor {

            private final Handler handler = new Handler(Looper.getMainLooper());

            /**
             * Keys are the command's hashCode written as a decimal string, and each value points
             * at the latest wrapper posted for that command. A new post of the same command
             * replaces the earlier entry, so cancel then reaches only the newest post.
             */
            private final ConcurrentHashMap<String, Reference<Runnable>> runnableRefs = new ConcurrentHashMap<String, Reference<Runnable>>();

            public HandlerExecutor() {
            }

            @Override
            public void execute(Runnable command) {
                Runnable runnable = wrapRunnable(command);
                handler.post(runnable);
            }

            public void executeDelayed(Runnable command, long delayInMillis) {
                Runnable runnable = wrapRunnable(command);
                handler.postDelayed(runnable, delayInMillis);
            }

            @NonNull
            private Runnable wrapRunnable(final Runnable command) {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        // The command runs here, on the main thread.
                        command.run();
                        // Only this post's own entry is removed; a later post of the same command
                        // keeps its entry, so it can still be cancelled.
                        String key = Integer.valueOf(command.hashCode()).toString();
                        Reference<Runnable> ref = runnableRefs.get(key);
                        if (ref != null && ref.get() == this) {
                            runnableRefs.remove(key, ref);
                        }
                    }
                };
                // The wrapper is registered before it is posted, so a cancel issued right after
                // execute already finds it.
                SoftReference<Runnable> wrapper = new SoftReference<Runnable>(runnable);
                runnableRefs.put(Integer.valueOf(command.hashCode()).toString(), wrapper);
                return runnable;
            }

            /**
             * 移除指定任务，传入 null 时移除所有任务
             */
            public void removeRunnable(Runnable command) {
                if (command != null) {
                    String key = Integer.valueOf(command.hashCode()).toString();
                    Reference<Runnable> ref = runnableRefs.get(key);
                    Runnable r;
                    // If the command has already run, its entry is gone and nothing is removed.
                    if (ref != null && (r = ref.get()) != null) {
                        handler.removeCallbacks(r);
                        runnableRefs.remove(key);
                    }
                } else {
                    // A null command clears every pending callback and message posted through this
                    // executor's Handler, while runnableRefs keeps its entries.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }
    }
}
