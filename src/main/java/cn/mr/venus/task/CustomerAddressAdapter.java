/*
 * Adapter that lists customer work places, showing each place's geo address. It reuses the
 * customer popup row layout and its name TextView, and caches that view in a holder stored on the
 * row tag.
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

public class CustomerAddressAdapter extends MyBaseAdapter<MobileWorkPlaceDto> {


    public CustomerAddressAdapter(Context context, List<MobileWorkPlaceDto> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        MobileWorkPlaceDto customerAddr = getData().get(position);
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.popup_customer_item);
            holder = new ViewHolder();
            holder.address = (TextView) convertView.findViewById(R.id.tv_customer_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each item needs a non-null geo, because getAddress is called on it directly.
        holder.address.setText(customerAddr.getGeo().getAddress());

        return convertView;
    }

    /**
     * Holds the row's single TextView so that recycled rows avoid findViewById.
     */
    class ViewHolder {
        private TextView address;
    }
}
