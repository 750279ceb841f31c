/*
 * Searches the user's screens by name on the device rather than on the server. On start it fetches
 * the screen table once, page 0 with the largest limit, under the tag "list", and onResponse keeps
 * the returned rows in mlData. When the keyboard's search action fires, the rows whose "name"
 * contains the typed text are copied into a new list and given to the adapter. The header view
 * supplies the search box, paging is turned off, and tapping an item opens either RemoteActivity
 * or DeviceDetailsActivity with that item's map.
 */
package com.sytadex.noc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoza.adapter.LPBaseAdapter;
import com.ralnoza.net.NetUtils;
import com.ralnoza.utils.LPActivityUtil;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.ralnoza.utils.LPTextUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.adapter.ScreenAdapter;
import com.sytadex.noc.base.ListActivity;
import com.sytadex.noc.widgets.MultiStateView;
import com.sytadex.noc.utils.DConstants;
import com.sytadex.noc.utils.DUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity<T> extends ListActivity<T>
{

    private EditText moEtKeywords;
    private TextView moTvClear;
    private ScreenAdapter<T> moAdapter;
    /**
     * Full unfiltered result of the "list" request; null until that response has been parsed.
     */
    private List<HashMap<String, Object>> mlData;

    @Override
    public int getTitleBarType()
    {
        return FLAG_TXT_BACK;
    }

    @Override
    public void initTitle()
    {
        setTitleText(R.string.search);
    }

    @Override
    public int getContentView()
    {
        return (R.layout.act_screen_list);
    }

    /**
     * The showLoading flag is ignored; getDataSource always passes false as the final argument.
     */
    @Override
    public void sendRequest(boolean showLoading)
    {
        getDataSource();
    }

    @Override
    public boolean hasHeader()
    {
        return true;
    }

    @Override
    public boolean hasPage()
    {
        return false;
    }

    @Override
    public void init(Bundle bundle)
    {
        sendRequest(false);
    }

    /**
     * 获取数据源
     */
    private void getDataSource()
    {
        HashMap<String, String> lmParams = new HashMap<String, String>();
        lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
        lmParams.put("limit", String.valueOf(DConstants.MAX_LIMIT_NUM));
        // Only page 0 is requested, so the search covers at most MAX_LIMIT_NUM screens.
        lmParams.put("page", String.valueOf(0));
        NetUtils.sendPostReQuest(lmParams, DUrl.GET_SCREENS_TABLE, "list",
                this, false);
    }

    @Override
    public void setListener()
    {
        // This relies on getHeaderView having already assigned moEtKeywords and moTvClear.
        super.setListener();
        moTvClear.setOnClickListener(this);
        moEtKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @SuppressWarnings("unchecked")
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning true only for the search action consumes that key and leaves other
                // editor actions to default handling.
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    flag = true;
                    String lsKeywords = moEtKeywords.getText().toString();
                    // An empty query does nothing, so the previous filtered list stays on screen.
                    if (!LPTextUtil.isEmpty(lsKeywords))
                    {
                        // Before the list response is stored there is nothing to filter, yet the
                        // action is still consumed.
                        if (mlData != null)
                        {
                            List<HashMap<String, Object>> llList = new ArrayList<HashMap<String, Object>>();
                            String lsKey;
                            for (HashMap<String, Object> lmData : mlData)
                            {
                                lsKey = lmData.get("name").toString();
                                // The match is a case-sensitive substring test, so "Hall" matches
                                // "Main Hall 2" but not "main hall".
                                if (lsKey.contains(lsKeywords))
                                {
                                    llList.add(lmData);
                                }
                            }
                            // The list of maps is cast to ArrayList<T> without a check, which
                            // holds only while T is the map type ScreenAdapter renders.
                            moAdapter.setData((ArrayList<T>) llList);
                            // The content state is forced even when no row matched, giving an
                            // empty list rather than an empty-state view.
                            lpMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                    }
                }
                return flag;
            }
        });
    }

    @Override
    public void onLPonClick(View view)
    {
        super.onLPonClick(view);
        switch (view.getId())
        {
            case R.id.moTvClear:
                // Clearing empties only the text box; the adapter keeps showing the last filtered
                // result.
                moEtKeywords.setText(null);
                break;
        }
    }

    @Override
    public View getHeaderView()
    {
        View loView = View.inflate(this, R.layout.header_search, null);
        moEtKeywords = (EditText) loView.findViewById(R.id.moEtKeywords);
        moTvClear = (TextView) loView.findViewById(R.id.moTvClear);
        return loView;
    }

    @Override
    public LPBaseAdapter<T> getAdapter()
    {
        moAdapter = new ScreenAdapter<T>(this, new onSearchItemClick());
        return moAdapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Object tag, Object response)
    {
        // This handler only stores the rows for later filtering and does not fill the adapter
        // itself.
        if (tag.toString().equals("list"))
        {
            try
            {
                JSONObject object = new JSONObject(String.valueOf(response));
                // If "rows" is absent a JSONException is thrown and mlData keeps its previous
                // value.
                mlData = LPJsonUtil.changeGsonToListMap(object.getString("rows"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private class onSearchItemClick implements ScreenAdapter.OnClickItemListeners
    {

        @Override
        public void OnSetItem(HashMap<String, Object> pmItem)
        {
            Intent loIntent = new Intent(SearchActivity.this,RemoteActivity.class);
            // The item map travels under "screen_info", the key RemoteActivity reads.
            loIntent.putExtra("screen_info", pmItem);
            startActivity(loIntent);
        }

        @Override
        public void OnGotoItemInfo(HashMap<String, Object> pmItem)
        {
            if (pmItem != null)
                LPActivityUtil.startActivity(SearchActivity.this, DeviceDetailsActivity.class,
                        pmItem);
        }
        
    }

}
