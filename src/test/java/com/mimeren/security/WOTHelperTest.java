/*
 * Checks WOTHelper's reputation lookup against a WotServer started in the test. The callback
 * receives the parsed ratings, and a second lookup of the same host is answered without a new
 * server query. An unrated host yields null, and an address with no host does not hold up a lookup
 * made before it. lookUp turns the asynchronous callback into a blocking call through a one-slot
 * queue.
 */
package com.mimeren.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimeren.stubs.WotServer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WOTHelperTest {

    /**
     * Marker queued in place of a null result, because ArrayBlockingQueue rejects null elements.
     * lookUp maps it back to null by identity.
     */
    private static final WOTReputationInfo NONE = new WOTReputationInfo();

    private static WOTReputationInfo lookUp(String url) throws InterruptedException {
        // One slot, since each lookup answers once. A second callback would make add throw
        // IllegalStateException.
        BlockingQueue<WOTReputationInfo> answer = new ArrayBlockingQueue<WOTReputationInfo>(1);
        WOTHelper.getReputationAsync(url, info -> answer.add(info == null ? NONE : info),
                RuntimeEnvironment.getApplication());
        // poll returns null after ten seconds with no answer. The assertion reports that case,
        // which differs from an answered null, which arrives as NONE.
        WOTReputationInfo info = answer.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer for " + url, info != null);
        return info == NONE ? null : info;
    }

    @Test
    public void reputationIsFetchedCachedInTheWotTableAndNullForUnratedHost() throws Exception {
        WotServer server = WotServer.start();
        // The assertions below read the first number as trust reputation, the fourth as vendor
        // confidence, the fifth as privacy reputation and the last as child confidence.
        server.rate("good.test", 90, 50, 80, 40, 35, 30, 20, 60);

        WOTReputationInfo info = lookUp("http://good.test/page");
        assertEquals(90, info.getTrustReputation());
        assertEquals(60, info.getChildConfidence());
        assertTrue(info.isNotSafe());
        int queries = server.queries().size();
        // The host is queried as "good.test/", without scheme or page path.
        assertEquals("good.test/", server.queries().get(queries - 1));

        // Other scheme and path but the same host, so the unchanged query count shows the answer
        // came without contacting the server.
        WOTReputationInfo cached = lookUp("https://good.test/other");
        assertEquals(queries, server.queries().size());
        assertEquals(35, cached.getPrivacyReputation());
        assertEquals(40, cached.getVendorConfidence());

        assertNull(lookUp("http://unrated.test/"));
        // The unrated host was still queried: its entry sits at index queries, right after the
        // good.test entry.
        assertEquals("unrated.test/", server.queries().get(queries));
    }

    @Test
    public void lookupIsAnsweredWhileAnAddressWithoutHostWaits() throws Exception {
        WotServer.start().rate("busy.test", 90, 50, 80, 40, 35, 30, 20, 60);
        // Two slots, one per lookup, so the order in which the callbacks fire is preserved.
        BlockingQueue<String> answers = new ArrayBlockingQueue<String>(2);
        WOTHelper.getReputationAsync("http://busy.test/", info -> answers.add("busy.test " + (info != null)),
                RuntimeEnvironment.getApplication());
        WOTHelper.getReputationAsync("about:blank", info -> answers.add("about:blank " + (info != null)),
                RuntimeEnvironment.getApplication());
        // The rated host answers first with a result, and the hostless address answers after it
        // with null.
        assertEquals("busy.test true", answers.poll(10, TimeUnit.SECONDS));
        assertEquals("about:blank false", answers.poll(10, TimeUnit.SECONDS));
    }
}
