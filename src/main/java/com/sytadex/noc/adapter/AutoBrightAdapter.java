/*
 * Shows each brightness schedule entry as one list row and passes a row's data map to a
 * caller-supplied listener when its delete text is tapped. fillView fills the row from the HashMap
 * at that position, and each bind attaches a fresh onDelItemClick that holds that map. The layout
 * comes from getItemRes.
 */
package com.sytadex.noc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralnoza.adapter.LPBaseAdapter;
import com.ralnoza.adapter.LPBaseViewHolder;
import com.sytadex.noc.R;

import java.util.HashMap;

public class AutoBrightAdapter<T> extends LPBaseAdapter<T> {

    /**
     * May be null, in which case delete taps do nothing.
     */
    private OnItemClickSetBrightness onItemClickSetBrightness;

    public AutoBrightAdapter(Context context, OnItemClickSetBrightness onItemClickSetBrightness) {
        super(context);
        this.onItemClickSetBrightness = onItemClickSetBrightness;
    }

    public int getItemRes() {
        return R.layout.item_auto_bright;
    }

    public void fillView(View convertView, int position) {

        TextView loTvRealy = LPBaseViewHolder.get(convertView, R.id.loTvRealy);
        TextView loTvDel = LPBaseViewHolder.get(convertView, R.id.loTvDel);
        View loVline = LPBaseViewHolder.get(convertView, R.id.loVline);

        // Only the last row hides its separator line, so dividers appear between rows but not
        // under the final one.
        if (position == getCount() - 1){
            loVline.setVisibility(View.GONE);
        }else {
            loVline.setVisibility(View.VISIBLE);
        }

        // Each item must be a HashMap holding brightness_type, start_time and end_time, since
        // calling toString on a missing key throws NullPointerException.
        HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);
        String lsType = lmItem.get("brightness_type").toString();
        String lsStartTime = lmItem.get("start_time").toString();
        String lsEndTime = lmItem.get("end_time").toString();
        String lsValue = "";
        // The type is matched ignoring case, so "Ambient" also takes this branch; ambient entries
        // need min_value, max_value and default_value, while every other type needs value.
        if (lsType.equalsIgnoreCase("ambient")){
            String min_value = lmItem.get("min_value").toString();
            String max_value = lmItem.get("max_value").toString();
            lsValue = lmItem.get("default_value").toString();

            loTvRealy.setText("Type:" + lsType +
                    " From " + lsStartTime +
                    " To " + lsEndTime +
                    " Brightness Value: Min-" + min_value
                    + ",Max-" + max_value
                    + ",Default-" + lsValue);
        }else{
            lsValue = lmItem.get("value").toString();
            loTvRealy.setText("Type:" + lsType +
                    " From " + lsStartTime +
                    " To " + lsEndTime +
                    " Brightness Value: " + lsValue
                    );
        }

        // A new listener is set on each bind so a reused row view deletes the item now shown, not
        // one shown earlier.
        loTvDel.setOnClickListener(new onDelItemClick(lmItem));
    }

    /**
     * Keeps the map of the row it was created for and hands it unchanged to the adapter's
     * listener.
     */
    private class onDelItemClick implements View.OnClickListener {

        HashMap<String, Object> lmItem;
        public onDelItemClick(HashMap<String, Object> pmItem) {
            lmItem = pmItem;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickSetBrightness != null){
                onItemClickSetBrightness.onDelItemClick(lmItem);
            }
        }
    }

    public interface OnItemClickSetBrightness {
        void onDelItemClick(HashMap<String, Object> lmItem);
    }
}
