/*
 * EditText that passes every onTextChanged callback, with the same arguments, to one optional
 * listener after the base class has handled it, so callers can react to typing without adding a
 * TextWatcher.
 */
package cn.mr.venus.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Search box that hands each text change to its listener.
 */
public class SearchEditText extends AppCompatEditText {

    private OnEditTextChangeListenter mListener;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEditTextChangeListenter(OnEditTextChangeListenter listener) {
        this.mListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Without a listener, only the base class handles the change.
        if (mListener != null) {
            mListener.onEdidtTextChange(text, start, lengthBefore, lengthAfter);
        }
    }

    public interface OnEditTextChangeListenter {
        void onEdidtTextChange(CharSequence text, int start, int before, int count);
    }
}
