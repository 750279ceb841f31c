/*
 * Activity base that assembles each screen inside lp_base_layout. onCreate adds the subclass's
 * title layout, runs initTitle, adds the content layout and the optional mask, and applies the
 * title-bar flag. It then calls initView, setDataToView, setListener and init, in that order. Any
 * exception in that sequence is logged, a view_error toast is shown and the activity finishes. A
 * weak reference to the activity goes to LPAppManager on create, and the same reference is passed
 * back on destroy. Back clicks go to onPageBack and next clicks go to onPageNext.
 */
package com.ralnoza.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoza.R;
import com.ralnoza.log.LPLogger;
import com.ralnoza.ui.LPUiViewer;
import com.ralnoza.utils.LPAppManager;
import com.ralnoza.utils.LPToastUtil;

import java.lang.ref.WeakReference;

/**
 * @describe (窗体基类)左右图标，右图通过setNextImagResource设置，默认无
 */

public abstract class LPActivity extends Activity implements LPUiViewer, View.OnClickListener {
    public static final String TAG = LPActivity.class.getSimpleName();

    /**
     * Title-bar modes returned by getTitleBarType; setTitleView turns each into visibility and
     * click handling for the back icon, next text, next icon and title text, and FLAG_NONE hides
     * the whole bar.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_TXT = 1;
    public static final int FLAG_TXT_BACK = 2;
    public static final int FLAG_BACK = 3;
    public static final int FLAG_ALL_TXT = 4;
    public static final int FLAG_ALL_IMG = 5;

    // LPAppManager中管理
    private WeakReference<Activity> context;
    /**
     * View inflated from the lpActMask stub; stays null unless hasMsskView returns true.
     */
    protected View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Every later step finds its views through get, so this layout must come first and
            // provide lpActRoot, lpActContent and lpActMask.
            setContentView(R.layout.lp_base_layout);
            // A weak reference does not by itself keep the activity reachable; onDestroy passes
            // this same object back to LPAppManager.
            this.context = new WeakReference<Activity>(this);
            LPAppManager.getAppManager().addActivity(context);
            //初始化
            addTitleView();
            // initTitle runs after the title layout exists, so it can set texts and icons, but
            // before setTitleView applies the flag's visibility.
            initTitle();
            addContentView();
            addMaskView();

            setTitleView();
            // Subclass hooks run only after title, content and mask are in place, so get reaches
            // both frame and content views.
            initView();
            setDataToView();
            setListener();

