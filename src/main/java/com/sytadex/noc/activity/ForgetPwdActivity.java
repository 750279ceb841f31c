/*
 * Lets a user request password recovery by email. The typed account is trimmed and checked for
 * being empty, then for email format, each failure showing its own hint. Only a valid address is
 * posted to the forget-password endpoint, and a success reply shows a confirmation toast while the
 * screen stays open.
 */
package com.sytadex.noc.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoza.net.NetUtils;
import com.ralnoza.utils.LPJsonUtil;
import com.ralnoza.utils.LPTextUtil;
import com.ralnoza.utils.LPToastUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.base.BaseActivity;
import com.sytadex.noc.utils.DResultCodes;
import com.sytadex.noc.utils.Utils;
import com.sytadex.noc.utils.DUrl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {
    private EditText moEtAccount;
    private TextView moTvFind;

    @Override
    public int getTitleBarType() {
        return FLAG_TXT_BACK;
    }

    @Override
    public void initTitle() {
        setTitleText(R.string.forget_pwd);
    }

    @Override
    public int getContentView() {
        return R.layout.act_forget_pwd;
    }

    @Override
    public void initView() {
        moEtAccount = get(R.id.moEtAccount);
        moTvFind = get(R.id.moTvFind);
    }

    @Override
    public void setListener() {
        super.setListener();
        
        moTvFind.setOnClickListener(this);
    }

    @Override
    public void onLPonClick(View view) {
        super.onLPonClick(view);
        
        switch (view.getId()) {
        case R.id.moTvFind:// 找回
            findPwd();
            break;
        }
    }

    /**
     * 发送邮件
     */
    private void findPwd() {
        // Trimming first means input of only spaces counts as empty and gets the "enter email"
        // hint rather than the format error.
        String lsAccount = moEtAccount.getText().toString().trim();
        if (LPTextUtil.isEmpty(lsAccount)) {
            LPToastUtil.show(R.string.hint_input_email);
        } else if (!Utils.isEmailValid(lsAccount)) {
            LPToastUtil.show(R.string.hint_email_format_error);
        } else {
            HashMap<String, String> lmParams = new HashMap<String, String>();
            // The email goes under the "username" key, and no session token is sent, since the
            // user is not signed in at this point.
            lmParams.put("username", lsAccount);
            NetUtils.sendPostReQuest(lmParams, DUrl.FORGET_PWD, "forget", this, true);
        }
    }

    @Override
    public void onResponse(Object tag, Object response) {
        try {
            int rtCode = LPJsonUtil.getInt(new JSONObject(String.valueOf(response)), "rt_code");
            
            // Failure codes fall to the base handling, which shows whatever that class does for
            // errors.
            if (rtCode == DResultCodes.SUCCESS) {// 0正常
                if (tag.toString().equals("forget")) {
                    // The activity does not close on success, so the user can read the toast and
                    // go back manually.
                    LPToastUtil.show(R.string.hint_find_success);
                } else {
                    onSuccessResponse(String.valueOf(tag), response);
                }
            } else {
                super.onResponse(tag, response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.system_error);
        }
    }
}
