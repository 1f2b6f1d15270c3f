package com.talsavio.emionlift;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared, unbounded executor: the status polling runs on it for as long as the device is
 * connected, beside the short dial animations.
 */
public final class BackgroundExecutor {
    private static final ExecutorService INSTANCE = Executors.newCachedThreadPool();

    private BackgroundExecutor() {
    }

    public static ExecutorService getInstance() {
        return INSTANCE;
    }
}
