/*
 * Screen for viewing and changing one display's brightness, identified by the intent extras
 * "name", "id" and "sn". Two tabs swap an inflated manual view and an inflated auto view inside
 * one container. Opening the screen posts a settings request, and onSuccessResponse routes each
 * reply by its tag string. A manual value or an auto timer list is posted, and after a successful
 * post the settings are fetched again. Timers live in mlAutoBrightData, which the adapter shows;
 * entries are added from NewBrightSettingActivity results and removed through OnDelClick.
 */
package com.sytadex.noc.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoza.net.NetUtils;
import com.ralnoza.utils.LPActivityUtil;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.ralnoza.utils.LPTextUtil;
import com.ralnoza.utils.LPToastUtil;
import com.ralnoza.utils.LPViewUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.adapter.AutoBrightAdapter;
import com.sytadex.noc.base.BaseActivity;
import com.sytadex.noc.utils.DUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrightSetActivity extends BaseActivity {

    /**
     * Request code that onActivityResult checks before reading a new timer.
     */
    private static final int REQUEST_NEW_BRIGHT = 1020;
    private TextView moTvScreenName;
    private TextView moTvMode;
    private TextView[] moTvTabs;
    /**
     * Also the index into moTvTabs that changeView highlights.
     */
    private int miTag = 0;// 要显示的内容 0:手动，1:自动
    private LinearLayout moLlLayout;
    /**
     * Both views are inflated once and re-added on each tab switch, so typed values survive
     * switching tabs.
     */
    private View moManualBrightView;// 手动设置亮度布局
    private View moAutoBrightView;// 自动设置亮度布局
    private EditText moEtManualBright;
    private TextView moTvManualSumbit;
    private TextView moTvNew;
    private TextView moTvAutoSumbit;
    private ListView moLv;
    private Intent moIntent;
    /**
     * The adapter is handed this list object itself, so local add and remove calls only need
     * notifyDataSetChanged; when the field is reassigned, setData must be called again.
     */
    private ArrayList<HashMap<String, Object>> mlAutoBrightData = new ArrayList<>();
    private AutoBrightAdapter<Object> moAdapter;

    @Override
    public int getTitleBarType() {
        return FLAG_TXT_BACK;
    }

    @Override
    public void initTitle() {
        setTitleText(R.string.bright_set);
    }

    @Override
    public int getContentView() {
        return R.layout.act_brightness;
    }

    @Override
    public void initView() {
        moTvScreenName = get(R.id.moTvScreenName);
        moTvMode = get(R.id.moTvMode);
        // Array order matters: index 0 is manual and index 1 is auto, matching miTag.
        moTvTabs = new TextView[]{get(R.id.moTvManual), get(R.id.moTvAuto)};
        moLlLayout = get(R.id.moLayout);
        LayoutInflater loInflater = LayoutInflater.from(this);
        // Inflated with no parent; the view is attached later by addView on moLlLayout.
        moManualBrightView = loInflater.inflate(R.layout.view_manual_bright, null);
        moEtManualBright = (EditText) moManualBrightView.findViewById(R.id.moEtManualBright);
        moTvManualSumbit = (TextView) moManualBrightView.findViewById(R.id.moTvManualSumbit);
        moAutoBrightView = loInflater.inflate(R.layout.view_auto_bright, null);
        moLv = (ListView) moAutoBrightView.findViewById(R.id.moLv);
        moTvNew = (TextView) moAutoBrightView.findViewById(R.id.moTvNew);
        moTvAutoSumbit = (TextView) moAutoBrightView.findViewById(R.id.moTvAutoSumbit);
        // Manual view is shown first, matching the default miTag of 0.
        moLlLayout.addView(moManualBrightView);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        moIntent = getIntent();
        // The auto tab's width is set to the manual tab's measured width, so both tabs are the
        // same size.
        int liWidth = LPViewUtil.getViewMeasuredWidth(moTvTabs[0]);
        LinearLayout.LayoutParams loParams = (LinearLayout.LayoutParams) moTvTabs[1].getLayoutParams();
        loParams.width = liWidth;
        moTvTabs[0].setSelected(true);//默认手动
        moTvTabs[1].setSelected(false);

        moAdapter = new AutoBrightAdapter<>(this, new OnDelClick());
        moLv.setAdapter(moAdapter);
        // The double cast only changes the generic type; it is still the same list object, so
        // later additions appear in the list.
        moAdapter.setData((ArrayList<Object>) (ArrayList<?>) mlAutoBrightData); // 配置中无定时列表时, 新增的定时也要显示
        if (moIntent != null) {
            moTvScreenName.setText(moIntent.getStringExtra("name").toString());
            // Passes true for the request's display flag; the refreshes after a submit pass false.
            getSetting(true);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // Every click is routed to onLPonClick through this activity.
        for (TextView loTv : moTvTabs) {
            loTv.setOnClickListener(this);
        }
        moTvManualSumbit.setOnClickListener(this);
        moTvNew.setOnClickListener(this);
        moTvAutoSumbit.setOnClickListener(this);
    }

    @Override
    public void onLPonClick(View v) {
        super.onLPonClick(v);
        switch (v.getId()) {
            case R.id.moTvManual:
                // Tapping the tab that is already active does nothing.
                if (miTag != 0) {
                    miTag = 0;
                    changeView();
                }
                break;
            case R.id.moTvAuto:
                if (miTag != 1) {
                    miTag = 1;
                    changeView();
                }
                break;
            case R.id.moTvNew:
                // No extras are sent; the new timer comes back through onActivityResult.
                LPActivityUtil.startActivityForResult(this, NewBrightSettingActivity.class, null, REQUEST_NEW_BRIGHT);
                break;
            case R.id.moTvAutoSumbit:
                autoSumbit();
                break;
            case R.id.moTvManualSumbit:
                manualSumbit();
                break;
        }
    }

    //手动设置提交
    private void manualSumbit() {
        String lsBrightnessValue = moEtManualBright.getText().toString();
        // An empty field only shows a hint; a non-empty value is sent as typed, with no range
        // check here.
        if (TextUtils.isEmpty(lsBrightnessValue)) {
            LPToastUtil.show(R.string.hint_input_brightness_value);
        } else {
            HashMap<String, String> lmParams = new HashMap<>();
            lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
            lmParams.put("value", lsBrightnessValue);
            lmParams.put("sn", this.getIntent().getStringExtra("sn"));
            lmParams.put("mode", "manual");
            NetUtils.sendPostReQuest(lmParams, DUrl.MANUAL_SET_BRIGHTNESS, "set_brightness_manual", this, true);
        }
    }

    // 自动提交
    private void autoSumbit() {
        // With no timers, no request is sent.
        if (mlAutoBrightData != null && mlAutoBrightData.size() > 0) {
            List<JSONObject> llAutoBrightList = new ArrayList<>();
            for (int i = 0; i < mlAutoBrightData.size(); i++) {
                JSONObject loJsonTimer = new JSONObject();
                String lsType = mlAutoBrightData.get(i).get("brightness_type").toString();
                try {
                    loJsonTimer.put("type", lsType);
                    loJsonTimer.put("start_time", mlAutoBrightData.get(i).get("start_time"));
                    loJsonTimer.put("end_time", mlAutoBrightData.get(i).get("end_time"));
                    // Ambient timers send min_value, max_value and default_value; every other type
                    // sends a single value.
                    if (lsType.equalsIgnoreCase("ambient")) {
                        loJsonTimer.put("min_value", mlAutoBrightData.get(i).get("min_value"));
                        loJsonTimer.put("max_value", mlAutoBrightData.get(i).get("max_value"));
                        loJsonTimer.put("default_value", mlAutoBrightData.get(i).get("default_value"));

                    } else {
                        loJsonTimer.put("value", mlAutoBrightData.get(i).get("value"));
                    }
                    // An entry is added only if every put succeeded; a JSONException drops just
                    // that timer.
                    llAutoBrightList.add(loJsonTimer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            HashMap<String, String> lmParams = new HashMap<>();
            lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
            // List.toString joins each JSONObject's text as "[a, b]", so two timers are sent as
            // one JSON array string.
            lmParams.put("data", String.valueOf(llAutoBrightList));
            lmParams.put("sn", this.getIntent().getStringExtra("sn"));
            lmParams.put("mode", "auto");
            NetUtils.sendPostReQuest(lmParams, DUrl.AUTO_SET_BRIGHTNESS, "set_brightness_auto", this, true);
        }
    }

    private void changeView() {
        for (int i = 0; i < moTvTabs.length; i++) {
            // The selected tab gets white text and the others get title_bg.
            moTvTabs[i].setTextColor(ContextCompat.getColor(this, i == miTag ? android.R.color.white : R.color.title_bg));
            moTvTabs[i].setSelected(i == miTag);
        }
        if (miTag == 0) {
            // Clearing first keeps exactly one child view in the container.
            moLlLayout.removeAllViews();
            moLlLayout.addView(moManualBrightView);
        } else {
            moLlLayout.removeAllViews();
            moLlLayout.addView(moAutoBrightView);
        }
    }


    private void getSetting(boolean isShow) {
        HashMap<String, String> lmParams = new HashMap<>();
        lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
        // The settings request uses the "id" extra, while the submits use "sn".
        lmParams.put("screen_id", moIntent.getStringExtra("id"));
        NetUtils.sendPostReQuest(lmParams, DUrl.GET_SCREEN_SETTING, "get_screen_setting", this, isShow);
    }

    @Override
    public void onSuccessResponse(Object tag, Object successResponse) {
        // The tags are the strings passed to sendPostReQuest; each tag is checked on its own.
        if (tag.toString().equals("set_brightness_manual")) {
            LPToastUtil.show(R.string.modify_the_success);
            // Re-reads the settings so the screen shows what was stored.
            getSetting(false);
        }
        if (tag.toString().equals("set_brightness_auto")) {
            LPToastUtil.show(R.string.modify_the_success);
            this.getSetting(false);
        }
        if (tag.toString().equals("get_screen_setting")) {
            try {
                JSONObject loObject = new JSONObject(String.valueOf(successResponse));
                // A missing or non-integer field shows 0 in the manual field.
                int liBrightManualValue = LPJsonUtil.getInt(loObject, "brightness_manual_value", 0);
                String lsBrightMode = LPJsonUtil.getString(loObject, "brightness_mode");
                moEtManualBright.setText(String.valueOf(liBrightManualValue));
                // The mode label is only updated when a mode string is present.
                if (!LPTextUtil.isEmpty(lsBrightMode)) {
                    moTvMode.setText(getResources().getString(R.string.plc_mode) + lsBrightMode);
                }
                // The key must match the response text exactly as spelled here, or the timer list
                // stays unchanged.
                if (loObject.has("birghtness_timers")) {
                    // Each array element becomes a map whose values are read with
                    // LPJsonUtil.getString. If the array text fails to parse, an empty list
                    // replaces the current timers.
                    mlAutoBrightData = LPJsonUtil.changeGsonToListMap(LPJsonUtil.getString(loObject, "birghtness_timers"));
                    moAdapter.setData((ArrayList<Object>) (ArrayList<?>) mlAutoBrightData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new timer is only added locally; it is sent with the rest on the next auto submit.
        if (requestCode == REQUEST_NEW_BRIGHT && resultCode == NewBrightSettingActivity.RESULT_NEW_BRIGHT) {
            HashMap<String, Object> lmNewBrightData = (HashMap<String, Object>) data.getSerializableExtra("new_bright");
            if (lmNewBrightData != null) {
                mlAutoBrightData.add(lmNewBrightData);
                moAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * remove(Object) uses HashMap equality, so the first timer with identical contents is removed,
     * which may not be the tapped row when duplicates exist.
     */
    private class OnDelClick implements AutoBrightAdapter.OnItemClickSetBrightness {
        @Override
        public void onDelItemClick(HashMap<String, Object> pmItem) {
            mlAutoBrightData.remove(pmItem);
            moAdapter.notifyDataSetChanged();
        }
    }


}
