package com.sytadex.noc;

import static org.junit.Assert.assertTrue;

import com.ralnoza.utils.LPPrefsUtil;
import com.sytadex.noc.activity.HomeActivity;
import com.sytadex.noc.activity.LoginActivity;

import org.junit.Test;

/**
 * Account jobs, run against the server stand-in.
 */
public class AccountTest extends NocTestBase {

    @Test
    public void signInStoresTheTokenAndOpensHome() {
        LoginActivity loLogin = signIn();
        assertTrue(LPPrefsUtil.getInstance().getString("session_token").length() > 0);
        assertTrue(loLogin.isFinishing());
        next(loLogin, HomeActivity.class);
    }
}
