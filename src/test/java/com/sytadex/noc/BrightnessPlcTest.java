/*
 * Tests the brightness and PLC relay settings of a screen opened from its remote settings,
 * covering both the manual tab and the auto tab's timer list. Timers are made in "new" activities
 * started for a result. Robolectric does not return results by itself, so giveBack hands each
 * result to the screen that started it. Tests submit settings, then reopen the screen so the shown
 * values come from the server again. openOffline checks that a screen which loaded nothing still
 * lists newly added timers, and the last test seeds timers by posting to the server directly.
 */
package com.sytadex.noc;

import static com.sytadex.noc.RemoteSettingsTest.remote;
import static com.sytadex.noc.RemoteSettingsTest.rows;
import static com.sytadex.noc.RemoteSettingsTest.texts;
import static com.sytadex.noc.RemoteSettingsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnoza.utils.LPPrefsUtil;
import com.sytadex.noc.activity.BrightSetActivity;
import com.sytadex.noc.activity.NewBrightSettingActivity;
import com.sytadex.noc.activity.NewPlcSettingActivity;
import com.sytadex.noc.activity.PlcSetActivity;
import com.sytadex.noc.activity.RemoteActivity;
import com.sytadex.noc.utils.DUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Brightness and PLC relay settings of screen 9, reached from its remote settings, against the stand-in.
 */
public class BrightnessPlcTest extends NocTestBase {

    /** Opens the entry of screen 9's remote settings; returns the activity it started, its setting loaded. */
    static <T extends Activity> T open(int piEntry, Class<T> poClass) {
        RemoteActivity loRemote = remote(9);
        click(loRemote, piEntry);
        T loAct = next(loRemote, poClass);
        // The mode label gains its "Mode: " text only once the setting has arrived, so waiting on
        // it means the screen is loaded.
        waitFor(() -> text(loAct, R.id.moTvMode).startsWith("Mode: "));
        return loAct;
    }

    /** Opens the entry of screen 9's remote settings while the network fails: no setting comes; shows its auto tab. */
    <T extends Activity> T openOffline(int piEntry, Class<T> poClass) throws Exception {
        RemoteActivity loRemote = remote(9);
        click(loRemote, piEntry);
        List<T> llAct = new ArrayList<>();
        // The activity is taken inside offline so its loading request fails. A list carries it out
        // because the lambda cannot assign a local.
        offline(() -> llAct.add(next(loRemote, poClass)));
        click(llAct.get(0), R.id.moTvAuto);
        return llAct.get(0);
    }

    /** Clicks "new" on the auto tab; returns the activity it started for its result. */
    static <T extends Activity> T newTimer(Activity poFrom, Class<T> poClass) {
        click(poFrom, R.id.moTvNew);
        // next requires the activity started from the "new" click; it was started for a result, so
        // giveBack can answer it.
        return next(poFrom, poClass);
    }

    /** Makes the fixed brightness timer 01:02:03 to 04:05:06 at 33 through "new". */
    static void addFixedTimer(BrightSetActivity poBright) {
        NewBrightSettingActivity loNew = newTimer(poBright, NewBrightSettingActivity.class);
        pick(loNew.findViewById(R.id.moTvSelectStartTime), 1, 2, 3);
        pick(loNew.findViewById(R.id.moTvSelectEndTime), 4, 5, 6);
        type(loNew, R.id.moEtBright, "33");
        click(loNew, R.id.moTvAdd);
        giveBack(poBright, loNew);
    }

    /** Makes the relay timer 21:00:00 to 22:00:00 with no relay on through "new". */
    static void addNoRelayTimer(PlcSetActivity poPlc) {
        NewPlcSettingActivity loNew = newTimer(poPlc, NewPlcSettingActivity.class);
        pick(loNew.findViewById(R.id.moTvStartTime), 21, 0, 0);
        pick(loNew.findViewById(R.id.moTvEndTime), 22, 0, 0);
        click(loNew, R.id.moTvAdd);
        giveBack(poPlc, loNew);
    }

    /** Hands the result of a finished "new" activity back to the one that started it. */
    static void giveBack(Activity poFrom, Activity poNew) {
        assertTrue(poNew.isFinishing());
        // Passes the started intent, the result code and the data the new activity set. The
        // receiving screen's result handling is what adds the row.
        shadowOf(poFrom).receiveResult(poNew.getIntent(), shadowOf(poNew).getResultCode(), shadowOf(poNew).getResultIntent());
    }

