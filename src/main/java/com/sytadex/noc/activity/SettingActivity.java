/*
 * Lets the signed-in user change the nickname and log out. Logout posts a request and then,
 * without waiting for a reply, clears every stored preference, clears the home activity, opens the
 * login page and closes this one. Renaming goes through an input dialog whose confirm button posts
 * the new name; the name is kept in msNickname so the success handler can show it and ask the
 * application to refresh the home page.
 */
package com.sytadex.noc.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoza.net.NetUtils;
import com.ralnoza.utils.LPActivityUtil;
import com.ralnoza.utils.LPPrefsUtil;
import com.ralnoza.utils.LPTextUtil;
import com.ralnoza.utils.LPToastUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.application.NocApp;
import com.sytadex.noc.base.BaseActivity;
import com.sytadex.noc.widgets.IosAlertDialog;
import com.sytadex.noc.utils.DUrl;

import java.util.HashMap;

public class SettingActivity extends BaseActivity
{

    private TextView moTvLogout;
    private LinearLayout moLlSetNickname;
    private TextView moTvNickname;
    /**
     * Last nickname submitted from the dialog, read again when the "modify_nickname" response
     * arrives.
     */
    private String msNickname;

    @Override
    public int getTitleBarType()
    {
        return FLAG_TXT_BACK;
    }

    @Override
    public void initTitle()
    {
        setTitleText(R.string.setting);
    }

    @Override
    public int getContentView()
    {
        return (R.layout.act_setting);
    }

    @Override
    public void initView()
    {
        moTvLogout = get(R.id.moTvLogout);
        moLlSetNickname = get(R.id.moLlSetNickname);
        moTvNickname = get(R.id.moTvNickname);
    }

    @Override
    public void setListener()
    {
        super.setListener();
        moTvLogout.setOnClickListener(this);
        moLlSetNickname.setOnClickListener(this);
    }

    @Override
    public void onLPonClick(View view)
    {
        super.onLPonClick(view);
        switch (view.getId())
        {
            case R.id.moLlSetNickname:
                modifyNickname();
                break;
            case R.id.moTvLogout:
                HashMap<String, String> lmParams = new HashMap<String, String>();
                // The session token must be read before removeAll below, which deletes it.
                lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
                NetUtils.sendPostReQuest(lmParams, DUrl.LOGOUT, "logout", this, true);
                // Every stored preference is wiped, not only the token, as part of signing out.
                LPPrefsUtil.getInstance().removeAll();
                HomeActivity.clearAct();
                // Login is opened right after the request is fired, so the outcome of the logout
                // call does not affect this flow.
                LPActivityUtil.startActivity(this, LoginActivity.class, null);
                finish();
                break;
        }
    }

    /**
     * 修改昵称
     * 
     */
    private void modifyNickname()
    {
        IosAlertDialog loAlertDialog = new IosAlertDialog(this).builder()
                .setEditHint(getResources().getString(R.string.hint_input_nickname))
                .setTitle(getResources().getString(R.string.nickname))
                .setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener()
                {

                    // Cancel needs no action of its own here.
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
        loAlertDialog.setPositiveButton(getResources().getString(R.string.setting), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The value is saved before sending so the success handler can display the name
                // that was actually submitted.
                msNickname = loAlertDialog.getResult();
                // An empty entry sends nothing and leaves the shown nickname unchanged.
                if (!LPTextUtil.isEmpty(msNickname))
                {
                    HashMap<String, String> lmParams = new HashMap<String, String>();
                    lmParams.put("session_token", LPPrefsUtil.getInstance().getString("session_token"));
                    lmParams.put("nickname", msNickname);
                    NetUtils.sendPostReQuest(lmParams, DUrl.MODIFY_NICKNAME,
                            "modify_nickname", SettingActivity.this, true);
                }
            }
        });
        loAlertDialog.show();
    }
    
    @Override
    public void onSuccessResponse(Object tag, Object successResponse)
    {
        
        // No action is taken on a logout reply, since the page has already moved on to login.
        if(tag.toString().equals("logout"))
        {
        }
        
        if(tag.toString().equals("modify_nickname"))
        {
            LPToastUtil.show(R.string.set_nickname_success);
            // This shows msNickname as it stands when the reply arrives, so a second edit sent
            // before the first reply would have its value shown instead.
            moTvNickname.setText(msNickname);
            
            //刷新上一页
            ((NocApp) getApplicationContext()).updateHomeAct();
            
        }
        
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
