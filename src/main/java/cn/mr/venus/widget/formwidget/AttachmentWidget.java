package cn.mr.venus.widget.formwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.attendance.dto.AttachmentDto;

import java.util.List;

/**
 * Read-only form field listing the names of the files attached to it.
 */
public class AttachmentWidget extends LinearLayout implements FormWidgetInterface {

    private TextView tvDes;
    private LinearLayout llFiles;

    public AttachmentWidget(Context context) {
        this(context, null);
    }

    public AttachmentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    @Override
    public void initLayout() {
        View view = View.inflate(getContext(), R.layout.layout_attachment_widget, null);
        tvDes = (TextView) view.findViewById(R.id.tv_des);
        llFiles = (LinearLayout) view.findViewById(R.id.ll_attachment_files);
        addView(view);
    }

    @Override
    public void initListener() {
    }

    /**
     * Attachments can only be shown, so both states look the same.
     */
    @Override
    public void isEditState(boolean isEdit) {
    }

    /**
     * Takes a List of AttachmentDto and shows one row per file name.
     */
    @Override
    public void setData(Object data) {
        llFiles.removeAllViews();
        if (data instanceof List) {
            for (Object item : (List<?>) data) {
                TextView tvFile = new TextView(getContext());
                tvFile.setPadding(0, 8, 0, 8);
                tvFile.setText(((AttachmentDto) item).getFileName());
                llFiles.addView(tvFile);
            }
        }
    }

    @Override
    public void setTxtDes(String txtDes) {
        tvDes.setText(txtDes);
    }
}
