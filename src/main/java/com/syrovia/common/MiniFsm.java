package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

/**
 * 简单有限状态机
 *
 */
public abstract class MiniFsm {
	/**
	 * States are 32-bit values with one byte per level, and the top byte is the root. For example,
	 * 0x01231256 has the ancestors 0x01231200, 0x01230000 and 0x01000000. STATE_NONE (0) has no
	 * levels.
	 */
	public static final DzLog Log = DzLog.getLog("MiniFsm");
	protected static boolean DEBUG = false;

	public static final int STATE_NONE = 0;
	/**
	 * 返回事件处理结果，结果码：事件未处理
	 */
	public static final int RESULT_NOTTREATED = 0;

	/**
	 * 返回事件处理结果，结果码：事件已处理
	 */
	public static final int RESULT_TREATED = 1;

	/**
	 * 返回事件处理结果，结果码：事件正在后台处理，结果稍后通过其他事件反馈
	 */
	public static final int RESULT_PENDING = 2;

	/**
	 * 返回事件处理结果，结果码：事件成功
	 */
	public static final int RESULT_SUCCESS = 3;

	/**
	 * 返回事件处理结果，结果码：事件失败
	 */
	public static final int RESULT_FAILED = 4;

	/**
	 * 系统事件。进入状态
	 */
	public static final int EVENT_ENTRY = 0x7f0000f1;
	/**
	 * 系统事件。退出状态
	 */
	public static final int EVENT_EXIT = 0x7f0000f2;

	/**
	 * 系统事件。定时器0
	 */
	public static final int EVENT_TICK0 = 0x7f0000f3;
	/**
	 * 系统事件。定时器1
	 */
	public static final int EVENT_TICK1 = 0x7f0000f4;
	/**
	 * 系统事件。定时器2
	 */
	public static final int EVENT_TICK2 = 0x7f0000f5;
	/**
	 * 系统事件。定时器3
	 */
	public static final int EVENT_TICK3 = 0x7f0000f6;

	// 定时器事件的起始值
	public static final int EVENT_TICK = EVENT_TICK0;

	/**
	 * Created lazily by createHandler on the first postEvent or startTick. It is bound to that
	 * thread's looper, and all posted events and ticks are handled there.
	 */
	protected Handler mThisHandler;

	public final String mName;

	protected int mState = STATE_NONE;

	// 状态机标记；可以当作临时变量在状态下使用，用来保存临时标志，避免创建一堆临时变量
	public int mFlag = 0;

	/**
	 * 0 means idle, 1 means a change is running, and 2 means another change was requested during
	 * it. The mAsync fields hold only the latest request, so an earlier deferred request is
	 * overwritten.
	 */
	protected byte mAsyncStateChange = 0;
	protected int mAsyncState;
	protected int mAsyncwParam;
	protected Object mAsynclParam;

	public MiniFsm(String name) {
		mName = name;
	}

	/**
	 * 获取当前的状态。<br/>
	 *
	 * @return 当前的状态。如果当前无状态，则返回 {@code STATE_NONE}。状态值是 4 个字节，高字节为父状态，低字节为子状态。
	 * @see #isStateActive(int)
	 */
	public int getActiveState() {
		return mState;
	}

	/**
	 * 切换状态机<br/>
	 *
	 * @param newState 新的状态
	 */
	public void changeState(int newState) {
		changeState(newState, 0, null);
	}

	/**
	 * 切换状态机<br/>
	 *
	 * @param newState
	 *            新的状态
	 * @param wParam
	 *            要传给状态的 {@code int} 型值。
	 */
	public void changeState(int newState, int wParam) {
		changeState(newState, wParam, null);
	}

	/**
	 * 切换状态机<br/>
	 *
	 * @param newState
	 *            新的状态
	 * @param lParam
	 *            要传给状态的 {@code Object} 型值。
	 */
	public void changeState(int newState, Object lParam) {
		changeState(newState, 0, lParam);
	}

