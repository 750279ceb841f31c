/*
 * Shows search results as rows of screen name, current brightness and address. Each bind attaches
 * a click listener that hands that row's item map to the OnItemClickKeywork callback. The adapter
 * itself keeps no selection state.
 */
package com.sytadex.noc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoza.adapter.LPBaseAdapter;
import com.ralnoza.adapter.LPBaseViewHolder;
import com.sytadex.noc.R;

import java.util.HashMap;

public class SearchAdapter<T> extends LPBaseAdapter<T> {

    private Context                                                moContext;
    private OnItemClickKeywork                                     onItemClickKeywork;

    public SearchAdapter(Context context,OnItemClickKeywork onItemClickKeywork) {
        super(context);
        this.moContext = context;
        this.onItemClickKeywork = onItemClickKeywork;
    }

    @Override
    public int getItemRes() {
        return R.layout.item_search;
    }

    @Override
    public void fillView(View convertView, int position) {
        // in convertView find your view object and fill it

        LinearLayout moLl = LPBaseViewHolder.get(convertView,R.id.moLl1);
        TextView moTvScreen = LPBaseViewHolder.get(convertView,R.id.moTvScreen);
        TextView moTvAddr = LPBaseViewHolder.get(convertView,R.id.moTvAddr);
        View moVButtomLine = LPBaseViewHolder.get(convertView,R.id.moVButtomLine);
        
        // The last row hides its divider, and every other row shows it, so recycled views are
        // reset.
        if (position == getCount() - 1) {
            moVButtomLine.setVisibility(View.GONE);
        } else {
            moVButtomLine.setVisibility(View.VISIBLE);
        }

        HashMap<String,Object> lmItem = (HashMap<String,Object>) this.getItem(position);
        
        // The brightness part depends only on whether the key is present; a value of 40 shows as
        // "40%", and no key shows the offline string. "name" and "address" must be present or
        // toString throws.
        moTvScreen.setText(lmItem.get("name").toString()
                           +moContext.getResources().getString(R.string.brightness_now)
                           +(lmItem.containsKey("cur_brightness")?
                                 (lmItem.get("cur_brightness")+"%"):
                                  moContext.getResources().getString(R.string.offline)));
        moTvAddr.setText(lmItem.get("address").toString());
        // A new listener on each bind keeps a recycled row pointing at its current item.
        moLl.setOnClickListener(new onItemClickListener(lmItem));
    }

    private class onItemClickListener implements View.OnClickListener {

        HashMap<String,Object> lmItem;

        public onItemClickListener(HashMap<String,Object> pmItem) {
            lmItem = pmItem;
        }

        @Override
        public void onClick(View v) {
            if(onItemClickKeywork != null){
                onItemClickKeywork.onItemClick(lmItem);
            }          
        }

    }

    public interface OnItemClickKeywork {
        void onItemClick(HashMap<String,Object> lmItem);
    }

}
