/*
 * Shows a titleless dialog with an interval field and set, stop and cancel buttons, and passes the
 * user's choice to the listener given at construction. One click handler serves all three buttons:
 * set forwards the trimmed interval, stop forwards a stop request, and cancel only closes.
 */
package com.sytadex.noc.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ralnoza.utils.LPToastUtil;
import com.sytadex.noc.R;

/**
 * 监控数据上报设置：设置上报间隔、停止上报
 */
public class MonitorDialog extends Dialog {

    private EditText moEtMonitorInterval;
    private OnSetMonitorEventListeners moListener;

    public MonitorDialog(Context poContext, OnSetMonitorEventListeners poListener) {
        super(poContext);
        moListener = poListener;
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_monitor);
        moEtMonitorInterval = (EditText) findViewById(R.id.moEtMonitorInterval);

        View.OnClickListener loClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.moTvSet:
                        String lsInterval = moEtMonitorInterval.getText().toString().trim();
                        // An empty or all-space entry shows a hint toast and returns early, so the
                        // dialog stays open for another try.
                        if (TextUtils.isEmpty(lsInterval)) {
                            LPToastUtil.show(R.string.hint_set_report_interval);
                            return;
                        }
                        // The listener is called without a null check, so the set and stop buttons
                        // need a non-null one.
                        moListener.OnSetMonitorInterval(lsInterval);
                        break;
                    case R.id.moTvStopReport:
                        moListener.OnStopMonitorReport();
                        break;
                }
                // The cancel button matches no case and reaches only this dismiss.
                dismiss();
            }
        };
        findViewById(R.id.moTvSet).setOnClickListener(loClickListener);
        findViewById(R.id.moTvStopReport).setOnClickListener(loClickListener);
        findViewById(R.id.moTvCancle).setOnClickListener(loClickListener);
    }

    /**
     * 监控设置监听
     */
    public interface OnSetMonitorEventListeners {
        /** 设置上报间隔 */
        void OnSetMonitorInterval(String psInterval);

        /** 停止上报 */
        void OnStopMonitorReport();
    }
}
