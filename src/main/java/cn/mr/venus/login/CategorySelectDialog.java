/*
 * Bottom-anchored dialog, half the screen tall, with two grids of categories, physical and
 * service, that the user toggles by tapping. Callers hand in both lists and a callback; taps flip
 * the selected flag on the DTOs in place and refresh that grid's adapter. Confirm gathers the
 * selected items of both lists, passes them to the callback, then closes; cancel just closes.
 */
package cn.mr.venus.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.dto.ProductCategoryDto;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.MyGridView;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectDialog extends Dialog implements View.OnClickListener {
    /**
     * The same list objects are given to the adapters, so toggling an item here changes what the
     * grid shows; both lists must be set before the user taps an item or presses confirm.
     */
    private List<ProductCategoryDto> serviceCategoryList;
    private List<ProductCategoryDto> physicalCategoryList;
    private TextView tvCancel, tvSure;

    public MyGridView gvPhysical, gvService;
    private CategoryItemAdapter phyItemAdapter;
    private CategoryItemAdapter serItemAdapter;
    private SelectItemCallback selectItemCallback;
    /**
     * Assigned only by the single-argument constructor, after the themed constructor has run;
     * onCreate casts it to Activity to read the screen size.
     */
    private Context context;

    public CategorySelectDialog(Context context) {
        this(context, R.style.navigation_select_dialog);
        this.context = context;
    }

    public CategorySelectDialog(Context context, int theme) {
        super(context, theme);
        View view = UIUtils.inflate(R.layout.dialog_category_select);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvSure = (TextView) view.findViewById(R.id.tv_sure);

        gvPhysical = (MyGridView) view.findViewById(R.id.gv_physical);
        gvService = (MyGridView) view.findViewById(R.id.gv_service);

//      可用返回键关闭Dialog，点击外部区域不关闭
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

        setListener();
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    private void setListener() {
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);

        gvPhysical.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tapped item's own flag and refreshes only this grid.
                ProductCategoryDto pcd = physicalCategoryList.get(position);
                pcd.setSelected(!pcd.isSelected());
                Logger.d("点击了" + pcd);
                phyItemAdapter.notifyDataSetChanged();
            }
        });
        gvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductCategoryDto pcd = serviceCategoryList.get(position);
                pcd.setSelected(!pcd.isSelected());
                Logger.d("点击了" + pcd);
                serItemAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = UIUtils.getScreenWidth((Activity) context);
        // E.g. a screen 1920 pixels high gives a 960-pixel dialog spanning the full width.
        lp.height = UIUtils.getScreenHeight((Activity) context) / 2;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sure) {//确认
            // Without a callback, confirm does nothing and the dialog stays open.
            if (selectItemCallback != null) {
                List<ProductCategoryDto> physicalList = new ArrayList<>();//选中的实物
                List<ProductCategoryDto> serviceList = new ArrayList<>();//选中的服务
                for (int i = 0; i < serviceCategoryList.size(); i++) {
                    ProductCategoryDto pcd = serviceCategoryList.get(i);
                    if (pcd.isSelected()) {
                        serviceList.add(pcd);
                    }
                }
                for (int i = 0; i < physicalCategoryList.size(); i++) {
                    ProductCategoryDto pcd = physicalCategoryList.get(i);
                    if (pcd.isSelected()) {
                        physicalList.add(pcd);
                    }
                }
                // Service selections come first, then physical, each in list order; the flags stay
                // set on the DTOs after closing, and cancel also leaves them as toggled.
                selectItemCallback.selectItemList(serviceList, physicalList);
                this.dismiss();
            }
        } else if (id == R.id.tv_cancel) {//取消
            this.dismiss();
        }
    }

    /**
     * The first call builds the grid's adapter on this list; later calls store the new list in the
     * field but only refresh the existing adapter, which was built with the first one.
     */
    public void setServiceCategoryList(List<ProductCategoryDto> serviceCategoryList) {
        this.serviceCategoryList = serviceCategoryList;

        if (serItemAdapter == null) {
            serItemAdapter = new CategoryItemAdapter(context, serviceCategoryList);
            gvService.setAdapter(serItemAdapter);
        } else {
            serItemAdapter.notifyDataSetChanged();
        }
    }

    public void setPhysicalCategoryList(List<ProductCategoryDto> physicalCategoryList) {
        this.physicalCategoryList = physicalCategoryList;

        if (phyItemAdapter == null) {
            phyItemAdapter = new CategoryItemAdapter(context, physicalCategoryList);
            gvPhysical.setAdapter(phyItemAdapter);
        } else {
            phyItemAdapter.notifyDataSetChanged();
        }
    }

    public void setSelectItemCallback(SelectItemCallback selectItemCallback) {
        this.selectItemCallback = selectItemCallback;
    }

    /**
     * Receives the selected service items first and the selected physical items second.
     */
    public interface SelectItemCallback {
        void selectItemList(List<ProductCategoryDto> serviceList, List<ProductCategoryDto> physicalList);
    }
}
