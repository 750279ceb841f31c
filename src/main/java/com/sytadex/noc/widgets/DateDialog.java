/*
 * Dialog of six number pickers for year, month, day, hour, minute and second, all starting at the
 * current time. Changing the year or month recomputes the day range. The confirm button passes the
 * values to OnDateListener as strings and closes the dialog, and cancel just closes it.
 */
package com.sytadex.noc.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.sytadex.noc.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择框：年月日时分秒，初始为当前时间
 */
public class DateDialog extends Dialog {

    private NumberPicker moYear;
    private NumberPicker moMonth;
    private NumberPicker moDay;
    private NumberPicker moHour;
    private NumberPicker moMinute;
    private NumberPicker moSecond;
    private OnDateListener moListener;

    public DateDialog(Context poContext) {
        super(poContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        Calendar loNow = Calendar.getInstance();
        int liYear = loNow.get(Calendar.YEAR);
        // The year range is ten years on either side of the current year.
        moYear = initPicker(R.id.wv_year, liYear - 10, liYear + 10, liYear);
        // The pickers show months 1 to 12, while Calendar months start at 0; hence the +1 here and
        // the -1 in the listener.
        moMonth = initPicker(R.id.wv_month, 1, 12, loNow.get(Calendar.MONTH) + 1);
        // The initial day range uses the length of the current month.
        moDay = initPicker(R.id.wv_day, 1, loNow.getActualMaximum(Calendar.DAY_OF_MONTH),
                loNow.get(Calendar.DAY_OF_MONTH));
        moHour = initPicker(R.id.wv_hour, 0, 23, loNow.get(Calendar.HOUR_OF_DAY));
        moMinute = initPicker(R.id.wv_minute, 0, 59, loNow.get(Calendar.MINUTE));
        moSecond = initPicker(R.id.wv_second, 0, 59, loNow.get(Calendar.SECOND));

        // 年、月变化时更新当月天数
        NumberPicker.OnValueChangeListener loDaysListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar loCalendar = Calendar.getInstance();
                // Day 1 is set explicitly so that a current day of 31 cannot roll the calendar
                // into the next month before the maximum is read; picking February then yields 28
                // or 29.
                loCalendar.set(moYear.getValue(), moMonth.getValue() - 1, 1);
                // NumberPicker lowers its value to a smaller new maximum, so a selected 31 becomes
                // 30 when switching to a 30-day month.
                moDay.setMaxValue(loCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        moYear.setOnValueChangedListener(loDaysListener);
        moMonth.setOnValueChangedListener(loDaysListener);

        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moListener != null) {
                    // The year is sent unpadded, and the other fields are zero-padded to two
                    // digits.
                    moListener.onClick(String.valueOf(moYear.getValue()), twoDigits(moMonth), twoDigits(moDay),
                            twoDigits(moHour), twoDigits(moMinute), twoDigits(moSecond));
                }
                // The dialog is dismissed whether or not a listener is set.
                dismiss();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private NumberPicker initPicker(int piId, int piMin, int piMax, int piValue) {
        NumberPicker loPicker = (NumberPicker) findViewById(piId);
        loPicker.setMinValue(piMin);
        loPicker.setMaxValue(piMax);
        loPicker.setValue(piValue);
        // 不弹出键盘，只能滚动选择
        loPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return loPicker;
    }

    private String twoDigits(NumberPicker poPicker) {
        // Locale.US keeps ASCII digits whatever the default locale is; for example, 7 becomes 07.
        return String.format(Locale.US, "%02d", poPicker.getValue());
    }

    /**
     * 设置确定监听，点击确定时回调
     */
    public void setDateListener(OnDateListener poListener) {
        moListener = poListener;
    }

    public interface OnDateListener {
        void onClick(String year, String month, String day, String hour, String minute, String second);
    }
}