            init(savedInstanceState);

        } catch (Exception e) {
            // A failure anywhere in setup, including a missing view id, ends here: it is logged,
            // toasted, and the activity closes.
            LPLogger.e(TAG, e);
            LPToastUtil.show(R.string.view_error);
            finish();
        }
    }


    private void addMaskView() {
        // Only screens overriding hasMsskView to return true get a mask; the stub's layout must be
        // set before inflate, and a getMaskView of 0 makes inflate throw into onCreate's catch.
        if (hasMsskView()) {
            ViewStub viewStub = get(R.id.lpActMask);
            setMaskView(viewStub);
            maskView = viewStub.inflate();
        }
    }

    private void setMaskView(ViewStub viewStub) {
        viewStub.setLayoutResource(getMaskView());
    }

    protected boolean hasMsskView() {
        return false;
    }

    @Override
    public int getMaskView() {
        return 0;
    }

    private void addContentView() {
        ViewGroup viewContent = get(R.id.lpActContent);
        // The parent supplies layout params while attachToRoot false leaves adding to the next
        // line, which puts the body first among lpActContent's children.
        View body = LayoutInflater.from(this).inflate(getContentView(), viewContent, false);
        if (body != null) {
            viewContent.addView(body, 0);
        }
    }

    /**
     * title
     */
    private void addTitleView() {
        ViewGroup viewRoot = get(R.id.lpActRoot);
        // A title id of 0 or less skips the title entirely, and setTitleView then does nothing
        // either.
        if (getTitleView() > 0) {
            View titleView = LayoutInflater.from(this).inflate(getTitleView(), viewRoot, false);
            if (titleView != null) {
                viewRoot.addView(titleView, 0);
            }
        }
    }

    private void setTitleView() {
        if (getTitleView() > 0) {
            int flag = getTitleBarType();
            View lpActTitle = get(R.id.lpActTitle);
            // Flags outside FLAG_NONE..FLAG_ALL_IMG leave every title view as the layout defines
            // it. The get calls below have no null check, so the title layout must contain
            // lpActBack, lpNextText, lpActNext and lpTitleText, or onCreate's catch closes the
            // screen.
            switch (flag) {
                case FLAG_NONE:
                    if (lpActTitle != null) {
                        lpActTitle.setVisibility(View.GONE);
                    }
                    break;
                // Title text only; the back icon is INVISIBLE so it keeps its space, unlike the
                // GONE next text.
                case FLAG_TXT:
                    if (lpActTitle != null) {
                        lpActTitle.setVisibility(View.VISIBLE);
                    }
                    get(R.id.lpActBack).setVisibility(View.INVISIBLE);
                    get(R.id.lpNextText).setVisibility(View.GONE);
                    get(R.id.lpActNext).setVisibility(View.INVISIBLE);
                    get(R.id.lpTitleText).setVisibility(View.VISIBLE);
                    break;
                case FLAG_TXT_BACK:
                    if (lpActTitle != null) {
                        lpActTitle.setVisibility(View.VISIBLE);
                    }
                    get(R.id.lpActBack).setVisibility(View.VISIBLE);
                    get(R.id.lpNextText).setVisibility(View.GONE);
                    get(R.id.lpActNext).setVisibility(View.INVISIBLE);
                    get(R.id.lpTitleText).setVisibility(View.VISIBLE);
                    get(R.id.lpActBack).setOnClickListener(this);
                    break;
                case FLAG_BACK:
                    if (lpActTitle != null) {
                        lpActTitle.setVisibility(View.VISIBLE);
                    }
                    get(R.id.lpActBack).setVisibility(View.VISIBLE);
                    get(R.id.lpNextText).setVisibility(View.GONE);
                    get(R.id.lpActNext).setVisibility(View.INVISIBLE);
                    get(R.id.lpTitleText).setVisibility(View.INVISIBLE);
                    get(R.id.lpActBack).setOnClickListener(this);
                    break;
                case FLAG_ALL_TXT:
                    if (lpActTitle != null) {
                        lpActTitle.setVisibility(View.VISIBLE);
                    }
                    get(R.id.lpActBack).setVisibility(View.VISIBLE);
                    get(R.id.lpNextText).setVisibility(View.VISIBLE);
                    get(R.id.lpActNext).setVisibility(View.INVISIBLE);
                    get(R.id.lpTitleText).setVisibility(View.VISIBLE);
                    get(R.id.lpActBack).setOnClickListener(this);
                    get(R.id.lpNextText).setOnClickListener(this);
                    break;
                case FLAG_ALL_IMG:
                    if (lpActTitle != null) {
                        lpActTitle.setVisibility(View.VISIBLE);
                    }
                    get(R.id.lpActBack).setVisibility(View.VISIBLE);
                    get(R.id.lpNextText).setVisibility(View.GONE);
                    get(R.id.lpActNext).setVisibility(View.VISIBLE);
                    get(R.id.lpTitleText).setVisibility(View.VISIBLE);
                    get(R.id.lpActNext).setOnClickListener(this);
                    get(R.id.lpActBack).setOnClickListener(this);
                    break;
            }
        }
    }

    public void setTitleText(String titleText) {
        TextView lpTitleText = get(R.id.lpTitleText);
        if (lpTitleText != null) {
            lpTitleText.setText(titleText);
        }
    }

    public void setTitleText(@StringRes int textId) {
        TextView lpTitleText = get(R.id.lpTitleText);
        if (lpTitleText != null) {
            lpTitleText.setText(textId);
        }
    }

    /**
     * 设置左图
     */
    public void setBackImagResource(int res) {
        // A positive res sets the back icon; zero or negative passes -1 instead.
        ImageView lpActBack = get(R.id.lpActBack);
        if (lpActBack != null && res > 0) {
            lpActBack.setImageResource(res);
        } else if (lpActBack != null) {
            lpActBack.setImageResource(-1);
        }
    }

    /**
     * 设置右侧文字
     */
    public void setNextText(@StringRes int nextText) {
        TextView lpNextText = get(R.id.lpNextText);
        if (lpNextText != null) {
            lpNextText.setText(nextText);
        }
    }

    /**
     * 设置右图 默认无
     */
    public void setNextImagResource(int res) {
        // Zero or negative res is ignored and the icon stays as it was.
        ImageView lpActNext = get(R.id.lpActNext);
        if (lpActNext != null && res > 0) {
            lpActNext.setImageResource(res);
        }
    }


    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        // The caller's target type drives the cast, so a mismatched type throws ClassCastException
        // at the assignment; an id absent from the window gives null.
        return (T) this.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // onPageBack returns true to keep the activity open; false lets the back view finish it.
        if (v.getId() == R.id.lpActBack) {
            if (!onPageBack()) {
                this.finish();
            }
        } else if (v.getId() == R.id.lpNextText) {
            onPageNext();
        } else if (v.getId() == R.id.lpActNext) {
            onPageNext();
        }
    }

    public abstract int getTitleBarType();

    public abstract void initTitle();

    /**
     * 左边事件
     *
     * @return
     */
    protected abstract boolean onPageBack();

    /**
     * 右边事件
     *
     * @return
     */

    protected abstract boolean onPageNext();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and hands LPAppManager the reference created in onCreate.
        LPAppManager.getAppManager().finishActivity(context);
    }


}
