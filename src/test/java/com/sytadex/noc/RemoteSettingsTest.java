package com.sytadex.noc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoza.utils.LPPrefsUtil;
import com.sytadex.noc.activity.FirmwareSetActivity;
import com.sytadex.noc.activity.RemoteActivity;
import com.sytadex.noc.utils.DUrl;
import com.sytadex.noc.widgets.MonitorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Remote settings of a screen (RemoteActivity, its monitor dialog, firmware), against the stand-in.
 * Brightness and PLC are in BrightnessPlcTest.
 */
public class RemoteSettingsTest extends NocTestBase {

    static final String[] NAMES = {"", "Plaza East", "Plaza West", "Airport T1 Arrivals", "Airport T2 Departures",
        "Station North Gate", "Station South Hall", "Harbor Front Tower", "Mall Atrium Center", "Stadium Main Gate"};

    /** RemoteActivity as a screen row's set button opens it: the row's map (string values) as "screen_info". */
    static RemoteActivity remote(int piId) {
        signIn();
        HashMap<String, Object> lmRow = new HashMap<>();
        lmRow.put("id", String.valueOf(piId));
        lmRow.put("name", NAMES[piId]);
        lmRow.put("sn", String.format("SN%04d", piId));
        lmRow.put("status", "1");
        RemoteActivity loRemote = start(RemoteActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class).putExtra("screen_info", lmRow));
        assertEquals(NAMES[piId], text(loRemote, R.id.moTvTitle));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the screen's flags came back
        return loRemote;
    }

    /** The newest entry of the screen's operation log on the stand-in: what the last command did. */
    static String lastLog(int piId) throws Exception {
        return new JSONObject(logs(piId)).getJSONArray("rows").getJSONObject(0).getString("remark");
    }

    /** The first page of the screen's operation log on the stand-in, as it answers. */
    static String logs(int piId) throws Exception {
        return post(DUrl.GET_OPT_LOGS, "id=" + piId + "&session_token=" + LPPrefsUtil.getInstance().getString("session_token"));
    }

    static void waitForToast(int piRes) {
        String lsText = RuntimeEnvironment.getApplication().getString(piRes);
        waitFor(() -> lsText.equals(ShadowToast.getTextOfLatestToast()));
    }

    static boolean shown(Activity poAct, int piId) {
        return poAct.findViewById(piId).getVisibility() == View.VISIBLE;
    }

    /** The given view of each row that the list draws when laid out (as it is shown). */
    static List<View> rows(ListView poList, int piId) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> llRows = new ArrayList<>();
        for (int i = 0; i < poList.getChildCount(); i++) {
            View loView = poList.getChildAt(i).findViewById(piId);
            if (loView != null) {
                llRows.add(loView);
            }
        }
        return llRows;
    }

    static List<String> texts(ListView poList) {
        List<String> llTexts = new ArrayList<>();
        for (View loView : rows(poList, R.id.loTvRealy)) {
            llTexts.add(((TextView) loView).getText().toString());
        }
        return llTexts;
    }

    @Test
    public void rebootAnswersWithItsToast() throws Exception {
        RemoteActivity loRemote = remote(2);
        click(loRemote, R.id.moLlReboot);
        waitForToast(R.string.reboot_success);
        assertEquals("Reboot", lastLog(2));
    }

    @Test
    public void brightnessAndPlcEntriesFollowOnlineAndFlags() {
        int[][] laCases = {{2, 1, 1}, {4, 1, 0}, {5, 0, 0}, {7, 0, 0}}; // id, brightness shown, PLC shown
        for (int[] laCase : laCases) {
            RemoteActivity loRemote = remote(laCase[0]);
            String lsCase = "screen " + laCase[0];
            assertEquals(lsCase, laCase[1] == 1, shown(loRemote, R.id.moLlBrightSet));
            assertEquals(lsCase, laCase[1] == 1, shown(loRemote, R.id.moVBrightnessSet));
            assertEquals(lsCase, laCase[2] == 1, shown(loRemote, R.id.moLlPlcSet));
            assertEquals(lsCase, laCase[2] == 1, shown(loRemote, R.id.moVPlcSet));
            assertTrue(shown(loRemote, R.id.moLlSoftwareUp));
        }
    }

    @Test
    public void monitorDialogSetsTheIntervalAndStopsTheReport() throws Exception {
        RemoteActivity loRemote = remote(2);
        click(loRemote, R.id.moLlMonitorInterval);
        Dialog loDialog = ShadowDialog.getLatestDialog();
        assertTrue(loDialog instanceof MonitorDialog);
        loDialog.findViewById(R.id.moTvSet).performClick();
        assertEquals(loRemote.getString(R.string.hint_set_report_interval), ShadowToast.getTextOfLatestToast());
        assertTrue(loDialog.isShowing());
        ((EditText) loDialog.findViewById(R.id.moEtMonitorInterval)).setText("45");
        loDialog.findViewById(R.id.moTvSet).performClick();
        assertFalse(loDialog.isShowing());
        waitForToast(R.string.set_report_interval_success);
        assertEquals("Report interval set to 45 s", lastLog(2));

        click(loRemote, R.id.moLlMonitorInterval);
        loDialog = ShadowDialog.getLatestDialog();
        loDialog.findViewById(R.id.moTvStopReport).performClick();
        assertFalse(loDialog.isShowing());
        waitForToast(R.string.stop_report_success);
        assertEquals("Stopped sensor data report", lastLog(2));
    }

    @Test
    public void firmwareListPagesAndSetSendsTheFirmware() throws Exception {
        RemoteActivity loRemote = remote(4);
        click(loRemote, R.id.moLlSoftwareUp);
        FirmwareSetActivity<?> loFirmware = next(loRemote, FirmwareSetActivity.class);
        assertEquals(NAMES[4], text(loFirmware, R.id.moTvTitleName));
        ListView loList = loFirmware.findViewById(R.id.lpListView);
        Adapter loRows = ((HeaderViewListAdapter) loList.getAdapter()).getWrappedAdapter();
        waitFor(() -> loRows.getCount() == 10);
        loList.setSelection(loList.getCount() - 1);
        offline(() -> rows(loList, R.id.xlistview_footer_content).get(0).performClick()); // the failed page comes next
        rows(loList, R.id.xlistview_footer_content).get(0).performClick();
        waitFor(() -> loRows.getCount() == 12);
        String[] lsBefore = new String[13];
        for (int i = 1; i <= 12; i++) {
            lsBefore[i] = logs(i);
        }
        loList.setSelection(loList.getCount() - 1);
        List<View> llSets = rows(loList, R.id.moTvSetting);
        View loRow = (View) llSets.get(llSets.size() - 1).getParent(); // FW-1012, on the second page
        assertEquals("FW-1012", ((TextView) loRow.findViewById(R.id.moTvFirmId)).getText());
        loRow.findViewById(R.id.moTvSetting).performClick();
        waitForToast(R.string.reboot_success);
        assertEquals("Upgrade to firmware FW-1012", lastLog(4));
        for (int i = 1; i <= 12; i++) {
            if (i != 4) {
                assertEquals("screen " + i, lsBefore[i], logs(i));
            }
        }
    }
}
