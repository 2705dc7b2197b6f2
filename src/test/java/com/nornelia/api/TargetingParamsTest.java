package com.nornelia.api;

import android.net.Uri;

import com.nornelia.config.SdkConfig;
import com.nornelia.device.info.DeviceInfo;
import com.nornelia.info.provided.TargetingData;
import com.nornelia.info.provided.UserKeywords;
import com.nornelia.info.provided.YearOfBirth;
import com.nornelia.request.AdRequestConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The ad request's parameters: device, targeting items, GDPR consent. */
@RunWith(RobolectricTestRunner.class)
public class TargetingParamsTest {
    private final AdApi api = new AdApi(new AdRequestConfig(DeviceInfo.collect()));

    @After
    public void resetConsent() {
        SdkConfig.GDPRconsentflag(false);
    }

    @Test
    public void targetingItemsAndConsentAreSent() {
        SdkConfig.GDPRconsentflag(true);
        TargetingData targeting = new TargetingData()
                .add(new UserKeywords().addKeywords("cars", "cars"))
                .add(new YearOfBirth(1985));
        Uri url = Uri.parse(api.adUrl("ad", "banner-1", targeting));
        assertEquals("/ad/banner-1", url.getPath());
        assertEquals("cars", url.getQueryParameter("keywords"));
        assertEquals("1985", url.getQueryParameter("yob"));
        assertEquals("1", url.getQueryParameter("gdpr"));
        assertEquals("android", url.getQueryParameter("os"));
    }

    @Test
    public void emptyKeywordsAndEarlyYearsAreLeftOut() {
        TargetingData targeting = new TargetingData().add(new UserKeywords()).add(new YearOfBirth(1899));
        Uri url = Uri.parse(api.adUrl("ad", "banner-1", targeting));
        assertFalse(url.getQueryParameterNames().contains("keywords"));
        assertNull(url.getQueryParameter("yob"));
        assertEquals("0", url.getQueryParameter("gdpr"));
    }
}
