/*
 * Lists firmware entries in the item_firmware layout, one HashMap item per row, showing name,
 * firmware_id and remark with "-" for any missing key. Each row's setting button passes that row's
 * map to the listener given to the constructor, which is the only place the listener is set.
 */
package com.sytadex.noc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralnoza.adapter.LPBaseAdapter;
import com.ralnoza.adapter.LPBaseViewHolder;
import com.sytadex.noc.R;

import java.util.HashMap;

public class FirwareAdapter<T> extends LPBaseAdapter<T> {

    private OnFirwareSetEventListeners onFirwareSetEventListeners;

    public FirwareAdapter(Context poContext, OnFirwareSetEventListeners poFirwareSetEventListeners) {
        super(poContext);
        onFirwareSetEventListeners = poFirwareSetEventListeners;
    }

    @Override
    public int getItemRes() {
        return R.layout.item_firmware;
    }

    @Override
    public void fillView(View poConvertView, int position) {

        TextView moTvVersionName = LPBaseViewHolder.get(poConvertView, R.id.moTvVersionName);
        TextView moTvFirmId = LPBaseViewHolder.get(poConvertView, R.id.moTvFirmId);
        TextView moTvNote = LPBaseViewHolder.get(poConvertView, R.id.moTvNote);
        TextView moTvSetting = LPBaseViewHolder.get(poConvertView, R.id.moTvSetting);

        HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);
        moTvVersionName.setText(lmItem.containsKey("name") ? lmItem.get("name").toString() : "-");
        moTvFirmId.setText(lmItem.containsKey("firmware_id") ? lmItem.get("firmware_id").toString() : "-");
        moTvNote.setText(lmItem.containsKey("remark") ? lmItem.get("remark").toString() : "-");
        // A new handler is created on each bind, so the click stays tied to the item currently
        // displayed in a recycled row.
        moTvSetting.setOnClickListener(new onSetClick(lmItem));

    }

    private class onSetClick implements View.OnClickListener {
        HashMap<String, Object> lmItem;

        public onSetClick(HashMap<String, Object> pmItem) {
            lmItem = pmItem;
        }

        @Override
        public void onClick(View view) {
            // If the constructor received a null listener, the click does nothing.
            if(onFirwareSetEventListeners != null) {
                onFirwareSetEventListeners.onSetEventListener(lmItem);
            }
        }
    }

    public interface OnFirwareSetEventListeners {
        void onSetEventListener(HashMap<String, Object> lmItem);
    }

}
