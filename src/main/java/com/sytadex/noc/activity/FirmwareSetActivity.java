/*
 * Lists one screen's firmware entries page by page, with a header showing the screen name taken
 * from the launching intent. The base ListActivity drives paging through sendRequest and the page
 * field, and the FirwareAdapter rows report a tapped item through onFirmwareEventListeners. That
 * listener posts a reboot request carrying the intent's "sn" and the item's "firmware_id".
 * onResponse sends the "reboot" reply to a toast and a list refresh, and passes every other
 * successful reply to the base handling.
 */
package com.sytadex.noc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnoza.adapter.LPBaseAdapter;
import com.ralnoza.net.NetUtils;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.ralnoza.utils.LPToastUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.adapter.FirwareAdapter;
import com.sytadex.noc.base.ListActivity;
import com.sytadex.noc.utils.DConstants;
import com.sytadex.noc.utils.DResultCodes;
import com.sytadex.noc.utils.DUrl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 固件设置
 */
public class FirmwareSetActivity<T> extends ListActivity<T> {
    /**
     * Assigned only in getHeaderView, so it stays null until the header has been inflated.
     */
    private TextView moTvScreenName;

    @Override
    public int getTitleBarType() {
        return FLAG_TXT_BACK;
    }

    @Override
    public int getContentView() {
        return R.layout.act_my_list;
    }

    @Override
    public void initTitle() {
        setTitleText(R.string.firmware);
    }

    @Override
    public void sendRequest(boolean isShow) {
        HashMap<String, String> lmParams = new HashMap<String, String>();
        lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
        lmParams.put("limit", String.valueOf(DConstants.PAGESIZE));
        // The page number comes from the base class, so each call fetches the slice that the
        // current paging position points at.
        lmParams.put("page", String.valueOf(page));
        NetUtils.sendPostReQuest(lmParams, DUrl.GET_firmwares_table, "list", this, isShow);
    }

    @Override
    public void init(Bundle bundle) {
        // Set before the first sendRequest below, so the first reply is read with the "rows" key
        // already configured.
        setChangeJsonToListKey("rows");
        
        lpMultiStateView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        
        Intent loIntent = getIntent();
        if (loIntent != null) {
            if (loIntent.hasExtra("name")) {
                // This relies on getHeaderView having run before init; otherwise moTvScreenName is
                // still null here.
                moTvScreenName.setText(loIntent.getStringExtra("name"));
            }
        }
        
        sendRequest(true);
        
        lpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public boolean hasPage() {
        return true;
    }

    @Override
    public View getHeaderView() {
        View loView = View.inflate(this, R.layout.header_firmware, null);
        moTvScreenName = (TextView) loView.findViewById(R.id.moTvTitleName);
        return loView;
    }

    @Override
    public LPBaseAdapter<T> getAdapter() {
        return new FirwareAdapter<T>(this, new onFirmwareEventListeners());
    }

    @Override
    public void onClickItem(Object item) {
    }

    @Override
    public void onResponse(Object tag, Object response) {
        try {
            // Only rt_code is read here; unlike the list data, the reboot reply's payload is not
            // used.
            int rtCode = LPJsonUtil.getInt(new JSONObject(String.valueOf(response)), "rt_code");
            if (rtCode == DResultCodes.SUCCESS) {// 0正常
                if(tag.toString().equals("reboot")){
                    LPToastUtil.show(R.string.reboot_success);
                    // Reloads the list so rows reflect the state after the reboot.
                    onRefresh();
                }else{
                    // Passes the whole raw envelope, not an extracted "data" field, on to the list
                    // handling.
                    onSuccessResponse(String.valueOf(tag), response);
                }
            } else {
                // Any non-success code, including for the reboot tag, is left to the base class
                // handling.
                super.onResponse(tag, response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.system_error);
        }
    }
    
    /**
     * 重启设备
     */
    private class onFirmwareEventListeners implements FirwareAdapter.OnFirwareSetEventListeners{
        @Override
        public void onSetEventListener(HashMap<String, Object> pmItem) {
            if (pmItem != null) {
                HashMap<String, String> lmParams = new HashMap<String, String>();
                lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
                lmParams.put("sn", getIntent().getStringExtra("sn"));
                // The tapped item must contain "firmware_id", or toString throws; "sn" comes from
                // this activity's intent, not from the row.
                lmParams.put("firmware_id", pmItem.get("firmware_id").toString());
                NetUtils.sendPostReQuest(lmParams, DUrl.REBOOT, "reboot", FirmwareSetActivity.this, true);
            }
        }
    }
}
