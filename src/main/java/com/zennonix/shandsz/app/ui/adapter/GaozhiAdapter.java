/*
 * Binds a list of string-keyed maps to the rows of a ListView, one map per row. getView reuses
 * recycled rows through a ListItemView holder kept in each view's tag. It then writes the item's
 * name, an icon that GaoZhiImageLoader looks up from that name, and a colour for the state label
 * that depends on the item's reminder time. The constructor keeps the list by reference, so the
 * list's size and contents at the moment the ListView asks decide what is shown.
 */
package com.zennonix.shandsz.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.GaoZhiImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 告知list适配器
 */
public class GaozhiAdapter extends BaseAdapter {
    private Context context; // 上下文
    private LayoutInflater listContainer; // 视图容器
    /**
     * Each map must hold non-null values under "state_name" and "tixing_date", because getView
     * calls toString on both.
     */
    private List<Map<String, Object>> listItems; // 要显示的所有数据

    public GaozhiAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        listContainer = LayoutInflater.from(context); // 初始化视图容器
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    /**
     * The id is just the row position, so an item's id changes whenever items before it are added
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        // 只在没有可复用的视图时新建，每次都填充数据
        if (convertView == null) {
            // 初始化
            listItemView = new ListItemView();
            // 获取list_item布局文件的View
            convertView = listContainer.inflate(R.layout.gaozhi_list_item, null);
            // 获取控件对象
            listItemView.stateName = (TextView) convertView.findViewById(R.id.gaozhi_state_name);
            listItemView.state = (TextView) convertView.findViewById(R.id.state);
            listItemView.img = (ImageView) convertView.findViewById(R.id.img);
            // Storing the holder as the tag lets a recycled convertView hand back its widgets
            // without repeating the findViewById lookups.
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        /*
        *  告知名称
        */
        // 设置控件显示内容
        String stateName = listItems.get(position).get("state_name").toString();
        listItemView.stateName.setText(stateName);
        /*
        *  告知图片
        */
        // 设置控件显示内容
        listItemView.img.setImageResource(GaoZhiImageLoader.getGaoZhiImageLoader().getImage(stateName));
        /*
        *  通知：提醒时间未到或为空时显示为浅灰色
        */
        String tixing_date = listItems.get(position).get("tixing_date")
                .toString();
        // A reused row may carry the grey of another item, so the layout's colour comes first.
        listItemView.state.setTextColor(context.getResources().getColor(R.color.color_deal_green_title));
        // Because && binds tighter than ||, the label turns grey when the date is blank, or when
        // it is not blank and its parsed time lies after the current time. A past time keeps the
        // green set just above. A blank date never reaches the parser, and if parsing a non-blank
        // date throws, the exception is swallowed and the row stays green.
        try {
            if (!tixing_date.trim().equals("")
                    && DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", tixing_date) > System
                    .currentTimeMillis() || tixing_date.trim().equals("")) {
                listItemView.state.setTextColor(context.getResources().getColor(R.color.qianhuise));
            }
        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * 自定义控件集合
     */
    public final class ListItemView {
        /**
         * The three widgets of one row, found once when the row is inflated and reused for every
         * item later shown in it.
         */
        public TextView stateName;
        public TextView state;
        public ImageView img; 
    }
}