    /** Clicks add, which is refused with the given hint. */
    static void clickAdd(Activity poNew, int piHint) {
        click(poNew, R.id.moTvAdd);
        // A refused add must show the hint as the latest toast and leave the activity open.
        assertEquals(poNew.getString(piHint), ShadowToast.getTextOfLatestToast());
        assertFalse(poNew.isFinishing());
    }

    @Test
    public void manualBrightnessIsShownAndStored() {
        BrightSetActivity loBright = open(R.id.moLlBrightSet, BrightSetActivity.class);
        assertEquals(RemoteSettingsTest.NAMES[9], text(loBright, R.id.moTvScreenName));
        EditText loValue = loBright.findViewById(R.id.moEtManualBright);
        // x % 90 + 7 always differs from a non-negative x, so the saved value is a real change.
        // For example 50 gives 57 and 95 gives 12.
        int liNew = Integer.parseInt(loValue.getText().toString()) % 90 + 7;
        loValue.setText("");
        click(loBright, R.id.moTvManualSumbit);
        // An empty value is refused with the brightness hint before anything is sent.
        assertEquals(loBright.getString(R.string.hint_input_brightness_value), ShadowToast.getTextOfLatestToast());
        loValue.setText(String.valueOf(liNew));
        click(loBright, R.id.moTvManualSumbit);
        waitForToast(R.string.modify_the_success);

        // Reopening loads the setting from the server again, so the manual mode and the value must
        // have been stored.
        loBright = open(R.id.moLlBrightSet, BrightSetActivity.class);
        assertEquals("Mode: manual", text(loBright, R.id.moTvMode));
        assertEquals(String.valueOf(liNew), ((EditText) loBright.findViewById(R.id.moEtManualBright)).getText().toString());
    }

    @Test
    public void brightnessTimersAreMadeDeletedAndStored() throws Exception {
        BrightSetActivity loBright = open(R.id.moLlBrightSet, BrightSetActivity.class);
        click(loBright, R.id.moTvAuto);
        ListView loList = loBright.findViewById(R.id.moLv);
        // Rows already on the server are counted; the new rows are appended after them.
        int liBefore = texts(loList).size();

        NewBrightSettingActivity loNew = newTimer(loBright, NewBrightSettingActivity.class);
        click(loNew, R.id.moTvSelectTimerType);
        // The timer type is picked from the latest popup window through its ambient item.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.moTvAmbient).performClick();
        pick(loNew.findViewById(R.id.moTvSelectStartTime), 6, 5, 0);
        pick(loNew.findViewById(R.id.moTvSelectEndTime), 7, 0, 30);
        type(loNew, R.id.moEtBright, "44");
        type(loNew, R.id.moEtMinBright, "11");
        type(loNew, R.id.moEtMaxBright, "99");
        click(loNew, R.id.moTvAdd);
        giveBack(loBright, loNew);

        addFixedTimer(loBright);

        List<String> llRows = texts(loList);
        // An ambient row shows min, max and default values, while a fixed row shows one value.
        String lsAmbient = "Type:ambient From 06:05:00 To 07:00:30 Brightness Value: Min-11,Max-99,Default-44";
        String lsFixed = "Type:fixed From 01:02:03 To 04:05:06 Brightness Value: 33";
        assertEquals(Arrays.asList(lsAmbient, lsFixed), llRows.subList(liBefore, liBefore + 2));
        for (int i = 0; i < liBefore; i++) {
            // Deleting the first row liBefore times removes exactly the older rows, because the
            // new ones sit at the end. With 3 older rows, three deletions leave the two new ones.
            rows(loList, R.id.loTvDel).get(0).performClick();
        }
        assertEquals(Arrays.asList(lsAmbient, lsFixed), texts(loList));
        // Submitting the list switches the mode to auto. The reopened screen must show the same
        // two rows.
        click(loBright, R.id.moTvAutoSumbit);
        waitForToast(R.string.modify_the_success);

        loBright = open(R.id.moLlBrightSet, BrightSetActivity.class);
        assertEquals("Mode: auto", text(loBright, R.id.moTvMode));
        click(loBright, R.id.moTvAuto);
        assertEquals(Arrays.asList(lsAmbient, lsFixed), texts(loBright.findViewById(R.id.moLv)));

        loBright = openOffline(R.id.moLlBrightSet, BrightSetActivity.class); // no timers came: a new one is still listed
        addFixedTimer(loBright);
        assertEquals(Arrays.asList(lsFixed), texts(loBright.findViewById(R.id.moLv)));
    }

