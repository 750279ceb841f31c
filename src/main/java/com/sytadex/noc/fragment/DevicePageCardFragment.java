/*
 * Shows one tab of a device (screen) detail page, and what it shows depends on the tab title
 * passed in and on the device JSON string. Depending on the tab, it loads a server page into a
 * header WebView, posts a request whose rows fill the list, or builds a single row locally from
 * fields of the device JSON. Every hook (header, paging, listeners, request, response) branches on
 * msTab, so getHeaderView must run before init and setListener, because those use the views it
 * looks up. Network replies come back through onResponse with a string tag. That tag routes them
 * in onSuccessResponse, and the "list" tag finally goes to ListFragment. The warning tab adds a
 * two-step maintain flow that passes through the adapter, a method-selection dialog and the
 * mlMaintainItem field.
 */
package com.sytadex.noc.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoza.adapter.LPBaseAdapter;
import com.ralnoza.net.NetUtils;
import com.ralnoza.utils.LPAppUtil;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.ralnoza.utils.LPTextUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.adapter.DevicePageCardAdapter;
import com.sytadex.noc.base.ListFragment;
import com.sytadex.noc.widgets.DateDialog;
import com.sytadex.noc.widgets.doneWarningDialog;
import com.sytadex.noc.utils.DConstants;
import com.sytadex.noc.utils.DResultCodes;
import com.sytadex.noc.utils.DUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePageCardFragment<T> extends ListFragment<T> {

    /**
     * Argument key for the raw device JSON string. Every request builder parses it again to read
     * fields such as "id".
     */
    private static final String PAGE_DATA = "data";

    /**
     * Argument key for the tab title. It is compared against each Chinese and English SCREEN_TAB
     * constant pair.
     */
    private static final String PAGE_TAB = "tab";

    /**
     * Argument key for the tab index. The index selects the title in newInstance and is passed on
     * to the adapter.
     */
    private static final String PAGE_POSITION = "position";

    private String msTab; // 传入的tab
    private String msData; // 传入的data
    /**
     * Tab index from the arguments, handed to DevicePageCardAdapter together with the tab title.
     */
    private int position;

    private WebView moWebView; // h5 页面

    /**
     * Built again on each getAdapter call, with onTabEventListener attached so that row buttons
     * call back into this fragment.
     */
    private DevicePageCardAdapter<T> moAdapter;
    /**
     * Created in init only for the warning tab. It is filled and shown when the warning-deal
     * methods arrive.
     */
    private doneWarningDialog moDialog;

    private TextView moTvStartTime; // 日报搜索开始时间
    private TextView moTvEndTime; // 日报搜索结束时间
    private TextView moTvSearch; // 日报搜索点击

    private ImageView moIvPlayer; // 播放器照片
    private TextView moTvCapture; // 捕获

    /**
     * Set by onMaintain and read later by onWarnClick, so the dialog's completion request targets
     * the row whose button was pressed.
     */
    private HashMap<String, Object> mlMaintainItem; // 维护相关参数的存储

    /**
     * position must be a valid index into psTab, or get throws. psData may be null, which makes
     * sendRequest do nothing.
     */
    public static DevicePageCardFragment newInstance(int position, ArrayList<String> psTab, String psData) {
        DevicePageCardFragment f = new DevicePageCardFragment();
        Bundle b = new Bundle();
        b.putInt(PAGE_POSITION, position);
        b.putString(PAGE_TAB, psTab.get(position));
        b.putString(PAGE_DATA, psData);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so msTab, msData and position are already
        // set if the base class's creation reaches any overridden hook. Every hook here
        // dereferences msTab.
        position = getArguments().getInt(PAGE_POSITION);
        msTab = getArguments().getString(PAGE_TAB);
        msData = getArguments().getString(PAGE_DATA);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentView() {
        // All tabs share one list layout. The tab-specific part comes from getHeaderView and the
        // adapter.
        return R.layout.act_my_list;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "SdCardPath"})
    @SuppressWarnings("deprecation")
    @Override
    public void init(Bundle bundle) {
        // 警报的时候要新建一个dialog,维护处理所用
        if (msTab.equals(DConstants.SCREEN_TAB_WARNING) || msTab.equals(DConstants.SCREEN_TAB_WARNING_EN)) {
            // The warning tab gets its dialog here. The get_warning_deal_methods reply calls
            // setData and show on it, and that reply is only requested from warning rows.
            moDialog = new doneWarningDialog(mActivity, new onDoneWarningListeners());
        }

        // webView初始化
        if (moWebView != null) {
            // moWebView is non-null only when getHeaderView has already inflated header_webview,
            // which happens for the brightness, module and brightness-sensor tabs. Other tabs skip
            // this setup.
            WebSettings webSettings = moWebView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setUseWideViewPort(true);

            // Together with setUseWideViewPort, this makes pages that declare a wide viewport
            // start zoomed out to fit the screen width.
            webSettings.setLoadWithOverviewMode(true);// 设置加载进来的页面自适应手机屏幕

            webSettings.setSavePassword(true);
            webSettings.setSaveFormData(true);
            // The loaded server pages need JavaScript and DOM storage. Geolocation uses the fixed
            // database path given on the next lines.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
            webSettings.setDomStorageEnabled(true);

            moWebView.requestFocus();
            moWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Navigation stays inside the embedded WebView: each link URL is loaded again in the
            // same view, and returning true stops the system from handing it to another app.
            moWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
        lpMultiStateView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.bg_color));
        // The first load runs without the loading indicator. After that, pull-to-load and
        // pull-to-refresh are switched off for every tab, so reloads only come from onRefresh or
        // the buttons here.
        sendRequest(false);
        lpListView.setPullLoadEnable(false);
        lpListView.setPullRefreshEnable(false);
    }

    @Override
    public void setListener() {
        super.setListener();
        // These three views are looked up only by the report-form branch of getHeaderView. That is
        // why the listeners are attached under the same tab test.
        if (msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM) || msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM_EN)) {
            moTvStartTime.setOnClickListener(this);
            moTvEndTime.setOnClickListener(this);
            moTvSearch.setOnClickListener(this);
        }

        // 播放器捕获
        if (msTab.equals(DConstants.SCREEN_TAB_PLAYER_CAPTURE) || msTab.equals(DConstants.SCREEN_TAB_PLAYER_CAPTURE_EN)) {
            // moTvCapture exists only when the player-capture header was inflated, so the same tab
            // guard applies.
            moTvCapture.setOnClickListener(this);
        }
    }

    @Override
    public void onLPonClick(View view) {
        super.onLPonClick(view);
        // Each of these ids is registered only for its own tab in setListener, so a click can only
        // arrive from the header that is actually shown.
        switch (view.getId()) {
            case R.id.moTvStartTime:
                selectStartTime();
                break;

            case R.id.moTvEndTime:
                selectEndTime();
                break;

            case R.id.moTvCapture:
                capture();
                break;

            case R.id.moTvSearch:
                reportSearch();
                break;
        }
    }

    /**
     * 播放器捕获
     */
    private void capture() {
        // The screen id comes from the device JSON. The "player_capture" tag sends the reply to
        // onSuccessResponse, which puts the returned image URL into moIvPlayer.
        try {
            JSONObject loObject = new JSONObject(msData);
            String lsScreenId = LPJsonUtil.getString(loObject, "id");

            HashMap<String, String> lmParams = new HashMap<>();
            lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
            lmParams.put("screen_id", lsScreenId);
            NetUtils.sendPostReQuest(lmParams, DUrl.PLAYER_CAPTURE, "player_capture", this, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void selectStartTime() {
        final DateDialog loDateDialog = new DateDialog(getActivity());
        loDateDialog.show();
        // The listener is set after show. The chosen parts are joined as year-month-day
        // hour:minute:second, and reportSearch later sends that text, trimmed, as start_time.
        loDateDialog.setDateListener(new DateDialog.OnDateListener() {
            @Override
            public void onClick(String year, String month, String day, String hour, String minute, String second) {
                // The parts are joined exactly as the dialog delivers them. No padding or
                // validation happens here.
                moTvStartTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
            }
        });
    }

    private void selectEndTime() {
        final DateDialog loDateDialog = new DateDialog(getActivity());
        loDateDialog.show();
        loDateDialog.setDateListener(new DateDialog.OnDateListener() {
            @Override
            public void onClick(String year, String month, String day, String hour, String minute, String second) {
                // Same format as the start time. reportSearch sends it as end_time only when it is
                // non-empty.
                moTvEndTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 语言判断
     */
    private String getLanguageType() {
        // This tests the locale's country, not its language. Only country "CN" gives "&lang=chs".
        // Any other country, for example "TW" or an empty one, gives "&lang=en". The leading
        // ampersand lets the result be appended after the other query parameters.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getCountry();
        return language.equals("CN") ? "&lang=chs" : "&lang=en";
    }

    /**
     * 按 tab 发送请求
     */
    @Override
    public void sendRequest(boolean isShow) {
        // Without device JSON there is no screen id, so no tab loads anything and the list stays
        // as it is.
        if (msData == null) {
            return;
        }
        // The three WebView tabs (brightness, module, brightness sensor) build a URL from
        // BASE_URL, the page path, screen_id, session_token and the language suffix. For id "12"
        // the URL ends in "?screen_id=12&session_token=<token>&lang=en". An empty id returns
        // without loading anything.
        if (msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS) || msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_EN)) { // 屏幕亮度
            try {
                JSONObject loObject = new JSONObject(msData);
                String lsScreenId = LPJsonUtil.getString(loObject, "id");
                if (LPTextUtil.isEmpty(lsScreenId)) {
                    return;
                }
                String lsUrl = DUrl.BASE_URL + "app/screen_brightness.jsp?screen_id=" + lsScreenId + "&session_token=" + LPPrefsUtil.getInstance()
                                                                                                                            .getString
                                                                ("session_token") + getLanguageType();
                moWebView.loadUrl(lsUrl);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msTab.equals(DConstants.SCREEN_TAB_CONTROL) || msTab.equals(DConstants.SCREEN_TAB_CONTROL_EN)) { // 控制
            // The key given to setChangeJsonToListKey is chosen before the request, so it is
            // already set when the "list" reply reaches ListFragment.
            setChangeJsonToListKey("data");
            try {
                JSONObject loObject = new JSONObject(msData);

                HashMap<String, String> lmParams = new HashMap<>();
                lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
                lmParams.put("id", LPJsonUtil.getString(loObject, "id"));
                // The reply is tagged "list" and is not one of the tags handled specially in
                // onSuccessResponse, so it falls through to ListFragment.
                NetUtils.sendPostReQuest(lmParams, DUrl.GET_CONTROLLER_BY_SCREEN_ID, "list", this, isShow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msTab.equals(DConstants.SCREEN_TAB_PLC) || msTab.equals(DConstants.SCREEN_TAB_PLC_EN)) { // PLC
            // The PLC tab makes no request. It builds one row from the device JSON and hands it
            // over as {"data":[row]}, which matches the "data" list key set just above.
            setChangeJsonToListKey("data");
            try {
                JSONObject loObject = new JSONObject(msData);
                List<HashMap<String, Object>> llData = new ArrayList<>();
                HashMap<String, Object> lmParams = new HashMap<>();
                // Each of the four PLC fields is copied only if present, so the adapter can meet a
                // row without some of these keys.
                if (loObject.has("plc_enable")) {
                    lmParams.put("plc_enable", loObject.get("plc_enable"));
                }
                if (loObject.has("plc_controller_guid")) {
                    lmParams.put("plc_controller_guid", loObject.get("plc_controller_guid"));
                }
                if (loObject.has("plc_mode")) {
                    lmParams.put("plc_mode", loObject.get("plc_mode"));
                }
                if (loObject.has("plc_temprature")) {
                    lmParams.put("plc_temprature", loObject.get("plc_temprature"));
                }

                // 获取继电器enable
                if (loObject.has("plc_relay_enables") && !TextUtils.isEmpty(loObject.getString("plc_relay_enables"))) {
                    // Each comma-separated relay number becomes a key. For example, "1,3" gives
                    // relay1=on and relay3=on. The split text is used as it is, so a space after a
                    // comma ends up inside the key.
                    String[] lsEnables = loObject.getString("plc_relay_enables").split(",");
                    for (int i = 0; i < lsEnables.length; i++) {
                        lmParams.put("relay" + lsEnables[i], "on");
                    }
                }

                // 获取继电器disable
                if (loObject.has("plc_relay_disables") && !TextUtils.isEmpty(loObject.getString("plc_relay_disables"))) {
                    // Disables are applied after enables. A relay listed in both ends up "off".
                    // For example, enables "2" and disables "2" leave relay2=off.
                    String[] lsDisables = loObject.getString("plc_relay_disables").split(",");
                    for (int i = 0; i < lsDisables.length; i++) {
                        lmParams.put("relay" + lsDisables[i], "off");
                    }
                }
                llData.add(lmParams);
                JSONObject loObject2 = new JSONObject();
                loObject2.put("data", llData);
                // A direct call with tag "list" takes the final else branch of onSuccessResponse
                // and goes straight to ListFragment, bypassing the rt_code check in onResponse.
                onSuccessResponse("list", loObject2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (msTab.equals(DConstants.SCREEN_TAB_MODEL) || msTab.equals(DConstants.SCREEN_TAB_MODEL_EN)) { // 模组
            try {
                JSONObject loObject = new JSONObject(msData);
                String lsScreenId = LPJsonUtil.getString(loObject, "id");
                if (LPTextUtil.isEmpty(lsScreenId)) {
                    return;
                }
                // Same URL pattern as the brightness tab, but with the panel page.
                String lsUrl = DUrl.BASE_URL + "app/panel.jsp?screen_id=" + lsScreenId + "&session_token=" + LPPrefsUtil.getInstance()
                                                                                                               .getString("session_token") +
                               getLanguageType();
                moWebView.loadUrl(lsUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msTab.equals(DConstants.SCREEN_TAB_DVI) || msTab.equals(DConstants.SCREEN_TAB_DVI_EN)) { // DVI
            setChangeJsonToListKey("data");
            try {
                JSONObject loObject = new JSONObject(msData);
                // Rows are produced only when the matrix is enabled and the string is present. If
                // not, nothing is delivered and the list stays empty.
                boolean lbDviMatrixEnable = LPJsonUtil.getBoolean(loObject, "dvi_matrix_enable");
                if (lbDviMatrixEnable && loObject.has("dvi_matrix")) {
                    String lsDvi = loObject.getString("dvi_matrix");
                    List<HashMap<String, Object>> llData = new ArrayList<>();
                    HashMap<String, Object> lmParams = new HashMap<>();
                    // Each character of dvi_matrix becomes its own key, stored as a Character. For
                    // example, "101" gives dvi0='1', dvi1='0' and dvi2='1'.
                    for (int i = 0; i < lsDvi.length(); i++) {
                        lmParams.put("dvi" + i, lsDvi.charAt(i));
                    }
                    llData.add(lmParams);
                    JSONObject loObject2 = new JSONObject();
                    loObject2.put("data", llData);
                    onSuccessResponse("list", loObject2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_SENSOR) || msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_SENSOR_EN)) { // 亮度采集器
            try {
                JSONObject loObject = new JSONObject(msData);
                String lsScreenId = LPJsonUtil.getString(loObject, "id");
                if (LPTextUtil.isEmpty(lsScreenId)) {
                    return;
                }
                // Same URL pattern again, pointing at the brightness-sensor page.
                String lsUrl = DUrl.BASE_URL + "app/brightness_sensor.jsp?screen_id=" + lsScreenId + "&session_token=" + LPPrefsUtil.getInstance()
                                                                                                                            .getString
                                                                ("session_token") + getLanguageType();
                moWebView.loadUrl(lsUrl);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msTab.equals(DConstants.SCREEN_TAB_MONITOR) || msTab.equals(DConstants.SCREEN_TAB_MONITOR_EN)) { // 监控
            // Monitoring fetches one camera capture. Its reply goes through the "get_cam_capture"
            // tag rather than "list".
            getMonitorTab(isShow);
        } else if (msTab.equals(DConstants.SCREEN_TAB_LOG) || msTab.equals(DConstants.SCREEN_TAB_LOG_EN)) { // 日志
            // Logs and warnings are paged: page is the inherited counter and limit is
            // DConstants.PAGESIZE. Rows are read from "rows".
            setChangeJsonToListKey("rows");
            try {
                JSONObject loObject = new JSONObject(msData);
                HashMap<String, String> lmParams = new HashMap<>();
                lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
                lmParams.put("id", LPJsonUtil.getString(loObject, "id"));
                lmParams.put("page", String.valueOf(page));
                lmParams.put("limit", String.valueOf(DConstants.PAGESIZE));
                // Only the endpoint differs from the warning branch below. Both replies come back
                // tagged "list".
                NetUtils.sendPostReQuest(lmParams, DUrl.GET_OPT_LOGS, "list", this, isShow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msTab.equals(DConstants.SCREEN_TAB_WARNING) || msTab.equals(DConstants.SCREEN_TAB_WARNING_EN)) { // 报警
            setChangeJsonToListKey("rows");
            try {
                JSONObject loObject = new JSONObject(msData);
                HashMap<String, String> lmParams = new HashMap<>();
                lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
                lmParams.put("id", LPJsonUtil.getString(loObject, "id"));
                lmParams.put("page", String.valueOf(page));
                lmParams.put("limit", String.valueOf(DConstants.PAGESIZE));
                NetUtils.sendPostReQuest(lmParams, DUrl.GET_WARNING, "list", this, isShow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM) || msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM_EN)) { // 报告形式
            setChangeJsonToListKey("rows");
            // The report tab's first load has no time filter and uses the current page.
            report();
        }
    }

    /**
     * 摄像头抓拍照片
     */
    private void getMonitorTab(boolean isShow) {
        // This is called both for the initial load and from the adapter's monitor-refresh
        // callback, which passes true to show the loading indicator.
        setChangeJsonToListKey("data");
        try {
            JSONObject loObject = new JSONObject(msData);
            HashMap<String, String> lmParams = new HashMap<>();
            lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
            lmParams.put("id", LPJsonUtil.getString(loObject, "id"));
            // The reply's "data" is a single JSON object. onSuccessResponse wraps it into a
            // one-row list.
            NetUtils.sendPostReQuest(lmParams, DUrl.GET_CAM_CAPTURE, "get_cam_capture", this, isShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasHeader() {
        // This must stay in step with getHeaderView. It returns a view for exactly these tabs and
        // null for all others, such as control, PLC, DVI, monitor and warning.
        return msTab.equals(DConstants.SCREEN_TAB_LOG) || msTab.equals(DConstants.SCREEN_TAB_LOG_EN) ||
               msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS) || msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_EN) ||
               msTab.equals(DConstants.SCREEN_TAB_MODEL) || msTab.equals(DConstants.SCREEN_TAB_MODEL_EN) ||
               msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_SENSOR) || msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_SENSOR_EN) ||
               msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM) || msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM_EN) ||
               msTab.equals(DConstants.SCREEN_TAB_PLAYER_CAPTURE) || msTab.equals(DConstants.SCREEN_TAB_PLAYER_CAPTURE_EN);
    }

    @Override
    public boolean hasPage() {
        // Only logs and report forms declare paging to the base class, though the warning request
        // also sends page and limit.
        return msTab.equals(DConstants.SCREEN_TAB_LOG) || msTab.equals(DConstants.SCREEN_TAB_LOG_EN) ||
               msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM) || msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM_EN);
    }

    @Override
    public View getHeaderView() {
        View loView = null;
        if (msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS) || msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_EN) ||
            msTab.equals(DConstants.SCREEN_TAB_MODEL) || msTab.equals(DConstants.SCREEN_TAB_MODEL_EN) ||
            msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_SENSOR) || msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_SENSOR_EN)) {
            // The WebView's layout params are set to the full device width and height, so the page
            // gets a full-screen box inside the list header.
            loView = View.inflate(mActivity, R.layout.header_webview, null);
            moWebView = (WebView) loView.findViewById(R.id.moWebView);
            LinearLayout.LayoutParams loParams = (LinearLayout.LayoutParams) moWebView.getLayoutParams();
            loParams.height = LPAppUtil.getDeviceHeight(mActivity);
            loParams.width = LPAppUtil.getDeviceWidth(mActivity);
        } else if (msTab.equals(DConstants.SCREEN_TAB_LOG) || msTab.equals(DConstants.SCREEN_TAB_LOG_EN)) {
            loView = View.inflate(mActivity, R.layout.header_log, null);
        } else if (msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM) || msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM_EN)) {
            loView = View.inflate(mActivity, R.layout.header_report_form, null);
            // These lookups fill the fields that setListener and reportSearch use. Before this
            // runs they are null.
            moTvStartTime = (TextView) loView.findViewById(R.id.moTvStartTime);
            moTvEndTime = (TextView) loView.findViewById(R.id.moTvEndTime);
            moTvSearch = (TextView) loView.findViewById(R.id.moTvSearch);
        } else if (msTab.equals(DConstants.SCREEN_TAB_PLAYER_CAPTURE) || msTab.equals(DConstants.SCREEN_TAB_PLAYER_CAPTURE_EN)) {
            loView = View.inflate(mActivity, R.layout.header_palyer_capture, null);
            // moIvPlayer receives the captured image, and moTvCapture triggers capture().
            moIvPlayer = (ImageView) loView.findViewById(R.id.moIvPlayer);
            moTvCapture = (TextView) loView.findViewById(R.id.moTvCapture);
        }


        return loView;
    }

    @Override
    public LPBaseAdapter<T> getAdapter() {
        // The adapter gets the tab title and index so it can choose the row layout for each tab.
        // Row actions come back through onTabEventListener.
        moAdapter = new DevicePageCardAdapter<>(mActivity, position, msTab);
        moAdapter.setTabEventListeners(new onTabEventListener());
        return moAdapter;
    }

    @Override
    public void onResponse(Object tag, Object response) {
        try {
            // The raw reply is parsed from its string form. Any rt_code other than SUCCESS goes to
            // ListFragment's own handling. A reply that is not JSON shows the system-error toast.
            int rtCode = LPJsonUtil.getInt(new JSONObject(String.valueOf(response)), "rt_code");
            if (rtCode != DResultCodes.SUCCESS) { // 失败,要交给父类处理
                super.onResponse(tag, response);
            } else {
                // The tag is passed on as a string so that onSuccessResponse can compare it with
                // the tag names used in the requests.
                onSuccessResponse(String.valueOf(tag), response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.system_error);
        }
    }

    @Override
    public void onSuccessResponse(Object tag, Object successResponse) {
        if (tag.toString().equals("get_cam_capture")) { // 监控
            try {
                // "data" is read as a string and parsed again as an object, then wrapped in a
                // one-element list under "data". That matches the list key set in getMonitorTab.
                String data = new JSONObject(String.valueOf(successResponse)).getString("data");
                JSONObject loJsonUrl = new JSONObject(String.valueOf(data));
                List<JSONObject> llData = new ArrayList<>();
                llData.add(loJsonUrl);

                JSONObject loObject2 = new JSONObject();
                loObject2.put("data", llData);
                super.onSuccessResponse("list", loObject2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag.toString().equals("deal_device_warning")) { // 报警维护
            // Starting maintenance needs nothing from the reply. It just reloads the warning list
            // so the row's new status shows.
            onRefresh();
        } else if (tag.toString().equals("get_warning_deal_methods")) { // 获取报警处理方法
            try {
                JSONObject loObject = new JSONObject(String.valueOf(successResponse));
                // rt_code is checked again here, and the dialog only opens on success. The loading
                // dialog is cancelled whenever the reply parses, whatever the code.
                int rtCode = LPJsonUtil.getInt(loObject, "rt_code");
                if (rtCode == DResultCodes.SUCCESS) { // 成功
                    ArrayList<HashMap<String, Object>> lpList = LPJsonUtil.changeGsonToListMap(loObject.getString("data"));
                    // moDialog exists only for warning tabs. The maintain button that leads here
                    // comes from warning rows.
                    moDialog.setData(lpList);
                    moDialog.show();
                }
                cancelLoadingDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag.toString().equals("done_device_warning")) { // 完成条目
            // After the dialog's completion request, the list is reloaded to show the finished
            // item.
            onRefresh();
        } else if (tag.toString().equals("player_capture")) {
            try {
                JSONObject loObject = new JSONObject(String.valueOf(successResponse));
                // The capture reply holds "url" at the top level. An empty URL leaves the current
                // image in place.
                String lsUrl = LPJsonUtil.getString(loObject, "url");
                if (LPTextUtil.isEmpty(lsUrl)) {
                    return;
                }
                ImageLoader.getInstance().displayImage(lsUrl, moIvPlayer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // "list" replies and any other tag go to ListFragment.
            super.onSuccessResponse(tag, successResponse);
        }
    }

    /**
     * 报告alert
     */
    private void report() {
        try {
            JSONObject loObject = new JSONObject(msData);
            String lsScreenId = LPJsonUtil.getString(loObject, "id");

            HashMap<String, String> lmParams = new HashMap<>();
            lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
            lmParams.put("id", lsScreenId);
            // Uses the inherited page counter, and unlike the log and warning branches it always
            // shows the loading indicator.
            lmParams.put("page", String.valueOf(page));
            lmParams.put("limit", String.valueOf(DConstants.PAGESIZE));
            NetUtils.sendPostReQuest(lmParams, DUrl.GET_REPORT_FORM_LIST, "list", this, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 报告搜索
     */
    private void reportSearch() {
        // These read the header's date text views, so the method works only on the report-form
        // tab, where they were looked up.
        String lsStartTime = moTvStartTime.getText().toString().trim();
        String lsEndTime = moTvEndTime.getText().toString().trim();
        try {
            JSONObject loObject = new JSONObject(msData);
            String lsScreenId = LPJsonUtil.getString(loObject, "id");

            HashMap<String, String> lmParams = new HashMap<>();
            lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
            lmParams.put("id", lsScreenId);
            // A search always asks for page 0, so the results start from the first page whatever
            // page was loaded before.
            lmParams.put("page", String.valueOf(0));
            lmParams.put("limit", String.valueOf(DConstants.PAGESIZE));

            // Each bound is sent only when filled, so a search with both empty matches report()
            // except for the page.
            if (!LPTextUtil.isEmpty(lsStartTime)) {
                lmParams.put("start_time", lsStartTime);
            }
            if (!LPTextUtil.isEmpty(lsEndTime)) {
                lmParams.put("end_time", lsEndTime);
            }

            NetUtils.sendPostReQuest(lmParams, DUrl.GET_REPORT_FORM_LIST, "list", this, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对话框监听
     */
    private class onDoneWarningListeners implements doneWarningDialog.OnWarnDialogListeners {

        @Override
        public void onWarnClick(String psId, String psRemark) {
            HashMap<String, String> lmParams = new HashMap<>();
            lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
            // mlMaintainItem was set by onMaintain before the dialog opened, so the completion
            // uses that row's id together with the chosen method id and remark.
            lmParams.put("id", mlMaintainItem.get("id").toString());
            lmParams.put("method_id", psId);
            lmParams.put("remark", psRemark);
            NetUtils.sendPostReQuest(lmParams, DUrl.DONE_DEVICE_WARNING, "done_device_warning", DevicePageCardFragment.this,
                    true);
        }
    }

    /**
     * tab条目处理
     */
    private class onTabEventListener implements DevicePageCardAdapter.OnTabEventListeners {

        @Override
        public void onMonitorRefresh() {
            // Reloads the camera capture with the loading indicator shown.
            getMonitorTab(true);
        }

        @Override
        public void onMaintain(View v, HashMap<String, Object> pmItem) {
            // The row is remembered first, so the dialog's later completion callback can find its
            // id.
            mlMaintainItem = pmItem;
            if (pmItem.containsKey("status")) {
                // status is parsed as an integer. A non-numeric value throws NumberFormatException
                // here. Status 0 starts maintenance directly; status 1 first fetches the deal
                // methods for the row's warning_type so the dialog can offer them. Other values do
                // nothing.
                String lsStatus = pmItem.get("status").toString();
                // 处理报警列表维护按钮的点击事件
                if (Integer.parseInt(lsStatus) == 0) { // 启动
                    HashMap<String, String> lmParams = new HashMap<>();
                    lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
                    lmParams.put("id", pmItem.get("id").toString());
                    // The reply, tagged "deal_device_warning", triggers onRefresh.
                    NetUtils.sendPostReQuest(lmParams, DUrl.DEAL_DEVICE_WARNING, "deal_device_warning", DevicePageCardFragment
                            .this, false);
                } else if (Integer.parseInt(lsStatus) == 1 && mlMaintainItem != null) { // 完成
                    // 根据item的warning_type获取相关方法
                    HashMap<String, String> lmParams = new HashMap<>();
                    lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
                    // The reply, tagged "get_warning_deal_methods", fills and shows moDialog. Its
                    // onWarnClick then sends the completion request.
                    lmParams.put("warning_type", pmItem.get("warning_type").toString());
                    NetUtils.sendPostReQuest(lmParams, DUrl.GET_WARNING_DEAL_METHODS, "get_warning_deal_methods",
                            DevicePageCardFragment.this, false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the WebView tabs created a WebView. It is destroyed before super.onDestroy, so it
        // is released while the fragment still holds it.
        if (moWebView != null) {
            moWebView.goBack();
            moWebView.destroy();
        }
        super.onDestroy();
    }
}
