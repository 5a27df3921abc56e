package com.raltafen.clm.tpg.client;

import java.nio.file.Path;
import java.util.Map;

import tpg.standin.TpgServers;

/**
 * The stand-in servers, started once for the tests, and the parameters of a call to them.
 */
final class StandIns {

    static final String BENEFICIAIRE = "1800575123456";
    private static TpgServers servers;

    private StandIns() {
    }

    static synchronized TpgServers servers() throws Exception {
        if (servers == null) {
            servers = new TpgServers(Path.of("stubs/keys"));
            servers.amc.cover(BENEFICIAIRE, 70);
            servers.annuaire.register(TpgServers.AMC_NUMBER, "https://tpg.amc-demo.fr/services");
        }
        return servers;
    }

    static Map<String, String> parameters() throws Exception {
        return Example.parameters(servers());
    }
}
