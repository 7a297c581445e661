package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

/**
 * 定时器，基于 Handler 的 postDelayed 实现，通过 {@link #start(long delayMillis)} 启动。<br/>
 * @see #cancel 取消定时器。
 * @see #restart 重新启动定时器。
 * @see #start 启动定时器。
 *
 */
public class DzTimer extends Handler {
	/**
	 * The default Handler constructor binds to the looper of the constructing thread, so the task
	 * always runs on that thread.
	 */
	private Runnable mTask;
	private long mDelayMillis = 0;

	/**
	 * 构造函数
	 * @param task 定时器需要执行的 Runnable
	 */
	public DzTimer(Runnable task) {
		mTask = task;
	}

	/**
	 * 构造函数
	 * @param task 定时器需要执行的 Runnable
	 * @param delayMillis 定时器的延迟时间
	 */
	public DzTimer(Runnable task, long delayMillis) {
		mTask = task;
		mDelayMillis = delayMillis;
	}

	/**
	 * 启动定时器
	 * @param delayMillis 定时器的延迟时间
	 */
	public void start(long delayMillis) {
		// With a null task, start does nothing and the stored delay stays unchanged.
		if (mTask == null) {
			return;
		}

		// Removing the pending run first means repeated start calls reschedule the task instead of
		// queueing it twice.
		cancel();

		mDelayMillis = delayMillis;
		postDelayed(mTask, delayMillis);
	}

	/**
	 * 取消定时器
	 */
	public void cancel() {
		if (mTask != null) {
			removeCallbacks(mTask);
		}
	}

	/**
	 * 重新启动定时器
	 */
	public void restart() {
		// Reuses the last delay given. The delay is 0 if none was given, which runs the task on
		// the next loop pass.
		start(mDelayMillis);
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
	}
}
