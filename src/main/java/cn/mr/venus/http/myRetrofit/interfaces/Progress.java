/*
 * Progress callback taking an int percentage. WriteFileUtil calls it on the main thread with
 * values capped at 100.
 */
package cn.mr.venus.http.myRetrofit.interfaces;

/**
 * 进度回调
 */

public interface Progress {
    void progress(int progress);
}
