package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovia.view.DzContext;
import com.syrovia.view.DzHandler;
import com.syrovia.view.DzView;

/**
 * At most one toast is tracked, in sToast with its owner in sOwner. Both fields are read and
 * written only while holding the DzToast.class lock.
 */
@SuppressLint("ShowToast")
public class DzToast {
	public static final DzLog Log = DzLog.getLog("DzCommon");

	/**
	 * 显示的 Toast
	 */
	protected static Toast sToast;

	/**
	 * 要显示的 Toast 的所有者
	 */
	protected static Object sOwner;

	/**
	 * 显示 Toast。<br/>
	 * 同一时间只允许存在一个 Toast。当新的 Toast 显示前会隐藏之前显示的 Toast。
	 *
	 * @param toast
	 */
	public static Toast show(Toast toast) {
		return show(toast, null);
	}

	/**
	 * 显示 Toast
	 *
	 * @param resId
	 */
	public static Toast show(int resId) {
		return show(DzContext.getApplicationContext(), resId);
	}

	/**
	 * 显示 Toast
	 *
	 * @param resId
	 * @param duration
	 *            详见 Toast.LENGTH_SHORT
	 */
	public static Toast show(int resId, int duration) {
		return show(DzContext.getApplicationContext(), resId, duration);
	}

	/**
	 * 显示 Toast
	 *
	 * @param text
	 */
	public static Toast show(CharSequence text) {
		return show(DzContext.getApplicationContext(), text);
	}

	/**
	 * 显示 Toast
	 *
	 * @param text
	 * @param duration
	 *            详见 Toast.LENGTH_SHORT
	 */
	public static Toast show(CharSequence text, int duration) {
		return show(DzContext.getApplicationContext(), text, duration);
	}

	/**
	 * 显示 Toast。<br/>
	 * 同一时间只允许存在一个 Toast。当新的 Toast 显示前会隐藏之前显示的 Toast。
	 *
	 * @param context
	 * @param resId
	 */
	public static Toast show(Context context, int resId) {
		// Overloads that take no duration show the toast with Toast.LENGTH_LONG.
		return show(context, resId, Toast.LENGTH_LONG, null);
	}

	/**
	 * 显示 Toast
	 *
	 * @param context
	 * @param resId
	 * @param duration
	 *            详见 Toast.LENGTH_SHORT
	 */
	public static Toast show(Context context, int resId, int duration) {
		return show(context, resId, duration, null);
	}

	/**
	 * 显示 Toast
	 *
	 * @param context
	 * @param resId
	 * @param duration
	 *            详见 Toast.LENGTH_SHORT
	 * @param owner
	 */
	public static Toast show(Context context, int resId, int duration, Object owner) {
		try {
			// An unknown resId throws Resources.NotFoundException. It is caught and logged, and
			// null is returned with nothing shown.
			return show(context, context.getResources().getString(resId), duration, owner);
		} catch (Resources.NotFoundException e) {
			Log.e("", "DzToast.show(.., %d) failed for %s", resId, e.toString());
		}

		return null;
	}

	/**
	 * 显示 Toast。<br/>
	 * 同一时间只允许存在一个 Toast。当新的 Toast 显示前会隐藏之前显示的 Toast。
	 *
	 * @param context
	 * @param text
	 */
	public static Toast show(Context context, CharSequence text) {
		return show(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * 显示 Toast
	 *
	 * @param context
	 * @param text
	 * @param duration
	 *            详见 Toast.LENGTH_SHORT
	 */
	public static Toast show(Context context, CharSequence text, int duration) {
		return show(context, text, duration, null);
	}

	/**
	 * 显示 Toast。<br/>
	 * 同一时间只允许存在一个 Toast。当新的 Toast 显示前会隐藏之前显示的 Toast，无论其所有者是谁。
	 *
	 * @param toast
	 * @param owner Toast 的所有者，可用于 {@link #hide(Object)}
	 */
	public static Toast show(Toast toast, Object owner) {
		if (toast == null){
			return null;
		}
		synchronized (DzToast.class) {
			// Cancels whatever toast is tracked, whatever its owner. The lock is reentrant, so
			// hide can take it again here.
			hide(null);

			sToast = toast;
			sOwner = owner;

			// The text is centred only if the toast view is, or contains, a TextView. Other views
			// are left unchanged.
			TextView tv = DzView.findChildOrMe(toast.getView(), TextView.class);
			if (tv != null) {
				tv.setGravity(Gravity.CENTER);
			}

			toast.show();

			// After 1 s, polling starts to notice when this toast disappears so the tracked fields
			// can be cleared.
			DzHandler.getMainHandler().postDelayed(new CheckHideRunnable(toast), 1000);

			return toast;
		}
	}

	/**
	 * 显示 Toast
	 *
	 * @param context
	 * @param text
	 * @param duration
	 *            详见 Toast.LENGTH_SHORT
	 * @param owner
	 */
	public static Toast show(Context context, CharSequence text, int duration, Object owner) {
		return show(Toast.makeText(context, text, duration), owner);
	}

	/**
	 * 隐藏之前显示的 Toast
	 *
	 */
	public static boolean hide() {
		return hide(null);
	}

	/**
	 * 隐藏之前显示的 Toast
	 *
	 * @param owner 如果 owner 不为空且不等于之前显示的 Toast 的 owner，则不做任何操作
	 */
	public static boolean hide(Object owner) {
		final Toast toast;

		synchronized (DzToast.class) {
			if (sToast == null) {
				return false;
			}

			// Owners are compared by identity. A null owner hides any tracked toast.
			if (owner != null && owner != sOwner) {
				return false;
			}

			// The fields are cleared under the lock, and the cancel call happens outside it.
			toast = sToast;
			sToast = null;
			sOwner = null;
		}

		// Toast.cancel always runs on the main thread. From other threads it is posted there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.cancel();
		} else {
			DzHandler.getMainHandler().post(
				new Runnable() {
					public void run() {
						toast.cancel();
					}
				});
		}

		return true;
	}

	/**
	 * 隐藏之前显示的 Toast
	 */
	public static void cancel() {
		hide();
	}

	/**
	 * 检查并隐藏 Toast 的任务
	 */
	static class CheckHideRunnable implements Runnable {
        final Toast mToast;
		boolean reachShown = false;
		int checkCounter = 0;

		public CheckHideRunnable(Toast toast) {
		    mToast = toast;
        }

        @Override
        public void run() {
            synchronized (DzToast.class) {
                // A newer toast has replaced this one. This toast is cancelled and polling stops,
                // leaving the shared fields to the newer toast.
                if (mToast != sToast) {
                    mToast.cancel();
                } else if (mToast.getView() == null) {
                    mToast.cancel();
                    return;
                } else {
                    boolean isShown = mToast.getView().isShown();

                    checkCounter += 1;
                    if (checkCounter > 50) {
                        mToast.cancel();
                        sToast = null;
                        sOwner = null;
                        Log.w("Toast checking timeout.");
                    } else if (reachShown && !isShown) {
                        sToast = null;
                        sOwner = null;
                        Log.v("Toast is hided.");
                    } else {
                        // Only the latest observation is kept. Hiding is detected on a
                        // shown-to-not-shown change between two checks.
                        reachShown = isShown;
                        DzHandler.getMainHandler().postDelayed(this, 200);
                        return;
                    }
                }
            }
        }
    }
}
