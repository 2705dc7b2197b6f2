/*
 * Parses VAST XML with EntityParser, driven by the vast_response.json mapping, into VastAdData. It
 * checks which fields the linear ad and the companion receive. It also checks the two outcomes
 * that are not ads: the shared empty value and a VastException. Last, it puts a parsed ad without
 * media through VastCacheFacade and checks that the VastCache storage stays empty.
 */
package com.nornelia.vast.cache;

import android.content.Context;

import com.nornelia.vast.VastException;
import com.nornelia.vast.model.LinearAd;
import com.nornelia.vast.model.VastAdData;
import com.nornelia.vast.parser.EntityMapper;
import com.nornelia.vast.parser.EntityParser;
import com.nornelia.vast.parser.mapping.MappingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** VAST parsing with the vast_response.json mapping, and what the cache makes of a parsed ad. */
@RunWith(RobolectricTestRunner.class)
public class VastRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call reads the mapping resource again and builds a new parser around it.
     */
    private VastAdData parse(String vast) throws Exception {
        return new EntityParser(new ResourceReader(context).read("vast_response.json"),
                new EntityMapper(new MappingConfig())).parse(vast);
    }

    @Test
    public void linearAndCompanionAreMapped() throws Exception {
        // The Impression URL is padded with spaces, so the assertion below also checks that it is
        // trimmed.
        VastAdData data = parse("<VAST version=\"3.0\"><Ad><InLine><Impression> http://t/imp </Impression><Creatives>"
                + "<Creative><Linear><TrackingEvents><Tracking event=\"start\">http://t/s1</Tracking>"
                + "<Tracking event=\"start\">http://t/s2</Tracking><Tracking event=\"complete\">http://t/c</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>http://adv</ClickThrough><ClickTracking>http://t/click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile>http://m/v.mp4</MediaFile></MediaFiles></Linear></Creative>"
                + "<Creative><CompanionAds><Companion><StaticResource>http://m/c.png</StaticResource></Companion></CompanionAds></Creative>"
                + "</Creatives></InLine></Ad></VAST>");
        LinearAd ad = data.getAd();
        assertEquals("http://t/imp", ad.impressionUrl);
        assertEquals("http://m/v.mp4", ad.mediaUrl);
        assertEquals("http://adv", ad.clickThroughUrl);
        // Two start trackers stay as a list, in document order.
        assertEquals(Arrays.asList("http://t/s1", "http://t/s2"), ad.trackingEvents.get("start"));
        // ClickTracking URLs are filed under the "click" event.
        assertEquals(Arrays.asList("http://t/click"), ad.trackingEvents.get("click"));
        assertFalse(ad.isLinear);
        assertEquals("http://m/c.png", data.getCompanion().mediaUrl);
        assertTrue(data.getCompanion().isLinear);
    }

    @Test
    public void vastWithoutAdIsEmptyAndBrokenVastFails() throws Exception {
        // A VAST without an Ad yields the shared EMPTY instance itself, not an equal copy.
        assertSame(VastAdData.EMPTY, parse("<VAST version=\"3.0\"/>"));
        try {
            // Truncated XML must throw VastException instead of returning a result.
            parse("<VAST><Ad>");
            fail();
        } catch (VastException expected) {
        }
    }

    @Test
    public void adWithoutMediaIsInvalidAndNothingIsCached() throws Exception {
        VastCache cache = new VastCache(context, "v");
        // The facade writes into the storage of the cache created above. For an ad with no media
        // it returns an InvalidVastAd and stores nothing.
        VastAdData stored = new VastCacheFacade(cache.storage).putMetadata(parse(
                "<VAST><Ad><InLine><Impression>http://t/imp</Impression></InLine></Ad></VAST>"));
        assertTrue(stored instanceof InvalidVastAd);
        // The cache still reports no metadata after the rejected put.
        assertEquals(VastAdData.EMPTY, cache.getMetadata());
        try {
            // With nothing cached, asking for the ad data throws.
            cache.getAdData();
            fail();
        } catch (VastException expected) {
        }
    }
}
