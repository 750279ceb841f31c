/*
 * Generic paged list screen built on the activity base: a pull-to-refresh list inside a
 * multi-state view, fed by an adapter the subclass supplies. Refresh and load-more move the page
 * counter and call the subclass's sendRequest. The reply for the "list" tag is parsed into items
 * under msListKey, which replace or extend the adapter rows and switch the view between content
 * and empty. Pages start at 1, and pull-up loading stays enabled only while full pages keep
 * arriving.
 */
package com.sytadex.noc.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.ralnoza.adapter.LPBaseAdapter;
import com.ralnoza.log.LPLogger;
import com.ralnoza.support.refresh.XListView;
import com.ralnoza.support.refresh.XListView.IXListViewListener;
import com.ralnoza.utils.LPAppUtil;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPToastUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.utils.DConstants;
import com.sytadex.noc.widgets.MultiStateView;
import com.sytadex.noc.widgets.MultiStateView.ViewState;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListActivity<T> extends BaseActivity implements
        IXListViewListener {

    protected XListView lpListView;
    protected LPBaseAdapter<T> baseAdapter;
    /**
     * 1-based page counter that refresh resets and load-more raises before sendRequest is called.
     */
    protected int page = 1;
    protected MultiStateView lpMultiStateView;

    @Override
    public void initView() {
        lpMultiStateView = get(R.id.lpMultiStateView);
        lpListView = get(R.id.lpListView);
    }

    @Override
    public void setDataToView() {
        if (hasHeader()) {
            lpListView.addHeaderView(getHeaderView());
        }
        baseAdapter = getAdapter();
        lpListView.setAdapter(baseAdapter);
    }

    @Override
    public int getContentView() {
        return R.layout.act_list;
    }

    @Override
    public void setListener() {
        lpListView.setXListViewListener(this);
        lpListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions count header rows, so the header count is subtracted: with one
                // header, tapping position 1 gives adapter item 0.
                onClickItem(baseAdapter.getItem(position - lpListView.getHeaderViewsCount()));
            }
        });
    }

    @Override
    public void init(Bundle bundle) {
        // The loading state stays until onSuccessResponse or onError replaces it.
        lpMultiStateView.setViewState(ViewState.LOADING);
        sendRequest(false);
    }

    public abstract LPBaseAdapter<T> getAdapter();

    public abstract boolean hasHeader();

    public abstract View getHeaderView();

    /**
     * List requests must carry the tag "list", since onSuccessResponse and onError only act on
     * that tag.
     */
    public abstract void sendRequest(boolean showLoading);

    public abstract boolean hasPage();

    @Override
    public Object[] getNeedCancelTask() {
        return new String[]{"list"};
    }

    /**
     * Key of the array inside the reply's data object; change it with setChangeJsonToListKey
     * before the first reply arrives.
     */
    protected String msListKey = "list";

    public void setChangeJsonToListKey(String psKey) {
        msListKey = psKey;
    }

    @Override
    public void onRefresh() {
        if (checkNet()) {
            page = 1;
            sendRequest(false);
        }
    }

    private boolean checkNet() {
        // A network status of 0 is treated as offline: toast, stop both indicators and skip the
        // request.
        if (LPAppUtil.getNetWorkStatus(this) == 0) {
            LPToastUtil.show(R.string.net_no);
            onLoad();
            return false;
        }
        return true;
    }

    protected void onLoad() {
        lpListView.stopRefresh();
        lpListView.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        if (checkNet()) {
            page++;
            sendRequest(false);
        }
    }

    @Override
    public void onError(Call call, Exception e) {
        super.onError(call, e);
        // A failed load-more is rolled back: page 3 failing returns to 2, so the next pull asks
        // for 3 again; a failed first page stays at 1.
        if ("list".equals(call.request().tag()) && page > 1) { // 加载更多失败: 退回页码, 下次重新加载该页
            page--;
        }
        onLoad();
        // Content replaces the loading state even when the first load failed, leaving whatever
        // rows the adapter already holds.
        lpMultiStateView.setViewState(ViewState.CONTENT);
    }

    @Override
    public void onSuccessResponse(Object tag, Object object) {
        // Other tags do nothing here, so a subclass that overrides this for its own tags must
        // still call super for "list".
        if (tag.equals("list")) {
            try {
                if (object != null) {
                    JSONObject jsonObject = new JSONObject(String.valueOf(object));
                    ArrayList<T> list = LPJsonUtil.changeGsonToListMap(jsonObject.getString(msListKey));
                    if (hasPage()) {
                        if (page == 1) {
                            if (list != null && list.size() > 0) {
                                // A full first page may have more behind it: with page size N,
                                // exactly N items enable load-more while N-1 disable it.
                                if (list.size() >= DConstants.PAGESIZE) {
                                    lpListView.setPullLoadEnable(true);
                                } else {
                                    lpListView.setPullLoadEnable(false);
                                }
                                baseAdapter.setData(list);
                                lpMultiStateView.setViewState(ViewState.CONTENT);
                            } else {
                                if (!hasHeader()) {
                                    lpMultiStateView.setViewState(ViewState.EMPTY);
                                } else {
                                    // With a header the view stays in the content state so the
                                    // header remains visible, with the adapter cleared of rows.
                                    baseAdapter.setData(null);
                                    lpMultiStateView.setViewState(ViewState.CONTENT);
                                }
                            }
                        } else {
                            if (list != null && list.size() > 0) {
                                // A short later page is the last one: its items are still
                                // appended, but pulling up no longer loads.
                                if (list.size() < DConstants.PAGESIZE) {
                                    LPLogger.i("ralnoza", "加载更多false");
                                    lpListView.setPullLoadEnable(false);
                                }
                                baseAdapter.insertData(list);
                            } else {
                                // An empty later page turns load-more off and says there is no
                                // more data; page is not stepped back.
                                lpListView.setPullLoadEnable(false);
                                showToast(R.string.no_more_data);
                            }
                        }
                    } else {
                        if (list != null && list.size() > 0) {
                            lpMultiStateView.setViewState(ViewState.CONTENT);
                            baseAdapter.setData(list);
                        } else {
                            if (!hasHeader()) {
                                lpMultiStateView.setViewState(ViewState.EMPTY);
                            } else {
                                lpMultiStateView.setViewState(ViewState.CONTENT);
                            }
                        }
                    }
                } else {
                    showToast(R.string.system_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(R.string.system_error);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.system_error);
            }

            // Both indicators are stopped after every list reply, whether it was read or failed.
            onLoad();
        }

    }

    public void onClickItem(Object object) {

    }
}
