/*
 * A Robolectric test of WOTActivity, which shows reputation scores for a page passed in its start
 * intent. The open helper builds a WOTReputationInfo with four scores and starts the activity with
 * it, the page URL and a tab id. A page with the first set of scores shows its values and a
 * summary, and closes on a tap. A page with the second set shows a warning and controls; its close
 * button finishes the activity and broadcasts a close-tab request carrying the tab id and URL.
 */
package com.mimeren.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mimeren.battery.saver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WOTActivityTest {

    private static WOTActivity open(int trust, int vendor, int privacy, int child) {
        WOTReputationInfo info = new WOTReputationInfo();
        info.setTrustReputation(trust);
        info.setVendorReputation(vendor);
        info.setPrivacyReputation(privacy);
        info.setChildReputation(child);
        // The tab id 7 is passed so it can be checked later in the close broadcast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WOTActivity.class)
                .putExtra(WOTActivity.KEY_WOT, info)
                .putExtra(WOTActivity.KEY_URL, "http://site.test/page")
                .putExtra(WOTActivity.KEY_TAB_ID, 7);
        return Robolectric.buildActivity(WOTActivity.class, intent).setup().get();
    }

    private static String text(WOTActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void safeSiteShowsScoresAndWarningSiteOffersContinueOrClose() {
        // A child score of -1 is shown as N/A.
        WOTActivity safe = open(90, 85, 70, -1);
        assertEquals("90", text(safe, R.id.trust_value));
        assertEquals("N/A", text(safe, R.id.child_value));
        // This page gets no controls or warning; the summary is shown and the URL goes in the
        // page_tv_url view.
        assertEquals(View.GONE, safe.findViewById(R.id.control_panel).getVisibility());
        assertEquals(View.GONE, safe.findViewById(R.id.wot_warning).getVisibility());
        assertEquals(View.VISIBLE, safe.findViewById(R.id.tv_wot_summary).getVisibility());
        assertEquals("http://site.test/page", text(safe, R.id.page_tv_url));
        // Tapping the content area finishes the activity.
        safe.findViewById(R.id.content).performClick();
        assertTrue(safe.isFinishing());

        // With these scores the warning layout is used, and the URL appears in the url view
        // instead.
        WOTActivity warning = open(50, 30, 20, 90);
        assertEquals(View.VISIBLE, warning.findViewById(R.id.control_panel).getVisibility());
        assertEquals(View.VISIBLE, warning.findViewById(R.id.wot_warning).getVisibility());
        assertEquals(View.GONE, warning.findViewById(R.id.tv_wot_summary).getVisibility());
        assertEquals("http://site.test/page", text(warning, R.id.url));
        warning.findViewById(R.id.wot_close_button).performClick();
        assertTrue(warning.isFinishing());
        // The newest broadcast is the close-tab request sent by the close button.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent close = sent.get(sent.size() - 1);
        assertEquals("com.mimeren.battery.saver.action.CLOSE_TAB", close.getAction());
        assertEquals(7, close.getIntExtra(WOTActivity.KEY_TAB_ID, 0));
        assertEquals("http://site.test/page", close.getStringExtra(WOTActivity.KEY_URL));
    }
}
