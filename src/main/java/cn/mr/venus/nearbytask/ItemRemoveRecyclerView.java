/*
 * Turns each row of the list into a swipe-to-delete row by reading raw touch events. The row under
 * the finger, its delete view and its adapter position are captured on ACTION_DOWN and kept in
 * fields for the moves and the lift that follow. A mainly horizontal move past the touch slop
 * scrolls the row's content sideways. Lifting the finger either settles the row open or closed,
 * or, for a tap, reports a click or delete to mListener. Events that are part of a drag skip
 * super.onTouchEvent, so the list does not scroll during a swipe.
 */
package cn.mr.venus.nearbytask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.mr.venus.R;

/**
 * Task list whose rows slide left to show their delete button (tv_intl_delete, laid out just
 * right of the row's visible width). A tap on a row reports onItemClick; a tap on a shown delete
 * button reports onDeleteClick. Both give the row's adapter position.
 */
public class ItemRemoveRecyclerView extends RecyclerView {

    private OnItemClickListener mListener;
    private View mItemView;
    private View mDeleteView;
    /**
     * Stays NO_POSITION when no row was under the down point; ACTION_UP reports nothing in that
     * case.
     */
    private int mPosition = NO_POSITION;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    /**
     * Set once a move is recognised as a swipe; cleared on every ACTION_DOWN and after the swipe's
     * ACTION_UP.
     */
    private boolean isDragging;
    private final int mTouchSlop;

    public ItemRemoveRecyclerView(Context context) {
        this(context, null);
    }

    public ItemRemoveRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Distance in pixels a finger may wander and still count as a tap, and that a swipe must
        // pass before it starts.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View child = findChildViewUnder(x, y);
                // Only a different row is closed; touching the row that is already open leaves it
                // open, so a tap on its shown delete button can still be told apart at ACTION_UP.
                if (mItemView != null && mItemView != child) {
                    mItemView.scrollTo(0, 0);
                }
                mItemView = child;
                // A row without tv_intl_delete gets a null delete view, which stops it from ever
                // starting a drag.
                mDeleteView = child == null ? null : child.findViewById(R.id.tv_intl_delete);
                mPosition = child == null ? NO_POSITION : getChildAdapterPosition(child);
                mDownX = x;
                mDownY = y;
                mLastX = x;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The swipe starts only when horizontal travel beats both the slop and the
                // vertical travel, e.g. slop 8, dx 12, dy 5 starts it, while dx 12, dy 20 is left
                // to the list for scrolling.
                if (!isDragging && mDeleteView != null && Math.abs(x - mDownX) > mTouchSlop
                        && Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
                    isDragging = true;
                }
                if (isDragging) {
                    // Moving left makes mLastX - x positive, which raises scrollX and reveals the
                    // button. With delete width 200, scrollX 190 and a 20 px move left, 210 is
                    // clamped to 200, and a move right never goes below 0.
                    int scroll = (int) (mItemView.getScrollX() + mLastX - x);
                    mItemView.scrollTo(Math.max(0, Math.min(mDeleteView.getWidth(), scroll)), 0);
                    mLastX = x;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Let go past half the button: it stays shown; otherwise the row slides back.
                    int deleteWidth = mDeleteView.getWidth();
                    // With a delete width of 200, scrollX 120 passes the half mark of 100 and
                    // snaps to 200, while 80 snaps back to 0.
                    mItemView.scrollTo(mItemView.getScrollX() > deleteWidth / 2 ? deleteWidth : 0, 0);
                    isDragging = false;
                    return true;
                }
                // A tap must stay under the slop on both axes; a drag has already returned above,
                // so it is never reported as a tap.
                if (Math.abs(x - mDownX) < mTouchSlop && Math.abs(y - mDownY) < mTouchSlop
                        && mItemView != null && mPosition != NO_POSITION && mListener != null) {
                    if (mItemView.getScrollX() > 0) {
                        // The shown button begins at the row's right edge minus its scroll. For
                        // example, a right edge of 1080 with scroll 200 makes any x from 880 up
                        // count as a delete tap.
                        boolean onDelete = x >= mItemView.getRight() - mItemView.getScrollX();
                        // Any tap on an open row closes it; only a tap inside the button area also
                        // reports onDeleteClick.
                        mItemView.scrollTo(0, 0);
                        if (onDelete) {
                            mListener.onDeleteClick(mPosition);
                        }
                    } else {
                        mListener.onItemClick(mItemView, mPosition);
                    }
                }
                break;
            default:
                break;
        }
        // Non-drag events still reach RecyclerView, so normal scrolling and flinging keep working.
        return super.onTouchEvent(e);
    }
}