    @Test
    public void newBrightnessTimerChecksItsInput() {
        NewBrightSettingActivity loNew = start(NewBrightSettingActivity.class, null);
        clickAdd(loNew, R.string.hint_input_start_time);
        pick(loNew.findViewById(R.id.moTvSelectStartTime), 10, 0, 0);
        clickAdd(loNew, R.string.hint_input_end_time);
        pick(loNew.findViewById(R.id.moTvSelectEndTime), 10, 0, 0);
        clickAdd(loNew, R.string.hint_input_brightness_value);
        type(loNew, R.id.moEtBright, "50");
        // With both times 10:00:00 the add is refused, and so it is with end 09:59:59. Only an end
        // later than the start, 10:00:01, is accepted and gives RESULT_NEW_BRIGHT.
        clickAdd(loNew, R.string.time_compare_error);
        pick(loNew.findViewById(R.id.moTvSelectEndTime), 9, 59, 59);
        clickAdd(loNew, R.string.time_compare_error);
        pick(loNew.findViewById(R.id.moTvSelectEndTime), 10, 0, 1);
        click(loNew, R.id.moTvAdd);
        assertTrue(loNew.isFinishing());
        assertEquals(NewBrightSettingActivity.RESULT_NEW_BRIGHT, shadowOf(loNew).getResultCode());
    }

    @Test
    public void manualRelaysAreShownAndStored() {
        PlcSetActivity loPlc = open(R.id.moLlPlcSet, PlcSetActivity.class);
        assertEquals(RemoteSettingsTest.NAMES[9], text(loPlc, R.id.moTvScreenName));
        int[] laIds = {R.id.moIvRealy0, R.id.moIvRealy1, R.id.moIvRealy2, R.id.moIvRealy3};
        StringBuilder loExpected = new StringBuilder();
        for (int liId : laIds) {
            // Each click toggles its relay, so the expected state after it is "1" when the relay
            // was not selected before. A relay that started selected records "0".
            loExpected.append(loPlc.findViewById(liId).isSelected() ? "0" : "1");
            click(loPlc, liId);
        }
        click(loPlc, R.id.moTvManualSumbit);
        waitForToast(R.string.modify_the_success);

        loPlc = open(R.id.moLlPlcSet, PlcSetActivity.class);
        assertEquals("Mode: manual", text(loPlc, R.id.moTvMode));
        for (int i = 0; i < laIds.length; i++) {
            // The message names the relay from 1 to 4 while the ids run from 0 to 3.
            assertEquals("relay " + (i + 1), loExpected.charAt(i) == '1', loPlc.findViewById(laIds[i]).isSelected());
        }
    }

    @Test
    public void relayTimersAreMadeDeletedAndStored() throws Exception {
        PlcSetActivity loPlc = open(R.id.moLlPlcSet, PlcSetActivity.class);
        click(loPlc, R.id.moTvAuto);
        ListView loList = loPlc.findViewById(R.id.moLv);
        int liBefore = texts(loList).size();

        NewPlcSettingActivity loNew = newTimer(loPlc, NewPlcSettingActivity.class);
        pick(loNew.findViewById(R.id.moTvStartTime), 5, 6, 7);
        pick(loNew.findViewById(R.id.moTvEndTime), 8, 9, 10);
        // Clicking the ids ending in 1 and 3 turns on relays 2 and 4, so the row reads ON:2,4
        // OFF:1,3.
        click(loNew, R.id.moIvRealy1);
        click(loNew, R.id.moIvRealy3);
        click(loNew, R.id.moTvAdd);
        giveBack(loPlc, loNew);

        addNoRelayTimer(loPlc);

        String lsTwoFour = "From 05:06:07 To 08:09:10 ON:2,4 OFF:1,3";
        // A timer with no relay on shows an empty ON list and all four relays as OFF.
        String lsNone = "From 21:00:00 To 22:00:00 ON: OFF:1,2,3,4";
        assertEquals(Arrays.asList(lsTwoFour, lsNone), texts(loList).subList(liBefore, liBefore + 2));
        for (int i = 0; i < liBefore; i++) {
            rows(loList, R.id.loTvDel).get(0).performClick();
        }
        assertEquals(Arrays.asList(lsTwoFour, lsNone), texts(loList));
        click(loPlc, R.id.moTvAutoSumbit);
        waitForToast(R.string.modify_the_success);

        loPlc = open(R.id.moLlPlcSet, PlcSetActivity.class);
        assertEquals("Mode: auto", text(loPlc, R.id.moTvMode));
        click(loPlc, R.id.moTvAuto);
        assertEquals(Arrays.asList(lsTwoFour, lsNone), texts(loPlc.findViewById(R.id.moLv)));

        loPlc = openOffline(R.id.moLlPlcSet, PlcSetActivity.class); // no timers came: a new one is still listed
        addNoRelayTimer(loPlc);
        assertEquals(Arrays.asList(lsNone), texts(loPlc.findViewById(R.id.moLv)));
    }

