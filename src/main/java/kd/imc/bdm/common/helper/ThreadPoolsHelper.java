/*
 * Holds one shared fixed pool of two daemon threads named imc-api-log, which run API log saves in
 * the background without keeping the JVM alive.
 */
package kd.imc.bdm.common.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadPoolsHelper {

    /**
     * API日志保存线程池（守护线程，不阻止进程退出）
     */
    public static final ExecutorService addApiLogThreadPool = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "imc-api-log");
        thread.setDaemon(true);
        return thread;
    });
}
