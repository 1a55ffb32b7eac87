/*
 * Feeds an ExpandableListView with group names and, for each group, a list of drug names; both
 * lists come through setters, not the constructor. Group and child views are inflated fresh on
 * every call, and convertView is ignored. Each child row also looks up a PharmacyHelper record
 * through PharmacyHelperContract, using the drug name and the current date string, and shows its
 * dosage and way of taking in a second text field. Both lists must be set before the list asks for
 * counts or views, with childArray holding one inner list per group at the same index.
 */
package com.zennonix.shandsz.app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.PharmacyHelperContract;
import com.zennonix.shandsz.app.ui.domain.PharmacyHelper;
import com.zennonix.shandsz.app.ui.utils.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * 用药列表适配器
 * 继承BaseExpandableListAdapter
 */
public class PharmacyAdapter extends BaseExpandableListAdapter {

    /**
     * 声明上下文
     */
    private Context context;

    /**
     * Supplies the LayoutInflater system service that both view builders use.
     */
    private Activity activity;

    /**
     * 父级数据
     */
    private List<String> groupArray;

    /**
     * 子级数据
     */
    private List<List<String>> childArray;

    /**
     * Only the contexts are stored here; groupArray and childArray stay null until setGroupArray
     * and setChildArray are called.
     */
    public PharmacyAdapter(Activity activity) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
    }

    // 返回指定位置的子级数据
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // 注意需要 childArray.get(groupPosition).get(childPosition)
        return childArray.get(groupPosition).get(childPosition);
    }

    // 返回指定子元素的ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group and group ids are group positions, so
        // hasStableIds reports false.
        return childPosition;
    }

    // 返回子元素的视图
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // 获取二级数据
        String drugName = childArray.get(groupPosition).get(childPosition);
        // 调用私有方法，返回View
        return getGenericChildView(drugName);
    }

    // 返回指定子类列表在指定组的数量
    @Override
    public int getChildrenCount(int groupPosition) {
        // 得到二级对象的集合
        return childArray.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        // 得到一级对象
        return groupArray.get(groupPosition);
    }

    // 返回父类数量
    @Override
    public int getGroupCount() {
        // 得到一级所有的list_array的条数
        return groupArray.size();
    }

    // 返回指定的组ID
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    // 返回父类表视图
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // 获取一级数据
        String groupName = groupArray.get(groupPosition);
        return getGenericGroupView(groupName);
    }

    // 如果为true，则表明每个子元素的ID都是特定的，否则为false
    @Override
    public boolean hasStableIds() {
        return false;
    }

    // 设置是否选定子元素
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds one child row. Because it returns a new view on every call, no text from a previously
     * shown row can carry over.
     */
    @SuppressLint("ResourceAsColor")
    private View getGenericChildView(String drugName) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // 布局保存到view中
        View v = inflater.inflate(R.layout.child_pharmacy, null);
        TextView tv_child = (TextView) v.findViewById(R.id.child_id);
        TextView child_state = (TextView) v.findViewById(R.id.child_state);
        // 设置TextView控件
        tv_child.setText(drugName);
        PharmacyHelper helper = new PharmacyHelper();
        helper.setDrug_name(drugName);
        // Begin and end time both get the current date formatted by DateUtil.date2Str. Together
        // with the drug name they form the criteria handed to queryByNameTime.
        helper.setBegin_time(DateUtil.date2Str(new Date()));
        helper.setEnd_time(DateUtil.date2Str(new Date()));
        helper = PharmacyHelperContract.queryByNameTime(helper);
        // A null result leaves child_state with whatever text the layout defines.
        if (null != helper) {
            StringBuffer tishi = new StringBuffer();
            // Dosage and way are shown only when both are non-null and non-blank. For example,
            // dosage "1" and way "oral" give "1/oral", while a blank way gives the fixed marker
            // text instead.
            if (null != helper.getDosage() && !helper.getDosage().trim().equals("") && null != helper.getPharmacy_way() && !helper.getPharmacy_way().trim().equals("")) {
                tishi.append(helper.getDosage() + "/" + helper.getPharmacy_way());
            } else {
                tishi.append("已标注");
            }
            child_state.setText(tishi);
        }
        return v;
    }

    /**
     * Builds one group row from a freshly inflated layout that shows only the group name.
     */
    @SuppressLint("ResourceAsColor")
    private View getGenericGroupView(String groupName) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.parant_pharmacy, null);
        TextView tv_parant = (TextView) v.findViewById(R.id.parant_id);
        tv_parant.setText(groupName);
        return v;
    }

    public List<String> getGroupArray() {
        return groupArray;
    }

    /**
     * The list is kept by reference, not copied, so later changes to it show up on the next
     * adapter call.
     */
    public void setGroupArray(List<String> groupArray) {
        this.groupArray = groupArray;
    }

    public List<List<String>> getChildArray() {
        return childArray;
    }

    public void setChildArray(List<List<String>> childArray) {
        this.childArray = childArray;
    }

}
