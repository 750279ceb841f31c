/*
 * Shows a paged list of screens filtered to one status, normal or abnormal, chosen when the
 * fragment is created. The status travels in the arguments bundle, so init reads it back after
 * either constructor, labels the empty view and issues the first request. sendRequest posts the
 * session token and paging values under tag "list". onResponse checks rt_code, and
 * onSuccessResponse filters the returned rows by status on the client, then fills or appends to
 * the adapter. Row buttons are routed through onScreenItemClick.
 */
package com.sytadex.noc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnoza.adapter.LPBaseAdapter;
import com.ralnoza.net.NetUtils;
import com.ralnoza.utils.LPActivityUtil;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.activity.DeviceDetailsActivity;
import com.sytadex.noc.activity.RemoteActivity;
import com.sytadex.noc.adapter.ScreenAdapter;
import com.sytadex.noc.base.ListFragment;
import com.sytadex.noc.utils.DConstants;
import com.sytadex.noc.utils.DResultCodes;
import com.sytadex.noc.utils.DUrl;
import com.sytadex.noc.utils.SharedPreferencesConsts;
import com.sytadex.noc.widgets.MultiStateView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 屏幕
 */
public class ScreenFragment<T> extends ListFragment<T> {

    private static final String PAGE_STATUS = "status";

    private int miStatus = DConstants.SCREEN_STATUS_NORMAL;

    public ScreenFragment() { // 系统重建时使用, 状态从arguments取回
    }

    /**
     * Stores the status in the arguments as well as the field, because a recreated fragment uses
     * the no-argument constructor and init overwrites miStatus from the bundle.
     */
    public ScreenFragment(int piStatus) {
        this.miStatus = piStatus;
        Bundle b = new Bundle();
        b.putInt(PAGE_STATUS, piStatus);
        setArguments(b);
    }

    @Override
    public int getContentView() {
        return R.layout.act_screen_list;
    }

