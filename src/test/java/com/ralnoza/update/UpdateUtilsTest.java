/*
 * Checks how UpdateUtils.download reacts to the state of the system download provider under
 * Robolectric. Before each test the provider is registered as an installed package on the shadow
 * package manager. The first test leaves it as it is and expects one request handed to
 * DownloadManager. The second test disables it and expects a toast, then a jump to the provider's
 * application-details settings page.
 */
package com.ralnoza.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.sytadex.noc.NocTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class UpdateUtilsTest extends NocTestBase {

    /**
     * Package name of the platform download provider. Both the installed package and the settings
     * URI checked below are built from it.
     */
    private static final String DOWNLOADS = "com.android.providers.downloads";

    private Application moApp;

    @Before
    public void installDownloadProvider() {
        moApp = RuntimeEnvironment.getApplication();
        PackageInfo loInfo = new PackageInfo();
        loInfo.packageName = DOWNLOADS;
        loInfo.applicationInfo = new ApplicationInfo();
        loInfo.applicationInfo.packageName = DOWNLOADS;
        // This registration lets the package manager know the provider. The second test changes
        // the provider's enabled setting, and the first relies on its untouched state.
        shadowOf(moApp.getPackageManager()).installPackage(loInfo);
    }

    @Test
    public void enabledDownloadManagerGetsTheApkTitledWithTheAppName() {
        UpdateUtils.getInstance(moApp).download("http://127.0.0.1/noc.apk", "NOC");

        // The shadow records each enqueued request. Exactly one is expected, titled with the
        // second download argument and pointing at the first.
        ShadowDownloadManager loManager = shadowOf(moApp.getSystemService(DownloadManager.class));
        assertEquals(1, loManager.getRequestCount());
        ShadowDownloadManager.ShadowRequest loRequest = shadowOf(loManager.getRequest(0));
        assertEquals("NOC", loRequest.getTitle());
        assertEquals("http://127.0.0.1/noc.apk", loRequest.getUri().toString());
    }

    @Test
    public void disabledDownloadManagerAsksToEnableItInItsSettings() {
        PackageManager loPm = moApp.getPackageManager();
        // Marks the provider as disabled by the user; the trailing 0 is the flags argument.
        loPm.setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // the host has no Settings app: one that shows application details
        ResolveInfo loSettings = new ResolveInfo();
        loSettings.activityInfo = new ActivityInfo();
        loSettings.activityInfo.packageName = "com.android.settings";
        loSettings.activityInfo.name = "InstalledAppDetails";
        // The activity is registered for exactly this action and data URI. The started intent
        // asserted below therefore has to carry the same pair.
        shadowOf(loPm).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + DOWNLOADS)), loSettings);

        UpdateUtils.getInstance(moApp).download("http://127.0.0.1/noc.apk", "NOC");

        assertEquals("下载服务不用,请您启用", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes and returns the oldest recorded start. Its action and
        // data must name the provider's details page.
        Intent loIntent = shadowOf(moApp).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, loIntent.getAction());
        assertEquals("package:" + DOWNLOADS, loIntent.getDataString());
    }
}
