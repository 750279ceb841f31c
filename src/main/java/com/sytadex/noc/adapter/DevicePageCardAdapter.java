/*
 * Binds the rows of one tab on a device page. The tab title passed to the constructor picks both
 * the row layout (getItemRes) and the branch of fillView that fills that layout. Each item is a
 * HashMap of field names to values. A present key is shown as its value after a localized label,
 * and an absent key is shown as "-". Numeric codes for log operations, warning types, levels and
 * statuses are looked up in string arrays loaded once in the constructor. Clicks on the monitor
 * refresh label or the warning maintain button go to an optional OnTabEventListeners set through
 * setTabEventListeners.
 */
package com.sytadex.noc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoza.adapter.LPBaseAdapter;
import com.ralnoza.adapter.LPBaseViewHolder;
import com.sytadex.noc.R;
import com.sytadex.noc.utils.DConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * The class is generic over T for the base adapter, but fillView casts every item to
 * HashMap<String, Object>, so the data must be maps with String keys.
 */
public class DevicePageCardAdapter<T> extends LPBaseAdapter<T> {

    /**
     * Row layouts listed in the same order as the normal_title string array. getItemRes returns
     * the entry at the index where the tab title matches, so a new tab needs an entry at the same
     * position in both.
     */
    private int miRes[] = {
            R.layout.item_screen_brightness, R.layout.item_control,
            R.layout.item_plc, R.layout.item_model, R.layout.item_dvi, R.layout.item_brightness,
            R.layout.item_monitor, R.layout.item_log, R.layout.item_warning, R.layout.item_report_form,
            R.layout.item_player_capture
    };
    /**
     * Labels for the four relay cells of the PLC tab. They are indexed together with loTvRelays,
     * so relay_name[i] labels the value under key "relay" + (i + 1).
     */
    private int relay_name[] = {
            R.string.relay1, R.string.relay2, R.string.relay3, R.string.relay4
    };
    private Context moContext;
    /**
     * Tab title fixed at construction; it is never reassigned, so one adapter instance always
     * renders one kind of row.
     */
    private String msTab;
    /**
     * Lookup tables indexed by integer codes found in the item map: msOptType by operation_type,
     * msWarnType by warning_type, msLevelType by level and msWarnStatus by status.
     */
    private String msOptType[];
    private String msWarnType[];
    private String msLevelType[];
    private String msWarnStatus[];
    /**
     * Optional receiver of row clicks; while it is null, the click handlers do nothing.
     */
    private OnTabEventListeners onTabEventListeners;

    /**
     * The four lookup arrays are read from resources once here, so fillView can index them for
     * every row without reloading them.
     */
    public DevicePageCardAdapter(Context poContext, int piPosition, String psTab) {
        super(poContext);
        moContext = poContext;
        msTab = psTab;
        msOptType = moContext.getResources().getStringArray(R.array.operation_types);
        msWarnType = moContext.getResources().getStringArray(R.array.device_warning_types);
        msLevelType = moContext.getResources().getStringArray(R.array.levels_type);
        msWarnStatus = moContext.getResources().getStringArray(R.array.status);
    }

    /**
     * This may be called after rows are bound. The click handlers read this field when clicked,
     * not when created, so a listener set later still receives clicks from rows already on screen.
     */
    public void setTabEventListeners(OnTabEventListeners poTabEventListeners) {
        onTabEventListeners = poTabEventListeners;
    }

    @Override
    public int getItemRes() {
        int iRes = R.layout.item_screen_brightness;
        String lsTitle[] = moContext.getResources().getStringArray(R.array.normal_title);
        for(int i = 0; i < lsTitle.length; i++) {
            if(msTab.equals(lsTitle[i])) {
                iRes = miRes[i];
                break;
            }
        }
       return iRes;
    }

