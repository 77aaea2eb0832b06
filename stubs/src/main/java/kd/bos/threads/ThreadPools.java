/* Stand-in for the Kingdee Cosmic platform (kd.bos): runs each task once on a background thread. */
package kd.bos.threads;

public class ThreadPools {

    public static void executeOnce(String poolName, Runnable task) {
        Thread thread = new Thread(task, poolName);
        thread.setDaemon(true);
        thread.start();
    }

    /** 请求上下文在此为进程内唯一，后台线程同样可见。 */
    public static void executeOnceIncludeRequestContext(String poolName, Runnable task) {
        executeOnce(poolName, task);
    }
}