	/**
	 * 切换状态机<br/>
	 * 依次向退出的状态发送 {@link #EVENT_EXIT}，再向进入的状态发送 {@link #EVENT_ENTRY}。
	 * 如果在切换过程中再次切换状态，则新的切换会在当前切换完成后执行。<br/>
	 *
	 * @param newState
	 *            新的状态
	 * @param wParam
	 *            要传给状态的 {@code int} 型值。
	 * @param lParam
	 *            要传给状态的 {@code Object} 型值。
	 */
	public void changeState(int newState, int wParam, Object lParam) {
		// Changing to the current state sends no EXIT or ENTRY.
		if (newState == mState) {
			return;
		} else if (mAsyncStateChange != 0) {
			mAsyncStateChange = 2;
			mAsyncState = newState;
			mAsyncwParam = wParam;
			mAsynclParam = lParam;
			return;
		}

		int cMask = getStateMask(mState);
		int nMask = getStateMask(newState);
		int mask = 0xffffffff;

		// This finds the deepest common ancestor. For 0x01231256 to 0x01240000, only 0xff000000
		// matches, giving mask 0xff000000. If the top bytes differ, the mask shifts out to 0.
		while (mask != 0) {
			if ((mState & mask) == (newState & mask)) {
				break;
			} else {
				mask <<= 8;
			}
		}

		mAsyncStateChange = 1;

		// EXIT goes from leaf to root, stopping at the common ancestor. For the example above it
		// exits 0x01231256, 0x01231200 and 0x01230000. During EXIT, mState still holds the old
		// state.
		while (cMask != mask) {
			if (DEBUG && Log.vEnabled()) {
				Log.v(null, "%s.stateEvent(0x%08X, %s, %d, ...)", mName, mState & cMask, "EVENT_EXIT", wParam);
			}
			changeEvent(mState & cMask, EVENT_EXIT, wParam, lParam);

			cMask <<= 8;
		}

		// Runs after every EXIT and before mState changes or any ENTRY is sent.
		onStateChange(mState, newState);

		mState = newState;

		// Moves one level below the common ancestor. For example, 0xff000000 becomes 0xffff0000,
		// and 0 becomes 0xff000000.
		mask = 0xff000000 | (mask >>> 8);

		// Masks are negative as ints. Clearing the sign bit makes a target of STATE_NONE (nMask 0)
		// compare below every mask, so no ENTRY is sent. Moving to an ancestor also skips ENTRY,
		// because mask is deeper than nMask.
		if ((mask & 0x7fffffff) <= (nMask & 0x7fffffff)) {
			while (true) {
				if (DEBUG && Log.vEnabled()) {
					Log.v(null, "%s.stateEvent(0x%08X, %s, %d, ...)", mName, newState & mask, "EVENT_ENTRY", wParam);
				}
				// ENTRY goes from root to leaf. With no common ancestor, 0x02341200 enters
				// 0x02000000, then 0x02340000, then 0x02341200.
				changeEvent(newState & mask, EVENT_ENTRY, wParam, lParam);

				if (mask == nMask) {
					break;
				} else {
					mask |= mask >>> 8;
				}
			}
		}

		// The deferred request is replayed only after this change ends. The flag is reset first so
		// the replay runs instead of being deferred again.
		if (mAsyncStateChange == 2) {
			mAsyncStateChange = 0;
			Object lParam2 = mAsynclParam;
			mAsynclParam = null;
			changeState(mAsyncState, mAsyncwParam, lParam2);
		} else {
			mAsyncStateChange = 0;
		}
	}

	// Sends EXIT or ENTRY during a change; if the handler throws, the change ends so later changes can run.
	private void changeEvent(int state, int event, int wParam, Object lParam) {
		try {
			stateEvent(state, event, wParam, lParam);
		} catch (RuntimeException e) {
			mAsyncStateChange = 0;
			throw e;
		}
	}

