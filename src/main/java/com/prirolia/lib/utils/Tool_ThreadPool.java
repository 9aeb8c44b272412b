/*
 * One process-wide cached thread pool shared through a static field. After either shutdown method
 * this same executor rejects new tasks, and nothing here replaces it.
 */
package com.prirolia.lib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tool_ThreadPool {

    /**
     * 全局缓存线程池
     */
    public static ExecutorService executors = Executors.newCachedThreadPool();

    public static ExecutorService getCachedThreadPool(){
        return executors;
    }


    /**
     * 立即停止线程池所有的线程
     */
    public static void clearThreadPool(){executors.shutdownNow(); }

    /**
     * 线程池不再接收新任务，已提交的任务继续执行
     */
    public static void stopNewThread(){ executors.shutdown(); }
}
