/*
 * Process-wide uncaught exception handler. It first offers each crash to an optional callback and,
 * unless the callback reports the crash handled, passes it on to a chained handler. init installs
 * a new instance as the default, chaining to either the given handler or the previous default.
 */
package com.ralnoza.exception;

import android.content.Context;

/**
 * @describe 全局未捕获异常处理: 先交给回调, 未处理时交给下一个处理器
 */
public class LPCrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler moNext;
    private final OnCrashHandler moOnCrashHandler;

    /**
     * Private: instances come only from init, which also decides the chain.
     */
    private LPCrashHandler(Thread.UncaughtExceptionHandler poNext, OnCrashHandler poOnCrashHandler) {
        moNext = poNext;
        moOnCrashHandler = poOnCrashHandler;
    }

    /**
     * 设为默认的未捕获异常处理器
     *
     * @param poContext        上下文
     * @param poNext           回调未处理时的下一个处理器, null为原默认处理器
     * @param poOnCrashHandler 崩溃回调
     */
    public static void init(Context poContext, Thread.UncaughtExceptionHandler poNext, OnCrashHandler poOnCrashHandler) {
        Thread.UncaughtExceptionHandler loNext = poNext;
        if (loNext == null) {
            loNext = Thread.getDefaultUncaughtExceptionHandler();
            // 重复初始化时不嵌套
            if (loNext instanceof LPCrashHandler) {
                // Takes the wrapped handler's own next handler, so calling init twice leaves one
                // LPCrashHandler in front of the handler that was installed before the first call.
                loNext = ((LPCrashHandler) loNext).moNext;
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(new LPCrashHandler(loNext, poOnCrashHandler));
    }

    @Override
    public void uncaughtException(Thread poThread, Throwable poThrowable) {
        boolean lbHandled = false;
        if (moOnCrashHandler != null) {
            try {
                lbHandled = moOnCrashHandler.onCrash(poThrowable);
            } catch (Throwable e) {
                // 回调出错时照常交给下一个处理器
            }
        }
        if (lbHandled) {
            // Returning here skips the chained handler entirely, so the callback decides what
            // happens to the process.
            return;
        }
        if (moNext != null) {
            moNext.uncaughtException(poThread, poThrowable);
        } else {
            // With no chained handler, the trace goes to standard error and nothing else happens.
            poThrowable.printStackTrace();
        }
    }

    public interface OnCrashHandler {
        /**
         * @return true 已处理, 不再交给下一个处理器
         */
        boolean onCrash(Throwable throwable);
    }
}
