/*
 * Exercises DolphinAddonService through BrowserHost, which connects, opens and changes URLs, and
 * clicks the add-on bar and title-bar icon. BrowserHost records the badge, icons, served intents,
 * started activities and tabs. A WotServer started once for the class rates two hosts. The cache
 * helper writes ratings straight into DataManager, so those hosts have stored ratings before any
 * page opens. The tests cover the add-on bar and badge, reputation icons and warnings, badge
 * broadcasts, and disconnect.
 */
package com.mimeren.battery.saver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.mimeren.battery.saver.R;
import com.mimeren.battery.saver.extension.MainActivity;
import com.mimeren.browser.addons.AddonService;
import com.mimeren.security.WOTActivity;
import com.mimeren.security.WOTReputationInfo;
import com.mimeren.stubs.BrowserHost;
import com.mimeren.stubs.WotServer;
import com.task.killer.database.DataManager;
import com.task.killer.manage.ConfigureManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The add-on's jobs, each run through the stand-in host browser. */
@RunWith(RobolectricTestRunner.class)
public class DolphinAddonServiceTest {

    private static WotServer sWot;
    private BrowserHost host;

    @BeforeClass
    public static void servers() throws Exception {
        sWot = BrowserHost.startServers();
        sWot.rate("good.example.com", 90, 50, 85, 40, 88, 30, 92, 20);
        // The first value given for bad.example.com, 70, is read back later as its stored trust
        // reputation.
        sWot.rate("bad.example.com", 70, 50, 30, 40, 20, 30, 35, 20);
    }

    @Before
    public void setUp() {
        // Each test gets a fresh host. The available-memory warning is switched off before any
        // connect.
        host = new BrowserHost();
        ConfigureManager.getInstance(host.app).setShowAvailableMemoryWarning(false);
    }

    /**
     * Ratings are taken in the order trust, vendor, privacy, child, so at least four are needed.
     * The parameter hides the host field, hence this.host.app.
     */
    private void cache(String host, int... ratings) {
        WOTReputationInfo info = new WOTReputationInfo();
        info.setTrustReputation(ratings[0]);
        info.setVendorReputation(ratings[1]);
        info.setPrivacyReputation(ratings[2]);
        info.setChildReputation(ratings[3]);
        DataManager.getInstance(this.host.app).insertWotItem(host, info);
    }

