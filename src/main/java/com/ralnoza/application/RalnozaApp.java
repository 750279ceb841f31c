/*
 * Application that stores itself in a static field, runs three overridable setup hooks, and then
 * starts the image loader with default settings.
 */
package com.ralnoza.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * @describe Application基类: 保存实例, 初始化崩溃处理、日志、配置和图片加载
 */
public class RalnozaApp extends Application {

    private static RalnozaApp moInstance;

    public static RalnozaApp getInstance() {
        return moInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the hooks run so that code they call can already use getInstance; before
        // onCreate, getInstance returns null.
        moInstance = this;
        // The crash hook runs first, so a handler it installs also sees failures in the later
        // setup steps.
        initCrashHandler();
        initLogger();
        initPrefs();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * 初始化崩溃处理, 子类按需重写
     */
    protected void initCrashHandler() {
    }

    /**
     * 初始化日志, 子类按需重写
     */
    protected void initLogger() {
    }

    /**
     * 初始化配置文件, 子类按需重写
     */
    protected void initPrefs() {
    }
}
