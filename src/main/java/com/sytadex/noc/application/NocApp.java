package com.sytadex.noc.application;

import android.app.Activity;
import android.content.Context;

import com.ralnoza.application.RalnozaApp;
import com.ralnoza.exception.LPCrashHandler;
import com.ralnoza.log.LPLogger;
import com.ralnoza.log.LPLoggerConfig;
import com.ralnoza.utils.LPPrefsUtil;
import com.sytadex.noc.activity.HomeActivity;
import com.sytadex.noc.utils.DConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * description 项目application, 在此进行一些初始化工作
 */
public class NocApp extends RalnozaApp {

    /**
     * Set only between addHomeAct and removeHomeAct. Outside that window updateHomeAct does
     * nothing.
     */
    private HomeActivity moHomeAct;
    /**
     * Holds activities strongly until removeActivity, so each add needs a matching remove. Adding
     * the same activity twice stores it twice, and each remove drops one entry.
     */
    private List<Activity> mlActs = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Initialize and set the CrashHandler callback <br/>
     * This configuration is only required if you need to perform some special
     * operations, if you do not need, no need for initial configurationss <br>
     */
    @Override
    protected void initCrashHandler() {
        // Crashes are written through LPLogger before the handler returns.
        LPCrashHandler.init(getApplicationContext(),null,new LPCrashHandler.OnCrashHandler() {
            @Override
            public boolean onCrash(Throwable throwable) {
                LPLogger.e("LPCrashHandler",throwable);
                return false;
            }
        });
    }

    /**
     * Set the global log output class <br/>
     * This configuration is only required if you need to output the log, if you
     * do not need,
     * no need for initial configurationss <br>
     */
    @Override
    protected void initLogger() {
        // Debug output and file logging are both off.
        LPLoggerConfig loggerConfig = new LPLoggerConfig();
        // Set is Debug
        loggerConfig.setDebug(false);
        // Set If open the print local
        loggerConfig.setLogFile(false);
        // Set generated in the local log file path
        loggerConfig.setLogFilePath(DConstants.logPath);
        //初始化logger
        LPLogger.initLogger(loggerConfig);
    }

    /**
     * Set the global preferences <br/>
     * This configuration is only required if you need to read and write global
     * configuration file, if you do not need, no need for initial
     * configurationss <br>
     */
    @Override
    protected void initPrefs() {
        // Preferences go to the file "Noc". MODE_PRIVATE limits access to this app.
        LPPrefsUtil.init(getApplicationContext(),"Noc",Context.MODE_PRIVATE);
    }

    /**
     * 添加Activity
     * 
     * @param poActivity
     */
    public void addActivity(Activity poActivity) {
        mlActs.add(poActivity);
    }

    public void addHomeAct(HomeActivity poAct) {
        moHomeAct = poAct;
    }

    public void removeHomeAct() {
        moHomeAct = null;
    }

    public void updateHomeAct() {
        if (moHomeAct != null) {
            moHomeAct.getUserInfo(false);
        }
    }

    /**
     * 移除Activity
     * 
     * @param poActivity
     */
    public void removeActivity(Activity poActivity) {
        mlActs.remove(poActivity);
    }

}
