/*
 * A text form field that shows either a read-only TextView or an editable EditText, switching
 * between them in isEditState. The line mode chosen with setCurrentState takes effect only at the
 * next isEditState call. That call sets the edit box's line limit and hint and, in single mode,
 * cuts the display down to one line with an ellipsis. setData fills the display view while getText
 * reads the edit box, so input and output use different views.
 */
package cn.mr.venus.widget.formwidget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.utils.UIUtils;

public class SingleOrMultiTextWidget extends LinearLayout implements FormWidgetInterface {
    public enum TxtType {
        /**
         * The state values match STATE_TYPE_SINGLE and STATE_TYPE_MULTI below, and setCurrentState
         * copies them into mCurrentState.
         */
        TXT_TYPE_SINGLE(1), TXT_TYPE_MULIT(2);

        private int state;

        TxtType(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    private EditText etTxt;

    // 用于显示的TextView
    private TextView tvTxt;
    // 1表示单行，2表示多行
    private int mCurrentState;

    private static final int STATE_TYPE_SINGLE = 1;
    private static final int STATE_TYPE_MULTI = 2;
    private String tagCom;
    private TextView tvDes;

    public SingleOrMultiTextWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Single line is the default until setCurrentState is called.
        mCurrentState = STATE_TYPE_SINGLE;
        initLayout();
    }

    public SingleOrMultiTextWidget(Context context) {
        this(context, null);
    }

    public SingleOrMultiTextWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void initLayout() {
        View view = UIUtils.inflate(R.layout.layout_single_text);
        tvTxt = view.findViewById(R.id.tv_txt);
        etTxt = view.findViewById(R.id.et_txt);
        tvDes = view.findViewById(R.id.tv_des);
        addView(view);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void isEditState(boolean isEdit) {
        if (!isEdit) {
            tvTxt.setVisibility(View.VISIBLE);
            etTxt.setVisibility(View.GONE);
        } else {
            etTxt.setVisibility(View.VISIBLE);
            tvTxt.setVisibility(View.GONE);
        }

        // Single mode allows one line; multi mode allows up to 1000.
        etTxt.setMaxLines(mCurrentState == STATE_TYPE_SINGLE ? 1 : 1000);
        etTxt.setHint(mCurrentState == STATE_TYPE_SINGLE ? "请输入1~20个字" : "请输入1~128个字");
        // Only single mode changes the display view's line limit and ellipsis.
        if (mCurrentState == STATE_TYPE_SINGLE) {
            tvTxt.setEllipsize(TextUtils.TruncateAt.END); // 省略符
            tvTxt.setMaxLines(1);
        }

    }

    @Override
    public void setData(Object data) {
        // data must be a CharSequence or null; any other type fails the cast.
        tvTxt.setText((CharSequence) data);

    }

    @Override
    public void setTxtDes(String txtDes) {
        tvDes.setText(txtDes);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(TxtType type) {
        mCurrentState = type.getState();
    }

    public String getText() {
        // Trimmed, so input made only of whitespace comes back as "".
        return etTxt.getText().toString().trim();
    }

    public String getTagCom() {
        return tagCom;
    }

    public void setTagCom(String tagCom) {
        this.tagCom = tagCom;
    }

}
