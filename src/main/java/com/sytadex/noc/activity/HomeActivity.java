/*
 * Runs the main screen: a side drawer that shows the user's details and links to the settings,
 * help and about screens, plus two tabs that swap a normal-status and an exception-status
 * ScreenFragment inside one container. The fragments live in a two-slot array indexed by the tab
 * constants. init reuses any fragments restored after recreation, or else adds the normal one.
 * changeTab creates the other fragment the first time it is needed and swaps fragments by hiding
 * one and then showing or adding the next. After setup a user-info request is sent; onResponse
 * unwraps the result envelope and passes successful data to onSuccessResponse, which fills the
 * drawer labels.
 */
package com.sytadex.noc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoza.net.NetUtils;
import com.ralnoza.ui.fragment.activity.LPNetFragmentActivity;
import com.ralnoza.utils.LPActivityUtil;
import com.ralnoza.utils.LPAppManager;
import com.ralnoza.utils.LPAppUtil;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.ralnoza.utils.LPTextUtil;
import com.ralnoza.utils.LPToastUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.application.NocApp;
import com.sytadex.noc.fragment.ScreenFragment;
import com.sytadex.noc.utils.DConstants;
import com.sytadex.noc.utils.DResultCodes;
import com.sytadex.noc.utils.DUrl;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends LPNetFragmentActivity {

	/**
	 * Fragment most recently switched to by switchFragment, compared against the target so that a
	 * repeated switch to the same fragment does nothing; it stays null until the first tab change.
	 */
	private Fragment mFragmnet;
	/**
	 * Slots are indexed by MENU_INDEX_NOMAL and MENU_INDEX_EXCEPTION and stay null until that
	 * tab's fragment is restored or created.
	 */
	private Fragment[] moScreenFrags = new Fragment[2];
	/**
	 * Index of the selected tab; getFragment also reads it to find the fragment to hide when
	 * switching.
	 */
	private int miFragNum = 0;
	public static final int MENU_INDEX_NOMAL = 0;// 正常
	public static final int MENU_INDEX_EXCEPTION = 1;// 异常

	private DrawerLayout moDrawerL;
	private LinearLayout moLlLeftView;
	private ImageView moIvMenu;
	private TextView[] moTvTabs;
	private ImageView moIvSearch;
	/**
	 * Mirrors the drawer state so the menu icon can toggle it; the drawer listener keeps it in
	 * step when the drawer is swiped open or shut.
	 */
	private boolean mbIsOpen = false;
	private TextView moTvNickname;
	private TextView moTvSetting;
	private TextView moTvHelp;
	private TextView moTvAbout;
	private TextView moTvRole;
	private TextView moTvAccount;
	private String[] msRole;
	/**
	 * Set in setDataToView and cleared in onDestroy only while it still points to that instance,
	 * so clearAct can finish the live home screen from elsewhere.
	 */
	public static FragmentActivity moAct;// 当前activity

	@Override
	public int getContentView() {
		return R.layout.act_home;
	}

	@Override
	public void initView() {
		moIvMenu = get(R.id.moIvMenu);
		this.moTvTabs = new TextView[] { get(R.id.moTvTitleNormal),
				get(R.id.moTvTitleException) };
		moIvSearch = get(R.id.moIvSearch);
		moDrawerL = get(R.id.moDrawerL);
		moLlLeftView = get(R.id.moRlLeftView);
		moTvNickname = get(R.id.moTvNickname);
		moTvSetting = get(R.id.moTvSetting);
		moTvHelp = get(R.id.moTvHelp);
		moTvAbout = get(R.id.moTvAbout);
		moTvRole = get(R.id.moTvRole);
		moTvAccount = get(R.id.moTvAccount);
	}

	@Override
	public void setDataToView() {
		super.setDataToView();
		moAct = this;
		moDrawerL.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		DrawerLayout.LayoutParams loParams = (DrawerLayout.LayoutParams) moLlLeftView.getLayoutParams();
		// The drawer takes four fifths of the screen width, dividing first in integers: a device
		// width of 1080 gives 1080 / 5 * 4 = 864.
		loParams.width = LPAppUtil.getDeviceWidth(this) / 5 * 4;
		// Role labels are looked up by the integer "role" field of the user-info response.
		msRole = getResources().getStringArray(R.array.role);
	}

	@Override
	public void init(Bundle bundle) {
		((NocApp) getApplicationContext()).addHomeAct(this);
		// On a fresh start the bundle is null, so no fragment list is read and the normal tab is
		// built below.
		List<Fragment> llFrags = bundle == null ? null : getSupportFragmentManager().getFragments();
		if (llFrags != null) { // 重建时沿用已恢复的fragment, 不再重复add
			// Each restored fragment fills the slot matching its list position, and the last one
			// that is not hidden becomes the selected tab.
			for (int i = 0; i < llFrags.size(); i++) {
				moScreenFrags[i] = llFrags.get(i);
				if (!moScreenFrags[i].isHidden()) {
					miFragNum = i;
				}
			}
			changeTabView(miFragNum);
		}
		// A normal-tab fragment is created and added only when none was restored, which avoids
		// adding a second copy after recreation.
		if (moScreenFrags[0] == null) {
			miFragNum = MENU_INDEX_NOMAL;
			if (moScreenFrags[0] == null) {
				moScreenFrags[0] = new ScreenFragment<Object>(DConstants.SCREEN_STATUS_NORMAL);
			}

			// The add is posted to the current thread's message queue, so the commit runs after
			// init returns.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					FragmentManager mFragmentManager = getSupportFragmentManager();
					FragmentTransaction mFragementTransaction = mFragmentManager.beginTransaction();
					mFragementTransaction.add(R.id.moFlContent, moScreenFrags[0]).commit();
				}
			});
		}
		// Fills the drawer with user details; the true flag is passed on to the request as isShow.
		getUserInfo(true);
	}

	@Override
	public void setListener() {
		super.setListener();
		moIvMenu.setOnClickListener(this);
		for (TextView loTvTab : moTvTabs) {
			loTvTab.setOnClickListener(this);
		}
		moIvSearch.setOnClickListener(this);
		moDrawerL.setDrawerListener(new onDrawerChangeListenenr());
		moTvSetting.setOnClickListener(this);
		moTvHelp.setOnClickListener(this);
		moTvAbout.setOnClickListener(this);
	}

	@Override
	public void onLPonClick(View view) {
		super.onLPonClick(view);
		switch (view.getId()) {
		case R.id.moIvMenu:
			// Toggles the drawer using the tracked state rather than asking the DrawerLayout.
			if (!mbIsOpen) {
				moDrawerL.openDrawer(moLlLeftView);
				mbIsOpen = true;
			} else {
				moDrawerL.closeDrawer(moLlLeftView);
				mbIsOpen = false;
			}
			break;
		case R.id.moTvTitleNormal:
			changeTab(MENU_INDEX_NOMAL);
			break;
		case R.id.moTvTitleException:
			changeTab(MENU_INDEX_EXCEPTION);
			break;
		case R.id.moIvSearch:
			LPActivityUtil.startActivity(this, SearchActivity.class, null);
			break;
		case R.id.moTvSetting:
			LPActivityUtil.startActivity(this, SettingActivity.class, null);
			break;
		case R.id.moTvHelp:
			LPActivityUtil.startActivity(this, HelpActivity.class, null);
			break;
		case R.id.moTvAbout:
			LPActivityUtil.startActivity(this, AboutActivity.class, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Tab切换
	 * 
	 * @param piTag
	 */
	private void changeTab(final int piTag) {
		// Reselecting the active tab does nothing. A missing fragment is created with the status
		// that matches the tab, and any index other than normal gets the exception status.
		if (miFragNum != piTag) {
			if (moScreenFrags[piTag] == null) {
				switch (piTag) {
				case MENU_INDEX_NOMAL:
					moScreenFrags[piTag] = new ScreenFragment<Object>(DConstants.SCREEN_STATUS_NORMAL);
					break;
				default:
					moScreenFrags[piTag] = new ScreenFragment<Object>(DConstants.SCREEN_STATUS_EXCEPTION);
					break;
				}
			}
			// getFragment runs before miFragNum changes, so it returns the outgoing fragment. The
			// transaction itself runs later from the posted runnable, while the tab styling
			// updates at once.
			switchFragment(getFragment(), moScreenFrags[piTag]);

			miFragNum = piTag;
			changeTabView(miFragNum);
		}
	}

	private void switchFragment(final Fragment from, final Fragment to) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (mFragmnet != to) {
					mFragmnet = to;
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					// A fragment is added only once and afterwards only hidden and shown, so each
					// tab keeps its view and state across switches.
					if (!to.isAdded()) { // 先判断是否被add过
						transaction.hide(from).add(R.id.moFlContent, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
					} else {
						transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
					}
				}
			}
		});
	}

	/**
	 * 根据当前的num获取对应的fragment
	 * 
	 * @return
	 */
	private Fragment getFragment() {
		// Returns null for any index other than the two tab constants.
		Fragment loFrag = null;
		switch (miFragNum) {
		case MENU_INDEX_NOMAL:
			loFrag = moScreenFrags[MENU_INDEX_NOMAL];
			break;
		case MENU_INDEX_EXCEPTION:
			loFrag = moScreenFrags[MENU_INDEX_EXCEPTION];
			break;
		default:
			break;
		}
		return loFrag;
	}

	/**
	 * 设置选中tab的view
	 * 
	 * @param piTag
	 */
	private void changeTabView(int piTag) {
		// Any value other than MENU_INDEX_NOMAL styles the exception tab as the selected one.
		if (piTag == MENU_INDEX_NOMAL) {
			moTvTabs[0].setTextColor(ContextCompat.getColor(this, R.color.title_bg));
			moTvTabs[0].setBackgroundResource(R.drawable.shape_title_normal_white);

			moTvTabs[1].setTextColor(ContextCompat.getColor(this, android.R.color.white));
			moTvTabs[1].setBackgroundResource(R.drawable.shape_title_exception_green);
		} else {
			moTvTabs[0].setTextColor(ContextCompat.getColor(this, android.R.color.white));
			moTvTabs[0].setBackgroundResource(R.drawable.shape_title_normal_green);

			moTvTabs[1].setTextColor(ContextCompat.getColor(this, R.color.title_bg));
			moTvTabs[1].setBackgroundResource(R.drawable.shape_title_exception_white);
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit the app. For example, a press at t shows the
			// toast; a second press at t+1500 exits, while one at t+2500 shows the toast again and
			// restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), R.string.click_again_to_exit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				LPAppManager.getAppManager().AppExit(this);
			}
			// The back key is consumed in both cases, so the activity is never simply closed by
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes whichever HomeActivity is currently registered in moAct, and does nothing when none
	 * is.
	 */
	public static void clearAct() {
		if (moAct != null) {
			moAct.finish();
		}
	}

	private class onDrawerChangeListenenr implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerClosed(View drawerView) {
			mbIsOpen = false;
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			mbIsOpen = true;
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

		}

		@Override
		public void onDrawerStateChanged(int newState) {

		}

	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo(boolean isShow) {
		// A request is sent only when a session token is stored; otherwise the drawer labels keep
		// their layout values.
		String lsSessionId = LPPrefsUtil.getInstance().getString("session_token");
		if (!LPTextUtil.isEmpty(lsSessionId)) {
			HashMap<String, String> lmParams = new HashMap<String, String>();
			lmParams.put("session_token", lsSessionId);
			NetUtils.sendPostReQuest(lmParams, DUrl.GET_USER_INFO, "get_user_info", this,
					isShow);
		}
	}

	@Override
	public void onResponse(Object tag, Object response) {
		try {
			// The response is parsed as JSON carrying rt_code, data and msg fields.
			JSONObject object = new JSONObject(String.valueOf(response));
			int rtCode = LPJsonUtil.getInt(object, "rt_code");
			if (rtCode == DResultCodes.SUCCESS) {
				String data = LPJsonUtil.getString(object, "data");
				onSuccessResponse(String.valueOf(tag), data);
			} else {
				 // When the session was kicked out, all preferences, including the session token,
				 // are cleared, every activity is finished and the login screen opens; the server
				 // message is still toasted afterward.
				 if(rtCode == DResultCodes.KICKED_OUT){
					 // Clear local data and return to login
					 LPPrefsUtil.getInstance().removeAll();
					 LPAppManager.getAppManager().finishAllActivity();
					 LPActivityUtil.startActivity(this, LoginActivity.class, null);
					 finish();
				 }
				LPToastUtil.show(LPJsonUtil.getString(object, "msg"));
				cancelLoadingDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON shows a generic system error instead of the server message.
			LPToastUtil.show(R.string.system_error);
		}
	}

	public void onSuccessResponse(Object tag, Object successResponse) {
		try {
			// Tags are compared as strings, and responses with any other tag are ignored.
			if (tag.toString().equals("get_user_info")) {
				JSONObject loJsonObject = new JSONObject(String.valueOf(successResponse));
				String lsNickname = LPJsonUtil.getString(loJsonObject, "nickname");
				// An empty nickname leaves the current label text unchanged.
				if (!LPTextUtil.isEmpty(lsNickname)) {
					moTvNickname.setText(lsNickname);
				}

				// The role integer indexes msRole directly, and a missing "role" key shows an
				// empty label.
				moTvRole.setText(loJsonObject.has("role") ? msRole[LPJsonUtil.getInt(
						loJsonObject, "role")] : "");
				moTvAccount.setText(LPJsonUtil.getString(loJsonObject, "username"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		((NocApp) getApplicationContext()).removeHomeAct();
		if (moAct == this) {
			moAct = null;
		}
		super.onDestroy();
	}
}
