/*
 * Collects an email and a password typed twice, checks them locally, and registers the account
 * with the server. On success the returned session token is saved in preferences and the screen
 * closes with RESULT_REGISTER for the caller.
 */
package com.sytadex.noc.activity;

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
import com.sytadex.noc.utils.Utils;
import com.sytadex.noc.utils.DUrl;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
	/**
	 * Result code set only after a successful registration has stored the session token.
	 */
	public static final int RESULT_REGISTER = 1001;
	private EditText moEtAccount, moEtPassword, moEtPasswordAgain;
	private TextView moTvRegister, moTvAgreement;

	@Override
	public int getTitleBarType() {
		return FLAG_TXT_BACK;
	}

	@Override
	public void initTitle() {
		this.setTitleText(R.string.register_account);
	}

	@Override
	public int getContentView() {
		return R.layout.act_register;
	}

	@Override
	public void initView() {
		this.moEtAccount = this.get(R.id.moEtAccount);
		this.moEtPassword = this.get(R.id.moEtPassword);
		this.moEtPasswordAgain = this.get(R.id.moEtPasswordAgain);
		this.moTvRegister = this.get(R.id.moTvRegister);
		this.moTvAgreement = this.get(R.id.moTvAgreement);
	}
	
	@Override
	public void setListener() {
		super.setListener();
		this.moTvRegister.setOnClickListener(this);
		this.moTvAgreement.setOnClickListener(this);
	}
	
	@Override
	public void onLPonClick(View view) {
		super.onLPonClick(view);
		switch (view.getId()) {
			case R.id.moTvAgreement:
				LPActivityUtil.startActivity(this, AgreementActivity.class, null);
				break;
			case R.id.moTvRegister:
				this.register();
				break;
		}
	}
	
	@Override
	public void onSuccessResponse(Object tag, Object successResponse) {
		if (tag.toString().equals("register")) {
			// The response is read as a string map and only its session_token is kept. It is
			// stored under the same preference key that the other screens send with their
			// requests.
			LPPrefsUtil.getInstance().putString("session_token",
					LPJsonUtil.<String>changeGsonToMap(String.valueOf(successResponse)).get("session_token"));
			this.setResult(RESULT_REGISTER);
			this.finish();
		}
	}

	private void register() {
		String lsAccount = this.moEtAccount.getText().toString().trim();
		String lsPwd = this.moEtPassword.getText().toString().trim();
		String lsPwdAgain = this.moEtPasswordAgain.getText().toString().trim();
		// Checks run in order and stop at the first failure: empty email, either password empty,
		// bad email format, then passwords that differ. Inputs are trimmed first, so text made
		// only of spaces counts as empty.
		if (LPTextUtil.isEmpty(lsAccount)) {
			LPToastUtil.show(R.string.hint_input_email);
			return;
		}
		if (LPTextUtil.isEmpty(lsPwd) || LPTextUtil.isEmpty(lsPwdAgain)) {
			LPToastUtil.show(R.string.hint_input_pwd);
			return;
		}
		if (!Utils.isEmailValid(lsAccount)) {
			LPToastUtil.show(R.string.hint_email_format_error);
			return;
		}
		if (!lsPwd.equals(lsPwdAgain)) {
			LPToastUtil.show(R.string.password_is_not_the_same);
			return;
		}
		
		HashMap<String, String> lmParams = new HashMap<>();
		lmParams.put("username", lsAccount);
		// The password is sent as its MD5 digest rather than as typed; the account is sent trimmed
		// as the username.
		lmParams.put("password", MD5.md5(lsPwd));
		NetUtils.sendPostReQuest(lmParams, DUrl.REGISTER, "register", this, true);
	}
}
