/*
 * Dialog for finishing an alarm. setData fills a spinner with handling methods, and the submit
 * button sends the chosen method's id and the trimmed remark to the listener, then closes.
 */
package com.sytadex.noc.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.sytadex.noc.R;
import com.sytadex.noc.adapter.WarnSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 完成报警维护：选择处理方法，填写备注
 */
public class doneWarningDialog extends Dialog {

    private Spinner moSp;
    private EditText moEt;
    private WarnSpinnerAdapter moAdapter;
    private OnWarnDialogListeners moListener;

    public doneWarningDialog(Context poContext, OnWarnDialogListeners poListener) {
        super(poContext, R.style.warnDialogStyle);
        moListener = poListener;
        setContentView(R.layout.dialog_warn);
        moSp = (Spinner) findViewById(R.id.moSp);
        moEt = (EditText) findViewById(R.id.moEt);
        moAdapter = new WarnSpinnerAdapter(poContext);
        moSp.setAdapter(moAdapter);
        findViewById(R.id.moTvSumbit).setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                // Items are maps, so the selection is cast back. It is null when the list is
                // empty, and the dialog then closes without calling the listener.
                HashMap<String, Object> lmMethod = (HashMap<String, Object>) moSp.getSelectedItem();
                if (lmMethod != null) {
                    // String.valueOf turns an id of 3 into "3" and a missing id into "null".
                    moListener.onWarnClick(String.valueOf(lmMethod.get("id")), moEt.getText().toString().trim());
                }
                dismiss();
            }
        });
    }

    /**
     * 设置报警处理方法（每项含 id、remark），清空上次的备注
     */
    public void setData(ArrayList<HashMap<String, Object>> plMethods) {
        // A null list becomes an empty one, and resetting the selection and the remark makes each
        // reuse start fresh.
        moAdapter.setData(plMethods == null ? new ArrayList<HashMap<String, Object>>() : plMethods);
        moSp.setSelection(0);
        moEt.setText("");
    }

    public interface OnWarnDialogListeners {
        void onWarnClick(String psId, String psRemark);
    }
}
