/*
 * Singleton stack of weak references to open activities, used to finish one of them or all of
 * them. Weak references let destroyed activities be collected even if they were never removed, and
 * finishActivity prunes such cleared entries while it searches.
 */
package com.ralnoza.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * @describe Activity栈管理
 */
public class LPAppManager {

    private static LPAppManager moInstance;

    private final Stack<WeakReference<Activity>> mlActivities = new Stack<>();

    private LPAppManager() {
    }

    public static synchronized LPAppManager getAppManager() {
        if (moInstance == null) {
            moInstance = new LPAppManager();
        }
        return moInstance;
    }

    /**
     * 入栈
     */
    public void addActivity(WeakReference<Activity> poActivity) {
        if (poActivity != null) {
            mlActivities.add(poActivity);
        }
    }

    /**
     * 出栈, 未结束的同时结束它
     */
    public void finishActivity(WeakReference<Activity> poActivity) {
        if (poActivity == null) {
            return;
        }
        Activity loActivity = poActivity.get();
        // 同时清掉已被回收的引用
        Iterator<WeakReference<Activity>> loIterator = mlActivities.iterator();
        while (loIterator.hasNext()) {
            WeakReference<Activity> loRef = loIterator.next();
            // Matches the same reference object, any other reference to the same activity, or a
            // cleared reference; for example, a second WeakReference made for one activity is
            // removed too.
            if (loRef == poActivity || loRef.get() == null || loRef.get() == loActivity) {
                loIterator.remove();
            }
        }
        // finish ignores null, so a reference whose activity was already collected only prunes the
        // stack.
        finish(loActivity);
    }

    /**
     * 结束栈中所有Activity
     */
    public void finishAllActivity() {
        // Copies and clears first, so the stack is already empty before any activity is told to
        // finish.
        ArrayList<WeakReference<Activity>> llActivities = new ArrayList<>(mlActivities);
        mlActivities.clear();
        for (WeakReference<Activity> loRef : llActivities) {
            finish(loRef.get());
        }
    }

    /**
     * 退出应用: 结束所有Activity
     */
    public void AppExit(Context poContext) {
        finishAllActivity();
    }

    private void finish(Activity poActivity) {
        // onDestroy中调用时已销毁(如旋转重建), 不再finish
        if (poActivity != null && !poActivity.isFinishing() && !poActivity.isDestroyed()) {
            poActivity.finish();
        }
    }
}
