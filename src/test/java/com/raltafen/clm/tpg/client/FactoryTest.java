/*
 * Checks through reflection that TPGClient.Factory.getInstance gives a client whose private
 * cpsListenerAndTLSManager field is set, and that a second call returns that same object.
 */
package com.raltafen.clm.tpg.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.raltafen.clm.cnam.core.CPSListenerAndTLSManager;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class FactoryTest {

    @Test
    void getInstanceBuildsTheClientWithItsCpsManagerOnce() throws Exception {
        TPGClient client = TPGClient.Factory.getInstance();

        Field manager = TPGClient.class.getDeclaredField("cpsListenerAndTLSManager");
        manager.setAccessible(true);
        assertNotNull((CPSListenerAndTLSManager) manager.get(client));
        assertSame(client, TPGClient.Factory.getInstance());
    }
}
