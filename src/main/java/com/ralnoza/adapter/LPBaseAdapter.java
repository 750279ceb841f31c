/*
 * Base list adapter: subclasses supply one row layout and a fill method, and this class holds the
 * data list and recycles row views. getView inflates only when no recycled view is passed, then
 * always calls fillView, so fillView must reset every field of the row. LPBaseViewHolder.get can
 * cache child lookups in the row's tag.
 */
package com.ralnoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * @describe 列表适配器基类: 子类提供条目布局并填充数据
 */
public abstract class LPBaseAdapter<T> extends BaseAdapter {

    private final LayoutInflater moInflater;
    /**
     * Never null: setData swaps in an empty list for null, so getCount and insertData need no null
     * check.
     */
    private ArrayList<T> mlData = new ArrayList<>();

    public LPBaseAdapter(Context poContext) {
        moInflater = LayoutInflater.from(poContext);
    }

    /**
     * 条目布局
     */
    public abstract int getItemRes();

    /**
     * 填充条目
     */
    public abstract void fillView(View convertView, int position);

    /**
     * 设置数据, 直接使用传入的列表(外部增删后调用notifyDataSetChanged即可), null为空列表
     */
    public void setData(ArrayList<T> plData) {
        mlData = plData != null ? plData : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * 追加数据
     */
    public void insertData(ArrayList<T> plData) {
        if (plData != null) {
            // Appends into the current list, which after setData is the caller's own list object,
            // so the caller sees the added items too.
            mlData.addAll(plData);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mlData.size();
    }

    /**
     * @return 超出范围(如点击头部、底部)时返回null
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < mlData.size() ? mlData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id shifts when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = moInflater.inflate(getItemRes(), parent, false);
        }
        fillView(convertView, position);
        return convertView;
    }
}
