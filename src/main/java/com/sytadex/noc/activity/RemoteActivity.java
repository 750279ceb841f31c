/*
 * Shows the remote-control options for one screen, whose data arrives as the "screen_info" intent
 * extra and is kept in mmScreenInfo for every later action. setDataToView titles the page from
 * that map and asks the server for the screen's current state, and onSuccessResponse uses the
 * returned flags to show or hide the brightness and PLC rows. Taps forward the same map to the
 * PLC, brightness and firmware pages, or send reboot and monitor-report requests keyed by the
 * screen's "sn". Each request carries a string tag, and onSuccessResponse picks its reaction by
 * comparing that tag.
 */
package com.sytadex.noc.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoza.net.NetUtils;
import com.ralnoza.utils.LPActivityUtil;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.ralnoza.utils.LPTextUtil;
import com.ralnoza.utils.LPToastUtil;
import com.ralnoza.utils.LPViewUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.base.BaseActivity;
import com.sytadex.noc.widgets.MonitorDialog;
import com.sytadex.noc.utils.DUrl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteActivity extends BaseActivity
{
    private LinearLayout moLlPlcSet;
    private LinearLayout moLlBrightSet;
    private LinearLayout moLlSoftwareUp;
    private LinearLayout moLlMonitorInterval;
    private LinearLayout moLlReboot;
    private TextView moTvTitle;
    private View moVPlcSet;
    private View moVBrightnessSet;
    /**
     * Screen record from the previous page; it needs "name" and "id" here and "sn" for reboot and
     * monitor requests, all read through toString.
     */
    private HashMap<String, Object> mmScreenInfo;

    @Override
    public int getTitleBarType()
    {
        return FLAG_TXT_BACK;
    }

    @Override
    public void initTitle()
    {
        setTitleText(R.string.remote_set);
    }

    @Override
    public int getContentView()
    {
        return (R.layout.act_remote_set);
    }

    @Override
    public void initView()
    {
        moTvTitle = get(R.id.moTvTitle);
        moLlPlcSet = get(R.id.moLlPlcSet);
        moLlBrightSet = get(R.id.moLlBrightSet);
        moLlSoftwareUp = get(R.id.moLlSoftwareUp);
        moLlMonitorInterval = get(R.id.moLlMonitorInterval);
        moLlReboot = get(R.id.moLlReboot);

        moVPlcSet = get(R.id.moVPlcSet);
        moVBrightnessSet = get(R.id.moVBrightnessSet);
    }

    @Override
    public void setDataToView()
    {
        super.setDataToView();
        // The extra is an untyped Serializable, so this cast is unchecked and relies on the sender
        // putting a HashMap here, as SearchActivity does.
        mmScreenInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("screen_info");
        moTvTitle.setText(mmScreenInfo.get("name").toString());
        String lsId = mmScreenInfo.get("id").toString();
        // The state query is sent only for a non-empty id; otherwise no "get_screen_info" response
        // arrives and the rows keep the visibility the layout gives them.
        if (!LPTextUtil.isEmpty(lsId))
        {
            HashMap<String, String> lmParams = new HashMap<String, String>();
            lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
            lmParams.put("id", lsId); 
            // The "get_screen_info" tag is what onSuccessResponse matches to update row
            // visibility.
            NetUtils.sendPostReQuest(lmParams, DUrl.GET_SCREENS_INFOS, "get_screen_info", this, true);
        }
        // Gives the monitor-interval and reboot rows the measured height of the brightness row so
        // the three rows line up; the params objects are changed in place rather than passed back
        // through setLayoutParams.
        int liHeight = LPViewUtil.getViewMeasuredHeight(moLlBrightSet);
        LinearLayout.LayoutParams loParams = (LinearLayout.LayoutParams) moLlMonitorInterval.getLayoutParams();
        loParams.height = liHeight;
        
        LinearLayout.LayoutParams loParams2 = (LinearLayout.LayoutParams) moLlReboot.getLayoutParams();
        loParams2.height = liHeight;
    }

    @Override
    public void setListener()
    {
        super.setListener();
        moLlPlcSet.setOnClickListener(this);
        moLlBrightSet.setOnClickListener(this);
        moLlReboot.setOnClickListener(this);
        moLlSoftwareUp.setOnClickListener(this);
        moLlMonitorInterval.setOnClickListener(this);
    }

    @Override
    public void onLPonClick(View view)
    {
        super.onLPonClick(view);
        switch (view.getId())
        {
            case R.id.moLlPlcSet:
                // The null check repeats in each branch because mmScreenInfo is passed on as the
                // extra for the next page.
                if (mmScreenInfo != null)
                    LPActivityUtil.startActivity(this, PlcSetActivity.class, mmScreenInfo);
                break;
            case R.id.moLlBrightSet:
                if (mmScreenInfo != null)
                    LPActivityUtil.startActivity(this, BrightSetActivity.class, mmScreenInfo);
                break;
            case R.id.moLlSoftwareUp:
                if (mmScreenInfo != null)
                    LPActivityUtil.startActivity(this, FirmwareSetActivity.class, mmScreenInfo);
                break;
            case R.id.moLlMonitorInterval:
                // The dialog reports the user's choice through onMonitorEventListener, which sends
                // the actual request.
                MonitorDialog loDialog = new MonitorDialog(this, new onMonitorEventListener());
                loDialog.show();
                break;
            case R.id.moLlReboot:
                reboot();
                break;
        }
    }

    /**
     * 重新启动设备
     */
    private void reboot()
    {
        if (mmScreenInfo != null)
        {
            HashMap<String, String> lmParams = new HashMap<String, String>();
            lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
            // Reboot addresses the device by its "sn", not by the "id" used for the state query.
            lmParams.put("sn", mmScreenInfo.get("sn").toString());
            NetUtils.sendPostReQuest(lmParams, DUrl.REBOOT,
                    "reboot", this,
                    true);
        }
    }

    @Override
    public void onSuccessResponse(Object tag, Object successResponse)
    {
        super.onSuccessResponse(tag, successResponse);
        // Each tag is tested with its own if, so exactly one branch can run for a given tag.
        if (tag.toString().equals("reboot"))
        {
            LPToastUtil.show(R.string.reboot_success);
        }

        if (tag.toString().equals("set_report_interval"))
        {
            LPToastUtil.show(R.string.set_report_interval_success);
        }

        if (tag.toString().equals("stop_report"))
        {
            LPToastUtil.show(R.string.stop_report_success);
        }
        
        if (tag.toString().equals("get_screen_info"))
        {
            try
            {
                // The response is turned into a string and parsed as a JSON object; any flag that
                // is missing reads as false.
                JSONObject loJsonObject = new JSONObject(String.valueOf(successResponse));
                boolean screen_enable = LPJsonUtil.getBoolean(loJsonObject, "screen_enable", false);
                boolean plc_enable = LPJsonUtil.getBoolean(loJsonObject, "plc_enable", false);
                boolean online = LPJsonUtil.getBoolean(loJsonObject, "online", false);
                // Brightness is shown only when the screen is both online and enabled, and PLC
                // additionally needs plc_enable; for example online=true, screen_enable=true,
                // plc_enable=false shows brightness and hides PLC, while online=false hides all
                // four views whatever plc_enable says.
                if (online && screen_enable){
                    
                    moLlBrightSet.setVisibility(View.VISIBLE);
                    moVBrightnessSet.setVisibility(View.VISIBLE);
                    
                    // PLC
                    if (plc_enable){
                        moVPlcSet.setVisibility(View.VISIBLE);
                        moLlPlcSet.setVisibility(View.VISIBLE);
                    }else{
                        moVPlcSet.setVisibility(View.GONE);
                        moLlPlcSet.setVisibility(View.GONE);
                    }
                    
                }else{
                    moLlPlcSet.setVisibility(View.GONE);
                    moLlBrightSet.setVisibility(View.GONE);
                    moVPlcSet.setVisibility(View.GONE);
                    moVBrightnessSet.setVisibility(View.GONE);
                }
                
            }
            catch (JSONException e)
            {
                // If parsing fails, the rows keep whatever visibility they already had.
                e.printStackTrace();
            }
            
        
        }
    }

    /**
     * 监控设置监听器
     * 
     */
    private class onMonitorEventListener implements MonitorDialog.OnSetMonitorEventListeners
    {

        /**
         * The interval string from the dialog is posted unchanged as "interval"; nothing is sent
         * when no screen record was received.
         */
        @Override
        public void OnSetMonitorInterval(String psInterval)
        {
            if (mmScreenInfo != null)
            {
                HashMap<String, String> lmParams = new HashMap<String, String>();
                lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
                lmParams.put("sn", mmScreenInfo.get("sn").toString());
                lmParams.put("interval", psInterval);
                NetUtils.sendPostReQuest(lmParams, DUrl.SET_SNIFFER_DATA_REPORT_INTERVAL,
                        "set_report_interval", RemoteActivity.this,
                        true);
            }
        }

        @Override
        public void OnStopMonitorReport()
        {
            if (mmScreenInfo != null)
            {
                HashMap<String, String> lmParams = new HashMap<String, String>();
                lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
                lmParams.put("sn", mmScreenInfo.get("sn").toString());
                NetUtils.sendPostReQuest(lmParams, DUrl.STOP_REPORT_SNIFFER_DATA,
                        "stop_report", RemoteActivity.this,
                        true);
            }   
        }
    }

}
