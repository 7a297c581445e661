/*
 * Fills a ListView with contacts grouped under letter headers, and gives each contact either a
 * photo or a text badge as its avatar. The SectionIndexer methods treat the first character of a
 * contact's sort letters as its section. getView shows a header only on the first row of each
 * section, so the data must already be sorted by sort letters. updateListView replaces the data
 * and redraws.
 */
package cn.mr.venus.main.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.MyBaseAdapter;
import cn.mr.venus.utils.ImageLoaders;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.supertextview.SuperTextView;

import java.util.List;

public class SortAdapter extends MyBaseAdapter<ContactSortModel> implements SectionIndexer {

    public SortAdapter(Context mContext, List<ContactSortModel> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactSortModel mContent = getData().get(position);
        ViewHolder viewHolder;
        // Child views are found once when the row is inflated, cached in its tag, and reused on
        // later binds.
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.item_select_contacts);
            viewHolder = new ViewHolder();
            viewHolder.ivPortail = (ImageView) convertView.findViewById(R.id.iv_portail);
            viewHolder.superTextView = (SuperTextView) convertView.findViewById(R.id.super_textview);
            viewHolder.tvContactClient = (TextView) convertView.findViewById(R.id.tv_contact_client);
            viewHolder.tvContactName = (TextView) convertView.findViewById(R.id.tv_contact_name);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.tv_catagory);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // e.g. with sort letters A, A, B: row 0 shows header "A", row 1 hides its header, and
            // row 2 shows "B".
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters().charAt(0) + "");
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        //设置用户名字和组织名字
        try {
            //设置姓名
            String name = mContent.getName();
            // An empty name is shown as "#", so the text badge below also shows "#".
            if (StringUtils.isEmpty(name)) {
                name = "#";
            }
            viewHolder.tvContactName.setText(name);
            //设置组织名字
            String orgName = mContent.getOrgName();
            if (StringUtils.isEmpty(orgName)) {
                orgName = "没有所属组织";
            }
            viewHolder.tvContactClient.setText(orgName);
            //设置头像
            viewHolder.superTextView.setVisibility(View.VISIBLE);
            viewHolder.ivPortail.setVisibility(View.VISIBLE);
            // Without a logo, the badge uses the contact's color as background and shows the last
            // two characters of the name; e.g. "ABCD" gives "CD", and a name of two or fewer
            // characters is shown whole.
            if (StringUtils.isEmpty(mContent.getLogo())) {
                //如果没有头像就默认使用字体展示
                viewHolder.ivPortail.setVisibility(View.GONE);
                viewHolder.superTextView.setSolid(UIUtils.getColor(mContent.getColor()));
                if (!StringUtils.isEmpty(name)) {
                    if (name.length() > 2) {
                        viewHolder.superTextView.setText(name.subSequence(name.length() - 2, name.length()));
                    } else {
                        viewHolder.superTextView.setText(name);
                    }
                }
            } else {
                // With a logo, the photo is loaded at a size of 25dp converted to pixels, and the
                // badge is hidden.
                ImageLoaders.loadUserPortail(UIUtils.dip2px(25), mContent.getLogo(), mContent.getDataId(), mContent.getClientId(), viewHolder.ivPortail);
                viewHolder.superTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        return convertView;

    }


    final static class ViewHolder {
        TextView tvLetter;
        ImageView ivPortail;
        SuperTextView superTextView;
        TextView tvContactName;
        TextView tvContactClient;
    }


    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the first sort letter, e.g. 'B' gives 66.
        return getData().get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getData().get(i).getSortLetters();
            // The first letter is uppercased before the comparison, so a lowercase sort letter
            // also matches an uppercase section.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // Returns -1 when no row starts with that section, so getView then shows no header for it.
        return -1;
    }

    public void updateListView(List<ContactSortModel> list) {
        setData(list);
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
