/*
 * ListView with a pull-down header for refresh and a footer for loading more. onTouchEvent turns
 * vertical finger movement, damped by OFFSET_RATIO, into header height or footer bottom padding.
 * Releasing past miPullDelta starts the action; otherwise the header or footer springs back.
 * Loading more also starts when the list stops at its end or the footer is tapped.
 * mbPullRefreshing and mbPullLoading block repeats until stopRefresh or stopLoadMore, and
 * IXListViewListener receives onRefresh and onLoadMore.
 */
package com.ralnoza.support.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoza.R;

/**
 * @describe 下拉刷新、上拉(或滚动到底部、点击底部)加载更多的ListView
 */
public class XListView extends ListView {

    // 拖动阻尼
    private static final float OFFSET_RATIO = 1.8f;
    // 触发刷新或加载的拉动距离(dp)
    private static final int PULL_DELTA_DP = 60;

    private final int miPullDelta;
    /**
     * -1 means no reference point yet; it is set on the first event of a gesture and reset on
     * release.
     */
    private float mfLastY = -1;
    /**
     * The caller's listener, which the internal scroll listener installed in the constructor
     * forwards every event to.
     */
    private OnScrollListener moScrollListener;
    private IXListViewListener moListener;

    // 头部: 高度随下拉变化
    private final View moHeaderContainer;
    private final TextView moHeaderHint;
    /**
     * Current header height in pixels, never negative; 0 hides the header.
     */
    private float mfHeaderPull;
    // 底部: 关闭加载时隐藏
    private final View moFooterView;
    private final View moFooterContainer;
    private final TextView moFooterHint;
    private final ProgressBar moFooterProgress;
    /**
     * Current extra bottom padding of the footer in pixels, never negative.
     */
    private float mfFooterPull;

    private boolean mbEnablePullRefresh = true;
    private boolean mbPullRefreshing;
    private boolean mbEnablePullLoad;
    private boolean mbPullLoading;

