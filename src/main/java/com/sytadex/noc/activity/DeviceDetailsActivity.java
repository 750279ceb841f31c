/*
 * Shows one display screen's details: a status icon from the launching intent, then name, address,
 * online and PLC state, update time and a set of tab pages built from one server reply.
 * setDataToView sends a single request keyed by the intent's "id", and onResponse unwraps the
 * reply envelope. On success it hands the inner "data" string to onSuccessResponse, which fills
 * the header views. It then builds the ViewPager adapter from that same JSON and a tab title list
 * from getTitles, whose order sets the pages. The miStatus field is the one value carried from the
 * intent into that later response handling.
 */
package com.sytadex.noc.activity;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoza.net.NetUtils;
import com.ralnoza.ui.fragment.activity.LPNetFragmentActivity;
import com.ralnoza.utils.LPActivityUtil;
import com.ralnoza.utils.LPAppManager;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.ralnoza.utils.LPTextUtil;
import com.ralnoza.utils.LPToastUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.adapter.MyViewPagerAdapter;
import com.sytadex.noc.widgets.PagerSlidingTabStrip;
import com.sytadex.noc.utils.DConstants;
import com.sytadex.noc.utils.DResultCodes;
import com.sytadex.noc.utils.DUrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详情
 */
@SuppressLint("SimpleDateFormat")
public class DeviceDetailsActivity extends LPNetFragmentActivity {
    private int miStatus = DConstants.SCREEN_STATUS_NORMAL;
    private PagerSlidingTabStrip moPagerTab;
    private ViewPager moViewPager;
    private ImageView moIvScreen;
    private TextView moTvScreenName;
    private TextView moTvAddr;
    private TextView moTvScreenIsOnline;
    private TextView moTvPLCStatus;
    private TextView moTvTime;
    private MyViewPagerAdapter moAdapter;

    @Override
    public int getTitleBarType() {
        return FLAG_TXT_BACK;
    }

    @Override
    public void initTitle() {
        setTitleText(R.string.device_details);
    }

    @Override
    public int getTitleView() {
        return R.layout.base_title;
    }

    @Override
    public int getContentView() {
        return R.layout.act_device_details;
    }

    @Override
    public void initView() {
        moPagerTab = get(R.id.moPagerTab);
        moViewPager = get(R.id.moViewPager);
        moIvScreen = get(R.id.moIvScreen);
        moTvScreenName = get(R.id.moTvScreenName);
        moTvAddr = get(R.id.moTvAddr);
        moTvScreenIsOnline = get(R.id.moTvScreenIsOnline);
        moTvPLCStatus = get(R.id.moTvPLCStatus);
        moTvTime = get(R.id.moTvTime);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The "status" extra must be a numeric string; a missing or non-numeric extra makes
        // parseInt throw before any view is filled.
        miStatus = Integer.parseInt(getIntent().getStringExtra("status"));

        // Only the normal and exception codes change the icon; any other status leaves whatever
        // image the layout already shows.
        if (miStatus == DConstants.SCREEN_STATUS_NORMAL) {// 正常
            moIvScreen.setImageResource(R.drawable.icon_normal_screen);
        } else if (miStatus == DConstants.SCREEN_STATUS_EXCEPTION) {// 异常
            moIvScreen.setImageResource(R.drawable.icon_exception_screen);
        }

        String lsId = getIntent().getStringExtra("id");
        // With an empty or missing id no request is made, so the text views and the pager stay
        // empty.
        if (!LPTextUtil.isEmpty(lsId)) {
            HashMap<String, String> lmParams = new HashMap<String, String>();
            lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
            lmParams.put("id", lsId);
            // The tag "get_screen_info" is what onSuccessResponse compares against to decide it
            // should fill the views.
            NetUtils.sendPostReQuest(lmParams, DUrl.GET_SCREENS_INFOS, "get_screen_info", this, true);
            
        }
    }

