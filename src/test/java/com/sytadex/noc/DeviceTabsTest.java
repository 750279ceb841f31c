/*
 * Opens the device details activity for a screen through DeviceDetailsTest's open helper, reaches
 * each tab with its tab helper, and checks what that tab's page shows once the test server's
 * answers have come back through waitFor. Web tabs are checked by the URL their WebView last
 * loaded, and list tabs by reading fields from their rows. The Log test first creates entries by
 * rebooting from RemoteActivity. The Warning and Report Form tests drive a doneWarningDialog or a
 * DateDialog through pick, then read the rows again.
 */
package com.sytadex.noc;

import static com.sytadex.noc.DeviceDetailsTest.list;
import static com.sytadex.noc.DeviceDetailsTest.open;
import static com.sytadex.noc.DeviceDetailsTest.row;
import static com.sytadex.noc.DeviceDetailsTest.rows;
import static com.sytadex.noc.DeviceDetailsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ralnoza.utils.LPPrefsUtil;
import com.sytadex.noc.activity.DeviceDetailsActivity;
import com.sytadex.noc.activity.RemoteActivity;
import com.sytadex.noc.utils.DUrl;
import com.sytadex.noc.widgets.doneWarningDialog;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device details tabs, each reached by tapping it in the tab strip, against the stand-in.
 */
public class DeviceTabsTest extends NocTestBase {

    /**
     * Builds each expected URL from DUrl.BASE_URL, the page name, screen 9, the session token that
     * sign-in stored in LPPrefsUtil and psLang. For example, the Panel tab must load
     * "app/panel.jsp?screen_id=9&session_token=<token>&lang=en" under the default locale. All
     * three tabs are tapped in turn on the same activity.
     */
    private static void webPagesLoad(String psLang) {
        DeviceDetailsActivity loAct = open(9, 1);
        String[][] lsPages = {{"Screen Brightness", "screen_brightness"}, {"Panel", "panel"},
                {"Brightness Sensor", "brightness_sensor"}};
        for (String[] lsPage : lsPages) {
            // The URL is read back from the Robolectric WebView shadow, so no page content is
            // fetched or compared.
            WebView loWeb = (WebView) tab(loAct, lsPage[0]).getView().findViewById(R.id.moWebView);
            assertEquals(DUrl.BASE_URL + "app/" + lsPage[1] + ".jsp?screen_id=9&session_token="
                    + LPPrefsUtil.getInstance().getString("session_token") + "&lang=" + psLang,
                    shadowOf(loWeb).getLastLoadedUrl());
        }
    }

    @Test
    public void webTabsLoadTheScreensPagesWithTokenAndLanguage() {
        webPagesLoad("en");
    }