	/**
	 * 当状态发生变化时调用该方法，通知子类这个事件。
	 * @param oldState 旧状态值
	 * @param newState 新状态值
	 */
	protected void onStateChange(int oldState, int newState) {
		if (DEBUG && Log.vEnabled()) {
			Log.v(null, "%s.onStateChange(0x%08X, 0x%08X)", mName, oldState, newState);
		}
	}

	/**
	 * 状态响应事件
	 *
	 * @param state 触发该消息时的状态值。事件会逐级使用状态的低位清零后的值连续调用 {@link #stateEvent} 方法；<br/>
	 *              如当前正在处于状态值 0x01231256，收到事件值 0x1234时，会依次调用 stateEvent(0x01231256, 0x1234)、stateEvent(0x01231200, 0x1234)、stateEvent(0x01230000, 0x1234)、
	 *              stateEvent(0x01000000, 0x1234)；直到返回 {@link #RESULT_NOTTREATED} 之外的值或状态发生变化时，则不再继续向下传递。
	 * @param event 系统事件或用户事件，系统事件见{@link #EVENT_ENTRY}、{@link #EVENT_EXIT}、{@link #EVENT_TICK} 及 {@link #startTick(int, long)} 中的 tick 的值
	 * @param wParam 要传递 {@code int} 型参数
	 * @param lParam 要传递 {@code Object} 型参数
	 * @return 事件处理结果；返回 {@link #RESULT_NOTTREATED} 时会继续调用父状态的 {@link #stateEvent} 方法，返回其它值时事件就此结束。
	 * @see #treatEvent(int, int, Object)
	 */
	public abstract int stateEvent(int state, int event, int wParam, Object lParam);

	/**
	 * 同步处理一个事件，由最新叶子状态开始处理。事件未处理时将一直传播到父状态。见{@link #stateEvent} 中的说明。<br/>
	 * 如需在消息循环中异步执行，可使用 {@link #postEvent(int)}。
	 *
	 * @param event 系统事件或用户事件，系统事件见{@link #EVENT_ENTRY}、{@link #EVENT_EXIT}、{@link #EVENT_TICK} 及 {@link #startTick(int, long)} 中的 tick 的值
	 * @return
	 * @see #postEvent(int)
	 */
	public int treatEvent(int event) {
		return treatEvent(event, 0, null);
	}

	/**
	 * 同步处理一个事件，由最新叶子状态开始处理。事件未处理时将一直传播到父状态。见{@link #stateEvent} 中的说明。<br/>
	 * 如需在消息循环中异步执行，可使用 {@link #postEvent(int, int)}。
	 *
	 * @param event 系统事件或用户事件，系统事件见{@link #EVENT_ENTRY}、{@link #EVENT_EXIT}、{@link #EVENT_TICK} 及 {@link #startTick(int, long)} 中的 tick 的值
	 * @param wParam 要传递 {@code int} 型参数
	 * @return
	 * @see #postEvent(int, int)
	 */
	public int treatEvent(int event, int wParam) {
		return treatEvent(event, wParam, null);
	}

	/**
	 * 同步处理一个事件，由最新叶子状态开始处理。事件未处理时将一直传播到父状态。见{@link #stateEvent} 中的说明。<br/>
	 * 如需在消息循环中异步执行，可使用 {@link #postEvent(int, int, Object)}。
	 *
	 * @param event 系统事件或用户事件，系统事件见{@link #EVENT_ENTRY}、{@link #EVENT_EXIT}、{@link #EVENT_TICK} 及 {@link #startTick(int, long)} 中的 tick 的值
	 * @param wParam 要传递 {@code int} 型参数
	 * @param lParam 要传递 {@code Object} 型参数
	 * @return
	 * @see #postEvent(int, int, Object)
	 */
	public int treatEvent(int event, int wParam, Object lParam) {
		// In STATE_NONE the mask is 0, so no handler runs and RESULT_NOTTREATED is returned.
		int mask = getStateMask(mState);
		int ret = RESULT_NOTTREATED;
		int oldState = mState;

		while ((mState & mask) != 0) {
			try {
				if (DEBUG && Log.vEnabled()) {
					Log.v(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...)", mName, mState & mask, event, wParam);
				}
				ret = stateEvent(mState & mask, event, wParam, lParam);
			} catch (Exception e) {
				Log.e(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...) failed for exception [%s]!", mName, mState & mask, event, wParam, e.getMessage());
				// An exception counts as not treated, so the event continues to the parent state.
				ret = 0;
			}

			if (ret != RESULT_NOTTREATED) {
				break;
			} else if (oldState != mState) {
				ret = RESULT_TREATED;
				break;
			}

			// After 0xff000000 the shift gives 0, which ends the loop.
			mask <<= 8;
		}

		return ret;
	}

