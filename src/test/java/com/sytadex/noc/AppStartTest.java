/*
 * Resolves the launcher activity from the manifest instead of naming it, then starts it with that
 * intent. Checks that it runs inside NocApp and shows the account and password fields and the logo
 * text. Then draws the window's decor view into an ARGB_8888 bitmap and writes it as a PNG under
 * target.
 */
package com.sytadex.noc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.sytadex.noc.application.NocApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher activity from the manifest, inside NocApp; what it shows is saved to target/start.png.
 */
public class AppStartTest extends NocTestBase {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        NocApp loApp = (NocApp) RuntimeEnvironment.getApplication();
        // setPackage limits the MAIN/LAUNCHER lookup to this app's own activities.
        Intent loMain = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(loApp.getPackageName());
        ResolveInfo loInfo = loApp.getPackageManager().resolveActivity(loMain, 0);
        loMain.setClassName(loApp, loInfo.activityInfo.name);
        Activity loAct = start(Class.forName(loInfo.activityInfo.name).asSubclass(Activity.class), loMain);

        assertTrue(loAct.getApplication() instanceof NocApp);
        assertTrue(loAct.findViewById(R.id.moEtAccount).isShown());
        assertTrue(loAct.findViewById(R.id.moEtPassword).isShown());
        // Whitespace is removed before comparing, so a logo laid out over several lines or with
        // spacing still matches.
        assertEquals("NOC", ((TextView) loAct.findViewById(R.id.moTvLogo)).getText().toString().replaceAll("\\s", ""));

        View loDecor = loAct.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap throws on a zero width or
        // height, so the window must have been laid out.
        Bitmap loBitmap = Bitmap.createBitmap(loDecor.getWidth(), loDecor.getHeight(), Bitmap.Config.ARGB_8888);
        loDecor.draw(new Canvas(loBitmap));
        // The path is relative to the working directory, and the target directory must exist for
        // the stream to open.
        try (FileOutputStream loOut = new FileOutputStream(new File("target", "start.png"))) {
            loBitmap.compress(Bitmap.CompressFormat.PNG, 100, loOut);
        }
    }
}
