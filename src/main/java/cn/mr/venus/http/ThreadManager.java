package cn.mr.venus.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理: one pool for the app's background work (HTTP requests, downloads, Cordova plugins).
 */
public class ThreadManager {

    private static ThreadPool mThreadPool;

    public static synchronized ThreadPool getThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }
        return mThreadPool;
    }

    public static class ThreadPool {

        // Threads are created as tasks come and reused while idle, so a long download never
        // holds up a short request.
        private final ExecutorService mExecutor = Executors.newCachedThreadPool();

        private ThreadPool() {
        }

        public void execute(Runnable runnable) {
            mExecutor.execute(runnable);
        }

        public ExecutorService getExecutor() {
            return mExecutor;
        }
    }
}
