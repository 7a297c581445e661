/*
 * Runs a Looper on its own thread and exposes that thread's Handler through guarded helpers. start
 * launches the thread and blocks in waitInit until run has called init and signalled LOCK, then
 * reports whether a Handler exists. Every posting, sending and removal helper checks mThisHandler
 * under LOCK. Each one returns false or does nothing once the field is null, which happens after
 * quit, after fini, or when init fails. Subclasses handle messages by overriding handleMessage.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 带消息循环的工作线程。向线程投递任务请调用 {@link #postRunnable(Runnable)} 或 {@link #getThisHandler()}。
 *
 */
public abstract class WorkThread implements Runnable {
	public static final DzLog Log = DzLog.getLog("DzWorkThread");

	protected Handler mThisHandler = null;

	/**
	 * Serves both as the start-up signal and as the monitor that guards mThisHandler. WaitEvent's
	 * synchronized methods lock the same monitor.
	 */
	protected final WaitEvent LOCK = new WaitEvent();

	/**
	 * 启动操作线程。<br/>
	 *
	 * @return
	 */
	public boolean start() {
		return start(Thread.NORM_PRIORITY);
	}

	/**
	 * 启动操作线程。<br/>
	 *
	 * @param threadPriority 线程优先级，见 {@link Thread#setPriority(int)}。
	 * @return
	 */
	public boolean start(int threadPriority) {
		Thread t = new Thread(this);
		t.setPriority(threadPriority);
		t.start();

		// If the new thread signals first, the pending count makes this return at once instead of
		// blocking.
		waitInit();
		return isValid();
	}

	public void waitInit() {
		LOCK.waitUntil();
	}

	public boolean isValid() {
		synchronized (LOCK) {
			return mThisHandler != null;
		}
	}

	public Message obtainMessage() {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return null;
			}