    /**
     * The zh-rCN qualifier changes the resource locale for this test only, and the pages must then
     * ask for "chs" rather than the locale's own code.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void webTabsAskForChineseUnderAChineseLocale() {
        webPagesLoad("chs");
    }

    @Test
    public void controlListsTheScreensControllers() {
        Fragment loPage = tab(open(2, 1), "Control");
        // waitFor idles the main looper until both controller rows for screen 2 have arrived.
        // Reading a row any earlier would find an empty list.
        waitFor(() -> rows(loPage) == 2);
        // Row 0 holds the main controller. Only the backup type is checked on row 1.
        View loMain = row(loPage, 0);
        assertEquals("GUID: CTL-0002-A", text(loMain, R.id.loTvControlId));
        // The online flag is shown as the raw boolean text.
        assertEquals("true", text(loMain, R.id.loTvOnline));
        assertEquals("Backup type: Main", text(loMain, R.id.loTvBackupType));
        assertEquals("Input source: DVI1", text(loMain, R.id.loTvInputSource));
        assertEquals("Backup type: Backup", text(row(loPage, 1), R.id.loTvBackupType));
    }

    @Test
    public void plcShowsGuidStateModeRelaysAndTemperature() {
        Fragment loPage = tab(open(11, 1), "PLC"); // relays 1001, manual
        waitFor(() -> rows(loPage) == 1);
        View loRow = row(loPage, 0);
        assertEquals("GUID: PLC-0011", text(loRow, R.id.loTvControlGuid));
        assertEquals("true", text(loRow, R.id.loTvStatus));
        assertEquals("PLC mode: manual", text(loRow, R.id.loTvPlcMode));
        // The relay texts follow the digits of the relay string in order, with 1 shown as on and 0
        // as off. The string "1001" therefore gives on, off, off, on for relays 1 to 4.
        assertEquals("Relay 1\non", text(loRow, R.id.loTvRelay1));
        assertEquals("Relay 2\noff", text(loRow, R.id.loTvRelay2));
        assertEquals("Relay 3\noff", text(loRow, R.id.loTvRelay3));
        assertEquals("Relay 4\non", text(loRow, R.id.loTvRelay4));
        assertEquals("Temperature: 41", text(loRow, R.id.loTvTemprature));
    }

    @Test
    public void dviShowsTheMatrix() {
        Fragment loPage = tab(open(4, 1), "DVI"); // 1001
        waitFor(() -> rows(loPage) == 1);
        View loRow = row(loPage, 0);
        // The four cells are read in the order output 0, output 1, input 0, input 1. Joined, their
        // texts must spell the matrix string "1001".
        assertEquals("1001", text(loRow, R.id.loTvIo_o0) + text(loRow, R.id.loTvIo_o1) + text(loRow, R.id.loTvIo_i0)
                + text(loRow, R.id.loTvIo_i1));
    }

    @Test
    public void monitorShowsTheCaptureAndRefreshFetchesItAgain() {
        Fragment loPage = tab(open(9, 1), "Monitor");
        waitFor(() -> rows(loPage) == 1);
        // The adapter item at position 1 is kept. After the refresh, the test waits for a
        // different object at that position, which shows a new answer was stored rather than the
        // old one redrawn.
        Object loShown = list(loPage).getAdapter().getItem(1);
        View loRow = row(loPage, 0);
        ImageView loImage = (ImageView) loRow.findViewById(R.id.loIvMonitor);
        // The image is filled after the row exists, so its drawable is awaited separately from the
        // row count.
        waitFor(() -> loImage.getDrawable() != null);

        loRow.findViewById(R.id.loTvRefresh).performClick();
        waitFor(() -> list(loPage).getAdapter().getItem(1) != loShown);
        // The row view is looked up again because the list can rebuild its children once the
        // adapter holds new data.
        ImageView loAgain = (ImageView) row(loPage, 0).findViewById(R.id.loIvMonitor);
        waitFor(() -> loAgain.getDrawable() != null);
    }

    @Test
    public void logListsRemoteOperationsNewestFirstInPages() {
        // The map is handed to RemoteActivity as its "screen_info" extra, the same key that
        // HomeTest reads back from the set button's intent.
        HashMap<String, Object> lmScreen = new HashMap<>();
        lmScreen.put("id", 8);
        lmScreen.put("name", "Mall Atrium Center");
        lmScreen.put("sn", "SN0008");
        DeviceDetailsActivity loAct = open(8, 2); // signed in; the Log page is made when its tab is tapped
        RemoteActivity loRemote = start(RemoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class).putExtra("screen_info", lmScreen));
        for (int i = 0; i < 9; i++) { // with the 2 it starts with, more than a page of 10
            // Each reboot waits for a new toast, so the next tap is made only after the previous
            // request has answered. Nine reboots and the two existing entries make 11 entries, one
            // more than a page.
            int liToasts = ShadowToast.shownToastCount();
            click(loRemote, R.id.moLlReboot);
            waitFor(() -> ShadowToast.shownToastCount() > liToasts);
        }

        // The tab is tapped only after all reboots, so its first load already includes them.
        Fragment loPage = tab(loAct, "Log");
        waitFor(() -> rows(loPage) == 10);
        assertEquals("Reboot", text(row(loPage, 0), R.id.loTvOperation));
        // Plain string comparison works here because "yyyy-MM-dd HH:mm:ss" text sorts in time
        // order. The newest row must be a reboot logged after the fixed seed time.
        assertTrue(text(row(loPage, 0), R.id.loTvTime).compareTo("2024-05-11 10:00:00") > 0);
        for (int i = 1; i < 10; i++) {
            // Each row's time must be no later than the one above it. Using >= allows reboots
            // logged in the same second.
            assertTrue(text(row(loPage, i - 1), R.id.loTvTime).compareTo(text(row(loPage, i), R.id.loTvTime)) >= 0);
        }
        // Tapping the XListView footer asks for the next page. More than 10 rows means the 11th
        // entry arrived.
        list(loPage).findViewById(com.ralnoza.R.id.xlistview_footer_content).performClick(); // load more
        waitFor(() -> rows(loPage) > 10);
    }

    @Test
    public void warningIsDealtThenDoneWithAMethodAndARemark() {
        Fragment loPage = tab(open(3, 2), "Warning"); // warnings 3 (new, controller offline), 4, 5
        waitFor(() -> rows(loPage) == 3);
        assertEquals("New", text(row(loPage, 0), R.id.loTvWarnStatus));
        assertEquals("Controller offline", text(row(loPage, 0), R.id.loTvWarnType));
        assertEquals("High", text(row(loPage, 0), R.id.loTvWarnLever));
        assertEquals("2024-05-15 22:41:00", text(row(loPage, 0), R.id.loTvStartTime));
        row(loPage, 0).findViewById(R.id.loTvMaintain).performClick(); // Deal
        // Deal moves the warning from New to Dealing and relabels the same button as Done.
        waitFor(() -> text(row(loPage, 0), R.id.loTvWarnStatus).equals("Dealing"));
        assertEquals("Done", text(row(loPage, 0), R.id.loTvMaintain));

        row(loPage, 0).findViewById(R.id.loTvMaintain).performClick(); // Done
        // The second tap opens the done dialog instead of sending a request, so the test waits for
        // that dialog to appear.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof doneWarningDialog);
        Dialog loDialog = ShadowDialog.getLatestDialog();
        Spinner loMethods = (Spinner) loDialog.findViewById(R.id.moSp);
        // There are two handling methods. After choosing index 1, typing a remark and submitting,
        // the note must read the method, " - ", then the remark.
        assertEquals(2, loMethods.getCount());
        loMethods.setSelection(1);
        ((EditText) loDialog.findViewById(R.id.moEt)).setText("backup took over");
        loDialog.findViewById(R.id.moTvSumbit).performClick();
        waitFor(() -> text(row(loPage, 0), R.id.loTvWarnStatus).equals("Done"));
        assertEquals("Switched to the backup controller - backup took over", text(row(loPage, 0), R.id.loTvMaintainNote));
        // The mender recorded on a done warning is the signed-in account.
        assertEquals("demo@sytadex.com", text(row(loPage, 0), R.id.loTvMender));
        // A done warning hides its button, so it cannot be handled again.
        assertEquals(View.GONE, row(loPage, 0).findViewById(R.id.loTvMaintain).getVisibility());

        row(loPage, 1).findViewById(R.id.loTvMaintain).performClick(); // Done of warning 4 (power failure, dealing)
        // loDialog and loMethods are reused, so this checks that the same dialog is shown again.
        // Its spinner must now sit on warning 4's method, not index 1 from before.
        waitFor(() -> loDialog.isShowing());
        assertEquals("Reset the circuit breaker", ((HashMap<?, ?>) loMethods.getSelectedItem()).get("remark"));
    }

    @Test
    public void reportFormSearchListsOnlyTheRowsInTheRange() {
        Fragment loPage = tab(open(6, 1), "Report Form");
        // Without a range all six rows are listed, the earliest first.
        waitFor(() -> rows(loPage) == 6);
        assertEquals("Morning News", text(row(loPage, 0), R.id.loTvName));
        assertEquals("2024-05-01", text(row(loPage, 0), R.id.loTvStartTime));

        // pick fills the last six pickers: 2024, month 5, day 3, 09:30:00. This equals the second
        // row's start, so that row stays in the results: 5 rows remain, with City Tourism first.
        pick(loPage.getView().findViewById(R.id.moTvStartTime), 2024, 5, 3, 9, 30, 0); // the second row's own start
        assertEquals("2024-05-03 09:30:00", text(loPage.getView(), R.id.moTvStartTime));
        loPage.getView().findViewById(R.id.moTvSearch).performClick();
        waitFor(() -> rows(loPage) == 5);
        assertEquals("City Tourism", text(row(loPage, 0), R.id.loTvName));

        // Adding an end of 2024-05-08 18:15:00 narrows the range to 3 rows, the last of which is
        // Weather Forecast.
        pick(loPage.getView().findViewById(R.id.moTvEndTime), 2024, 5, 8, 18, 15, 0);
        loPage.getView().findViewById(R.id.moTvSearch).performClick();
        waitFor(() -> rows(loPage) == 3);
        assertEquals("Weather Forecast", text(row(loPage, 2), R.id.loTvName));
    }

    @Test
    public void playerCaptureShowsTheReturnedImage() {
        Fragment loPage = tab(open(7, 1), "Player Capture");
        ImageView loPlayer = (ImageView) loPage.getView().findViewById(R.id.moIvPlayer);
        // The player image is empty until a capture is asked for.
        assertNull(loPlayer.getDrawable());
        loPage.getView().findViewById(R.id.moTvCapture).performClick();
        waitFor(() -> loPlayer.getDrawable() != null);
    }
}
