/*
 * Feeds a Spinner from a list of maps and shows each map's "remark" text. The closed spinner and
 * its dropdown use different layouts, each with its own holder. setData swaps the list and tells
 * the spinner to redraw. getCount and getItem read that same list.
 */
package com.sytadex.noc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.sytadex.noc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WarnSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /** 设置Layout */
    private LayoutInflater moInflater;
    /** 列表显示数据 */
    private List<HashMap<String,Object>> mlList = new ArrayList<HashMap<String,Object>>();

    /************************* private class ***************************/
    /** 外层holder */
    private class Holder {
        /** 标题 */
        private TextView moTvChoose;

    }

    /** 内层holder */
    private class childHolder {
        /** 标题 */
        private TextView moTvItem;

    }

    /*********************************** method ****************************/
    /**
     * 构造函数
     * 
     * @param poContext
     */
    public WarnSpinnerAdapter(Context poContext) {
        moInflater = LayoutInflater.from(poContext);
    }

    /**
     * 
     * description:用于填充数据
     * 
     * @param plList
     */
    public void setData(List<HashMap<String,Object>> plList) {
        // The caller's list is kept by reference, so later changes to it show up on the next
        // redraw; a null list makes getCount throw.
        mlList = plList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mlList.size();
    }

    @Override
    public Object getItem(int position) {
        return mlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across setData calls.
        return position;
    }

    /** 外层视图 */
    @Override
    public View getView(int position,View convertView,ViewGroup parent) {
        // A view is inflated only when none is recycled, and its holder is kept in the tag; later
        // calls just refill the cached TextView.
        if (convertView == null) {
            convertView = moInflater.inflate(R.layout.item_warn_spinner,null);
            Holder loHolder = new Holder();
            /** 标题 */
            loHolder.moTvChoose = (TextView) convertView.findViewById(R.id.moTvChoose);
            convertView.setTag(loHolder);
        }
        Holder loHolder = (Holder) convertView.getTag();
        HashMap<String,Object> lmItem = (HashMap<String,Object>) this.getItem(position);
        // "remark" must be present in every item, or toString throws.
        loHolder.moTvChoose.setText(lmItem.get("remark").toString());
        return convertView;
    }

    /** 内层视图 */
    public View getDropDownView(int position,View convertView,ViewGroup parent) {
        if (convertView == null) {
            // The dropdown uses its own layout and its own holder class, so its views are never
            // mixed with views from getView.
            convertView = moInflater.inflate(R.layout.item_warn_spinner_dropdown,null);
            childHolder loHolder = new childHolder();
            /** 标题 */
            loHolder.moTvItem = (TextView) convertView.findViewById(R.id.moTvItem);
            convertView.setTag(loHolder);
        }
        childHolder loHolder = (childHolder) convertView.getTag();
        HashMap<String,Object> lmItem = (HashMap<String,Object>) this.getItem(position);
        loHolder.moTvItem.setText(lmItem.get("remark").toString());
        return convertView;
    }
}
