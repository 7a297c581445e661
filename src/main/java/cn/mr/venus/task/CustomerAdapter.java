/*
 * Adapter that lists customers by name, one TextView row per customer, from the
 * popup_customer_item layout. Rows follow the view-holder pattern, and updateListView swaps in a
 * new list and redraws it.
 */
package cn.mr.venus.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.utils.UIUtils;

import java.util.List;

public class CustomerAdapter extends MyBaseAdapter<MobileCustomerDto>{


    public CustomerAdapter(Context context, List<MobileCustomerDto> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        MobileCustomerDto customer = getData().get(position);
        // A fresh row is inflated only when there is no recycled view. Its TextView is cached in
        // the tag, so recycled rows skip the lookup.
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.popup_customer_item);
            holder = new ViewHolder();
            holder.customerName = (TextView) convertView.findViewById(R.id.tv_customer_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.customerName.setText(customer.getName());

        return convertView;
    }

    /**
     * Replaces the adapter's list and triggers a redraw in one call, for example after filtering.
     */
    public void updateListView(List<MobileCustomerDto> list) {
        setData(list);
        notifyDataSetChanged();
    }
    class ViewHolder {
        private TextView customerName;
    }
}