    /**
     * Receives the inner "data" string that onResponse pulled from the envelope, not the whole
     * reply, and parses it as the screen object.
     */
    public void onSuccessResponse(Object tag, Object successResponse) {
        try {
            if (tag.toString().equals("get_screen_info")) {
                JSONObject loJsonObject = new JSONObject(String.valueOf(successResponse));
                moTvScreenName.setText(LPJsonUtil.getString(loJsonObject, "name"));
                moTvAddr.setText(LPJsonUtil.getString(loJsonObject, "address"));
                // A missing "online" key falls back to false and so reads as offline.
                moTvScreenIsOnline.setText(getResources().getString(R.string.screen)
                + (LPJsonUtil.getBoolean(loJsonObject, "online", false)?getResources().getString(R.string.online):getResources().getString(R.string.offline)));
                // The PLC line appears only when the key is present at all; a present but false
                // value still shows, with the offline text.
                if (loJsonObject.has("plc_enable")) {
                    moTvPLCStatus.setText("PLC：" + (LPJsonUtil.getBoolean(loJsonObject, "plc_enable", false) ?getResources().getString(R.string.online):getResources().getString(R.string.offline)));
                    moTvPLCStatus.setVisibility(View.VISIBLE);
                }else {
                    moTvPLCStatus.setVisibility(View.GONE);
                }
                moTvTime.setText(getResources().getString(R.string.update_time1) + getTimeFormat(LPJsonUtil.getString(loJsonObject, "updated_at")));
                
                // The adapter gets the full screen JSON as a string plus the title list, so the
                // number and order of pages follow getTitles exactly.
                moAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), this, loJsonObject.toString(), getTitles(miStatus, loJsonObject));
                moViewPager.setAdapter(moAdapter);
                
                // Converts 4 dp to pixels for the current density; at density 2.0 this gives 8 px,
                // and the int cast drops any fraction.
                final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
                moViewPager.setPageMargin(pageMargin);
                
                // The strip is bound only after the pager has its adapter, so it attaches to a
                // pager that already holds the new pages.
                moPagerTab.setViewPager(moViewPager);
                moPagerTab.setIndicatorColorResource(R.color.title_bg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Parses the server time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and
     * re-renders it in the device locale. SimpleDateFormat is lenient by default, so out-of-range
     * fields roll over instead of failing.
     */
    private String getTimeFormat (String psTime){
        Date lUpdataDate = null;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            lUpdataDate = sd.parse(psTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 解析失败时显示原始时间
        return lUpdataDate == null ? psTime : lUpdataDate.toLocaleString();
    }

    /**
     * 控制面板的标签页
     * 1.screen_enable：屏幕亮度、控制、PLC（plc_enable）、面板信息、DVI Matrix（dvi_matrix_enable）、环境亮度、摄像监控（camera_enable）、操作记录、报警记录，
     *   以及报表、屏幕截图（player_enable）
     * 2.否则：报表、屏幕截图（player_enable）
     */
    private ArrayList<String> getTitles(int piStatus, JSONObject poJsonObject) {
        // All five flags default to false when their key is missing. For example, screen_enable,
        // dvi_matrix_enable and player_enable true with the rest false gives 9 tabs: brightness,
        // control, panel, DVI Matrix, ambient brightness, logs, warnings, report and capture. With
        // screen_enable and player_enable both false the list is empty.
        ArrayList<String> lsTitles = new ArrayList<String>();
        boolean lbScreenEnable = LPJsonUtil.getBoolean(poJsonObject, "screen_enable", false);
        boolean lbPlcEnable = LPJsonUtil.getBoolean(poJsonObject, "plc_enable", false);
        boolean lbCameraEnable = LPJsonUtil.getBoolean(poJsonObject, "camera_enable", false);
        boolean lbDviMatrixEnable = LPJsonUtil.getBoolean(poJsonObject, "dvi_matrix_enable", false);
        boolean lbPlayerEnable = LPJsonUtil.getBoolean(poJsonObject, "player_enable", false);
        
        if (lbScreenEnable) {
            lsTitles.add(getResources().getString(R.string.device_details_tab_screen_rightness));
            lsTitles.add(getResources().getString(R.string.device_details_tab_control));
            if (lbPlcEnable) {
                lsTitles.add(getResources().getString(R.string.device_details_tab_plc));
            }
            lsTitles.add(getResources().getString(R.string.device_details_tab_panel));
            if (lbDviMatrixEnable) {
                lsTitles.add(getResources().getString(R.string.device_details_tab_dvi_matrix));
            }
            lsTitles.add(getResources().getString(R.string.device_details_tab_brightness_sensor));
            if (lbCameraEnable) {
                lsTitles.add(getResources().getString(R.string.device_details_tab_monitor));
            }
            lsTitles.add(getResources().getString(R.string.device_details_tab_logs));
            lsTitles.add(getResources().getString(R.string.device_details_tab_warnings));
            if (lbPlayerEnable) {
                lsTitles.add(getResources().getString(R.string.device_details_tab_report_form));
                lsTitles.add(getResources().getString(R.string.device_details_tab_player_capture));
            }
        } else {
            // Without screen control, report and capture are the only pages possible, and only
            // when a player is enabled.
            if (lbPlayerEnable) {
                lsTitles.add(getResources().getString(R.string.device_details_tab_report_form));
                lsTitles.add(getResources().getString(R.string.device_details_tab_player_capture));
            }
        }
        
        return lsTitles;
    }

    @Override
    public void onResponse(Object tag, Object response) {
        try {
            // The reply is an envelope whose "rt_code" decides the path and whose "data" or "msg"
            // carries the payload.
            JSONObject object = new JSONObject(String.valueOf(response));
            int rtCode = LPJsonUtil.getInt(object, "rt_code");
            if (rtCode == DResultCodes.SUCCESS) {// 0正常
                String data = LPJsonUtil.getString(object, "data");
                onSuccessResponse(String.valueOf(tag), data);
            } else {
                // A kicked-out session clears all stored preferences, including the session token,
                // closes every activity and opens the login screen.
                if (rtCode == DResultCodes.KICKED_OUT) {
                    LPPrefsUtil.getInstance().removeAll();
                    LPAppManager.getAppManager().finishAllActivity();
                    LPActivityUtil.startActivity(this, LoginActivity.class, null);
                    finish();
                }
                // The server message toast and dialog dismissal also run after the kicked-out
                // redirect, since they sit outside that inner branch.
                LPToastUtil.show(LPJsonUtil.getString(object, "msg"));
                cancelLoadingDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An unparseable envelope shows a generic system error instead of the server message.
            Toast.makeText(this, R.string.system_error, Toast.LENGTH_SHORT).show();
        }
    }
}
