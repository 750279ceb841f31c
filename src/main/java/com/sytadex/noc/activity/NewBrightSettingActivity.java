/*
 * Collects one brightness schedule entry (type, start and end time, and brightness values) and
 * returns it to the caller as a HashMap extra named "new_bright" with result code
 * RESULT_NEW_BRIGHT. The fixed type sends a single value, while the ambient type reveals the
 * minimum and maximum fields and sends them, with the main value as default_value. Times picked in
 * DateDialog are shown as colon-joined text and must put start before end for the entry to be
 * returned.
 */
package com.sytadex.noc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
 * 新增亮度设置
 */
public class NewBrightSettingActivity extends BaseActivity {

	private TextView moTvTimerType;
	private TextView moTvSelectTimerType;
	private TextView moTvStartTime;
	private TextView moTvSelectStartTime;
	private TextView moTvEndTime;
	private TextView moTvSelectEndTime;
	private EditText moEtBright;
	private EditText moEtMinBright;
	private EditText moEtMaxBright;
	/**
	 * Set by the popup choices and sent as brightness_type; it also decides which value keys go
	 * into the result.
	 */
	private String msType = "fixed";
	private TextView moTvAdd;
	private RelativeLayout moRlMinBright;
	private RelativeLayout moRlMaxBright;
	/**
	 * Result code the calling screen checks before reading the "new_bright" extra.
	 */
	public static final int RESULT_NEW_BRIGHT=1021;

	@Override
    public int getTitleBarType() {
	    return FLAG_TXT_BACK;
    }
	
	@Override
	public void initTitle() {
		setTitleText(R.string.new_);
	}
	
	@Override
	public int getContentView() {
		return R.layout.act_new_bright;
	}

	@Override
	public void initView() {
		moTvTimerType = get(R.id.moTvTimerType);
		moTvSelectTimerType = get(R.id.moTvSelectTimerType);
		moTvStartTime = get(R.id.moTvStartTime);
		moTvSelectStartTime = get(R.id.moTvSelectStartTime);
		moTvEndTime = get(R.id.moTvEndTime);
		moTvSelectEndTime = get(R.id.moTvSelectEndTime);
		moEtBright = get(R.id.moEtBright);
		moEtMinBright = get(R.id.moEtMinBright);
		moEtMaxBright = get(R.id.moEtMaxBright);
		moRlMinBright = get(R.id.moRlMinBright);
		moRlMaxBright = get(R.id.moRlMaxBright);
		moTvAdd = get(R.id.moTvAdd);
	}

	@Override
	public void setListener() {
		super.setListener();
		moTvSelectTimerType.setOnClickListener(this);
		moTvSelectStartTime.setOnClickListener(this);
		moTvSelectEndTime.setOnClickListener(this);
		moTvAdd.setOnClickListener(this);
	}
	
	@Override
	public void onLPonClick(View view) {
		super.onLPonClick(view);
		switch (view.getId()) {
		case R.id.moTvSelectTimerType:
			selectTimerType(view);
			break;
		case R.id.moTvSelectStartTime:
			selectStartTime();
			break;
		case R.id.moTvSelectEndTime:
			selectEndTime();
			break;
		case R.id.moTvAdd:
			newBright();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择定时器类型
	 * 
	 * @param v
	 */
	private void selectTimerType(View v) {
		View popView = View.inflate(this, R.layout.pop_select_brightness_type, null);
		final TextView moTvFixed = (TextView) popView.findViewById(R.id.moTvFixed);
		final TextView moTvAmbient = (TextView) popView.findViewById(R.id.moTvAmbient);

		// The true flag makes the popup focusable, and it is shown directly below the clicked
		// view.
		final PopupWindow loPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		loPopupWindow.showAsDropDown(v, 0, 0);

		// Any touch on the popup that its children do not consume dismisses it; returning false
		// lets the event carry on.
		popView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (loPopupWindow != null && loPopupWindow.isShowing()) {
					loPopupWindow.dismiss();
				}
				return false;
			}
		});