    public XListView(Context poContext, AttributeSet poAttrs) {
        super(poContext, poAttrs);
        // Threshold in pixels; for example, 60dp at density 3 is 180px. Reaching it flips the hint
        // text to ready.
        miPullDelta = (int) (PULL_DELTA_DP * getResources().getDisplayMetrics().density);
        LayoutInflater loInflater = LayoutInflater.from(poContext);

        // 外包一层LinearLayout, 内容高度为0时才不占位
        LinearLayout loHeader = new LinearLayout(poContext);
        moHeaderContainer = loInflater.inflate(R.layout.xlistview_header, loHeader, false);
        // Starts at height 0, so the header takes no space until it is pulled.
        loHeader.addView(moHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        moHeaderHint = (TextView) moHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        // Not selectable, so taps on the header produce no item clicks.
        addHeaderView(loHeader, null, false);

        LinearLayout loFooter = new LinearLayout(poContext);
        moFooterContainer = loInflater.inflate(R.layout.xlistview_footer, loFooter, false);
        loFooter.addView(moFooterContainer);
        // Pull padding is applied to this outer layout, while visibility is toggled on the inner
        // container.
        moFooterView = loFooter;
        moFooterHint = (TextView) moFooterContainer.findViewById(R.id.xlistview_footer_hint_textview);
        moFooterProgress = (ProgressBar) moFooterContainer.findViewById(R.id.xlistview_footer_progressbar);
        // Tapping the footer content also starts loading, subject to the same enable and
        // in-progress checks.
        moFooterContainer.findViewById(R.id.xlistview_footer_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(loFooter, null, false);
        // Load more starts disabled, which hides the footer content.
        setPullLoadEnable(false);

        // Installed through super because this class's own setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动停在底部(列表超出一屏时)加载更多
                if (scrollState == SCROLL_STATE_IDLE && !mbPullRefreshing && getFirstVisiblePosition() > 0
                        && getLastVisiblePosition() == getCount() - 1) {
                    // First visible position above 0 means the header row has scrolled off, so the
                    // list is longer than one screen. Last visible equal to getCount() - 1 means
                    // the footer row, which getCount includes, is on screen.
                    startLoadMore();
                }
                if (moScrollListener != null) {
                    moScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (moScrollListener != null) {
                    moScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener poListener) {
        // Overridden to keep the internal listener in place; the caller's listener is forwarded
        // from it.
        moScrollListener = poListener;
    }

    public void setXListViewListener(IXListViewListener poListener) {
        moListener = poListener;
    }

    /**
     * 下拉刷新开关, 默认开
     */
    public void setPullRefreshEnable(boolean pbEnable) {
        mbEnablePullRefresh = pbEnable;
        if (!pbEnable) {
            // Clears any running refresh so the header can collapse and its hint can reset.
            mbPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    /**
     * 加载更多开关, 默认关; 关闭时隐藏底部
     */
    public void setPullLoadEnable(boolean pbEnable) {
        mbEnablePullLoad = pbEnable;
        if (!pbEnable) {
            mbPullLoading = false;
            // Clearing the loading flag first lets updateFooter show the normal hint instead of
            // the progress bar.
            setFooterPull(0);
        }
        moFooterContainer.setVisibility(pbEnable ? VISIBLE : GONE);
        updateFooter();
    }

    public void stopRefresh() {
        if (mbPullRefreshing) {
            // The flag is cleared before collapsing so that setHeaderHeight puts back the normal
            // hint text.
            mbPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mbPullLoading) {
            mbPullLoading = false;
            updateFooter();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent poEvent) {
        if (mfLastY == -1) {
            // Covers gestures whose ACTION_DOWN this view did not receive.
            mfLastY = poEvent.getRawY();
        }
        switch (poEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mfLastY = poEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses raw screen Y, with downward motion positive; for example, a 90px finger
                // move changes the pull by 50px.
                float lfDelta = (poEvent.getRawY() - mfLastY) / OFFSET_RATIO;
                mfLastY = poEvent.getRawY();
                if (mbEnablePullRefresh && !mbPullRefreshing && getFirstVisiblePosition() == 0
                        && (mfHeaderPull > 0 || lfDelta > 0)) {
                    // Changes the header only while its row is at the top and no refresh runs. A
                    // pull already in progress may also shrink back with a negative delta.
                    setHeaderHeight(mfHeaderPull + lfDelta);
                    // Keeps the list pinned to the top while the header height changes.
                    setSelection(0);
                } else if (mbEnablePullLoad && !mbPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mfFooterPull > 0 || lfDelta < 0)) {
                    // Pulling up gives a negative delta, so subtracting it increases the footer
                    // padding.
                    setFooterPull(mfFooterPull - lfDelta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mfLastY = -1;
                // A refresh in progress keeps its header at the threshold height instead of
                // collapsing.
                if (mfHeaderPull > 0 && !mbPullRefreshing) {
                    if (mfHeaderPull >= miPullDelta) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (mfFooterPull > 0) {
                    // Decided before setFooterPull(0) resets mfFooterPull; checked afterwards,
                    // this would always be false.
                    boolean lbLoad = mfFooterPull >= miPullDelta;
                    setFooterPull(0);
                    if (lbLoad) {
                        startLoadMore();
                    }
                }
                break;
            default:
                break;
        }
        // The event always reaches ListView, so normal scrolling continues alongside the pull
        // handling.
        return super.onTouchEvent(poEvent);
    }

    private void startRefresh() {
        // Set before setHeaderHeight so that call leaves the hint alone and does not overwrite the
        // loading text set below.
        mbPullRefreshing = true;
        // The header stays open at exactly the threshold height until stopRefresh.
        setHeaderHeight(miPullDelta);
        moHeaderHint.setText(R.string.xlistview_header_hint_loading);
        if (moListener != null) {
            moListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Single entry point for the tap, scroll-to-end and pull triggers; it is ignored while
        // disabled or already loading.
        if (!mbEnablePullLoad || mbPullLoading) {
            return;
        }
        mbPullLoading = true;
        updateFooter();
        if (moListener != null) {
            moListener.onLoadMore();
        }
    }

    private void setHeaderHeight(float pfHeight) {
        // Negative values are clamped; for example, dragging back up past zero leaves height 0.
        mfHeaderPull = Math.max(0, pfHeight);
        ViewGroup.LayoutParams loParams = moHeaderContainer.getLayoutParams();
        loParams.height = (int) mfHeaderPull;
        moHeaderContainer.setLayoutParams(loParams);
        if (!mbPullRefreshing) {
            moHeaderHint.setText(mfHeaderPull >= miPullDelta
                    ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
        }
    }

    private void setFooterPull(float pfPull) {
        mfFooterPull = Math.max(0, pfPull);
        // Shown as bottom padding on the wrapper, leaving the inner container's own size and
        // visibility to setPullLoadEnable.
        moFooterView.setPadding(0, 0, 0, (int) mfFooterPull);
        updateFooter();
    }

    private void updateFooter() {
        // The hint becomes INVISIBLE, not GONE, so it still occupies its space while the progress
        // bar shows.
        moFooterHint.setVisibility(mbPullLoading ? INVISIBLE : VISIBLE);
        moFooterProgress.setVisibility(mbPullLoading ? VISIBLE : GONE);
        // Shows the ready text once the footer pull reaches miPullDelta, telling the user that
        // releasing will load.
        moFooterHint.setText(mfFooterPull >= miPullDelta
                ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