			return mThisHandler.obtainMessage();
		}
	}

	public Message obtainMessage(int what) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return null;
			}

			return mThisHandler.obtainMessage(what);
		}
	}

	public Message obtainMessage(int what, int arg1) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return null;
			}

			// Every helper here sets the second int argument to 0.
			return mThisHandler.obtainMessage(what, arg1, 0);
		}
	}

	public Message obtainMessage(int what, Object obj) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return null;
			}

			return mThisHandler.obtainMessage(what, obj);
		}
	}

	public Message obtainMessage(int what, int arg1, Object obj) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return null;
			}

			return mThisHandler.obtainMessage(what, arg1, 0, obj);
		}
	}

	public boolean sendMessage(Message msg) {
		if (msg == null) {
			return false ;
		}

		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}
			
			return mThisHandler.sendMessage(msg);
		}
	}
	
	public boolean sendMessageAtFrontOfQueue(Message msg) {
		if (msg == null) {
			return false ;
		}

		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}
			
			return mThisHandler.sendMessageAtFrontOfQueue(msg);
		}
	}

	public boolean sendMessage(int what) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}

			// Re-enters LOCK through sendMessage(Message). Java monitors are reentrant, so this
			// does not deadlock.
			return sendMessage(mThisHandler.obtainMessage(what));
		}
	}

	public boolean sendMessage(int what, int arg1) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}

			return sendMessage(mThisHandler.obtainMessage(what, arg1, 0));
		}
	}

	public boolean sendMessage(int what, Object obj) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}

			return sendMessage(mThisHandler.obtainMessage(what, obj));
		}
	}

	public boolean sendMessage(int what, int arg1, Object obj) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}

			return sendMessage(mThisHandler.obtainMessage(what, arg1, 0, obj));
		}
	}

	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		if (msg == null) {
			return false;
		}
		
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}
			
			return mThisHandler.sendMessageDelayed(msg, delayMillis);
		}
	}

	public boolean sendMessageDelayed(int what, long delayMillis) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}

			return sendMessageDelayed(mThisHandler.obtainMessage(what), delayMillis);
		}
	}

	public boolean sendMessageDelayed(int what, int arg1, long delayMillis) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}

			return sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0), delayMillis);
		}
	}

	public boolean sendMessageDelayed(int what, Object obj, long delayMillis) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}

			return sendMessageDelayed(mThisHandler.obtainMessage(what, obj), delayMillis);
		}
	}

	public boolean sendMessageDelayed(int what, int arg1, Object obj, long delayMillis) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}

			return sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0, obj), delayMillis);
		}
	}

	public boolean postRunnable(Runnable r) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}

			return mThisHandler.post(r);
		}
	}

	public boolean postRunnableDelayed(Runnable r, long delayMillis) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return false;
			}

			return mThisHandler.postDelayed(r, delayMillis);
		}
	}

	public Handler getThisHandler() {
		synchronized (LOCK) {
			return mThisHandler;
		}
	}
	
	public void removeMessages(int what) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return;
			}

			mThisHandler.removeMessages(what);
		}
	}
	
	public void removeMessages(Object obj) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return;
			}

			mThisHandler.removeCallbacksAndMessages(obj);
		}
	}
	
	public void removeMessages(int what, Object obj) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return;
			}

			mThisHandler.removeMessages(what, obj);
		}
	}

    public void removeAllMessages() {
        // A null token makes removeCallbacksAndMessages drop every pending message and Runnable of
        // this Handler.
        removeMessages(null);
    }

	public void removeCallbacks(Runnable r) {
		synchronized (LOCK) {
			if (mThisHandler == null) {
				return;
			}

			mThisHandler.removeCallbacks(r);
		}
	}

	/**
	 * 结束操作线程。
	 */
	public void quit() {
		quit(true);
	}

	public void quit(boolean sendQuit) {
		synchronized (LOCK) {
			if (mThisHandler != null) {
				// Posting the quit lets messages already queued run first. The other branch stops
				// the loop without waiting for them.
				if (sendQuit) {
					final Looper looper = mThisHandler.getLooper();
					mThisHandler.post(new Runnable() {
						public void run() {
							looper.quit();
						}
					});
				} else {
					mThisHandler.getLooper().quit();
				}

				// Clearing the field at once makes later send and post calls fail, even while
				// queued work is still running.
				mThisHandler = null;
			}
		}
	}

	/**
	 * 初始化。<br/>
	 *
	 * @return 初始化成功返回 true，否则返回 false。
	 */
	protected boolean init() {
		Log.v("WorkThread.init()");
		// Created on the worker thread after Looper.prepare, so the Handler is bound to that
		// thread's Looper. Messages are forwarded to the overridable handleMessage.
		mThisHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A false result lets the Handler pass the message on to its own handleMessage.
                return WorkThread.this.handleMessage(msg);
            }
        });

		return true;
	}

	/**
	 * 初始化线程完成后执行该方法。可用该方法启动定时器之类。<br/>
	 *
	 */
	protected void init2() {
		Log.v("WorkThread.init2()");
	}

	/**
	 * 线程结束时执行该方法
	 */
	protected void fini() {
		// Runs on the worker thread after the loop has ended. Clearing the field makes further
		// sends from other threads fail.
		synchronized (LOCK) {
			mThisHandler = null;
		}

		Log.v("WorkThread.fini()");
	}

	/**
	 * 实现线程操作。综合调用 {@link #init()}、{@link #init2()}、{@link #loop()} 和 {@link #fini()}。
	 */
	public void run() {
		Looper.prepare();

		// On failure the field is cleared and waiters are still woken, so start returns false
		// instead of blocking forever.
		if (!init()) {
			quit(false);
			synchronized (LOCK) {
				mThisHandler = null;
			}
			LOCK.wakeupAll();
			return;
		}

		// Signals start only after the Handler exists. init2 then runs on the worker thread before
		// the loop begins.
		LOCK.wakeupAll();
		init2();
		loop();
		// Reached only after the Looper quits and loop returns.
		fini();
	}

	/**
	 * 消息循环。<br/>
	 * 可由子类覆盖实现自己的消息循环。
	 */
	public void loop() {
		Looper.loop();
	}

	/**
	 * 处理该消息
	 *
	 * @param msg
	 *            待处理的消息
	 * @return 消息已处理返回 true，否则返回 false。
	 */
	protected boolean handleMessage(Message msg) {
		// The default leaves every message unhandled.
		return false;
	}
}
