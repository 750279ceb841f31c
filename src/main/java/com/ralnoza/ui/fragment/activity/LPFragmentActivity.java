/*
 * Builds every screen from one shell layout. In onCreate it inflates the title bar and the
 * subclass content into fixed containers and, if asked, inflates a mask from a ViewStub. It then
 * sets which title-bar children are visible from the type flag and calls the subclass hooks in a
 * fixed order. Any exception during this sequence is logged, a toast is shown and the activity
 * finishes. A weak reference to the activity is registered with LPAppManager on create and handed
 * back on destroy, and clicks on back or next are sent to onPageBack or onPageNext.
 */
package com.ralnoza.ui.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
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

public abstract class LPFragmentActivity extends FragmentActivity implements
        LPUiViewer, View.OnClickListener {
    public static final String TAG = LPFragmentActivity.class.getSimpleName();
    /**
     * setTitleView matches only the values 0 to 5; any other value falls to default and leaves the
     * inflated bar as it is.
     */
    public final static int FLAG_NONE = 0;
    public final static int FLAG_TXT = 1;
    public final static int FLAG_TXT_BACK = 2;
    public final static int FLAG_BACK = 3;
    public final static int FLAG_ALL_TXT = 4;
    public final static int FLAG_ALL_IMG = 5;

    /**
     * 标题栏类型:
     * 0、不显示标题栏(默认<br>
     * 1、只显示标题:text_title<br>
     * 2、显示返回按钮和标题:img_back<br>
     * 3、只显示返回按钮<br>
     * 4、返回按钮,下一步文字,标题全显示<br>
     * 5、返回按钮,下一步图片,标题全显示<br>
     * 继承实现
     *
     * @return
     */
    public abstract int getTitleBarType();

    /**
     * 标题栏自定义视图<br>
     * 继承实现
     */
    public abstract void initTitle();

    /**
     * 当页面需要返回时触发<br>
     * 继承实现:返回true时不关闭页面
     *
     * @return
     */
    protected abstract boolean onPageBack();

    protected abstract boolean onPageNext();


    /**
     * onDestroy passes this same reference object to finishActivity, so it matches the one passed
     * to addActivity.
     */
    private WeakReference<Activity> context;

    /**
     * Stays null unless hasMsskView returns true.
     */
    protected View maskView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The shell layout must contain lpActRoot, lpActContent and lpActMask, because the add
            // methods look these ids up.
            setContentView(R.layout.lp_base_layout);
            context = new WeakReference<Activity>(this);
            LPAppManager.getAppManager().addActivity(context);
            // The title is inflated before initTitle so the subclass can find its views, and
            // setTitleView runs afterwards, so its visibility settings override any that initTitle
            // made to the back, next or title views.
            addTitleView();
            initTitle();
            addContentView();
            addMaskView();
            setTitleView();
            initView();
            setDataToView();
            setListener();
            init(savedInstanceState);
        } catch (Exception e) {
            LPLogger.e(TAG, e);
            LPToastUtil.show(R.string.view_error);
            finish();
        }
    }

    private void addMaskView(){
        if(hasMsskView()){
            ViewStub mask = get(R.id.lpActMask);
            // A ViewStub must have its layout set before inflate, and inflating with a 0 id
            // throws, which the catch in onCreate turns into finish.
            setMaskView(mask);
            // inflate replaces the stub in its parent, so this can run only once per activity.
            maskView = mask.inflate();
        }
    }

    private void setMaskView(ViewStub mask) {
        mask.setLayoutResource(getMaskView());
    }

    protected boolean hasMsskView(){
        return false;
    }

    @Override
    public int getMaskView() {
        return 0;
    }

    private void addContentView() {
        ViewGroup viewContent = get(R.id.lpActContent);
        // The body is inflated with attachToRoot false so it gets the container's layout params,
        // and it is then added by hand at index 0, ahead of the container's other children.
        View body = LayoutInflater.from(this).inflate(getContentView(),
                viewContent, false);
        if (body != null) {
            viewContent.addView(body, 0);
        }
    }

    private void addTitleView() {
        ViewGroup viewRoot = get(R.id.lpActRoot);
        // A non-positive layout id skips the title bar entirely, and setTitleView checks the same
        // condition.
        if (getTitleView() > 0) {
            View title = LayoutInflater.from(this).inflate(getTitleView(),
                    viewRoot, false);
            if (title != null) {
                viewRoot.addView(title, 0);
            }
        }
    }

    private void setTitleView() {
        if (getTitleView() > 0) {
            int flag = getTitleBarType();
            // Only this root is null-checked, because the child lookups below assume the title
            // layout defines all four ids.
            View title = get(R.id.lpActTitle);
            switch (flag) {
                // Hides only the bar's root and leaves its children untouched.
                case FLAG_NONE:
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                    break;
                // The back and next images are INVISIBLE, so they keep their space and the title
                // text stays in place, while the next text is GONE and no listeners are attached.
                case FLAG_TXT:
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                    }
                    get(R.id.lpActBack).setVisibility(View.INVISIBLE);
                    get(R.id.lpNextText).setVisibility(View.GONE);
                    get(R.id.lpActNext).setVisibility(View.INVISIBLE);
                    get(R.id.lpTitleText).setVisibility(View.VISIBLE);
                    break;
                case FLAG_TXT_BACK:
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                    }
                    get(R.id.lpActBack).setVisibility(View.VISIBLE);
                    get(R.id.lpNextText).setVisibility(View.GONE);
                    get(R.id.lpActNext).setVisibility(View.INVISIBLE);
                    get(R.id.lpTitleText).setVisibility(View.VISIBLE);
                    get(R.id.lpActBack).setOnClickListener(this);
                    break;
                // Shows only the back button; the title text stays INVISIBLE, so the bar keeps its
                // height and layout.
                case FLAG_BACK:
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                    }
                    get(R.id.lpActBack).setVisibility(View.VISIBLE);
                    get(R.id.lpNextText).setVisibility(View.GONE);
                    get(R.id.lpActNext).setVisibility(View.INVISIBLE);
                    get(R.id.lpTitleText).setVisibility(View.INVISIBLE);
                    get(R.id.lpActBack).setOnClickListener(this);
                    break;
                // The next text is shown and clickable, and the next image keeps its space but
                // stays hidden.
                case FLAG_ALL_TXT:
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                    }
                    get(R.id.lpActBack).setVisibility(View.VISIBLE);
                    get(R.id.lpNextText).setVisibility(View.VISIBLE);
                    get(R.id.lpActNext).setVisibility(View.INVISIBLE);
                    get(R.id.lpTitleText).setVisibility(View.VISIBLE);
                    get(R.id.lpActBack).setOnClickListener(this);
                    get(R.id.lpNextText).setOnClickListener(this);
                    break;
                // The next image is the clickable "next" control here, and the next text is
                // removed.
                case FLAG_ALL_IMG:
                    if (title != null) {
                        title.setVisibility(View.VISIBLE);
                    }
                    get(R.id.lpActBack).setVisibility(View.VISIBLE);
                    get(R.id.lpNextText).setVisibility(View.GONE);
                    get(R.id.lpActNext).setVisibility(View.VISIBLE);
                    get(R.id.lpTitleText).setVisibility(View.VISIBLE);
                    get(R.id.lpActNext).setOnClickListener(this);
                    get(R.id.lpActBack).setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }
    }

    public void setTitleText(String str) {
        TextView txt = get(R.id.lpTitleText);
        if (txt != null) {
            txt.setText(str);
        }
    }

    public void setTitleText(@StringRes int id) {
        TextView txt = get(R.id.lpTitleText);
        if (txt != null) {
            txt.setText(id);
        }
    }

    public void setBackImagResource(int res) {
        ImageView imgBack = get(R.id.lpActBack);
        if (imgBack != null && res > 0) {
            imgBack.setImageResource(res);
        } else if (imgBack != null) {
            imgBack.setImageResource(-1);
        }
    }

    public void setNextText(@StringRes int id) {
        TextView txt = get(R.id.lpNextText);
        if (txt != null) {
            txt.setText(id);
        }
    }

    public void setNextImagResource(int res) {
        ImageView imgNext = get(R.id.lpActNext);
        // A non-positive id is ignored and the current image is kept.
        if (imgNext != null && res > 0) {
            imgNext.setImageResource(res);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T get(int id) {
        // The cast is unchecked: a wrong T throws ClassCastException where the result is assigned,
        // and an unknown id returns null.
        return (T) findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // Listeners are set only in setTitleView, for the flags that show these views, and
        // subclasses reach this dispatch by calling super.onClick.
        if (v.getId() == R.id.lpActBack) {
            // If onPageBack returns true, the page stays open; if it returns false, the activity
            // finishes.
            if (!onPageBack()) {
                finish();
            }
        } else if (v.getId() == R.id.lpNextText) {
            // The boolean that onPageNext returns is not used here.
            onPageNext();
        } else if (v.getId() == R.id.lpActNext) {
            onPageNext();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate registered, using the same weak reference.
        LPAppManager.getAppManager().finishActivity(context);
    }
}