    @Override
    public void init(Bundle bundle) {
        // Arguments must have been set, as the one-argument constructor does, before init runs.
        miStatus = getArguments().getInt(PAGE_STATUS);
        TextView mTvNoData = (TextView) lpMultiStateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.mTvNoData);
        // Any status other than SCREEN_STATUS_NORMAL gets the abnormal empty-state message.
        mTvNoData.setText(miStatus == DConstants.SCREEN_STATUS_NORMAL ? R.string.current_no_normal_screen : R.string.current_no_abnormal_screen);
        lpMultiStateView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.bg_color));

        sendRequest(true);

    }

    @Override
    public void sendRequest(boolean isShow) {
        // "rows" becomes msListKey, which onSuccessResponse uses to pull the row array out of the
        // reply.
        setChangeJsonToListKey("rows");//变换json的key 例如{"cu":[]} 这里设置cu
        HashMap<String, String> lmParams = new HashMap<>();
        lmParams.put(SharedPreferencesConsts.SESSION_TOKEN, LPPrefsUtil.getInstance().getString(SharedPreferencesConsts.SESSION_TOKEN));
        lmParams.put("limit", String.valueOf(DConstants.PAGESIZE));
        // page is the inherited page counter, 0 on the first load; onSuccessResponse increments it
        // to skip pages with no matching rows.
        lmParams.put("page", String.valueOf(page));
        // Chained page requests pass isShow false; replies arrive in onResponse with tag "list".
        NetUtils.sendPostReQuest(lmParams, DUrl.GET_SCREENS_TABLE, "list", this, isShow);
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean hasPage() {
        return true;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public LPBaseAdapter<T> getAdapter() {
        return new ScreenAdapter<>(mActivity, new onScreenItemClick());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClickItem(Object item) {

    }


    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Object tag, Object response) {
        try {
            // A non-success rt_code is left to the base class; a reply that is not JSON shows the
            // system_error toast instead.
            JSONObject result = new JSONObject(String.valueOf(response));
            int rtCode = LPJsonUtil.getInt(result, "rt_code");
            if (rtCode == DResultCodes.SUCCESS) {
                onSuccessResponse(String.valueOf(tag), response);
            } else {
                super.onResponse(tag, response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.system_error);
        }
    }

    @SuppressWarnings("unchecked") @Override
    public void onSuccessResponse(Object tag, Object successResponse) {
        if (tag.equals("list")) {
            try {
                if (successResponse != null) {
                    JSONObject data = new JSONObject(String.valueOf(successResponse));
                    // Filtering is client-side: a server page holds up to PAGESIZE rows of any
                    // status, and only rows whose status equals miStatus are kept.
                    ArrayList<HashMap<String, Object>> lpList = LPJsonUtil.changeGsonToListMap(data.getString(msListKey));
                    ArrayList<HashMap<String, Object>> lpList2 = new ArrayList<>();
                    for (HashMap<String, Object> lmMap : lpList) {
                        // A row without "status", or with a non-numeric one, throws here, and the
                        // catch below shows system_error.
                        if (Integer.parseInt(lmMap.get("status").toString()) == miStatus) {
                            lpList2.add(lmMap);
                        }
                    }
                    if (hasPage()) {
                        // With PAGESIZE 10, suppose page 0 returns ten rows, all status 2, while
                        // miStatus is 1. The adapter is cleared, page becomes 1 and the next page
                        // is requested silently. A short page with no match falls through to the
                        // branches below instead, which ends the chain.
                        if (lpList2.size() == 0 && lpList.size() >= DConstants.PAGESIZE) { // 整页都不是本状态：接着取下一页
                            if (page == 0) {
                                baseAdapter.setData(null);
                            }
                            page++;
                            sendRequest(false);
                        } else if (page == 0 || baseAdapter.getCount() == 0) {
                            if (lpList2 != null && lpList2.size() > 0) {
                                if (lpList.size() >= DConstants.PAGESIZE) {
                                    lpListView.setPullLoadEnable(true);
                                } else {
                                    lpListView.setPullLoadEnable(false);
                                }
                                baseAdapter.setData((ArrayList<T>) lpList2);
                                lpMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            } else {
                                // hasHeader returns false here, so an empty result shows the EMPTY
                                // view with the status-specific text.
                                if (!hasHeader()) {
                                    lpMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                                } else {
                                    baseAdapter.setData(null);
                                }
                            }
                        } else {
                            // Later pages append. Reaching the else branch means a short page with
                            // no match, so loading is turned off and no_more_data is shown.
                            if (lpList2 != null && lpList2.size() > 0) {
                                if (lpList.size() < DConstants.PAGESIZE) {
                                    lpListView.setPullLoadEnable(false);
                                }
                                baseAdapter.insertData((ArrayList<T>) lpList2);
                            } else {
                                lpListView.setPullLoadEnable(false);
                                showToast(R.string.no_more_data);
                            }
                        }
                    } else {
                        if (lpList2 != null && lpList2.size() > 0) {
                            lpMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            baseAdapter.setData((ArrayList<T>) lpList2);
                        } else {
                            if (!hasHeader()) {
                                lpMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            } else {
                                lpMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                    }
                } else {
                    showToast(R.string.system_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.system_error);
            }
            // Runs after every "list" response, including one that has just chained a further
            // request.
            onLoad();
        }
    }

    /**
     * OnSetItem opens RemoteActivity with the row map as extra "screen_info". OnGotoItemInfo opens
     * DeviceDetailsActivity with the row and ignores a null row.
     */
    private class onScreenItemClick implements ScreenAdapter.OnClickItemListeners {

        @Override
        public void OnSetItem(HashMap<String, Object> pmItem) {
            Intent loIntent = new Intent(mActivity, RemoteActivity.class);
            loIntent.putExtra("screen_info", pmItem);
            mActivity.startActivity(loIntent);
        }

        @Override
        public void OnGotoItemInfo(HashMap<String, Object> pmItem) {
            if (pmItem != null) {
                LPActivityUtil.startActivity(mActivity, DeviceDetailsActivity.class, pmItem);
            }
        }
    }

}
