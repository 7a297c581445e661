/*
 * A single-choice form field. setOptions turns the options into descriptions, and tapping the
 * field in edit mode opens a radio-list dialog over them. The chosen description is shown and its
 * index is stored in mTemp, which getSelectOptionIndex and getSelectOptionValue read back as the
 * index and the matching option value. setOptions has to run before the dialog opens, and the tap
 * listener exists only after isEditState(true).
 */
package cn.mr.venus.widget.formwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.dto.BoxDto;
import cn.mr.venus.utils.UIUtils;

import java.util.List;

public class SingleSelectWidget extends LinearLayout implements FormWidgetInterface {

    private TextView mTvSigleTxt;
    private ImageView ivEdit;
    private View mRoot;
    private TextView tvDes;

    private String tagCom;

    private List<BoxDto> mOptions;
    /**
     * Index of the chosen option in both mOptions and items; -1 means none, which the dialog shows
     * as nothing ticked.
     */
    private int mTemp = -1;
    private String[] items;

    public SingleSelectWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public SingleSelectWidget(Context context) {
        this(context, null);
    }

    public SingleSelectWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void initLayout() {
        View view = UIUtils.inflate(R.layout.layout_single_selector);
        mRoot = view.findViewById(R.id.ll_root);
        mTvSigleTxt = view.findViewById(R.id.tv_sigle_txt);
        ivEdit = view.findViewById(R.id.iv_edit);
        tvDes = view.findViewById(R.id.tv_des);
        addView(view);
    }

    @Override
    public void initListener() {
        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog();
            }
        });
    }

    @Override
    public void isEditState(boolean isEdit) {
        // The listener is attached only in edit mode; each further call replaces it.
        if (isEdit) {
            ivEdit.setVisibility(View.VISIBLE);
            initListener();
        } else {
            ivEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(Object title) {
        // Only changes the shown text; mTemp stays as it is, so the index and value getters do not
        // follow it.
        mTvSigleTxt.setText((String) title);
    }

    @Override
    public void setTxtDes(String txtDes) {
        tvDes.setText(txtDes);
    }

    private void showChooseDialog() {
        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(getContext());
        singleChoiceDialog.setTitle("请选择");
        // 第二个参数是默认选项，即上次选中的索引
        singleChoiceDialog.setSingleChoiceItems(items, mTemp, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Choosing closes the dialog at once, without an OK button; closing it without a
                // choice keeps the earlier mTemp.
                mTvSigleTxt.setText(items[which]);
                mTemp = which;
                dialog.dismiss();
            }
        });
        AlertDialog dialog = singleChoiceDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void setOptions(List<BoxDto> options) {
        mOptions = options;
        // Descriptions stay in option order, so a dialog index is also an index into mOptions.
        items = new String[mOptions.size()];
        for (int i = 0; i < mOptions.size(); i++) {
            items[i] = mOptions.get(i).getDescription();
        }
    }

    public String getSelectOptionIndex() {
        // "-1" when nothing is chosen, otherwise the index, for example "2" for the third option.
        return String.valueOf(mTemp);
    }

    /**
     * The chosen option's value, which a filled form keeps and the read-only form matches; null
     * when nothing is chosen.
     */
    public String getSelectOptionValue() {
        return mTemp == -1 ? null : mOptions.get(mTemp).getValue();
    }

    public String getTagCom() {
        return tagCom;
    }

    public void setTagCom(String tagCom) {
        this.tagCom = tagCom;
    }

}
