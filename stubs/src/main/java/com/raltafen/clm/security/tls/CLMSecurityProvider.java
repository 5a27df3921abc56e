package com.raltafen.clm.security.tls;

import java.security.Provider;

/**
 * Stand-in for clm-security's provider of the CPS card's keys: no card here, so it offers no
 * service.
 */
public class CLMSecurityProvider extends Provider {

    public CLMSecurityProvider(String name) {
        super(name, "1.0", name);
    }
}
