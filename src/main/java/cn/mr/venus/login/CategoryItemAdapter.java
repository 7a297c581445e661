/*
 * Renders category DTOs as grid cells of a single text view, styled as selected or unselected from
 * each item's own flag. The selection state lives on the DTOs, so whatever toggles it must call
 * notifyDataSetChanged to restyle the cells.
 */
package cn.mr.venus.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.dto.ProductCategoryDto;
import cn.mr.venus.utils.UIUtils;

import com.orhanobut.logger.Logger;

import java.util.List;

public class CategoryItemAdapter extends MyBaseAdapter<ProductCategoryDto>{
    public CategoryItemAdapter(Context ctx,List<ProductCategoryDto> list) {
        super(ctx, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductCategoryDto item = getData().get(position);
        // Inflates a cell and its holder only when no view is recycled; reused views carry their
        // holder in the tag.
        if(convertView==null) {
            convertView = UIUtils.inflate(R.layout.item_category);
            ItemViewHolder ivh = new ItemViewHolder();
            ivh.tvItemName = (TextView) convertView.findViewById(R.id.cb_item);
            convertView.setTag(ivh);
        }
        ItemViewHolder ivh = (ItemViewHolder) convertView.getTag();
        ivh.tvItemName.setText(item.getName());
        // Both branches set the background and the text color, because a recycled cell keeps the
        // style of the item it showed before.
        if(item.isSelected()){
            ivh.tvItemName.setBackgroundResource(R.drawable.bg_category_selected);
            ivh.tvItemName.setTextColor(UIUtils.getColor(R.color.white));
        }else{
            ivh.tvItemName.setBackgroundResource(R.drawable.bg_category_unselected);
            ivh.tvItemName.setTextColor(UIUtils.getColor(R.color.text_color));
        }

        Logger.d("isSelect = "+item.isSelected());
        return convertView;
    }

    class ItemViewHolder{
        TextView tvItemName;
    }
}
