/*
 * Shows contacts as an alphabetically indexed list with a side letter bar and a search box.
 * initData attaches the adapter to the empty sourceDataList, then findAllContactsFromServe fetches
 * users. filledData copies them with a rotating colour and a first-letter key, and also feeds the
 * side bar's letters; the list is then sorted and redrawn. Typing calls filterData, which builds
 * mSortList and sets isFilter, and the click handler reads whichever list isFilter selects, so
 * both must stay aligned with what the adapter was last given. Tapping a row opens
 * ContactsDetailActivity with the contact's id, logo, client id and colour.
 */
package cn.mr.venus.main.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.http.MobilePaginationDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.PinyinUtils;
import cn.mr.venus.widget.BaseFragment;
import cn.mr.venus.widget.SideBar;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactsFragment extends BaseFragment {
    /**
     * 联系人全局数据源
     */
    private List<ContactSortModel> sourceDataList;
    private ListView sortListView;
    private SideBar sideBar;
    private EditText etSearchContact;
    private TextView dialog;
    private SortAdapter adapter;
    /**
     * Rows from the last search; when the query is empty this is the same object as
     * sourceDataList, not a copy.
     */
    private List<ContactSortModel> mSortList;
    private RelativeLayout rlEmpty;
    // 当前ListView 是否已过滤
    private boolean isFilter;

    @Override
    public int bindLayout() {
        return R.layout.fragment_contacts;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        etSearchContact = (EditText) view.findViewById(R.id.et_search);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sortListView = (ListView) view.findViewById(R.id.lv_contacts);
        rlEmpty = (RelativeLayout) view.findViewById(R.id.rl_no_contact);
        // Stays hidden until a search produces no rows.
        rlEmpty.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A result of -1 is skipped, leaving the scroll position unchanged.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String dataId;
                int color;
                String logo;
                String clientId;
                // Positions index the list the adapter was last given: mSortList after a search,
                // sourceDataList otherwise; reading the other one would open a different contact.
                if (isFilter) {
                    dataId = mSortList.get(position).getDataId();
                    color = mSortList.get(position).getColor();
                    logo = mSortList.get(position).getLogo();
                    clientId = mSortList.get(position).getClientId();
                } else {
                    dataId = sourceDataList.get(position).getDataId();
                    color = sourceDataList.get(position).getColor();
                    logo = sourceDataList.get(position).getLogo();
                    clientId = sourceDataList.get(position).getClientId();
                }
                Intent intent = new Intent(mActivity, ContactsDetailActivity.class);
                intent.putExtra("dataId", dataId);
                intent.putExtra("logo", logo);
                intent.putExtra("clientId", clientId);
                intent.putExtra("color", color);
                startActivity(intent);
            }
        });

        etSearchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged's filterData call, so clearing the box hides the
                // empty-state view even when the full list is empty and filterData has just shown
                // it.
                if (s.length() < 1) {
                    rlEmpty.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    @Override
    public void initData() {
        sourceDataList = new ArrayList<>();
        adapter = new SortAdapter(mActivity, sourceDataList);
        sortListView.setAdapter(adapter);
        sideBar.setTextView(dialog);
        // Requested only after the adapter is attached to sourceDataList, because the response
        // callback refills that list and calls notifyDataSetChanged on this adapter.
        findAllContactsFromServe();
    }

    /**
     * 获取通讯录联系人
     */
    public void findAllContactsFromServe() {
        HashMap<String, Object> map = HttpUtil.initBaseRequest();
        MobilePaginationDto paginationDto = new MobilePaginationDto();
        // Pagination is turned off, yet start position 1 and page size 100 are still sent with the
        // request.
        paginationDto.setStartPos("1");
        paginationDto.setPageSize("100");
        paginationDto.setNeedsPaginate(false);
        map.put("pagination", paginationDto);

        SendRequeUtil.getInstance().sendPostRequest("http://venus.example/humans/orgusr/mobile/orgUserQuery/findAllUserByName.do", map, new ReqSuccess() {
            @Override
            public void success(Object o) {
                // The callback receives the raw JSON as a String; the TypeToken keeps the generic
                // ResponseData<List<ContactSortModel>> type through erasure so Gson can build the
                // list.
                Type type = new TypeToken<ResponseData<List<ContactSortModel>>>() {
                }.getType();
                ResponseData<List<ContactSortModel>> data = GsonUtils.getGson().fromJson((String) o, type);
                List<ContactSortModel> list = data.getData();
                // Cleared and refilled in place rather than reassigned, so it stays the same
                // object handed to SortAdapter in initData.
                sourceDataList.clear();
                //填充数据
                sourceDataList.addAll(filledData(list));
                //排序
                Collections.sort(sourceDataList, new PinyinComparator());
                //更新
                adapter.notifyDataSetChanged();
            }
        }, this, true);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // An empty query makes mSortList the full list itself, so the sort below also re-sorts
        // sourceDataList in place.
        mSortList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            isFilter = false;
            mSortList = sourceDataList;
        } else {
            isFilter = true;
            mSortList.clear();
            for (ContactSortModel sortModel : sourceDataList) {
                String name = sortModel.getName();
                // A contact matches when its name contains the query, ignoring case, or when its
                // pinyin starts with the query; for example, query "ab" keeps a name "Kabc"
                // because it contains "AB".
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || PinyinUtils.getPingYin(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
                    mSortList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(mSortList, new PinyinComparator());
        adapter.updateListView(mSortList);

        // Shows the empty-state view only when nothing matches; an empty query also shows it when
        // no contacts are loaded, which afterTextChanged then hides.
        rlEmpty.setVisibility(mSortList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 为ListView填充数据
     *
     * @param data
     * @return
     */
    private List<ContactSortModel> filledData(List<ContactSortModel> data) {

        // Builds a new model for each server record instead of reusing the record, adding a
        // display colour and a sort letter, and collects the distinct letters for the side bar.
        List<ContactSortModel> mSortList = new ArrayList<>();
        ArrayList<String> indexArray = new ArrayList<>();
        int[] colorArray = ImageUtils.getColorArray();

        for (int i = 0; i < data.size(); i++) {
            ContactSortModel contact = data.get(i);
            ContactSortModel model = new ContactSortModel();
            model.setName(contact.getName());
            // 按顺序循环分配颜色
            model.setColor(colorArray[i % colorArray.length]);
            model.setDataId(contact.getDataId());
            model.setOrgName(contact.getOrgName());
            model.setClientId(contact.getClientId());
            model.setLogo(contact.getLogo());
            // 汉字转换成拼音
            String pinyin = PinyinUtils.getPingYin(contact.getName());
            // An empty pinyin yields "#"; otherwise the first character is upper-cased, so a
            // pinyin starting with "w" gives "W".
            String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                model.setSortLetters(sortString.toUpperCase());
                // Each letter is kept once, so the side bar shows one entry per group.
                if (!indexArray.contains(sortString)) {
                    indexArray.add(sortString);
                }
            } else {
                // Digits, symbols and other non A–Z first characters all fall under "#".
                model.setSortLetters("#");
                if (!indexArray.contains("#")) {
                    indexArray.add("#");
                }
            }
            mSortList.add(model);
        }
        // 字母排序
        Collections.sort(indexArray);
        sideBar.setIndexText(indexArray);
        return mSortList;

    }
}
