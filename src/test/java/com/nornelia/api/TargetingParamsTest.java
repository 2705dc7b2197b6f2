/*
 * Builds an ad request URL with targeting items that must be dropped and reads back its query
 * parameters. No request is sent; only the string that adUrl returns is parsed.
 */
package com.nornelia.api;

import android.net.Uri;

import com.nornelia.device.info.DeviceInfo;
import com.nornelia.info.provided.TargetingData;
import com.nornelia.info.provided.UserKeywords;
import com.nornelia.info.provided.YearOfBirth;
import com.nornelia.request.AdRequestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The ad request's parameters: targeting items left out, GDPR consent off. */
@RunWith(RobolectricTestRunner.class)
public class TargetingParamsTest {
    /**
     * The request config takes the device info collected under Robolectric.
     */
    private final AdApi api = new AdApi(new AdRequestConfig(DeviceInfo.collect()));

    @Test
    public void emptyKeywordsAndEarlyYearsAreLeftOut() {
        TargetingData targeting = new TargetingData().add(new UserKeywords()).add(new YearOfBirth(1899));
        Uri url = Uri.parse(api.adUrl("ad", "banner-1", targeting));
        // Checks the parameter names, so an empty keywords value still fails the test.
        assertFalse(url.getQueryParameterNames().contains("keywords"));
        assertNull(url.getQueryParameter("yob"));
        // Nothing in this test sets consent, so gdpr is 0.
        assertEquals("0", url.getQueryParameter("gdpr"));
    }
}
