/*
 * Shows each relay schedule entry as one list row, turning its value string into lists of on and
 * off relay numbers. fillView builds these lists, stores them back into the item's own map and
 * attaches an onDelItemClick holding that map. A delete tap then passes the map, with its added on
 * and off entries, to the caller-supplied listener.
 */
package com.sytadex.noc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralnoza.adapter.LPBaseAdapter;
import com.ralnoza.adapter.LPBaseViewHolder;
import com.sytadex.noc.R;

import java.util.HashMap;

public class AutoPlcAdapter<T> extends LPBaseAdapter<T> {

    private OnAutoPlcClickListeners onAutoPlcClickListener;

    public AutoPlcAdapter(Context context, OnAutoPlcClickListeners onAutoPlcClickListener) {
        super(context);
        this.onAutoPlcClickListener = onAutoPlcClickListener;
    }

    public int getItemRes() {
        return R.layout.item_auto_plc;
    }

    public void fillView(View convertView, int position) {

        TextView loTvRealy = LPBaseViewHolder.get(convertView, R.id.loTvRealy);
        TextView loTvDel = LPBaseViewHolder.get(convertView, R.id.loTvDel);
        View loVline = LPBaseViewHolder.get(convertView, R.id.loVline);

        // Only the last row hides its separator line.
        if (position == getCount() - 1){
            loVline.setVisibility(View.GONE);
        }else {
            loVline.setVisibility(View.VISIBLE);
        }

        // Each item must be a HashMap with value, start_time and end_time.
        HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);
        String lsValue = lmItem.get("value").toString();
        String lsOn = "";
        String lsOff = "";
        // Character i is relay i+1: '1' means on, and any other character means off. For example,
        // "101" gives on "1,3," and off "2,"; an empty value leaves both lists empty.
        for (int i = 0; i < lsValue.length(); i ++){
            if (lsValue.charAt(i) == '1'){
                lsOn += (i +1) + ",";
            }else{
                lsOff += (i +1) + ",";
            }
        }
        // Drops the trailing comma, so "1,3," becomes "1,3".
        if (lsOn.endsWith(",")){
            lsOn = lsOn.substring(0, lsOn.length() -1);
        }
        if (lsOff.endsWith(",")){
            lsOff = lsOff.substring(0, lsOff.length() -1);
        }
        // These entries are written into the item map itself, so later reads of the item and the
        // delete listener see them.
        lmItem.put("on", lsOn);
        lmItem.put("off", lsOff);

        loTvRealy.setText("From " + lmItem.get("start_time").toString()
                + " To " + lmItem.get("end_time").toString() +
                 " ON:" + lsOn + " OFF:" + lsOff );

        // A new listener is set on each bind so a reused row deletes the entry it currently shows.
        loTvDel.setOnClickListener(new onDelItemClick(lmItem));
    }

    private class onDelItemClick implements View.OnClickListener {

        HashMap<String, Object> lmItem;
        public onDelItemClick(HashMap<String, Object> pmItem) {
            lmItem = pmItem;
        }

        @Override
        public void onClick(View v) {
            if (onAutoPlcClickListener != null){
                onAutoPlcClickListener.onDelItemClick(lmItem);
            }
        }
    }

    public interface OnAutoPlcClickListeners {
        void onDelItemClick(HashMap<String, Object> lmItem);
    }
}