	/**
	 * 在消息循环中发送一个事件，由最新叶子状态开始处理。见{@link #stateEvent} 中的说明。
	 * @param event 系统事件或用户事件，系统事件见{@link #EVENT_ENTRY}、{@link #EVENT_EXIT}、{@link #EVENT_TICK} 及 {@link #startTick(int, long)} 中的 tick 的值
	 * @return
	 * @see #treatEvent(int)
	 */
	public boolean postEvent(int event) {
		return postEvent(event, 0, null);
	}

	/**
	 * 在消息循环中发送一个事件，由最新叶子状态开始处理。见{@link #stateEvent} 中的说明。
	 * @param event 系统事件或用户事件，系统事件见{@link #EVENT_ENTRY}、{@link #EVENT_EXIT}、{@link #EVENT_TICK} 及 {@link #startTick(int, long)} 中的 tick 的值
	 * @param wParam 要传递的 {@code int} 型参数
	 * @return
	 * @see #treatEvent(int, int)
	 */
	public boolean postEvent(int event, int wParam) {
		return postEvent(event, wParam, null);
	}

	/**
	 * 在消息循环中发送一个事件，由最新叶子状态开始处理。见{@link #stateEvent} 中的说明。
	 * @param event 系统事件或用户事件，系统事件见{@link #EVENT_ENTRY}、{@link #EVENT_EXIT}、{@link #EVENT_TICK} 及 {@link #startTick(int, long)} 中的 tick 的值
	 * @param lParam 要传递的 {@code Object} 型参数
	 * @return
	 * @see #treatEvent(int, int, Object)
	 */
	public boolean postEvent(int event, Object lParam) {
		return postEvent(event, 0, lParam);
	}

	/**
	 * 在消息循环中发送一个事件，由最新叶子状态开始处理。见{@link #stateEvent} 中的说明。
	 * @param event 系统事件或用户事件，系统事件见{@link #EVENT_ENTRY}、{@link #EVENT_EXIT}、{@link #EVENT_TICK} 及 {@link #startTick(int, long)} 中的 tick 的值
	 * @param wParam 要传递的 {@code int} 型参数
	 * @param lParam 要传递的 {@code Object} 型参数
	 * @return
	 * @see #treatEvent(int, int, Object)
	 */
	public boolean postEvent(int event, int wParam, Object lParam) {
		// 创建消息来源
		createHandler();

		// 生成消息
		Message msg = mThisHandler.obtainMessage(event, wParam, 0, lParam);
		if (msg == null) {
			return false;
		}

		// 发送消息。
		msg.sendToTarget();
		return true;
	}

	/**
	 * 通过状态值 判断 一个状态是否是当前状态的父状态或当前状态
	 * @param state
	 * @return 如果 state 是当前状态的父状态或当前状态，则返回 {@code true} 否则返回 {@code false}
	 * @see #getActiveState()
	 */
	public boolean isStateActive(int state) {
		// For mState 0x01231256, the state 0x01230000 gives mask 0xffff0000 and true. State 0
		// always returns true.
		return state == (getStateMask(state) & mState);
	}

