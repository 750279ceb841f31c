/*
 * Shows the usage terms, read from an assets text file that is picked by the device locale's
 * country.
 */
package com.sytadex.noc.activity;

import android.widget.TextView;

import com.ralnoza.utils.LPIOUtil;
import com.sytadex.noc.R;
import com.sytadex.noc.base.BaseActivity;

import java.util.Locale;

public class AgreementActivity extends BaseActivity {

    private TextView moTvAgreement;

    @Override
    public int getTitleBarType() {
        return FLAG_TXT_BACK;
    }

    @Override
    public void initTitle() {
        setTitleText(R.string.agreement);
    }

    @Override
    public int getContentView() {
        return R.layout.act_agreement;
    }

    @Override
    public void initView() {
        moTvAgreement = get(R.id.moTvAgreement);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        Locale loLocale = getResources().getConfiguration().locale;
        // Only the country code "CN" selects the CN file; every other country, including an empty
        // one, gets the US file.
        String lsLanguageFileName = loLocale.getCountry().equals("CN") ? "Usage_Terms_CN.txt" : "Usage_Terms_US.txt";
        moTvAgreement.setText(LPIOUtil.readFileFromAssets(this, lsLanguageFileName));
    }
}
