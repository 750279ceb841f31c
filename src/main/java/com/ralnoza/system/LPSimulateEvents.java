/*
 * Fakes a Delete key press on an EditText by building an ACTION_DOWN KEYCODE_DEL event and passing
 * it to onKeyDown.
 */
package com.ralnoza.system;

import android.view.KeyEvent;
import android.widget.EditText;

public class LPSimulateEvents {


    /**
     * 模拟输入框的删除键
     *
     * @param et
     */
    public static void editTextDel(EditText et) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        et.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }
}
