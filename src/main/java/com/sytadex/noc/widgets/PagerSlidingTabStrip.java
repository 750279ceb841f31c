/*
 * Horizontal tab strip bound to a ViewPager. setViewPager builds one text tab per page, and
 * clicking a tab moves the pager. The pager's page-selected callback calls selectTab, which
 * recolours the tabs, scrolls the chosen one toward the centre and redraws. miCurrentPosition is
 * the state shared by selectTab, the posted scroll and onDraw, which paints the indicator under
 * the tab at that index.
 */
package com.sytadex.noc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签，点击切换页面，当前标签下画指示线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** 未选中标签的文字颜色 */
    private static final int TAB_TEXT_COLOR = 0xFF666666;

    private LinearLayout moTabsContainer;
    private ViewPager moPager;
    private Paint moPaint = new Paint();
    /**
     * This starts as the unselected text colour, so the selected tab looks like the others until
     * setIndicatorColorResource is called.
     */
    private int miIndicatorColor = TAB_TEXT_COLOR;
    private int miIndicatorHeight;
    private int miTabPadding;
    private int miCurrentPosition;

    private ViewPager.OnPageChangeListener moPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int piPosition) {
            selectTab(piPosition);
        }
    };

    public PagerSlidingTabStrip(Context poContext, AttributeSet poAttrs) {
        super(poContext, poAttrs);
        // Fill-viewport stretches the container to the strip's width when the tabs are narrower.
        // Drawing must be enabled because a ViewGroup otherwise skips onDraw, and the indicator
        // would not appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        moTabsContainer = new LinearLayout(poContext);
        moTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(moTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This value is converted from dp to pixels, so at a density of 3 the indicator is 6 px
        // high and each tab gets 36 px of side padding.
        miIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        miTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    }

    /**
     * 绑定 ViewPager，按页面标题生成标签
     */
    public void setViewPager(ViewPager poPager) {
        moPager = poPager;
        // Removing before adding keeps a repeated call from registering the listener twice.
        moPager.removeOnPageChangeListener(moPageListener);
        moPager.addOnPageChangeListener(moPageListener);
        moTabsContainer.removeAllViews();
        PagerAdapter loAdapter = poPager.getAdapter();
        // Without an adapter there are no tabs, and onDraw then finds no tab and draws nothing.
        int liCount = loAdapter == null ? 0 : loAdapter.getCount();
        for (int i = 0; i < liCount; i++) {
            final int liPosition = i;
            TextView loTab = new TextView(getContext());
            loTab.setText(loAdapter.getPageTitle(i));
            loTab.setGravity(Gravity.CENTER);
            loTab.setSingleLine();
            loTab.setPadding(miTabPadding, 0, miTabPadding, 0);
            loTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moPager.setCurrentItem(liPosition);
                }
            });
            moTabsContainer.addView(loTab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selectTab(poPager.getCurrentItem());
    }

    /**
     * 设置指示线（及选中标签文字）颜色
     */
    public void setIndicatorColorResource(int piResId) {
        miIndicatorColor = ContextCompat.getColor(getContext(), piResId);
        // Re-running selectTab applies the new colour at once.
        selectTab(miCurrentPosition);
    }

    /**
     * 标记当前标签并滚动到可见位置
     */
    private void selectTab(int piPosition) {
        miCurrentPosition = piPosition;
        for (int i = 0; i < moTabsContainer.getChildCount(); i++) {
            TextView loTab = (TextView) moTabsContainer.getChildAt(i);
            loTab.setSelected(i == piPosition);
            loTab.setTextColor(i == piPosition ? miIndicatorColor : TAB_TEXT_COLOR);
        }
        // 等布局完成后再按标签位置滚动
        post(new Runnable() {
            @Override
            public void run() {
                View loTab = moTabsContainer.getChildAt(miCurrentPosition);
                if (loTab != null) {
                    // This centres the tab: with a 1000 px strip and a 200 px tab at left 600, it
                    // scrolls to 600 - 400 = 200. HorizontalScrollView clamps values outside its
                    // range, such as the negative ones for the first tabs.
                    scrollTo(loTab.getLeft() - (getWidth() - loTab.getWidth()) / 2, 0);
                }
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas poCanvas) {
        super.onDraw(poCanvas);
        View loTab = moTabsContainer.getChildAt(miCurrentPosition);
        if (loTab != null) {
            moPaint.setColor(miIndicatorColor);
            // The bar spans the tab's width along the bottom miIndicatorHeight pixels of the
            // strip.
            poCanvas.drawRect(loTab.getLeft(), getHeight() - miIndicatorHeight, loTab.getRight(), getHeight(), moPaint);
        }
    }
}
