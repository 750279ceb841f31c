/*
 * Frame layout that holds one content view plus optional loading, empty and error views, and shows
 * only the view of the current state. The constructor inflates the state views from layout
 * attributes, and any other child added later, such as the one declared in XML, becomes the
 * content view. Every addView and every setViewState reruns updateViews, which walks all states
 * and hides each view except the current one.
 */
package com.sytadex.noc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sytadex.noc.R;

/**
 * 多状态布局：内容、加载中、无数据、加载失败，同一时间只显示一种
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, EMPTY, ERROR
    }

    private View moContentView;
    private View moLoadingView;
    private View moEmptyView;
    private View moErrorView;
    /**
     * Starting as CONTENT keeps the state views hidden from the moment they are added.
     */
    private ViewState moViewState = ViewState.CONTENT;

    public MultiStateView(Context poContext, AttributeSet poAttrs) {
        super(poContext, poAttrs);
        TypedArray loArray = poContext.obtainStyledAttributes(poAttrs, R.styleable.MultiStateView);
        LayoutInflater loInflater = LayoutInflater.from(poContext);
        // An unset attribute yields resource id 0, which inflateStateView turns into null, so that
        // state has no view.
        moLoadingView = inflateStateView(loInflater, loArray.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0));
        moEmptyView = inflateStateView(loInflater, loArray.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0));
        moErrorView = inflateStateView(loInflater, loArray.getResourceId(R.styleable.MultiStateView_msv_errorView, 0));
        loArray.recycle();
        for (View loView : new View[]{moLoadingView, moEmptyView, moErrorView}) {
            if (loView != null) {
                addView(loView);
            }
        }
    }

    private View inflateStateView(LayoutInflater poInflater, int piLayoutId) {
        return piLayoutId == 0 ? null : poInflater.inflate(piLayoutId, this, false);
    }

    /**
     * 布局中声明的子View即为内容View
     */
    @Override
    public void addView(View poChild, int piIndex, ViewGroup.LayoutParams poParams) {
        // The other addView overloads route through this one, so the state views pass here too and
        // are told apart by identity. If several other children are added, the last one becomes
        // the content view.
        if (poChild != moLoadingView && poChild != moEmptyView && poChild != moErrorView) {
            moContentView = poChild;
        }
        super.addView(poChild, piIndex, poParams);
        updateViews();
    }

    /**
     * 获取状态对应的View
     */
    public View getView(ViewState poState) {
        switch (poState) {
            case LOADING:
                return moLoadingView;
            case EMPTY:
                return moEmptyView;
            case ERROR:
                return moErrorView;
            default:
                return moContentView;
        }
    }

    /**
     * 切换显示的状态
     */
    public void setViewState(ViewState poState) {
        moViewState = poState;
        updateViews();
    }

    private void updateViews() {
        for (ViewState loState : ViewState.values()) {
            View loView = getView(loState);
            if (loView != null) {
                // Null views are skipped, so switching to a state without a view leaves every
                // child hidden.
                loView.setVisibility(loState == moViewState ? View.VISIBLE : View.GONE);
            }
        }
    }
}
