/*
 * Measures a view that has not been laid out yet, so its natural size can be read before it is
 * shown.
 */
package com.ralnoza.utils;

import android.view.View;

/**
 * @describe 未布局的View测量其自身大小
 */
public class LPViewUtil {

    public static int getViewMeasuredWidth(View poView) {
        measure(poView);
        return poView.getMeasuredWidth();
    }

    public static int getViewMeasuredHeight(View poView) {
        measure(poView);
        return poView.getMeasuredHeight();
    }

    private static void measure(View poView) {
        // UNSPECIFIED with size 0 sets no limit, so the view reports the size it wants; the result
        // overwrites any earlier measurement.
        int liSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        poView.measure(liSpec, liSpec);
    }
}
