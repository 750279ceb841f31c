/*
 * Lets the user pick a start time, an end time and an on/off state for each of four relays, then
 * hands them back to the calling screen as one timer entry. Clicking either time field opens a
 * date dialog, and its hour, minute and second are written into that field joined by colons.
 * Clicking a relay image toggles its selected state. Pressing add checks that both times are
 * filled in and that start is strictly earlier than end. It then packs the data into an intent and
 * finishes with a custom result code.
 */
package com.sytadex.noc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoza.utils.LPTextUtil;
import com.ralnoza.utils.LPToastUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.base.BaseActivity;
import com.sytadex.noc.widgets.DateDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 新建自动模式设置
 */
public class NewPlcSettingActivity extends BaseActivity {
	/**
	 * Result code the caller checks to know that a new timer entry came back in the "new_plc_data"
	 * extra.
	 */
	public static final int RESULT_NEW_PLC = 1011;
	private TextView moTvStartTime, moTvEndTime, moTvAdd;
	private ImageView[] moIvRelays;
	
	@Override
	public int getTitleBarType() {
		return FLAG_TXT_BACK;
	}

	@Override
	public void initTitle() {
		this.setTitleText(R.string.new_);
	}

	@Override
	public int getContentView() {
		return R.layout.act_new_plc_setting;
	}

	@Override
	public void initView() {
		this.moTvStartTime = this.get(R.id.moTvStartTime);
		this.moTvEndTime = this.get(R.id.moTvEndTime);
		// Order matters here: index i of this array becomes character i of the "value" string
		// built in add().
		this.moIvRelays = new ImageView[] { this.get(R.id.moIvRealy0),
				this.get(R.id.moIvRealy1), this.get(R.id.moIvRealy2),
				this.get(R.id.moIvRealy3) };
		this.moTvAdd = this.get(R.id.moTvAdd);
	}
	
	@Override
	public void setListener() {
		super.setListener();
		this.moTvStartTime.setOnClickListener(this);
		this.moTvEndTime.setOnClickListener(this);
		for (ImageView loIv : this.moIvRelays) {
			loIv.setOnClickListener(new onRelayClick());
		}
		this.moTvAdd.setOnClickListener(this);
	}
	
	@Override
	public void onLPonClick(View view) {
		super.onLPonClick(view);
		switch (view.getId()) {
			case R.id.moTvStartTime:
				this.selectStartTime();
				break;
			case R.id.moTvEndTime:
				this.selectEndTime();
				break;
			case R.id.moTvAdd:
				this.add();
				break;
		}
	}
	
	private void selectStartTime() {
		DateDialog loDateDialog = new DateDialog(this);
		loDateDialog.show();
		loDateDialog.setDateListener(new DateDialog.OnDateListener() {
			
			@Override
			public void onClick(String year, String month, String day, String hour, String minute, String second) {
				// Only the time-of-day parts are kept; the year, month and day chosen in the
				// dialog are dropped.
				moTvStartTime.setText(hour + ":" + minute + ":" + second);
			}
		});
	}
	
	private void selectEndTime() {
		DateDialog loDateDialog = new DateDialog(this);
		loDateDialog.show();
		loDateDialog.setDateListener(new DateDialog.OnDateListener() {
			
			@Override
			public void onClick(String year, String month, String day, String hour, String minute, String second) {
				moTvEndTime.setText(hour + ":" + minute + ":" + second);
			}
		});
	}
	
	private void add() {
		String lsStartTime = this.moTvStartTime.getText().toString();
		String lsEndTime = this.moTvEndTime.getText().toString();
		if (LPTextUtil.isEmpty(lsStartTime)) {
			LPToastUtil.show(R.string.hint_input_start_time);
			return;
		}
		if (LPTextUtil.isEmpty(lsEndTime)) {
			LPToastUtil.show(R.string.hint_input_end_time);
			return;
		}
		// Reached only when both fields are non-empty. compare_date also returns false for equal
		// times or unparseable text, so those cases show the same error as a reversed range.
		if (compare_date(lsStartTime, lsEndTime)) {
			String value = "";
			// Builds one character per relay, "1" for selected and "0" otherwise; with relays 0
			// and 2 selected the result is "1010".
			for (int i = 0; i < this.moIvRelays.length; i++) {
				if (this.moIvRelays[i].isSelected()) {
					value = value + "1";
				} else {
					value = value + "0";
				}
			}
			 HashMap<String, Object> lmParams = new HashMap<>();
			 lmParams.put("start_time", lsStartTime);
			 lmParams.put("end_time", lsEndTime);
			 lmParams.put("value", value);
			 Intent loIntent = new Intent();
			 // The HashMap travels as a Serializable extra, and the caller casts it back to a map
			 // and appends it to its timer list.
			 loIntent.putExtra("new_plc_data", lmParams);
			 setResult(RESULT_NEW_PLC, loIntent);
			 this.finish();
		} else {
			LPToastUtil.show(R.string.time_compare_error);
			return;
		}
	}
	
	/** 
     * 比较两个时间段的大小 
     */  
	@SuppressLint("SimpleDateFormat")
	private boolean compare_date(String psStartTime, String psEndTime) { 
		// Stays false unless both strings parse and start is strictly earlier. So "08:00:00" to
		// "17:30:00" passes, while "23:00:00" to "01:00:00" fails, meaning a range that crosses
		// midnight is rejected.
		boolean lbIsBefore = false;
		DateFormat df = new SimpleDateFormat("HH:mm:ss");  
        try {
			Date dt1 = df.parse(psStartTime);
            Date dt2 = df.parse(psEndTime);
            if (dt1.getTime() < dt2.getTime()) {  
            	lbIsBefore = true;
            } 
        } catch (ParseException e) {
			e.printStackTrace();
		}
		return lbIsBefore;  
    }
	
	private class onRelayClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The toggled state is read again only when add() builds the value string.
			v.setSelected(!v.isSelected());
		}
	}
}