	/**
	 * 启动一个定时器，在 delayMillis 后发送 tick 对应的事件：tick 为 0~9 时事件为 {@code EVENT_TICK + tick}，否则直接以 tick 作为事件值。<br/>
	 * 启动前会先停止同一定时器，因此再次调用会重新计时。
	 * @param tick 定时器的标记。
	 * @param delayMillis 定时器延时多长时间发送消息。
	 */
	public void startTick(int tick, long delayMillis) {
		// Stopping first means a repeated start restarts the timing instead of leaving two pending
		// events.
		stopTick(tick);

		createHandler();

		// 生成消息
		int event = getTickEvent(tick);

		// 延时发送消息
		mThisHandler.sendEmptyMessageDelayed(event, delayMillis);
	}

	public void startTick0(long delayMillis) {
		// EVENT_TICK0 is outside 0..9, so getTickEvent passes it through unchanged. startTick(0,
		// ...) therefore schedules the same event.
		startTick(EVENT_TICK0, delayMillis);
	}

	public void startTick1(long delayMillis) {
		startTick(EVENT_TICK1, delayMillis);
	}

	public void startTick2(long delayMillis) {
		startTick(EVENT_TICK2, delayMillis);
	}

	public void startTick3(long delayMillis) {
		startTick(EVENT_TICK3, delayMillis);
	}

	/**
	 * 停止定时器，尚未发出的定时器事件将不会再被发送。
	 * @param tick 定时器的标记。
	 */
	public void stopTick(int tick) {
		if (mThisHandler == null) {
			return;
		}

		int event = getTickEvent(tick);
		mThisHandler.removeMessages(event);
	}

	public void stopTick0() {
		stopTick(EVENT_TICK0);
	}

	public void stopTick1() {
		stopTick(EVENT_TICK1);
	}

	public void stopTick2() {
		stopTick(EVENT_TICK2);
	}

	public void stopTick3() {
		stopTick(EVENT_TICK3);
	}

	/**
	 * 定时器是否已经开启
	 * @param tick 定时器的标记。
	 * @return 如果定时器已开启返回 true，否则返回 false。
	 */
	public boolean isTickStarted(int tick) {
		if (mThisHandler == null) {
			return false;
		}

		int event = getTickEvent(tick);
		return mThisHandler.hasMessages(event);
	}

	public boolean isTickStarted0() {
		return isTickStarted(EVENT_TICK0);
	}

	public boolean isTickStarted1() {
		return isTickStarted(EVENT_TICK1);
	}

	public boolean isTickStarted2() {
		return isTickStarted(EVENT_TICK2);
	}

	public boolean isTickStarted3() {
		return isTickStarted(EVENT_TICK3);
	}

	protected void createHandler() {
		if (mThisHandler == null) {
			// Message.what carries the event, arg1 the wParam and obj the lParam. Tick messages
			// carry 0 and null.
			mThisHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					treatEvent(msg.what, msg.arg1, msg.obj);
					return true;
				}
			});
		}
	}

	/**
	 * 获取状态对应的掩码
	 *
	 * @param state
	 * @return
	 */
	protected static int getStateMask(int state) {
		// The mask keeps every byte down to the lowest non-zero one. For example, 0x01230000 gives
		// 0xffff0000, and 0x01000056 gives 0xffffffff.
		if ((state & 0x000000ff) != 0) {
			return 0xffffffff;
		} else if ((state & 0x0000ff00) != 0) {
			return 0xffffff00;
		} else if ((state & 0x00ff0000) != 0) {
			return 0xffff0000;
		} else if ((state & 0xff000000) != 0) {
			return 0xff000000;
		} else {
			return 0;
		}
	}

	protected static int getTickEvent(int tick) {
		// Ticks 0..9 map to EVENT_TICK + tick, so 2 gives EVENT_TICK2 and 9 gives 0x7f0000fc. Any
		// other value is used as the event itself.
		if (tick >= 0 && tick < 10) {
			return EVENT_TICK + tick;
		} else {
			return tick;
		}
	}
}