    private static int icon(Bitmap bitmap) {
        // A null bitmap maps to 0, so a missing icon never equals a drawable id. Otherwise this
        // returns the resource id the bitmap was decoded from.
        return bitmap == null ? 0 : shadowOf(bitmap).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectShowsTheAddonBarWithTheSavedBadgeAndEnablesTheService() throws Exception {
        // With 2 saved unread messages plus the battery and memory warnings, the badge after
        // connect is 2 + 1 + 1 = 4. The companion was disabled, and connecting enables it.
        AppPreference preference = new AppPreference(host.app);
        preference.setSaveUnreadMessageNum(2);
        preference.setSaveBatteryWarning(true);
        preference.setSaveMemoryWarning(true);
        ConfigureManager.getInstance(host.app).setEnabled(false);
        host.connect();
        assertTrue(host.addonBarShown);
        assertEquals(R.drawable.addonbar_icon, icon(host.addonBarIcon));
        assertEquals(host.app.getString(R.string.dolphin_companion_title), host.addonBarTitle);
        assertEquals(4, host.badge);
        assertTrue(ConfigureManager.getInstance(host.app).getEnabled());
    }

    @Test
    public void addonBarClickOpensTheMainScreenInTheBrowserAndClearsTheBadge() throws Exception {
        new AppPreference(host.app).setSaveUnreadMessageNum(3);
        host.connect();
        assertEquals(3, host.badge);
        host.clickAddonBar();
        // The last served intent is the child-activity action wrapping the main-activity intent.
        // The child it starts has the host activity as its parent.
        Intent served = host.served.get(host.served.size() - 1);
        assertEquals(BrowserHost.ACTION_CHILD_ACTIVITY, served.getAction());
        assertEquals("com.mimeren.action.MAIN_ACTIVITY", ((Intent) served.getParcelableExtra("child_intent")).getAction());
        assertTrue(host.child instanceof MainActivity);
        assertEquals(host.activity, host.child.getParent());
        // Opening the main screen clears both the shown badge and the saved unread count.
        assertEquals(0, host.badge);
        assertEquals(0, new AppPreference(host.app).getSaveUnreadMessageNum());
    }

    @Test
    public void pageLookupAsksTheReputationApiCachesTheAnswerAndWarnsOfAnUnsafeSite() throws Exception {
        host.connect();
        // The first lookup of each host goes to the reputation server. Good, bad and unrated hosts
        // show three different icons.
        host.open("http://good.example.com/a");
        assertEquals(R.drawable.ic_wot, icon(host.titleBarIcon));
        host.open("https://bad.example.com/b");
        assertEquals(R.drawable.ic_wot_warning, icon(host.titleBarIcon));
        // A warning activity is opened for the unsafe page and shows that page's URL.
        Activity warning = host.activities.get(host.activities.size() - 1);
        assertTrue(warning instanceof WOTActivity);
        assertEquals("https://bad.example.com/b", text(warning, R.id.url));
        host.open("http://unrated.example.com/");
        assertEquals(R.drawable.ic_wot_unknown, icon(host.titleBarIcon));
        // The server's answer is stored, so bad.example.com now reads back trust 70.
        assertEquals(70, DataManager.getInstance(host.app).queryWotReputationInfoByHost("bad.example.com").getTrustReputation());
        assertTrue(sWot.queries().contains("good.example.com/"));
    }

    @Test
    public void urlChangeShowsACachedIconHidesAnUnknownHostAndTheCompanionPageClearsTheBadge() throws Exception {
        cache("cached.example.com", 90, 90, 90, 90);
        new AppPreference(host.app).setSaveUnreadMessageNum(2);
        host.connect();
        // A tab exists before the URL-change events are sent.
        host.tabManager.create(null, false);
        host.changeUrl("http://cached.example.com/x");
        assertEquals(R.drawable.ic_wot, icon(host.titleBarIcon));
        host.changeUrl("http://nowhere.example.com/");
        // On a URL change, a host with no stored rating gets no icon at all, while opening that
        // page shows the unknown icon. The badge keeps its value of 2 until the companion page URL
        // comes.
        assertNull(host.titleBarIcon);
        assertEquals(2, host.badge);
        host.changeUrl("dolphin://dolphin-companion");
        assertEquals(0, host.badge);
        assertEquals(0, new AppPreference(host.app).getSaveUnreadMessageNum());
    }

    @Test
    public void titleBarIconClickShowsTheRatingsOrSaysWhyNot() throws Exception {
        // A vendor rating of -1 is shown as "N/A". With these stored values, opening the page
        // shows the unknown icon.
        cache("rated.example.com", 81, -1, 45, 7);
        host.connect();
        host.open("http://rated.example.com/");
        assertEquals(R.drawable.ic_wot_unknown, icon(host.titleBarIcon));
        host.clickTitleBarIcon();
        Activity ratings = host.activities.get(host.activities.size() - 1);
        assertTrue(ratings instanceof WOTActivity);
        assertEquals("81", text(ratings, R.id.trust_value));
        assertEquals("N/A", text(ratings, R.id.vendor_value));
        assertEquals("45", text(ratings, R.id.privacy_value));
        assertEquals("7", text(ratings, R.id.child_value));
        // An empty URL gives wot_url_empty, and an ftp URL gives wot_url_incorrect.
        host.current.url = "";
        host.clickTitleBarIcon();
        assertEquals(host.app.getString(R.string.wot_url_empty), ShadowToast.getTextOfLatestToast());
        host.current.url = "ftp://rated.example.com/";
        host.clickTitleBarIcon();
        assertEquals(host.app.getString(R.string.wot_url_incorrect), ShadowToast.getTextOfLatestToast());
        host.current.url = "http://unrated.example.org/";
        host.clickTitleBarIcon();
        String error = host.app.getString(R.string.wot_error);
        // The unrated host needs a server round trip, so its error toast arrives later. The test
        // waits up to 3000 ms for it.
        assertTrue(host.await(() -> error.equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    @Test
    public void warningContinueLetsTheHostThroughAndCloseRemovesTheTab() throws Exception {
        cache("risky.example.com", 50, 10, 10, 90);
        cache("worse.example.com", 50, 90, 10, 10);
        host.connect();
        host.open("http://risky.example.com/");
        int shown = host.activities.size();
        // Continue lets risky.example.com through. A second page on that host still gets the
        // warning icon but opens no new warning activity.
        host.activities.get(shown - 1).findViewById(R.id.wot_continue_button).performClick();
        host.idle();
        host.open("http://risky.example.com/again");
        assertEquals(R.drawable.ic_wot_warning, icon(host.titleBarIcon));
        assertEquals(shown, host.activities.size());
        // worse.example.com is a different host, so it raises its own warning activity.
        host.open("http://worse.example.com/");
        assertEquals(shown + 1, host.activities.size());
        // Close removes the tab and shows the block tip.
        host.activities.get(shown).findViewById(R.id.wot_close_button).performClick();
        host.idle();
        assertTrue(host.tabs.isEmpty());
        assertEquals(host.app.getString(R.string.wot_block_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badgeBroadcastsUpdateTheAddonBarNumber() throws Exception {
        // one that comes before the browser connects is kept for the connect
        host.service(DolphinAddonService.class);
        // The service is created first so its receiver exists. The count it receives before
        // connect is applied when the browser connects.
        host.app.sendBroadcast(new Intent(DolphinAddonService.ACTION_REFRESH_BADGENUM)
                .putExtra(DolphinAddonService.KEY_MESSAGE, 1));
        host.idle();
        host.connect();
        assertEquals(1, host.badge);
        host.app.sendBroadcast(new Intent(DolphinAddonService.ACTION_REFRESH_BADGENUM)
                .putExtra(DolphinAddonService.KEY_MESSAGE, 2).putExtra(DolphinAddonService.KEY_BATTERY, 1));
        host.idle();
        // Each broadcast updates the add-on bar number once the looper is idled.
        assertEquals(4, host.badge);
        host.app.sendBroadcast(new Intent(DolphinAddonService.ACTION_REDUCE_MESSAGE_NUM)
                .putExtra(DolphinAddonService.KEY_MESSAGE, 0));
        host.idle();
        assertEquals(1, host.badge);
    }

    private Notification batteryNotification() {
        // getNotification returns null when nothing with that id is posted. The disconnect test
        // uses that to see the battery notification removed.
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
    }

    @Test
    public void disconnectForgetsTheBrowserAndSwitchesTheCompanionOffUntilTheNextConnect() throws Exception {
        host.connect();
        // mConnect is a static flag on the service that follows the connect and disconnect calls.
        assertTrue(DolphinAddonService.mConnect);
        assertNotNull(batteryNotification());
        host.disconnect();
        assertFalse(DolphinAddonService.mConnect);
        assertNull(AddonService.getInstance().getCallingBrowser());
        assertFalse(ConfigureManager.getInstance(host.app).getEnabled());
        assertNull(batteryNotification());
        // Connecting again enables the companion and posts the battery notification again.
        host.connect();
        assertTrue(ConfigureManager.getInstance(host.app).getEnabled());
        assertNotNull(batteryNotification());
    }
}
