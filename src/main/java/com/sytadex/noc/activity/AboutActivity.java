/*
 * Static about screen: a back title bar, the about title and its layout, with nothing to set up in
 * initView.
 */
package com.sytadex.noc.activity;

import com.sytadex.noc.R;
import com.sytadex.noc.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    public int getTitleBarType() {
        return FLAG_TXT_BACK;
    }

    @Override
    public void initTitle() {
        setTitleText(R.string.about);
    }

    @Override
    public int getContentView() {
        return R.layout.act_about;
    }

    @Override
    public void initView() {


    }
}
