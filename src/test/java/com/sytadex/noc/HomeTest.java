/*
 * Signs in through LoginActivity, follows the intent it started to HomeActivity, and drives Home's
 * drawer, normal and exception tabs, row swipes, paging footer, pull-to-refresh, search, help and
 * about screens against the test server. The helpers find the list of whichever tab fragment is
 * visible and count its screens without the header and footer views. They also draw the window
 * frame by frame, so that scrolls and animations settle before any row is read. Tests that need
 * lists of an exact size first register a fresh user with a direct form POST, then give it normal
 * and exception screens through the server's addScreens.
 */
package com.sytadex.noc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoza.security.MD5;
import com.sytadex.noc.activity.AboutActivity;
import com.sytadex.noc.activity.DeviceDetailsActivity;
import com.sytadex.noc.activity.HelpActivity;
import com.sytadex.noc.activity.HomeActivity;
import com.sytadex.noc.activity.RemoteActivity;
import com.sytadex.noc.activity.SearchActivity;
import com.sytadex.noc.activity.SettingActivity;
import com.sytadex.noc.utils.DUrl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Home jobs against the server stand-in: the drawer, the normal and exception screen lists, search, help, about.
 */
public class HomeTest extends NocTestBase {

    // ------------------------------------------------------------------ helpers

    /** Signs in through the login screen, opens Home from it and waits for its first list. */
    private static HomeActivity home(String psAccount, String psPassword) {
        // next asserts that the LoginActivity started HomeActivity, then starts it. The wait
        // covers the first list request Home sends.
        HomeActivity loHome = next(signIn(psAccount, psPassword), HomeActivity.class);
        waitFor(() -> loaded(loHome));
        return loHome;
    }

    /** A fresh registered user (password "pw123456") with screens of status 1 and 2 from the stand-in. */
    private static String newUser(int piNormal, int piException) throws Exception {
        // The nanoTime in the address gives each call a distinct account on the shared server, so
        // its lists hold only the screens added here.
        String lsUser = "home" + System.nanoTime() + "@test.com";
        // The form carries the MD5 of the password, while signing in later types the plain
        // "pw123456".
        post(DUrl.REGISTER, "username=" + lsUser + "&password=" + MD5.md5("pw123456"));
        // Status 1 screens fill the normal tab and status 2 screens fill the exception tab, as the
        // list sizes in the tests below show.
        server.addScreens(lsUser, piNormal, 1);
        server.addScreens(lsUser, piException, 2);
        return lsUser;
    }

    /** The list of the tab on show. */
    private static ListView list(HomeActivity poHome) {
        // The visible fragment is the tab on show. The helper returns null while no fragment is
        // visible yet.
        for (Fragment loFrag : poHome.getSupportFragmentManager().getFragments()) {
            if (loFrag.isVisible()) {
                return (ListView) loFrag.getView().findViewById(R.id.lpListView);
            }
        }
        return null;
    }

    /** The tab on show has its list or its empty text. */
    private static boolean loaded(HomeActivity poHome) {
        ListView loList = list(poHome);
        // The adapter count includes the list's header and footer views, so a count above 2 is
        // taken to mean a screen has arrived. An empty list counts as loaded only once its no-data
        // text is shown.
        return loList != null && (loList.getAdapter().getCount() > 2 || empty(poHome).isShown());
    }

    /** The empty text of the tab on show. */
    private static TextView empty(HomeActivity poHome) {
        // The no-data text sits beside the list and is found through the list's parent.
        return ((View) list(poHome).getParent()).findViewById(R.id.mTvNoData);
    }

