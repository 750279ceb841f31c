/*
 * Contract that both LPActivity and LPFragment implement: title, content and mask layout ids,
 * typed view lookup, setup hooks, messages, loading dialogs and tags to cancel on destroy.
 */
package com.ralnoza.ui;

import android.os.Bundle;
import android.view.View;

public interface LPUiViewer {

    int getTitleView();

    int getContentView();

    int getMaskView();

    <T extends View> T get(int id);

    void init(final Bundle bundle);

    void initView();

    void setDataToView();

    void setListener();

    void showMessage(String msg);

    void showLoadingDialog(Object tag);

    void cancelLoadingDialog();

    String setLoadingMsg(Object tag);

    Object[] getNeedCancelTask();

}
