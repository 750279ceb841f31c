/*
 * Shows and edits the relay settings of one screen, identified by the "id", "sn" and "name" extras
 * of the starting intent. Two pre-inflated panels share one container and are swapped by the
 * manual and auto tabs. The manual panel holds four toggleable relay images, and the auto panel
 * holds a list of timer entries backed by mlAutoPlcData through AutoPlcAdapter. New entries come
 * back from NewPlcSettingActivity through onActivityResult, and entries are deleted through the
 * adapter's callback. Each submit posts to the server and, on success, reloads the screen setting,
 * whose response resets the relay states, the mode label and the timer list.
 */
package com.sytadex.noc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.sytadex.noc.adapter.AutoPlcAdapter;
import com.sytadex.noc.base.BaseActivity;
import com.sytadex.noc.utils.DUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PlcSetActivity extends BaseActivity {
	/**
	 * Request code paired with NewPlcSettingActivity.RESULT_NEW_PLC in onActivityResult.
	 */
	private static final int REQUEST_NEW_PLC = 1010;
	private TextView moTvScreenName, moTvMode, moTvNew, moTvManualSumbit, moTvAutoSumbit;
	private TextView[] moTvTabs;
	private LinearLayout moLlLayout;
	private View moManualPlcView, moAutoPlcView;
	private ImageView[] moIvRelays;
	
	private ListView moLv;
	private AutoPlcAdapter<Object> moAdapter;
	/**
	 * Index of the active tab: 0 shows the manual panel and 1 the auto panel. It also indexes
	 * moTvTabs in changeView.
	 */
	private int miTag = 0;
	private Intent moIntent;
	
	/**
	 * The same list object the adapter displays, so local adds and removes need only
	 * notifyDataSetChanged. When a server response replaces the list, the adapter is handed the
	 * new one.
	 */
	private ArrayList<HashMap<String, Object>> mlAutoPlcData = new ArrayList<>();

	@Override
	public int getTitleBarType() {
		return FLAG_TXT_BACK;
	}

	@Override
	public void initTitle() {
		this.setTitleText(R.string.plc_set);
	}

	@Override
	public int getContentView() {
		return R.layout.act_plc_set;
	}

	@Override
	public void initView() {
		this.moTvScreenName = this.get(R.id.moTvScreenName);
		this.moTvMode = this.get(R.id.moTvMode);
		this.moTvTabs = new TextView[] { this.get(R.id.moTvManual), this.get(R.id.moTvAuto) };
		this.moLlLayout = this.get(R.id.moLayout);
		
		LayoutInflater loInflater = LayoutInflater.from(this);
		
		//手动自动
		this.moManualPlcView = loInflater.inflate(R.layout.view_manual_plc, null);
		// Relay i here maps to relay number i+1 in manualSumbit and to character i of
		// "plc_manual_value" in the setting response.
		this.moIvRelays = new ImageView[] { (ImageView) this.moManualPlcView.findViewById(R.id.moIvRealy0),
				(ImageView) this.moManualPlcView.findViewById(R.id.moIvRealy1), (ImageView) this.moManualPlcView.findViewById(R.id.moIvRealy2),
				(ImageView) this.moManualPlcView.findViewById(R.id.moIvRealy3) };
		this.moTvManualSumbit = (TextView) this.moManualPlcView.findViewById(R.id.moTvManualSumbit);
		
		this.moAutoPlcView = loInflater.inflate(R.layout.view_auto_plc, null);
		this.moLv = (ListView) this.moAutoPlcView.findViewById(R.id.moLv);
		this.moTvNew = (TextView) this.moAutoPlcView.findViewById(R.id.moTvNew);
		this.moTvAutoSumbit = (TextView) this.moAutoPlcView.findViewById(R.id.moTvAutoSumbit);		
		
		// Only the manual panel is attached at start, matching miTag 0; the auto panel stays
		// detached until its tab is chosen.
		this.moLlLayout.addView(this.moManualPlcView);
	}
	
	@Override
	public void setDataToView() {
		super.setDataToView();
		
		this.moIntent = this.getIntent();
		
		// Gives the auto tab the measured width of the manual tab so both tabs are the same width.
		int liWidth = LPViewUtil.getViewMeasuredWidth(moTvTabs[0]);
		LinearLayout.LayoutParams loParams = (LinearLayout.LayoutParams) this.moTvTabs[1].getLayoutParams();
		loParams.width = liWidth;
		
		this.moTvTabs[0].setSelected(true);
		this.moTvTabs[1].setSelected(false);
		
		this.moAdapter = new AutoPlcAdapter<>(this, new onDelItemListeners());
		this.moLv.setAdapter(this.moAdapter);
		this.moAdapter.setData((ArrayList<Object>)(ArrayList) this.mlAutoPlcData); // 配置中无定时列表时, 新增的定时也要显示
		
		// The screen setting is requested only here and after a successful submit; its response
		// fills the views asynchronously in onSuccessResponse.
		if (moIntent != null) {
			this.moTvScreenName.setText(moIntent.getStringExtra("name").toString());
			this.getSetting(true);
		}
	}
	
	@Override
	public void setListener() {
		super.setListener();
		for (TextView loTv : this.moTvTabs) {
			loTv.setOnClickListener(this);
		}
		for (ImageView loIv : this.moIvRelays) {
			loIv.setOnClickListener(new onManualPlcRelayClick());
		}
		this.moTvManualSumbit.setOnClickListener(this);

		this.moTvNew.setOnClickListener(this);
		this.moTvAutoSumbit.setOnClickListener(this);
	}
	
	@Override
	public void onLPonClick(View view) {
		super.onLPonClick(view);
		switch (view.getId()) {
			case R.id.moTvManual:
				// Clicking the tab that is already active does nothing, so the container is not
				// rebuilt.
				if (miTag != 0) {
					miTag = 0;
					this.changeView();
				}
				break;
			case R.id.moTvAuto:
				if (miTag != 1) {
					miTag = 1;
					this.changeView();
				}
				
				break;
			case R.id.moTvNew:
				this.newPlcItem();
				break;
			case R.id.moTvAutoSumbit:
				this.autoSumbit();
				break;
			case R.id.moTvManualSumbit:
				this.manualSumbit();
				break;
		}
	}
	
	private void manualSumbit() {
		String lsOn = "";
		String lsOff = "";
		// Splits the relays into two comma-separated lists of 1-based numbers; with relays 0 and 2
		// selected, on is "1,3" and off is "2,4".
		for (int i = 0; i <this.moIvRelays.length; i++) {
			if (this.moIvRelays[i].isSelected()) {
				lsOn = lsOn + (i+1) + ",";
			} else {
				lsOff = lsOff + (i+1) + ",";
			}
		}
		// Drops the trailing comma. An empty list is sent as an empty string, as happens for "on"
		// when every relay is off.
		if (lsOn.length() != 0) {
			lsOn = lsOn.substring(0, lsOn.length()-1);
		}
		if (lsOff.length() != 0) {
			lsOff = lsOff.substring(0, lsOff.length()-1);
		}
		
		HashMap<String, String> lmparams = new HashMap<>();
		lmparams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
		lmparams.put("sn", moIntent.getStringExtra("sn"));
		lmparams.put("mode", "manual");
		lmparams.put("on", lsOn);
		lmparams.put("off", lsOff);
		NetUtils.sendPostReQuest(lmparams, DUrl.MANUAL_SET_PLC_RELAY_SWITCH, "manual_set_plc", this, true);
	}
	
	private void newPlcItem() {
		LPActivityUtil.startActivityForResult(this, NewPlcSettingActivity.class, null, REQUEST_NEW_PLC);
	}
	
	private void autoSumbit() {
		// With no timer entries nothing is sent and no message is shown.
		if (mlAutoPlcData == null || mlAutoPlcData.size() <= 0) {
			return;
		}
		List<JSONObject> llAutoPlcList = new ArrayList<>();
		for (int i = 0; i < mlAutoPlcData.size(); i++) {
			// This must run before the reads below, because the "on" and "off" keys of each entry
			// are read right after it. Entries returned by NewPlcSettingActivity carry only
			// start_time, end_time and value.
			this.moAdapter.getView(i, null, this.moLv); // 未显示的条目也由value算出on/off
			JSONObject loJsonTimer = new JSONObject();
			try {
				loJsonTimer.put("start_time", mlAutoPlcData.get(i).get("start_time"));
				loJsonTimer.put("end_time", mlAutoPlcData.get(i).get("end_time"));
				loJsonTimer.put("on", mlAutoPlcData.get(i).get("on"));
				loJsonTimer.put("off", mlAutoPlcData.get(i).get("off"));
				llAutoPlcList.add(loJsonTimer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		
		HashMap<String, String> lmParams = new HashMap<>();
		// The list's string form wraps each JSONObject's text in square brackets separated by
		// commas, so the server receives a JSON array of timer objects as text.
		lmParams.put("data", llAutoPlcList + "");	
		lmParams.put("sn", this.moIntent.getStringExtra("sn"));
		lmParams.put("mode", "auto");
		lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
		NetUtils.sendPostReQuest(lmParams, DUrl.AUTO_SET_PLC_RELAY_SWITCH, "auto_set_plc", this, true);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_NEW_PLC) {
			if (resultCode == NewPlcSettingActivity.RESULT_NEW_PLC) {
				// Reached only for the custom result code, so leaving the new-entry screen with
				// back adds nothing.
				HashMap<String, Object> lmNewPLcData = (HashMap<String, Object>) data.getSerializableExtra("new_plc_data");
				if (lmNewPLcData != null) { 
					this.mlAutoPlcData.add(lmNewPLcData);
					this.moAdapter.notifyDataSetChanged();
				}
			} 
		}
	}
	
	private void changeView() {
		for (int i = 0; i < this.moTvTabs.length; i++) {
			// The active tab gets white text and the other tab gets the title background colour.
			moTvTabs[i].setTextColor(ContextCompat.getColor(this, i == miTag ? android.R.color.white : R.color.title_bg));
			this.moTvTabs[i].setSelected(i == miTag);
		}
		if (this.miTag == 0) {
			// The panels are inflated once and only swapped, so relay toggles and list contents
			// survive tab switches.
			this.moLlLayout.removeAllViews();
			this.moLlLayout.addView(this.moManualPlcView);
		} else {
			this.moLlLayout.removeAllViews();
			this.moLlLayout.addView(this.moAutoPlcView);
		}
	}
	
	private class onDelItemListeners implements AutoPlcAdapter.OnAutoPlcClickListeners {
		@Override
		public void onDelItemClick(HashMap<String, Object> pmItem) {
			// Removes the first entry equal to the given map, so if two entries are identical only
			// one is removed.
			PlcSetActivity.this.mlAutoPlcData.remove(pmItem);
			PlcSetActivity.this.moAdapter.notifyDataSetChanged();
		}
	}
	
	private class onManualPlcRelayClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
		}
	}
	
	/**
	 * 获取屏幕设置
	 * @param isshow 是否显示loading动画
	 */
	private void getSetting(boolean isshow) {
		HashMap<String, String> lmParams = new HashMap<>();
		lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
		lmParams.put("screen_id", this.moIntent.getStringExtra("id"));
		NetUtils.sendPostReQuest(lmParams, DUrl.GET_SCREEN_SETTING, "get_screen_setting", this, isshow);
	}
	
	@Override
	public void onSuccessResponse(Object tag, Object successResponse) {
		// Both submit tags show the same toast and reload the setting without the loading
		// animation, so the views then show what the server holds.
		if (tag.toString().equals("auto_set_plc")) {
			LPToastUtil.show(R.string.modify_the_success);
			this.getSetting(false);
		}
		if (tag.toString().equals("manual_set_plc")) {
			LPToastUtil.show(R.string.modify_the_success);
			this.getSetting(false);
		}
		if (tag.toString().equals("get_screen_setting")) {
			JSONObject loObject;
			try {
				loObject = new JSONObject(String.valueOf(successResponse));
				String lsPlcManual = LPJsonUtil.getString(loObject, "plc_manual_value");
				String lsPlcMode = LPJsonUtil.getString(loObject, "plc_mode");
				if (!LPTextUtil.isEmpty(lsPlcMode)) {
					this.moTvMode.setText(getResources().getString(R.string.plc_mode) + lsPlcMode);
				}
				// Character i of plc_manual_value sets relay i: "1" selects it and any other
				// character clears it.
				for (int i = 0; i < lsPlcManual.length(); i++) {
					moIvRelays[i].setSelected(String.valueOf(lsPlcManual.charAt(i)).equals("1"));
				}
				if (loObject.has("plc_timers")) {
					// The local list is replaced only when the response carries plc_timers, which
					// discards entries added but not yet submitted. The adapter is given the new
					// list so later adds and deletes reach what it shows.
					this.mlAutoPlcData = LPJsonUtil.changeGsonToListMap(LPJsonUtil.getString(loObject, "plc_timers"));
					this.moAdapter.setData((ArrayList<Object>)(ArrayList) this.mlAutoPlcData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
