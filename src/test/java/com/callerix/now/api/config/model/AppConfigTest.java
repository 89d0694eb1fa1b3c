/*
 * Parses a fixed JSON config with Gson and checks how AppConfig resolves it: build() replaces each
 * ${name} template root with the assetPaths url of that name, EndpointsConfig finds endpoints by
 * case-insensitive name, and missing sections give null endpoints or default bitrates.
 */
package com.callerix.now.api.config.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How the config resolves its endpoints and the ${name} roots of its templates.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * One asset path (images) and four templates covering a known root, an unknown root, an empty
     * value and a full url, plus one resource file and one service domain.
     */
    private static final String CONFIG = "{"
            + "\"templates\": {\"playersHeadshots512\": \"${images}/players/{esbId}.png\","
            + "  \"playersHeadshots200\": \"${nowhere}/small/{esbId}.png\","
            + "  \"teamLogosCompressed\": \"\", \"teamLogosMatte\": \"http://x/matte.png\"},"
            + "\"endpoints\": {"
            + "  \"assetPaths\": [{\"name\": \"images\", \"url\": \"http://cdn/img\"}],"
            + "  \"resourceFiles\": [{\"name\": \"channelList\", \"url\": \"http://cdn/now/channels.json\"}],"
            + "  \"serviceDomains\": [{\"name\": \"preferences\", \"url\": \"http://api/v1/preferences\"}]}}";

    @Test
    public void buildResolvesTemplateRootsFromAssetPaths() {
        // Template roots are resolved only by build(); the endpoint test below reads the unbuilt
        // parse.
        AppConfig config = new Gson().fromJson(CONFIG, AppConfig.class).build();
        TemplatesConfig templates = config.getTemplatesConfig();

        assertEquals("http://cdn/img/players/{esbId}.png", templates.getLargeHeadshotsUrl());
        // An unknown root is left as it is; an empty template stays empty; a full url is kept.
        assertEquals("${nowhere}/small/{esbId}.png", templates.getSmallHeadshotsUrl());
        assertEquals("", templates.getTeamLogoCompressedUrl());
        assertEquals("http://x/matte.png", templates.getTeamLogoMatteUrl());
    }

    @Test
    public void endpointsAreFoundByNameIgnoringCase() {
        EndpointsConfig endpoints = new Gson().fromJson(CONFIG, AppConfig.class).getEndpointsConfig();

        // CHANNELLIST matches the entry named channelList, and the named getter finds the same
        // one.
        assertEquals("http://cdn/now/channels.json", endpoints.getEndpoint("CHANNELLIST", 0).getUrl());
        assertEquals("http://cdn/now/channels.json", endpoints.getChannelListEndpoint().getUrl());
        // The config has no live-events entry, so the lookup yields null rather than throwing.
        assertNull(endpoints.getLiveEventsEndpoint());
        // The preferences service's base drops its "/preferences" part.
        assertEquals("http://api/v1/", endpoints.getPreferencesEndpoint().getUrl());
    }

    @Test
    public void missingPartsGiveNoEndpointAndTheDefaultBitrates() {
        AppConfig config = new Gson().fromJson("{\"endpoints\": {}}", AppConfig.class);

        assertNull(config.getEndpointsConfig().getLiveEventsEndpoint());
        // No bitrate section is present, so there are no device bitrates.
        assertNull(config.getDeviceBitrates(RuntimeEnvironment.getApplication()));
        DeviceBitrates noRange = new Gson().fromJson("{\"devices\": [\"phone\"]}", DeviceBitrates.class);
        // A bitrate entry without a range spans 0 to Integer.MAX_VALUE, so it filters out no
        // bitrate.
        assertEquals(0, noRange.getBitRateMin());
        assertEquals(Integer.MAX_VALUE, noRange.getBitRateMax());
    }
}