    @Override
    public void fillView(View poConvertView, int position) {

        if(msTab.equals(DConstants.SCREEN_TAB_CONTROL) || msTab.equals(DConstants.SCREEN_TAB_CONTROL_EN)) {
            TextView loTvControlId = LPBaseViewHolder.get(poConvertView, R.id.loTvControlId);
            TextView loTvOnline = LPBaseViewHolder.get(poConvertView, R.id.loTvOnline);
            TextView loTvBackupType = LPBaseViewHolder.get(poConvertView, R.id.loTvBackupType);
            TextView loTvInputSource = LPBaseViewHolder.get(poConvertView, R.id.loTvInputSource);
            TextView loTvSourceStatus = LPBaseViewHolder.get(poConvertView, R.id.loTvSourceStatus);

            TextView loTvBrightnessMode = LPBaseViewHolder.get(poConvertView, R.id.loTvBrightnessMode);
            TextView loTvBrightness = LPBaseViewHolder.get(poConvertView, R.id.loTvBrightness);
            TextView loTvTemprature = LPBaseViewHolder.get(poConvertView, R.id.loTvTemprature);

            HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);

            // Labels are read from resources on every bind. The raw value is appended by string
            // concatenation, so a value of any type is printed through its toString.
            loTvControlId.setText(moContext.getResources().getString(R.string.tab_control_guid)
                        + (lmItem.containsKey("guid") ?
                                lmItem.get("guid") : "-")
            );
            // Boolean.parseBoolean accepts only "true", ignoring case, so a stored value such as
            // "1" or "yes" is shown as "false".
            loTvOnline.setText(
                    lmItem.containsKey("online") ?
                            (Boolean.parseBoolean(lmItem.get("online").toString()) ? "true" : "false")
                            : "-"
            );

            loTvBackupType.setText(moContext.getResources().getString(R.string.tab_backup_type)
                    + (lmItem.containsKey("backup_type") ?
                            lmItem.get("backup_type") : "-")
             );
            loTvInputSource.setText(moContext.getResources().getString(R.string.tab_input_source)
                    + (lmItem.containsKey("input_source") ?
                            lmItem.get("input_source") : "-")
            );
            loTvSourceStatus.setText(moContext.getResources().getString(R.string.tab_source_status)
                    + (lmItem.containsKey("source_status") ?
                            lmItem.get("source_status").toString() : "-")
            );

            loTvBrightnessMode.setText(moContext.getResources().getString(R.string.tab_brightness_mode)
                    + (lmItem.containsKey("brightness_mode") ?
                            lmItem.get("brightness_mode") : "-")
            );
            loTvBrightness.setText(moContext.getResources().getString(R.string.tab_brightness)
                    + (lmItem.containsKey("brightness") ?
                            lmItem.get("brightness") : "-")
            );
            loTvTemprature.setText(moContext.getResources().getString(R.string.tab_temprature)
                    + (lmItem.containsKey("temprature") ?
                            lmItem.get("temprature") : "-")
            );

        } else if(msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS) || msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_EN)) {

        } else if(msTab.equals(DConstants.SCREEN_TAB_PLC) || msTab.equals(DConstants.SCREEN_TAB_PLC_EN)) {

            TextView loTvControlGuid = LPBaseViewHolder.get(poConvertView, R.id.loTvControlGuid);
            TextView loTvStatus = LPBaseViewHolder.get(poConvertView, R.id.loTvStatus);
            TextView loTvPlcMode = LPBaseViewHolder.get(poConvertView, R.id.loTvPlcMode);
            TextView loTvRelays[] = new TextView[] {
                    LPBaseViewHolder.get(poConvertView, R.id.loTvRelay1),
                    LPBaseViewHolder.get(poConvertView, R.id.loTvRelay2),
                    LPBaseViewHolder.get(poConvertView, R.id.loTvRelay3),
                    LPBaseViewHolder.get(poConvertView, R.id.loTvRelay4)
            };
            TextView loTvTemprature = LPBaseViewHolder.get(poConvertView, R.id.loTvTemprature);

            HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);
            loTvControlGuid.setText(moContext.getResources().getString(R.string.tab_control_guid)
                    + (lmItem.containsKey("plc_controller_guid") ?
                        lmItem.get("plc_controller_guid") : "-")
            );
            // plc_enable is shown as its bare toString with no label, unlike the neighbouring
            // fields.
            loTvStatus.setText(lmItem.containsKey("plc_enable") ?
                            lmItem.get("plc_enable").toString(): "-"
            );
            loTvPlcMode.setText(moContext.getResources().getString(R.string.tab_plc_mode)
                    + (lmItem.containsKey("plc_mode") ?
                            lmItem.get("plc_mode") : "-")
            );

            // Relay i reads key relay1 through relay4. Label and value sit on two lines: the
            // relay1 label, a newline, then the stored value.
            for(int i=0; i<loTvRelays.length; i++) {
                loTvRelays[i].setText(moContext.getResources().getString(relay_name[i]) + "\n"
                        + (lmItem.containsKey("relay" + (i + 1)) ?
                                lmItem.get("relay" + (i + 1)) : "-")
                );
            }

            loTvTemprature.setText(moContext.getResources().getString(R.string.tab_temprature)
                    + (lmItem.containsKey("plc_temprature") ?
                            lmItem.get("plc_temprature") : "-")
            );

        } else if(msTab.equals(DConstants.SCREEN_TAB_MODEL) || msTab.equals(DConstants.SCREEN_TAB_MODEL_EN)) {
            TextView loTvControlId = LPBaseViewHolder.get(poConvertView, R.id.loTvControlId);
            TextView loTvRow = LPBaseViewHolder.get(poConvertView, R.id.loTvRow);
            TextView loTvColumn = LPBaseViewHolder.get(poConvertView, R.id.loTvColumn);
            TextView loTvPowerCount = LPBaseViewHolder.get(poConvertView, R.id.loTvPowerCount);
            TextView loTvResolution = LPBaseViewHolder.get(poConvertView, R.id.loTvResolution);
            HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);

            loTvControlId.setText(moContext.getResources().getString(R.string.control_Id)
                            + (lmItem.containsKey("controller_id") ?
                            lmItem.get("controller_id") : "-")
            );
            loTvRow.setText(moContext.getResources().getString(R.string.tab_row_count)
                            + (lmItem.containsKey("row_count")?
                            lmItem.get("row_count") : "-")
            );
            loTvColumn.setText(moContext.getResources().getString(R.string.tab_col_count)
                            + (lmItem.containsKey("col_count") ?
                            lmItem.get("col_count") : "-")
            );
            loTvPowerCount.setText(moContext.getResources().getString(R.string.tab_power_count)
                            + (lmItem.containsKey("power_count") ?
                            lmItem.get("power_count") : "-")
            );
            // The resolution is shown only when both width and height are present; for example,
            // width 1920 and height 1080 give "1920x1080". If either key is missing, "-" is shown.
            loTvResolution.setText(moContext.getResources().getString(R.string.tab_resolution)
                            + (lmItem.containsKey("width") && lmItem.containsKey("height") ?
                            lmItem.get("width")+"x"+ lmItem.get("height"): "-")
            );

        } else if(msTab.equals(DConstants.SCREEN_TAB_DVI) || msTab.equals(DConstants.SCREEN_TAB_DVI_EN)) {

            TextView loTvIo_o0 = LPBaseViewHolder.get(poConvertView, R.id.loTvIo_o0);
            TextView loTvIo_o1 = LPBaseViewHolder.get(poConvertView, R.id.loTvIo_o1);
            TextView loTvIo_i0 = LPBaseViewHolder.get(poConvertView, R.id.loTvIo_i0);
            TextView loTvIo_i1 = LPBaseViewHolder.get(poConvertView, R.id.loTvIo_i1);

            HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);
            // dvi0 and dvi1 fill the two output views and dvi2 and dvi3 fill the two input views,
            // each without a label.
            loTvIo_o0.setText(lmItem.containsKey("dvi0") ? lmItem.get("dvi0").toString() : "-");
            loTvIo_o1.setText(lmItem.containsKey("dvi1") ? lmItem.get("dvi1").toString() : "-");
            loTvIo_i0.setText(lmItem.containsKey("dvi2") ? lmItem.get("dvi2").toString() : "-");
            loTvIo_i1.setText(lmItem.containsKey("dvi3") ? lmItem.get("dvi3").toString() : "-");

        } else if(msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_SENSOR) || msTab.equals(DConstants.SCREEN_TAB_BRIGHTNESS_SENSOR_EN)) {
            TextView loTvGuid = LPBaseViewHolder.get(poConvertView, R.id.loTvGuid);
            TextView loTvStatus = LPBaseViewHolder.get(poConvertView, R.id.loTvStatus);
            TextView loTvBrightness = LPBaseViewHolder.get(poConvertView, R.id.loTvBrightness);
            TextView loTvSetCount = LPBaseViewHolder.get(poConvertView, R.id.loTvSetCount);
            TextView loTvRealCount = LPBaseViewHolder.get(poConvertView, R.id.loTvRealCount);
            HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);
            loTvGuid.setText(moContext.getResources().getString(R.string.tab_control_guid)
                            + (lmItem.containsKey("controller_guid") ?
                            lmItem.get("controller_guid") : "-")
            );
            // No item field feeds the status here, so the label is always followed by "-".
            loTvStatus.setText(moContext.getResources().getString(R.string.brightness_status)
                            + "-"
            );
            loTvBrightness.setText(moContext.getResources().getString(R.string.tab_brightness)
                            + (lmItem.containsKey("brightness") ?
                            lmItem.get("brightness") : "-")
            );
            loTvSetCount.setText(moContext.getResources().getString(R.string.set_count)
                            + (lmItem.containsKey("set_count") ?
                            lmItem.get("set_count") : "-")
            );
            loTvRealCount.setText(moContext.getResources().getString(R.string.real_count)
                            + (lmItem.containsKey("real_count") ?
                            lmItem.get("real_count") : "-")
            );

        } else if(msTab.equals(DConstants.SCREEN_TAB_MONITOR) || msTab.equals(DConstants.SCREEN_TAB_MONITOR_EN)) {
            ImageView loIvMonitor = LPBaseViewHolder.get(poConvertView, R.id.loIvMonitor);
            TextView loTvRefresh = LPBaseViewHolder.get(poConvertView, R.id.loTvRefresh);
            HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);

            // Every bind calls displayImage for the row's image view, so a recycled row switches
            // to the new URL instead of keeping the previous row's picture.
            if(lmItem.containsKey("url")) {
                String lsImgUrl = lmItem.get("url").toString();
                ImageLoader.getInstance().displayImage(lsImgUrl, loIvMonitor);
            } else { // 无地址: 取消复用行上的加载并清空图片
                ImageLoader.getInstance().displayImage(null, loIvMonitor);
            }

            // A fresh listener is attached on each bind. It carries no item data and only asks the
            // outer listener to refresh.
            loTvRefresh.setOnClickListener(new onMonitorRefreshClick());

        } else if(msTab.equals(DConstants.SCREEN_TAB_LOG) || msTab.equals(DConstants.SCREEN_TAB_LOG_EN)) {

            TextView loTvUser = LPBaseViewHolder.get(poConvertView, R.id.loTvUser);
            TextView loTvOperation = LPBaseViewHolder.get(poConvertView, R.id.loTvOperation);
            TextView loTvResult = LPBaseViewHolder.get(poConvertView, R.id.loTvResult);
            TextView loTvNote = LPBaseViewHolder.get(poConvertView, R.id.loTvNote);
            TextView loTvTime = LPBaseViewHolder.get(poConvertView, R.id.loTvTime);

            HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);
            loTvUser.setText(lmItem.containsKey("username") ? lmItem.get("username").toString(): "-");
            // operation_type must parse as an integer and is used as an index into
            // operation_types; for example, "2" shows the third entry. A non-numeric value makes
            // parseInt throw NumberFormatException.
            loTvOperation.setText(lmItem.containsKey("operation_type") ?
                    msOptType[Integer.parseInt(lmItem.get("operation_type").toString())] : "-"
            );
            // Shows "success" only when is_success parses as true; any other present value shows
            // "failed".
            loTvResult.setText(lmItem.containsKey("is_success") ?
                    (Boolean.parseBoolean(lmItem.get("is_success").toString()) ?  "success" : "failed")
                    : "-"
            );
            loTvNote.setText(lmItem.containsKey("remark") ? lmItem.get("remark").toString() : "-");
            loTvTime.setText(lmItem.containsKey("updated_at") ? lmItem.get("updated_at").toString() : "-");


        } else if(msTab.equals(DConstants.SCREEN_TAB_WARNING) || msTab.equals(DConstants.SCREEN_TAB_WARNING_EN)) {

            TextView loTvWarnType = LPBaseViewHolder.get(poConvertView, R.id.loTvWarnType);
            TextView loTvWarnLever = LPBaseViewHolder.get(poConvertView, R.id.loTvWarnLever);
            TextView loTvWarnStatus = LPBaseViewHolder.get(poConvertView, R.id.loTvWarnStatus);
            TextView loTvMaintain = LPBaseViewHolder.get(poConvertView, R.id.loTvMaintain);
            TextView loTvStartTime = LPBaseViewHolder.get(poConvertView, R.id.loTvStartTime);
            TextView loTvWarnNote = LPBaseViewHolder.get(poConvertView, R.id.loTvWarnNote);
            TextView loTvMender = LPBaseViewHolder.get(poConvertView, R.id.loTvMender);
            TextView loTvMaintainNote = LPBaseViewHolder.get(poConvertView, R.id.loTvMaintainNote);
            HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);
            // warning_type and level are integer indexes into device_warning_types and
            // levels_type, handled the same way as operation_type in the log tab.
            loTvWarnType.setText(lmItem.containsKey("warning_type") ?
                    msWarnType[Integer.parseInt(lmItem.get("warning_type").toString())] : "-"
            );
            loTvWarnLever.setText(lmItem.containsKey("level") ?
                    msLevelType[Integer.parseInt(lmItem.get("level").toString())] : "-"
            );
            loTvStartTime.setText(lmItem.containsKey("created_at")
                            ? lmItem.get("created_at").toString() : "-"
            );
            loTvWarnNote.setText(lmItem.containsKey("remark") ?
                            lmItem.get("remark").toString() : "-"
            );
            loTvMender.setText(lmItem.containsKey("repairer")
                            ? lmItem.get("repairer").toString() : "-"
            );
            loTvMaintainNote.setText(lmItem.containsKey("deal_remark") ?
                            lmItem.get("deal_remark").toString() : "-"
            );

            // The status code sets both the status text and the maintain button. Code 0 shows the
            // deal button and 1 shows the done button. Code 2 sets the maintain_complete text but
            // hides the button. Without a status key, the button is hidden.
            if(lmItem.containsKey("status")) {
                int liStatus = Integer.parseInt(lmItem.get("status").toString());
                loTvWarnStatus.setText(msWarnStatus[liStatus]);
                switch (liStatus) {
                    case 0:
                        loTvMaintain.setText(R.string.deal);
                        loTvMaintain.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        loTvMaintain.setText(R.string.done);
                        loTvMaintain.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        loTvMaintain.setText(R.string.maintain_complete);
                        loTvMaintain.setVisibility(View.GONE);
                        break;
                }
            } else {
                loTvWarnStatus.setText("-");
                loTvMaintain.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so a click always hands over the map of the
            // item this row currently shows, even after the view is recycled.
            loTvMaintain.setOnClickListener(new onMaintainClick(lmItem));

        } else if(msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM) || msTab.equals(DConstants.SCREEN_TAB_REPORT_FORM_EN)) {
            TextView loTvName = LPBaseViewHolder.get(poConvertView, R.id.loTvName);
            TextView loTvDuration = LPBaseViewHolder.get(poConvertView, R.id.loTvDuration);
            TextView loTvReportCount = LPBaseViewHolder.get(poConvertView, R.id.loTvReportCount);
            TextView loTvStartTime = LPBaseViewHolder.get(poConvertView, R.id.loTvStartTime);
            TextView loTvTotalTime = LPBaseViewHolder.get(poConvertView, R.id.loTvTotalTime);
            HashMap<String, Object> lmItem = (HashMap<String, Object>) getItem(position);
            loTvName.setText(lmItem.containsKey("name") ? lmItem.get("name").toString() : "-");
            // Integer division by 1000 drops the remainder; for example, 90500 is shown as "90".
            // total_time_length below is converted the same way.
            loTvDuration.setText(lmItem.containsKey("duration") ?
                            (Integer.parseInt(lmItem.get("duration").toString())/1000) + "" : "-"
            );
            loTvReportCount.setText(lmItem.containsKey("repeat_count") ?
                            lmItem.get("repeat_count").toString() : "-"
            );
            loTvStartTime.setText(lmItem.containsKey("start_time") ?
                            getTimeFormat(lmItem.get("start_time").toString()) : "-"
            );
            loTvTotalTime.setText(lmItem.containsKey("total_time_length") ?
                            (Integer.parseInt(lmItem.get("total_time_length").toString())/1000) + "" : "-"
            );

        } else if(msTab.equals(DConstants.SCREEN_TAB_PLAYER_CAPTURE) || msTab.equals(DConstants.SCREEN_TAB_PLAYER_CAPTURE_EN)) {

        }

    }

    /**
     * Keeps the first ten characters of the start time. A string shorter than ten characters makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private String getTimeFormat(String psTime) {
        return psTime.substring(0, 10);
    }

    /**
     * An inner class, so it reads the outer onTabEventListeners at click time rather than keeping
     * its own copy.
     */
    private class onMonitorRefreshClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if(onTabEventListeners != null) {
                onTabEventListeners.onMonitorRefresh();
            }
        }
    }

    /**
     * Holds the row's item map captured at bind time and passes it, with the clicked view, to
     * onMaintain.
     */
    private class onMaintainClick implements View.OnClickListener {
        HashMap<String, Object> lmItem;
        public onMaintainClick(HashMap<String, Object> pmItem) {
            lmItem = pmItem;
        }

        @Override
        public void onClick(View view) {
            if(onTabEventListeners != null) {
                onTabEventListeners.onMaintain(view, lmItem);
            }
        }
    }

    /**
     * Implemented by the host to react to the monitor refresh label and the warning maintain
     * button.
     */
    public interface OnTabEventListeners {
        void onMonitorRefresh();
        void onMaintain(View view, HashMap<String, Object> lmItem);
    }
}
