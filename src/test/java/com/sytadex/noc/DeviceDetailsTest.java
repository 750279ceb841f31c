/*
 * Opens DeviceDetailsActivity the way a screen row does, through LPActivityUtil with a map of id,
 * status and sn. Checks the header texts, the screen icon and the tab titles, which depend on the
 * screen's flags. The helpers take the first child of moPagerTab as the strip of title TextViews.
 * Tapping a title must move the ViewPager, and the page is found among the fragments by its "tab"
 * argument.
 */
package com.sytadex.noc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoza.utils.LPActivityUtil;
import com.sytadex.noc.activity.DeviceDetailsActivity;
import com.sytadex.noc.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * Device details: the header and the tabs a screen's flags give, opened from a screen row as ScreenFragment does.
 */
public class DeviceDetailsTest extends NocTestBase {

    /** Signs in and opens a screen row's details the way ScreenFragment's OnGotoItemInfo does. */
    static DeviceDetailsActivity open(int piId, int piStatus) {
        DeviceDetailsActivity loAct = details(signIn(), piId, piStatus);
        // The ViewPager gets its adapter only after the details load, so waiting for it means the
        // tabs are built.
        waitFor(() -> ((ViewPager) loAct.findViewById(R.id.moViewPager)).getAdapter() != null);
        return loAct;
    }

    static DeviceDetailsActivity details(LoginActivity poLogin, int piId, int piStatus) {
        HashMap<String, Object> lmRow = new HashMap<>();
        lmRow.put("id", piId);
        lmRow.put("status", piStatus);
        // The serial is "SN" plus the id padded to four digits; id 2 gives SN0002.
        lmRow.put("sn", String.format("SN%04d", piId));
        LPActivityUtil.startActivity(poLogin, DeviceDetailsActivity.class, lmRow);
        return next(poLogin, DeviceDetailsActivity.class);
    }

    static ViewGroup strip(DeviceDetailsActivity poAct) {
        // The strip is the first child of the tab view, and its children are read as one TextView
        // per tab.
        return (ViewGroup) ((ViewGroup) poAct.findViewById(R.id.moPagerTab)).getChildAt(0);
    }

    static List<String> tabs(DeviceDetailsActivity poAct) {
        List<String> llTabs = new ArrayList<>();
        for (int i = 0; i < strip(poAct).getChildCount(); i++) {
            llTabs.add(((TextView) strip(poAct).getChildAt(i)).getText().toString());
        }
        return llTabs;
    }

    /** Taps the tab with that title; returns the page the ViewPager made for it. */
    static Fragment tab(DeviceDetailsActivity poAct, String psTitle) {
        int liIndex = tabs(poAct).indexOf(psTitle);
        assertTrue(psTitle, liIndex >= 0);
        strip(poAct).getChildAt(liIndex).performClick();
        assertEquals(liIndex, ((ViewPager) poAct.findViewById(R.id.moViewPager)).getCurrentItem());
        for (Fragment loFragment : poAct.getSupportFragmentManager().getFragments()) {
            // Null entries in the fragment list are skipped. A page matches when its "tab"
            // argument equals the tapped title, and it must already have a view.
            if (loFragment != null && psTitle.equals(loFragment.getArguments().getString("tab"))) {
                assertNotNull(loFragment.getView());
                return loFragment;
            }
        }
        throw new AssertionError("no page for " + psTitle);
    }

    static ListView list(Fragment poFragment) {
        return (ListView) poFragment.getView().findViewById(R.id.lpListView);
    }

    /** Rows of the page's list (its adapter's data, without the list's headers and footers). */
    static int rows(Fragment poFragment) {
        ListView loList = list(poFragment);
        // The adapter's count includes header and footer views. With 3 items and one header, the
        // method returns 2 rows.
        return loList.getAdapter().getCount() - loList.getHeaderViewsCount() - loList.getFooterViewsCount();
    }

    /** Row i as the list's adapter draws it. */
    static View row(Fragment poFragment, int piRow) {
        ListView loList = list(poFragment);
        // The header count is added so that row 0 is the first data row, not a header.
        return loList.getAdapter().getView(loList.getHeaderViewsCount() + piRow, null, loList);
    }

    static int icon(DeviceDetailsActivity poAct) {
        // Returns the resource id the screen image's drawable was created from, which tells which
        // state icon was chosen.
        return shadowOf(((ImageView) poAct.findViewById(R.id.moIvScreen)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailsShowTheScreenAndATapOnATabShowsItsPage() {
        DeviceDetailsActivity loAct = open(1, 1);
        assertEquals("Plaza East", text(loAct, R.id.moTvScreenName));
        assertEquals("1 Plaza Road, East Side", text(loAct, R.id.moTvAddr));
        assertEquals("Screen: Online", text(loAct, R.id.moTvScreenIsOnline));
        assertEquals("PLC：Online", text(loAct, R.id.moTvPLCStatus));
        assertTrue(loAct.findViewById(R.id.moTvPLCStatus).isShown());
        // The time text must follow "Updated: " and contain four consecutive digits somewhere.
        assertTrue(text(loAct, R.id.moTvTime).matches("Updated: .*\\d{4}.*"));
        assertEquals(R.drawable.icon_normal_screen, icon(loAct));
        assertEquals(Arrays.asList("Screen Brightness", "Control", "PLC", "Panel", "DVI", "Brightness Sensor", "Monitor",
                "Log", "Warning", "Report Form", "Player Capture"), tabs(loAct));

        Fragment loPage = tab(loAct, "Warning");
        // Warning is at index 8 in the tab list above, so its title view in the strip must be
        // selected.
        assertTrue(strip(loAct).getChildAt(8).isSelected());
        assertTrue(loPage.getUserVisibleHint());
        // The page's rows load asynchronously; screen 1 is expected to have two warnings.
        waitFor(() -> rows(loPage) == 2);
        assertEquals("High temperature", text(row(loPage, 0), R.id.loTvWarnType));
    }

    @Test
    public void tabsFollowTheScreenFlagsAndTheHeaderItsState() {
        DeviceDetailsActivity loAct = open(10, 2); // S only, exception, online
        // For this screen the PLC, DVI, Monitor, Report Form and Player Capture tabs are absent.
        assertEquals(Arrays.asList("Screen Brightness", "Control", "Panel", "Brightness Sensor", "Log", "Warning"),
                tabs(loAct));
        assertEquals(R.drawable.icon_exception_screen, icon(loAct));
        assertEquals("PLC：Offline", text(loAct, R.id.moTvPLCStatus));

        loAct = open(4, 1); // SDC: no PLC tab, DVI and Monitor
        assertEquals(Arrays.asList("Screen Brightness", "Control", "Panel", "DVI", "Brightness Sensor", "Monitor", "Log",
                "Warning"), tabs(loAct));

        loAct = open(12, 2); // player only, offline
        // A player-only screen shows just the two player tabs, and none of the screen's tabs.
        assertEquals(Arrays.asList("Report Form", "Player Capture"), tabs(loAct));
        assertEquals("Screen: Offline", text(loAct, R.id.moTvScreenIsOnline));
        assertEquals("Station North Platform", text(loAct, R.id.moTvScreenName));
    }
}
