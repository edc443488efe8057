/*
 * Runs submitted tasks on one shared fixed-size thread pool, reached through a singleton built on
 * the first getInstance call. The pool size is the number of cpuN entries under
 * /sys/devices/system/cpu. It is 1 on API level 10 or lower, and 4 when the count comes back 0.
 * Because execute is synchronized and drains the deque before returning, the deque holds at most
 * one task between calls.
 */
package com.getui.gysdk.net;

import android.os.Build;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 各方可以提交任务，使用统一的线程池管理
 */
public final class TaskDispatcher {

    private ExecutorService executor;

    private LinkedBlockingDeque<Runnable> taskQueue = new LinkedBlockingDeque<>();

    /**
     * One thread per CPU core. The core count comes back 0 when the CPU directory can't be listed,
     * and then 4 threads are used.
     */
    private TaskDispatcher() {
        // getCoreCount runs twice here, so the directory is listed twice and both reads could
        // differ.
        if (getCoreCount() != 0) {
            executor = Executors.newFixedThreadPool(getCoreCount());
        } else {
            executor = Executors.newFixedThreadPool(4);
        }
    }

    /**
     * The JVM initialises the holder class only on its first use, so the singleton is built once
     * without explicit locking.
     */
    private static final class InstanceHolder {
        private static final TaskDispatcher instance = new TaskDispatcher();
    }

    public static TaskDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    public final synchronized void execute(Runnable task) {
        // push and poll both work on the head of the deque, so the task just pushed is the one
        // handed to the pool.
        this.taskQueue.push(task);
        while (this.taskQueue.peek() != null) {
            this.executor.execute(this.taskQueue.poll());
        }
    }

    private static int getCoreCount() {
        if (Build.VERSION.SDK_INT <= 10) {
            return 1;
        }
        int cores;
        try {
            File[] cpuDirs = new File("/sys/devices/system/cpu/").listFiles(cpuDirFilter);
            // listFiles returns null when the path is not a readable directory, and that case is
            // counted as 0 cores.
            cores = cpuDirs == null ? 0 : cpuDirs.length;
        } catch (SecurityException ex) {
            cores = 0;
        }
        return cores;
    }

    // 匹配 cpu0、cpu1 ... 这类目录名
    private static final FileFilter cpuDirFilter =
            new FileFilter() {
                @Override
                public final boolean accept(File file) {
                    String name;
                    if ((name = file.getName()).startsWith("cpu")) {
                        for (int i = 3; i < name.length(); i++) {
                            if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                                return false;
                            }

                        }
                        return true;
                    }
                    return false;
                }
            };
}
