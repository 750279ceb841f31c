/*
 * Signs a user in with an email-format account and a password, and prefills both from AccountCache
 * when the remember option is on. A successful login stores the session token in preferences,
 * opens HomeActivity and finishes this screen. A registration that returns RegisterActivity's
 * success result also leads straight to HomeActivity.
 */
package com.sytadex.noc.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoza.net.NetUtils;
import com.ralnoza.security.MD5;
import com.ralnoza.utils.LPActivityUtil;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.ralnoza.utils.LPTextUtil;
import com.ralnoza.utils.LPToastUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.base.BaseActivity;
import com.sytadex.noc.utils.AccountCache;
import com.sytadex.noc.utils.Utils;
import com.sytadex.noc.utils.DUrl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private final static int REQUEST_REGISTER = 1000;
	private TextView moTvLogo;
	private EditText moEtAccount;
	private EditText moEtPassword;
	private TextView moTvLogin;
	private TextView moTvForgetPwd;
	private TextView moTvRegister;
	private View moVRemember;
	private TextView moTvRemember;

	@Override
	public int getContentView() {
		return R.layout.act_login;
	}

	@Override
	public void initView() {
		moTvLogo = get(R.id.moTvLogo);
		moEtAccount = get(R.id.moEtAccount);
		moEtPassword = get(R.id.moEtPassword);
		moTvLogin = get(R.id.moTvLogin);
		moTvForgetPwd = get(R.id.moTvForgetPwd);
		moTvRegister = get(R.id.moTvRegister);
		moVRemember = get(R.id.moVRemember);
		moTvRemember = get(R.id.moTvRemember);
	}

	@Override
	public void setDataToView() {
		super.setDataToView();
		// Builds the logo as HTML with three differently coloured letters separated by tab
		// characters.
		String lsLogo = "<font color='#ee0000'>N</font>\t\t<font color='#00cc00'>O</font>\t\t<font color='#0099ff'>C</font>";
		moTvLogo.setText(Html.fromHtml(lsLogo));
		// The fields are prefilled only when the remember flag was saved as true.
		if (AccountCache.getIsRemember(this)) {
			moVRemember.setSelected(true);
			moEtAccount.setText(AccountCache.getAccount(this));
			moEtPassword.setText(AccountCache.getPassword(this));
		}
	}

	@Override
	public void setListener() {
		super.setListener();
		moTvLogin.setOnClickListener(this);
		moTvForgetPwd.setOnClickListener(this);
		moTvRegister.setOnClickListener(this);
		moVRemember.setOnClickListener(this);
		moTvRemember.setOnClickListener(this);
	}

	@Override
	public void onLPonClick(View view) {
		super.onLPonClick(view);
		switch (view.getId()) {
		case R.id.moVRemember:
		case R.id.moTvRemember:
			remember();
			break;
		case R.id.moTvLogin:
			login();
			break;
		case R.id.moTvForgetPwd:
			LPActivityUtil.startActivity(this, ForgetPwdActivity.class, null);
			break;
		case R.id.moTvRegister:
			LPActivityUtil.startActivityForResult(this, RegisterActivity.class, null, REQUEST_REGISTER);
			break;
		default:
			break;
		}
	}

	private void login() {
		String lsAccount = moEtAccount.getText().toString().trim();
		String lsPwd = moEtPassword.getText().toString().trim();
		// Checks run in order (empty account, empty password, email format), and the first failure
		// shows its toast and sends no request.
		if (LPTextUtil.isEmpty(lsAccount)) {
			LPToastUtil.show(R.string.hint_input_email);
		} else if (LPTextUtil.isEmpty(lsPwd)) {
			LPToastUtil.show(R.string.hint_input_pwd);
		} else if (!Utils.isEmailValid(lsAccount)) {
			LPToastUtil.show(R.string.hint_email_format_error);
		} else {
			HashMap<String, String> lmParams = new HashMap<String, String>();
			lmParams.put("username", lsAccount);
			// The trimmed password is sent as its MD5 hash, never as entered.
			lmParams.put("password", MD5.md5(lsPwd));

			NetUtils.sendPostReQuest(lmParams, DUrl.LOGIN, "login", this, true);
		}
	}

	@Override
	public void onSuccessResponse(Object tag, Object successResponse) {
		try {
			if (tag.toString().equals("login")) {
				JSONObject loJsonObject = new JSONObject(String.valueOf(successResponse));
				// Saves the token under the key that HomeActivity.getUserInfo reads.
				LPPrefsUtil.getInstance().putString("session_token",
						LPJsonUtil.getString(loJsonObject, "session_token"));

				LPActivityUtil.startActivity(this, HomeActivity.class, null);

				// The remember flag is read at success time, so the latest toggle counts; the
				// untrimmed field text is cached, and nulls are stored when the option is off.
				if (AccountCache.getIsRemember(this)) {
					AccountCache.setAccount(this, moEtAccount.getText().toString());
					AccountCache.setPassword(this, moEtPassword.getText().toString());
				} else {
					AccountCache.setAccount(this, null);
					AccountCache.setPassword(this, null);
				}

				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_REGISTER reply to the register request skips login; any other result
		// leaves the user on this screen.
		if (requestCode == REQUEST_REGISTER && resultCode == RegisterActivity.RESULT_REGISTER) {
			LPActivityUtil.startActivity(this, HomeActivity.class, null);
			finish();
		}
	}

	private void remember() {
		// The new state is persisted at once, so it takes effect even if no login is attempted.
		moVRemember.setSelected(!moVRemember.isSelected());
		AccountCache.setIsRemember(this, moVRemember.isSelected());
	}
}
