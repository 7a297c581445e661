/*
 * A form field that lets the user tick several entries in a dialog of option descriptions and
 * lists the ticked descriptions under the field. setOptions must run before the dialog opens,
 * because it builds the descriptions and a same-length array of check flags that the dialog edits
 * in place. Pressing OK rebuilds both the shown list and a comma-separated index string from those
 * flags. getMultiOptionIndex trims that string's trailing comma, and getMultiOptionValue maps the
 * indices back to option values. Taps open the dialog only after isEditState(true) has attached
 * the listener, and setData can fill the shown list directly.
 */
package cn.mr.venus.widget.formwidget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.dto.BoxDto;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class MultiselectWidget extends LinearLayout implements FormWidgetInterface {

    /**
     * Same view as mRoot, since both look up ll_root; the click listener is set on this one.
     */
    private View LlRoot;
    private String tagCom;
    private ImageView ivEdit;
    private View mRoot;
    private TextView tvDes;

    private MyListView mListView;
    private List<String> mData; // 存放列表条目的内容
    private MyAdapter mAdapter;
    /**
     * One flag per entry of items, created all false by setOptions; the dialog writes ticks
     * straight into it, so they carry over to the next opening.
     */
    private boolean[] checkedItems;// 设置默认选项
    private List<BoxDto> mOptions;
    /**
     * Option descriptions in option order; null until setOptions, which showMultiDialog checks
     * for.
     */
    private String[] items;
    /**
     * Indices confirmed with OK, each followed by a comma, for example "0,2,".
     */
    private StringBuilder sb;

    public MultiselectWidget(Context context) {
        this(context, null);
    }

    public MultiselectWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiselectWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @Override
    public void initLayout() {
        View view = UIUtils.inflate(R.layout.layout_multi_selector);

        LlRoot = view.findViewById(R.id.ll_root);
        mListView = view.findViewById(R.id.lv_list);
        mRoot = view.findViewById(R.id.ll_root);

        ivEdit = view.findViewById(R.id.iv_edit);
        tvDes = view.findViewById(R.id.tv_des);
        addView(view);

        // mData backs the adapter, so it has to exist before the adapter is attached to the list
        // view.
        mData = new ArrayList<>();
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void initListener() {
        LlRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiDialog();
            }
        });
    }

    @Override
    public void isEditState(boolean isEdit) {
        if (isEdit) {
            ivEdit.setVisibility(View.VISIBLE);
            // The listener is attached only here, so a widget never put in edit state ignores
            // taps; calling again just replaces it.
            initListener();
        } else {
            ivEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(Object title) {
        // Clears first so each call replaces the list; input that is not a List leaves it empty.
        mData.clear();
        if (title instanceof List) {
            // Unchecked cast: the elements must be Strings, because getView casts each one to
            // String.
            mData.addAll((List<String>) title);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setTxtDes(String txtDes) {
        tvDes.setText(txtDes);
    }

    /**
     * 多选下拉框
     */
    private void showMultiDialog() {
        // items is set only by setOptions, so the dialog will not open before options exist.
        if (items == null) {
            ToastUtils.showStr("请先设置数据");
            return;
        }
        // This is created on the first opening and kept, so dismissing without OK leaves
        // getMultiOptionIndex returning the last confirmed indices.
        if (sb == null) {
            sb = new StringBuilder();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("请选择");

        // 设置列表显示，注意设置了列表显示就不要设置builder.setMessage()了，否则列表不起作用。
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rebuilds the shown list and the index string from the current flags. Example:
                // items A, B, C with B and C ticked give mData [B, C] and sb "1,2,".
                mData.clear();
                if (!StringUtils.isEmpty(sb.toString())) {
                    sb.delete(0, sb.length());
                }
                for (int i = 0; i < items.length; i++) { // 第几个item
                    if (checkedItems[i]) {
                        mData.add(items[i]);
                        sb.append(i + ",");
                    }
                }
                dialog.dismiss();
                mAdapter.notifyDataSetChanged();
            }
        });

        // checkedItems also supplies the initial ticks, so earlier picks show as ticked when the
        // dialog is reopened.
        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // 这里的which参数是当前点击的条目的索引值，isChecked表示是否选中
                checkedItems[which] = isChecked;
            }
        });

        builder.create().show();

    }

    public void setOptions(List<BoxDto> options) {
        this.mOptions = options;
        // Rebuilding resets every flag to false, while sb keeps the indices confirmed against the
        // earlier options.
        items = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            items[i] = options.get(i).getDescription();
        }
        // 初始化默认选项
        checkedItems = new boolean[items.length];
    }

    public String getMultiOptionIndex() {
        // Drops the trailing comma, so "1,2," becomes "1,2"; before any OK the result is "".
        if (sb != null && sb.length() > 0) {
        return sb.substring(0, sb.length() - 1);
        }else{
            return "";
        }
    }

    /**
     * The values of the options in getMultiOptionIndex, joined with commas as a filled form keeps
     * them and the read-only form matches them: "0,2" gives the first and third values.
     */
    public String getMultiOptionValue() {
        StringBuilder values = new StringBuilder();
        // Splitting "" yields one empty string, which is skipped, so no pick gives "". Each index
        // is looked up in mOptions, which setOptions must have set.
        for (String index : getMultiOptionIndex().split(",")) {
            if (!index.isEmpty()) {
                values.append(values.length() > 0 ? "," : "").append(mOptions.get(Integer.parseInt(index)).getValue());
            }
        }
        return values.toString();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            MyHolder holder;
            String str = (String) getItem(position);
            // Views are recycled through the holder stored in the tag, so only new rows are
            // inflated.
            if (convertView == null) {
                holder = new MyHolder();
                view = UIUtils.inflate(R.layout.item_multi_txt);
                holder.tvTxt = (TextView) view.findViewById(R.id.tv_multi_txt);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MyHolder) view.getTag();
            }

            holder.tvTxt.setText(str);

            return view;
        }

        class MyHolder {
            TextView tvTxt;
        }

    }

    public String getTagCom() {
        return tagCom;
    }

    public void setTagCom(String tagCom) {
        this.tagCom = tagCom;
    }

}
