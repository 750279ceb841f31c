/*
 * Shows a list of screens whose rows are horizontal scroll views, so each row can be swiped left
 * to reveal a settings panel beside its info area. fillView binds one item map per row and
 * attaches a touch listener and a click listener that capture that row's map. The touch listeners
 * of all rows share mScrollView and mLockOnTouch. This keeps at most one row open: the next press
 * anywhere closes it before any other gesture counts. Taps report the item through OnGotoItemInfo,
 * and taps on the panel report it through OnSetItem.
 */
package com.sytadex.noc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoza.adapter.LPBaseAdapter;
import com.ralnoza.adapter.LPBaseViewHolder;
import com.ralnoza.utils.LPAppUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.utils.DConstants;

import java.util.HashMap;

public class ScreenAdapter<T> extends LPBaseAdapter<T> {

    private Context                                                moContext;
    private LinearLayout.LayoutParams                              mParams;
    private LinearLayout.LayoutParams                              mSetParams;
    private int                                                    mScreenWidth;
    /**
     * Set when a press only closed an open row, so that the matching ACTION_UP scrolls back
     * instead of being read as a tap, then cleared.
     */
    public boolean                                                 mLockOnTouch = false;
    /**
     * The row currently swiped open, or null; it is an adapter field, so the listeners of all rows
     * see the same value.
     */
    public HorizontalScrollView                                    mScrollView;
    public OnClickItemListeners                                   onClickItemListeners;

    public ScreenAdapter(Context context,OnClickItemListeners onClickItemListeners) {
        super(context);
        this.moContext = context;
        this.onClickItemListeners = onClickItemListeners;
        mScreenWidth = LPAppUtil.getDeviceWidth(context);
        // The info area is one full screen wide and the panel a quarter of it, so each row scrolls
        // over 1.25 screens; on a 1080 px screen that is 1080 plus 270.
        mParams = new LinearLayout.LayoutParams(mScreenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mSetParams = new LinearLayout.LayoutParams(mScreenWidth / 4,LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getItemRes() {
        return R.layout.item_screen;
    }

    @Override
    public void fillView(View convertView, int position) {

        LinearLayout moLl = LPBaseViewHolder.get(convertView,R.id.moLl1);
        ImageView moIvScreen = LPBaseViewHolder.get(convertView,R.id.moIvScreen);
        TextView moTvScreen = LPBaseViewHolder.get(convertView,R.id.moTvScreen);
        TextView moTvBrightness = LPBaseViewHolder.get(convertView,R.id.moTvBrightness);
        TextView moTvStatus = LPBaseViewHolder.get(convertView,R.id.moTvStatus);
        TextView moTvAddr = LPBaseViewHolder.get(convertView,R.id.moTvAddr);
        View moVButtomLine = LPBaseViewHolder.get(convertView,R.id.moVButtomLine);
        LinearLayout moLlSet = LPBaseViewHolder.get(convertView,R.id.moLlSet);
        // The item layout's root view is the HorizontalScrollView itself, so the row view is cast
        // directly.
        HorizontalScrollView scrollView = (HorizontalScrollView)convertView;
        moLl.setLayoutParams(mParams);
        moLlSet.setLayoutParams(mSetParams);
        
        // Only the last row hides its bottom divider; recycled views need both branches so a
        // reused last row gets its divider back.
        if (position == getCount() - 1) {
            moVButtomLine.setVisibility(View.GONE);
        } else {
            moVButtomLine.setVisibility(View.VISIBLE);
        }

        // The map must hold "status", "name", "online" and "address"; a missing one makes toString
        // throw. Only "cur_brightness" is optional.
        HashMap<String,Object> lmItem = (HashMap<String,Object>) this.getItem(position);
        
        // Status is parsed as an int, and any value other than SCREEN_STATUS_NORMAL gets the
        // exception icon.
        moIvScreen.setImageResource(Integer.parseInt(lmItem.get("status").toString())==DConstants.SCREEN_STATUS_NORMAL?R.drawable.icon_normal_screen:R.drawable.icon_exception_screen);
        moTvScreen.setText(lmItem.get("name").toString());
        moTvStatus.setText(moContext.getResources().getString(R.string.brightness_status)+
                  (Boolean.parseBoolean(lmItem.get("online").toString())?
                        moContext.getResources().getString(R.string.online):
                        moContext.getResources().getString(R.string.offline)));
        // Hiding the brightness text when the key is absent stops a recycled view from showing an
        // earlier row's value.
        if(lmItem.containsKey("cur_brightness")){
            moTvBrightness.setText(moContext.getResources().getString(R.string.brightness_now)
                                        +lmItem.get("cur_brightness"));
            moTvBrightness.setVisibility(View.VISIBLE); 
        }else{
            moTvBrightness.setVisibility(View.GONE);
        }
        moTvAddr.setText(lmItem.get("address").toString());
        // New listeners are made on every bind so that a recycled view reports its current item,
        // not the one it first showed.
        moLlSet.setOnClickListener(new onSetClick(lmItem));
        scrollView.setOnTouchListener(new ScrollViewScrollImpl(lmItem));
    }

    // 左滑展开设置按钮, 再次按下时收回; 原地点击进入详情
    private class ScrollViewScrollImpl implements View.OnTouchListener {
        HashMap<String,Object> lmItem;
        /**
         * The x of the last press that did not close a row; it is reset to 0 after a swipe opens a
         * row.
         */
        private float          startX  = 0;

        public ScrollViewScrollImpl(HashMap<String,Object> pmItem) {
            lmItem = pmItem;
        }

        @SuppressLint("ClickableViewAccessibility") 
        @Override
        public boolean onTouch(View v,MotionEvent event) {
            Log.i("shit",event.getX()+"");
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press while some row is open pages that row back, consumes the event and sets
                // the lock; startX is not updated here.
                if (mScrollView != null) {
                    scrollView(mScrollView,View.FOCUS_LEFT);
                    mScrollView = null;
                    mLockOnTouch = true;
                    return true;
                }
                startX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                HorizontalScrollView view = (HorizontalScrollView) v;
                // A finger that moves more than 50 px leftwards opens the row, for example a press
                // at 300 lifted at 240, since 300 > 290.
                if (startX > event.getX() + 50) {
                    startX = 0;
                    scrollView(view,View.FOCUS_RIGHT);
                    mScrollView = view;
                } else if (mLockOnTouch) {
                    scrollView(view,View.FOCUS_LEFT);
                    mLockOnTouch = false;
                }else if(Math.abs(startX - event.getX()) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()){
                    if(onClickItemListeners != null){
                        onClickItemListeners.OnGotoItemInfo(lmItem);    
                    }   
                }
                break;
            default:
                break;
            }
            return false;
        }
    }

    // 设置屏幕
    private class onSetClick implements View.OnClickListener {

        HashMap<String,Object> lmItem;

        public onSetClick(HashMap<String,Object> pmItem) {
            lmItem = pmItem;
        }

        @Override
        public void onClick(View v) {
            if(onClickItemListeners != null){
                onClickItemListeners.OnSetItem(lmItem);    
            }   
        }

    }
    
    // 滑动;
    public void scrollView(final HorizontalScrollView view,
                        final int parameter) {
        // Posting runs pageScroll after the current touch event has been handled; FOCUS_RIGHT
        // pages toward the panel and FOCUS_LEFT pages back.
        view.post(new Runnable() {
            public void run() {
                view.pageScroll(parameter);
            }
        });
    }
    
    public interface OnClickItemListeners {
        void OnSetItem(HashMap<String,Object> lmItem);


        void OnGotoItemInfo(HashMap<String,Object> lmItem);
    }

}
