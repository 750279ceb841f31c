/*
 * Shows a fixed set of seven help images and swaps each one for an English variant when the device
 * locale's country is not China.
 */
package com.sytadex.noc.activity;

import android.widget.ImageView;

import com.sytadex.noc.R;
import com.sytadex.noc.base.BaseActivity;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {
    private ImageView moIvHelp1;
    private ImageView moIvHelp2;
    private ImageView moIvHelp3;
    private ImageView moIvHelp4;
    private ImageView moIvHelp5;
    private ImageView moIvHelp6;
    private ImageView moIvHelp7;

    @Override
    public int getTitleBarType() {
        return FLAG_TXT_BACK;
    }

    @Override
    public void initTitle() {
        setTitleText(R.string.help);
    }

    @Override
    public int getContentView() {
        return R.layout.act_help;
    }

    @Override
    public void initView() {
        moIvHelp1 = get(R.id.moIvHelp1);
        moIvHelp2 = get(R.id.moIvHelp2);
        moIvHelp3 = get(R.id.moIvHelp3);
        moIvHelp4 = get(R.id.moIvHelp4);
        moIvHelp5 = get(R.id.moIvHelp5);
        moIvHelp6 = get(R.id.moIvHelp6);
        moIvHelp7 = get(R.id.moIvHelp7);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        
        // 非中国地区使用英文帮助图片
        if (!getResources().getConfiguration().locale.getCountry().equals("CN")) {
            moIvHelp1.setImageResource(R.drawable.help1_us);
            moIvHelp2.setImageResource(R.drawable.help2_us);
            moIvHelp3.setImageResource(R.drawable.help3_us);
            moIvHelp4.setImageResource(R.drawable.help4_us);
            moIvHelp5.setImageResource(R.drawable.help5_us);
            moIvHelp6.setImageResource(R.drawable.help6_us);
            moIvHelp7.setImageResource(R.drawable.help7_us);
        }
    }
}
