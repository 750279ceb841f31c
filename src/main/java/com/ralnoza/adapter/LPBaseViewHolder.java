/*
 * Finds a row's child view by id once and caches it in a SparseArray kept as the row's tag, so
 * later calls for a recycled row skip findViewById. Any other tag already on the view is replaced.
 */
package com.ralnoza.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * @describe 条目子View缓存, 存于条目View的tag中
 */
public class LPBaseViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View poView, int piId) {
        SparseArray<View> loHolder;
        if (poView.getTag() instanceof SparseArray) {
            loHolder = (SparseArray<View>) poView.getTag();
        } else {
            loHolder = new SparseArray<>();
            poView.setTag(loHolder);
        }
        View loChild = loHolder.get(piId);
        if (loChild == null) {
            loChild = poView.findViewById(piId);
            loHolder.put(piId, loChild);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is assigned.
        return (T) loChild;
    }
}