    @Test
    public void newRelayTimerChecksItsTimes() {
        NewPlcSettingActivity loNew = start(NewPlcSettingActivity.class, null);
        clickAdd(loNew, R.string.hint_input_start_time);
        pick(loNew.findViewById(R.id.moTvStartTime), 12, 30, 0);
        clickAdd(loNew, R.string.hint_input_end_time);
        pick(loNew.findViewById(R.id.moTvEndTime), 12, 29, 59);
        // An end before the start and an end equal to the start are both refused.
        clickAdd(loNew, R.string.time_compare_error);
        pick(loNew.findViewById(R.id.moTvEndTime), 12, 30, 0);
        clickAdd(loNew, R.string.time_compare_error);
        // Relay 1 is turned on before the valid end time. The result's value then has one
        // character per relay, with only the first set.
        click(loNew, R.id.moIvRealy0);
        pick(loNew.findViewById(R.id.moTvEndTime), 23, 59, 59);
        click(loNew, R.id.moTvAdd);
        assertTrue(loNew.isFinishing());
        HashMap<?, ?> lmTimer = (HashMap<?, ?>) shadowOf(loNew).getResultIntent().getSerializableExtra("new_plc_data");
        assertEquals("1000", lmTimer.get("value"));
    }

    @Test
    public void relayTimersBelowTheShownRowsKeepTheirRelays() throws Exception {
        RemoteActivity loRemote = remote(2);
        String lsToken = LPPrefsUtil.getInstance().getString("session_token");
        StringBuilder lsTimers = new StringBuilder();
        for (int i = 1; i <= 6; i++) { // more rows than the list shows at once
            // Builds a JSON array of six timers, each from 0i:00:00 to 0i:30:00 with relays 1 and
            // 3 on. The first entry opens the array with "[" and later entries are prefixed with
            // ",".
            lsTimers.append(i > 1 ? "," : "[").append("{\"start_time\":\"0").append(i).append(":00:00\",")
                .append("\"end_time\":\"0").append(i).append(":30:00\",\"on\":\"1,3\",\"off\":\"2,4\"}");
        }
        // Seeds screen 2's timers through the server's form API, with the array closed by "]" and
        // URL-encoded as the data field.
        post(DUrl.AUTO_SET_PLC_RELAY_SWITCH, "session_token=" + lsToken + "&sn=SN0002&mode=auto&data="
            + URLEncoder.encode(lsTimers + "]", "UTF-8"));
        click(loRemote, R.id.moLlPlcSet);
        PlcSetActivity loPlc = next(loRemote, PlcSetActivity.class);
        waitFor(() -> text(loPlc, R.id.moTvMode).equals("Mode: auto"));
        click(loPlc, R.id.moTvAuto);
        // The unchanged list is resubmitted. The readback below then shows whether rows never
        // drawn by the list kept their relays.
        click(loPlc, R.id.moTvAutoSumbit);
        waitForToast(R.string.modify_the_success);

        JSONArray loTimers = new JSONObject(post(DUrl.GET_SCREEN_SETTING, "session_token=" + lsToken + "&screen_id=2"))
            .getJSONObject("data").getJSONArray("plc_timers");
        assertEquals(6, loTimers.length());
        for (int i = 0; i < loTimers.length(); i++) {
            // Relays 1 and 3 on and 2 and 4 off give "1010" for every one of the six stored
            // timers.
            assertEquals("1010", loTimers.getJSONObject(i).getString("value"));
        }
    }

}
