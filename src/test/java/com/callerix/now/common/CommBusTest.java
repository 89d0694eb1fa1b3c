package com.callerix.now.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.callerix.now.api.config.model.AppConfig;
import com.callerix.now.events.AppConfigEvent;
import com.callerix.now.events.EntitlementsEvent;
import com.callerix.now.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app-wide bus's last config and entitlement, which every gate and client reads.
 */
@RunWith(RobolectricTestRunner.class)
public class CommBusTest {

    @Before
    public void forgetState() {
        Host.newProcess();
    }

    @Test
    public void lastUpdatesAreTheLastStickyEvents() {
        // Before any is known there is no config and the user counts as anonymous.
        assertNull(CommBus.getLastConfigUpdate());
        assertEquals(EntitlementsEvent.ANONYMOUS, CommBus.getLastEntitlementUpdate().getStatus());

        AppConfig config = new AppConfig();
        CommBus.getInstance().postSticky(new AppConfigEvent(config));
        CommBus.getInstance().postSticky(new EntitlementsEvent(EntitlementsEvent.REGISTERED));

        assertSame(config, CommBus.getLastConfigUpdate().getUpdatedConfig());
        assertEquals(EntitlementsEvent.REGISTERED, CommBus.getLastEntitlementUpdate().getStatus());
    }
}
