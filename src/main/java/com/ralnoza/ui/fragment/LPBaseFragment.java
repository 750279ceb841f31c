/*
 * Gives LPFragment no-op or null defaults, so a subclass must supply only getContentView, initView
 * and setLoadingMsg. The defaults are the standard lp_base_title layout hidden by FLAG_NONE, toast
 * messages, empty dialog hooks, and back clicks that finish the host. Clicks pass through title
 * handling, then reach onLPonClick unless checkOptions returns true.
 */
package com.ralnoza.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralnoza.R;
import com.ralnoza.net.OkHttpUtils;
import com.ralnoza.utils.LPTextUtil;
import com.ralnoza.utils.LPToastUtil;

/**
 * @describe 针对LPFragment做的子处理
 */

public abstract class LPBaseFragment extends LPFragment {

    @Override
    public int getTitleView() {
        return R.layout.lp_base_title;
    }

    @Override
    public int getTitleBarType() {
        return FLAG_NONE;
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void setDataToView() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void init(Bundle bundle) {

    }

    @Override
    public Object[] getNeedCancelTask() {
        return null;
    }

    @Override
    public void showMessage(String msg) {
        LPToastUtil.show(msg);
    }

    @Override
    public void showLoadingDialog(Object tag) {

    }

    @Override
    public void cancelLoadingDialog() {

    }


    @Override
    protected boolean onPageBack() {
        return false;
    }

    @Override
    protected boolean onPageNext() {
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (!checkOptions(view)) {
            onLPonClick(view);
        }
    }

    public boolean checkOptions(View v) {
        return false;
    }

    public void onLPonClick(View v) {

    }

    protected void cancelTask(Object tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    @Override
    public void onDestroy() {
        // Cancellation runs in the fragment's onDestroy, after the parent's own teardown.
        super.onDestroy();
        Object[] obj = getNeedCancelTask();
        // Only an array that LPTextUtil.isEmpty rejects is walked; each element is handed to
        // OkHttpUtils.cancelTag as a tag.
        if (!LPTextUtil.isEmpty(obj)) {
            for (Object ob : obj) {
                cancelTask(ob);
            }
        }
    }
}
