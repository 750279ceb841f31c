/*
 * Supplies empty defaults for the base activity's abstract hooks, so a subclass overrides only
 * what it needs, and uses the shared title layout with the bar hidden. A click first goes through
 * the parent's back and next handling, then through the checkOptions gate, and only then reaches
 * onLPonClick. When the activity is destroyed, it cancels the network requests whose tags
 * getNeedCancelTask returns.
 */
package com.ralnoza.ui.fragment.activity;

import android.os.Bundle;
import android.view.View;

import com.ralnoza.R;
import com.ralnoza.net.OkHttpUtils;
import com.ralnoza.utils.LPTextUtil;
import com.ralnoza.utils.LPToastUtil;

public abstract class LPBaseFragmentActivity extends LPFragmentActivity {
    @Override
    public int getTitleView() {
        return R.layout.lp_base_title;
    }

    @Override
    public int getTitleBarType() {
        // FLAG_NONE hides the whole title bar in setTitleView, but the bar is still inflated
        // because getTitleView returns a real layout.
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
    public void init(Bundle savedInstanceState) {

    }

    /**
     * 获取当前Activity所有需要取消的TAG
     *
     * @return 需要取消的TAG,没有则返回null
     */
    @Override
    public Object[] getNeedCancelTask() {
        // A subclass returns the tags it attached to its requests, so that onDestroy can cancel
        // them.
        return null;
    }

    @Override
    public void showMessage(String str) {
        LPToastUtil.show(str);
    }

    @Override
    public void showLoadingDialog(Object source) {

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

    /**
     * 点击先经checkOptions检查,未被拦截时交给onLPonClick处理
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Back and next ids are handled here first, but the same click still goes on to
        // checkOptions, so a back click also reaches onLPonClick unless it is intercepted.
        super.onClick(view);
        if (!checkOptions(view)) {
            onLPonClick(view);
        }
    }

    /**
     * Returning true consumes the click and skips onLPonClick, while the default never intercepts.
     */
    public boolean checkOptions(View view) {
        return false;
    }

    public void onLPonClick(View view) {

    }


    /**
     * 取消指定TAG的网络请求
     *
     * @param tag
     */
    protected void cancelTask(Object tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    /**
     * 取消本Activity关联的所有网络请求
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each tag is cancelled through OkHttpUtils after the parent has already handed this
        // activity back to the app manager.
        Object[] obj = getNeedCancelTask();
        if (!LPTextUtil.isEmpty(obj)) {
            for (Object ob : obj) {
                cancelTask(ob);
            }
        }
    }
}