    /** The rows on show (header and footer left out). */
    private static List<View> rows(ListView poList) {
        // Frames are drawn first, so the children and the first visible position match the current
        // scroll.
        frames(poList);
        List<View> llRows = new ArrayList<>();
        for (int i = 0; i < poList.getChildCount(); i++) {
            // getChildAt covers only the visible children. Adding the first visible position maps
            // child i to its adapter position, which must then fall outside the header and footer
            // ranges. For example, with one header and first position 0, child 0 is the header and
            // is skipped.
            int liPos = poList.getFirstVisiblePosition() + i;
            if (liPos >= poList.getHeaderViewsCount() && liPos < poList.getCount() - poList.getFooterViewsCount()) {
                llRows.add(poList.getChildAt(i));
            }
        }
        return llRows;
    }

    /** Draws the window for a second, frame by frame as the screen does: drawing advances the animations. */
    private static void frames(View poView) {
        View loRoot = poView.getRootView();
        // The bitmap takes the root view's size, so the window must already be laid out, which
        // start's visible() does.
        Canvas loCanvas = new Canvas(Bitmap.createBitmap(loRoot.getWidth(), loRoot.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms give one second of looper time, with a draw after each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            loRoot.draw(loCanvas);
        }
    }

    /** The screens listed (header and footer left out). */
    private static int count(ListView poList) {
        return poList.getCount() - poList.getHeaderViewsCount() - poList.getFooterViewsCount();
    }

    private static String title(Activity poAct) {
        return text(poAct, R.id.lpTitleText);
    }

    private static void touch(View poView, int piAction, float pfX, float pfY) {
        // Down time, event time and meta state are all 0. Only the action and the coordinates
        // matter here.
        MotionEvent loEvent = MotionEvent.obtain(0, 0, piAction, pfX, pfY, 0);
        poView.dispatchTouchEvent(loEvent);
        // The event is returned to MotionEvent's pool once dispatched.
        loEvent.recycle();
    }

    private static void tab(HomeActivity poHome, int piId) {
        click(poHome, piId);
        waitFor(() -> loaded(poHome));
        // The extra frames let the tab switch finish before any rows are read.
        frames(poHome.getWindow().getDecorView());
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeDrawerOpensItsScreensAndBackTwiceExits() throws Exception {
        HomeActivity loHome = home(DEMO_ACCOUNT, DEMO_PASSWORD);
        DrawerLayout loDrawer = loHome.findViewById(R.id.moDrawerL);
        View loLeft = loHome.findViewById(R.id.moRlLeftView);
        click(loHome, R.id.moIvMenu);
        // The drawer slides, so frames are drawn before it is asked whether it is open.
        frames(loDrawer);
        assertTrue(loDrawer.isDrawerOpen(loLeft));
        // The nickname is filled by a request, so it is awaited. The role and account are read
        // after it.
        waitFor(() -> "Demo".equals(((TextView) loHome.findViewById(R.id.moTvNickname)).getText().toString()));
        assertEquals("Administrator", ((TextView) loHome.findViewById(R.id.moTvRole)).getText().toString());
        assertEquals(DEMO_ACCOUNT, ((TextView) loHome.findViewById(R.id.moTvAccount)).getText().toString());
        click(loHome, R.id.moIvMenu);
        frames(loDrawer);
        assertFalse(loDrawer.isDrawerOpen(loLeft));

        // Each drawer entry starts an activity, and next checks its class before starting it.
        click(loHome, R.id.moTvSetting);
        assertEquals("Settings", title(next(loHome, SettingActivity.class)));
        click(loHome, R.id.moIvSearch);
        assertEquals("Search", title(next(loHome, SearchActivity.class)));
        click(loHome, R.id.moTvHelp);
        assertHelp(next(loHome, HelpActivity.class), "_us");
        click(loHome, R.id.moTvAbout);
        AboutActivity loAbout = next(loHome, AboutActivity.class);
        assertEquals("About", title(loAbout));
        ArrayList<View> llTexts = new ArrayList<>();
        // At least one view containing "Sytadex" must exist, since get(0) throws on an empty list,
        // and the first match must be on screen.
        loAbout.getWindow().getDecorView().findViewsWithText(llTexts, "Sytadex", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(llTexts.get(0).isShown());

        // back once warns, twice within two seconds exits
        KeyEvent loBack = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        loHome.dispatchKeyEvent(loBack);
        assertEquals(loHome.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Thread.sleep(2100); // the app reads the wall clock
        // After the two-second window has passed, this press counts as a first press again and
        // warns again.
        loHome.dispatchKeyEvent(loBack);
        assertEquals(loHome.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(loHome.isFinishing());
        // A third press within two seconds of the second finishes Home.
        loHome.dispatchKeyEvent(loBack);
        assertTrue(loHome.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void helpInChinaShowsTheChineseImages() {
        HomeActivity loHome = home(DEMO_ACCOUNT, DEMO_PASSWORD);
        click(loHome, R.id.moTvHelp);
        // The Chinese locale uses the unsuffixed help drawables.
        assertHelp(next(loHome, HelpActivity.class), "");
    }

    private static void assertHelp(HelpActivity poHelp, String psSuffix) {
        // Each of the seven images must come from "help" + number + suffix. For example, under the
        // default locale moIvHelp3 must come from "help3_us". If no such drawable exists,
        // getIdentifier gives 0 and the check fails.
        int[] liIds = {R.id.moIvHelp1, R.id.moIvHelp2, R.id.moIvHelp3, R.id.moIvHelp4, R.id.moIvHelp5,
                R.id.moIvHelp6, R.id.moIvHelp7};
        for (int i = 0; i < liIds.length; i++) {
            ImageView loImage = poHelp.findViewById(liIds[i]);
            assertEquals(poHelp.getResources().getIdentifier("help" + (i + 1) + psSuffix, "drawable",
                    poHelp.getPackageName()), shadowOf(loImage.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tabsListTheScreensOfTheirStatus() {
        HomeActivity loHome = home(DEMO_ACCOUNT, DEMO_PASSWORD);
        // The demo account lists six normal screens at first.
        assertEquals(6, count(list(loHome)));
        List<View> llRows = rows(list(loHome));
        View loRow = llRows.get(2);
        assertEquals("Airport T2 Departures", text(loRow, R.id.moTvScreen));
        assertEquals("Status: Online", text(loRow, R.id.moTvStatus));
        assertEquals("Current brightness: 56", text(loRow, R.id.moTvBrightness));
        assertEquals("Terminal 2, Departures Hall", text(loRow, R.id.moTvAddr));
        assertEquals(R.drawable.icon_normal_screen,
                shadowOf(((ImageView) loRow.findViewById(R.id.moIvScreen)).getDrawable()).getCreatedFromResId());

        more(list(loHome), 7); // 6 of the first page's 10 are normal, the 7th is on the next page
        // Once the last normal screen has arrived, the footer is no longer shown.
        assertFalse(end(list(loHome)).isShown());

        tab(loHome, R.id.moTvTitleException);
        assertEquals(4, count(list(loHome)));
        llRows = rows(list(loHome));
        loRow = llRows.get(1);
        assertEquals("Station North Gate", text(loRow, R.id.moTvScreen));
        assertEquals("Status: Offline", text(loRow, R.id.moTvStatus));
        // Offline rows hide their brightness.
        assertFalse(loRow.findViewById(R.id.moTvBrightness).isShown());
        assertEquals(R.drawable.icon_exception_screen,
                shadowOf(((ImageView) loRow.findViewById(R.id.moIvScreen)).getDrawable()).getCreatedFromResId());
        // The exception tab grows from 4 to 5 screens with its next page.
        more(list(loHome), 5);

        // recreated (a change it does not handle itself), Home keeps its two lists, the exception one on show
        ActivityController<HomeActivity> loController = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        tab(loController.get(), R.id.moTvTitleException);
        HomeActivity loAgain = loController.recreate().get();
        waitFor(() -> loaded(loAgain));
        // After recreation the fragment manager must hold exactly the two restored tab fragments,
        // not extra copies.
        assertEquals(2, loAgain.getSupportFragmentManager().getFragments().size());
        assertEquals(4, count(list(loAgain)));
        // The normal tab of the recreated Home still holds its first six screens.
        tab(loAgain, R.id.moTvTitleNormal);
        assertEquals(6, count(list(loAgain)));
    }

    /** Taps the footer at the end of the list and waits until it holds piCount screens. */
    private static void more(ListView poList, int piCount) {
        View loFooter = end(poList);
        // The footer must be shown before the tap, or the wait below would be waiting on a page
        // that was never asked for.
        assertTrue(loFooter.isShown());
        loFooter.performClick();
        waitFor(() -> count(poList) == piCount);
    }

    @Test
    public void rowTapOpensDetailsAndLeftSwipeRevealsSetWhichOpensRemote() {
        HomeActivity loHome = home(DEMO_ACCOUNT, DEMO_PASSWORD);
        View loRow = rows(list(loHome)).get(1);
        // A plain tap opens the details of screen "2".
        swipe(loRow, 0);
        assertEquals("2", shadowOf(loHome).getNextStartedActivity().getStringExtra("id"));
        swipe(loRow, 2); // a tap whose finger slips a little
        assertEquals("2", shadowOf(loHome).getNextStartedActivity().getStringExtra("id"));

        // A 100 px drag to the left scrolls the row open and uncovers the set button.
        swipe(loRow, 100);
        assertTrue(loRow.getScrollX() > 0);
        loRow.findViewById(R.id.moLlSet).performClick();
        Intent loIntent = shadowOf(loHome).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), loIntent.getComponent().getClassName());
        // The id is compared through String.valueOf, so whatever type the map stores for it, it
        // must print as "2".
        assertEquals("2", String.valueOf(((HashMap<?, ?>) loIntent.getSerializableExtra("screen_info")).get("id")));

        // the next press folds the set button away, the tap after it opens the details again
        swipe(loRow, 0);
        assertEquals(0, loRow.getScrollX());
        // Folding the row back starts nothing.
        assertNull(shadowOf(loHome).getNextStartedActivity());
        swipe(loRow, 0);
        Intent loDetails = shadowOf(loHome).getNextStartedActivity();
        assertEquals(DeviceDetailsActivity.class.getName(), loDetails.getComponent().getClassName());
        assertEquals("2", loDetails.getStringExtra("id"));
    }

    /** Touches the row down and lifts the finger piDx px to the left of it (0: a tap). */
    private static void swipe(View poRow, int piDx) {
        // The finger goes down at (200, 10) and lifts at 200 - piDx. For example, swipe(row, 100)
        // lifts at x 100.
        touch(poRow, MotionEvent.ACTION_DOWN, 200, 10);
        touch(poRow, MotionEvent.ACTION_UP, 200 - piDx, 10);
        frames(poRow);
    }

    @Test
    public void listsWithoutScreensShowTheirText() throws Exception {
        // With no screens of either status, both tabs show their no-data text.
        HomeActivity loHome = home(newUser(0, 0), "pw123456");
        // The normal tab's text is already shown here, because loaded waited for it.
        assertEquals("There are no normal screens", empty(loHome).getText().toString());
        tab(loHome, R.id.moTvTitleException);
        assertTrue(empty(loHome).isShown());
        assertEquals("There are no abnormal screens", empty(loHome).getText().toString());
    }

    @Test
    public void fullPagesLoadTheNextUntilTheEndAndPullRefreshes() throws Exception {
        // Twenty normal screens fill two pages of 10, and the one exception screen is added after
        // them.
        HomeActivity loHome = home(newUser(20, 1), "pw123456");
        ListView loList = list(loHome);
        assertEquals(10, count(loList));
        // The offline call fails with an IOException. more must still reach 20 screens, which
        // shows the failed page is asked for again rather than skipped.
        offline(() -> end(loList).performClick()); // the failed page is the one loaded next
        more(loList, 20);
        // Ids run on across the page boundary. If the first id is N, the twentieth must be N + 19.
        assertEquals(Integer.parseInt(id(loList, 0)) + 19, Integer.parseInt(id(loList, 19))); // page 1 follows page 0
        View loFooter = end(loList);
        assertTrue(loFooter.isShown());
        loFooter.performClick();
        // The third page is empty, so the footer hides and the no_more_data toast appears.
        waitFor(() -> !loFooter.isShown());
        assertEquals(loHome.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        loList.setSelection(0);
        frames(loList);
        pull(loList);
        // Pulling down reloads from the first page, leaving 10 screens and the footer shown again.
        waitFor(() -> count(loList) == 10 && end(loList).isShown());

        // With no active network info, the pull gives the net_no toast. The toast is checked right
        // after the pull, with no waitFor.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        loList.setSelection(0);
        frames(loList);
        pull(loList);
        assertEquals(loHome.getString(R.string.net_no), ShadowToast.getTextOfLatestToast());

        tab(loHome, R.id.moTvTitleException); // its one screen comes after two pages of normal ones
        assertEquals(1, count(list(loHome)));
    }

    private static String id(ListView poList, int piIndex) {
        // The item is read at piIndex + 1, skipping the header at position 0.
        return String.valueOf(((HashMap<?, ?>) poList.getItemAtPosition(piIndex + 1)).get("id"));
    }

    /** Scrolls to the end of the list; returns its footer. */
    private static View end(ListView poList) {
        // The last position belongs to the footer, so selecting it scrolls to the end of the list.
        poList.setSelection(poList.getCount() - 1);
        frames(poList);
        return poList.findViewById(R.id.xlistview_footer_content);
    }

    /** Drags the list down from its top past the refresh threshold and lets go. */
    private static void pull(ListView poList) {
        // One down event at y 10 is followed by 12 moves from 60 to 610 in 50 px steps, a 600 px
        // drag, before the finger is lifted.
        for (int liY = 10; liY <= 610; liY += 50) {
            touch(poList, liY == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, liY);
        }
        touch(poList, MotionEvent.ACTION_UP, 100, 610);
    }

    @Test
    public void searchListsScreensWhoseNameContainsTheWords() {
        HomeActivity loHome = home(DEMO_ACCOUNT, DEMO_PASSWORD);
        click(loHome, R.id.moIvSearch);
        SearchActivity<?> loSearch = next(loHome, SearchActivity.class);
        EditText loKeywords = loSearch.findViewById(R.id.moEtKeywords);
        ListView loList = loSearch.findViewById(R.id.lpListView);
        loKeywords.setText("Airport T1");
        waitFor(() -> { // until the screens have come
            // The search is sent again on every poll, so it keeps repeating until a response has
            // filled the list.
            loKeywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            return count(loList) > 0;
        });
        List<View> llRows = rows(loList);
        assertEquals(2, llRows.size());
        assertEquals("Airport T1 Arrivals", text(llRows.get(0), R.id.moTvScreen));
        assertEquals("Airport T1 Baggage Hall", text(llRows.get(1), R.id.moTvScreen));
        loKeywords.setText("Gate");
        // The second search is read after the one second of drawn frames inside rows, not through
        // waitFor.
        loKeywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        llRows = rows(loList);
        assertEquals(2, llRows.size());
        assertEquals("Station North Gate", text(llRows.get(0), R.id.moTvScreen));
        assertEquals("Stadium Main Gate", text(llRows.get(1), R.id.moTvScreen));

        // Clearing empties the keywords. llRows still holds the row views from the Gate search, so
        // tapping the second one must open screen "9".
        click(loSearch, R.id.moTvClear);
        assertEquals("", loKeywords.getText().toString());
        swipe(llRows.get(1), 0);
        assertEquals("9", shadowOf(loSearch).getNextStartedActivity().getStringExtra("id"));
    }
}
