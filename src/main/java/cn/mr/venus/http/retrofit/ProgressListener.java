package cn.mr.venus.http.retrofit;

/**
 * 进度变化回调
 */
public interface ProgressListener
{
    /**
     * 进度变化
     * @param done   是否完成
     */
    void onProgress(long totalBytes, long remainingBytes, boolean done);

}