		moTvFixed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moTvTimerType.setText(R.string.fixed_brightness);
				msType = "fixed";
				// Fixed hides the minimum and maximum rows and ambient shows them; text left in
				// hidden fields is not sent in fixed mode.
				moRlMinBright.setVisibility(View.GONE);
				moRlMaxBright.setVisibility(View.GONE);
				loPopupWindow.dismiss();
			}
		});

		moTvAmbient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moTvTimerType.setText(R.string.ambient);
				msType = "ambient";
				moRlMinBright.setVisibility(View.VISIBLE);
				moRlMaxBright.setVisibility(View.VISIBLE);
				loPopupWindow.dismiss();
			}
		});
	}
	
	/**
	 * 选择开启时间
	 */
	private void selectStartTime() {
		DateDialog loDateDialog = new DateDialog(this);
		loDateDialog.show();
		loDateDialog.setDateListener(new DateDialog.OnDateListener() {
			
			@Override
			public void onClick(String year, String month, String day, String hour, String minute, String second) {
				// Only the time-of-day parts are kept, joined with colons so compare_date can
				// parse them with the HH:mm:ss pattern.
				moTvStartTime.setText(hour + ":" + minute + ":" + second);
			}
		});
	}
	
	/**
	 * 选择结束时间
	 */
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
	
	/**
	 * 新增亮度
	 */
	private void newBright() {
		String lsStartTime = moTvStartTime.getText().toString();
		String lsEndTime = moTvEndTime.getText().toString();
		String lsValue = moEtBright.getText().toString();
		// Checks run in order (start time, end time, brightness value), and the first empty one
		// shows its toast.
		if(LPTextUtil.isEmpty(lsStartTime)){
			LPToastUtil.show(R.string.hint_input_start_time);
		}else if(LPTextUtil.isEmpty(lsEndTime)){
			LPToastUtil.show(R.string.hint_input_end_time);
		}else if(LPTextUtil.isEmpty(lsValue)){
			LPToastUtil.show(R.string.hint_input_brightness_value);
		}else{
			// The start must be strictly earlier than the end, so equal times are rejected with
			// the compare-error toast.
			if(compare_date(lsStartTime, lsEndTime)){
				HashMap<String, Object> lmParams = new HashMap<String, Object>();
				lmParams.put("brightness_type", msType);
				lmParams.put("start_time", lsStartTime);
				lmParams.put("end_time", lsEndTime);
				// The ignore-case match accepts the lowercase "fixed" that msType holds.
				if(msType.equalsIgnoreCase("Fixed")){
					lmParams.put("value", lsValue);
				}else{
					String lsMaxValue = moEtMaxBright.getText().toString();
					String lsMinValue = moEtMinBright.getText().toString();
					// In ambient mode an empty maximum or minimum returns without any toast, and
					// the screen stays open.
					if(LPTextUtil.isEmpty(lsMaxValue)){
						return;
					}else if(LPTextUtil.isEmpty(lsMinValue)){
						return;
					}
					lmParams.put("max_value", lsMaxValue);
					lmParams.put("min_value", lsMinValue);
					lmParams.put("default_value", lsValue);
				}
				Intent loIntent = new Intent();
				// HashMap is Serializable, so the whole parameter map travels as a single extra.
				loIntent.putExtra("new_bright", lmParams);
				setResult(RESULT_NEW_BRIGHT, loIntent);
				finish();
			}else{
				LPToastUtil.show(R.string.time_compare_error);
			}
		}
	}
	
	/**
	 * 时间比较大小
	 * 
	 * @param psStartTime
	 * @param psEndTime
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean compare_date(String psStartTime, String psEndTime) {
		boolean lbIsBefore = false;
		// Parsing only a time of day puts both values on the same base date, so getTime compares
		// times of day: 08:00:00 against 20:30:00 gives true, while a span across midnight such as
		// 22:00:00 to 06:00:00 gives false.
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
}
