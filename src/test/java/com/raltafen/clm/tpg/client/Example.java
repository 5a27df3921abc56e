/*
 * Starts the TpgServers servers with the keys under stubs/keys and seeds one covered beneficiary
 * and one annuaire entry. It then calls the six TPGClient operations in turn and prints each
 * answer. parameters builds the map every call needs, and StandIns reuses it for the tests.
 */
package com.raltafen.clm.tpg.client;

import amc.abonnementps.data.DemandeAbonPSRequest;
import amc.conventionps.data.DemandeSituationConventionnelleTPRequest;
import amc.med.DemandeClc;
import amc.med.DemandeIdb;

import https.ws_annuaireamc.InputData;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import tpg.standin.TpgServers;

/**
 * Starts the stand-in servers on localhost and calls each operation of the client as a caller
 * does: mvn -B -q test-compile exec:java (README).
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The relative paths here and in parameters resolve against the working directory, so the
        // program must run from the project root.
        TpgServers servers = new TpgServers(Path.of("stubs/keys"));
        // Covers, at a rate of 70, the beneficiary that the IDB and CLC requests below name.
        servers.amc.cover("1800575123456", 70);
        servers.annuaire.register(TpgServers.AMC_NUMBER, "https://tpg.amc-demo.fr/services");
        try {
            Map<String, String> parameters = parameters(servers);
            TPGClient client = TPGClient.Factory.getInstance();

            DemandeIdb idb = new DemandeIdb();
            idb.setNumAmc(TpgServers.AMC_NUMBER);
            idb.setNumBeneficiaire("1800575123456");
            System.out.println("IDB: " + client.operationIdb(parameters, idb));

            DemandeClc clc = new DemandeClc();
            clc.setNumAmc(TpgServers.AMC_NUMBER);
            clc.setNumBeneficiaire("1800575123456");
            clc.setMontant(new BigDecimal("25.00"));
            System.out.println("CLC: " + client.operationClc(parameters, clc));

            InputData search = new InputData();
            search.setNumAmc(TpgServers.AMC_NUMBER);
            System.out.println("Annuaire: " + client.annuaireAmcSearch(parameters, search));
            System.out.println("URL annuaire: " + client.getUrlAnnuaireAmc(parameters, search));

            DemandeAbonPSRequest abonnement = new DemandeAbonPSRequest();
            abonnement.setNumPS("101234567");
            System.out.println("Abonnement PS: " + client.abonnementPSServiceOperation(parameters, abonnement));

            // This is asked after the subscription above, so the answer gives the situation of a
            // subscribed PS.
            DemandeSituationConventionnelleTPRequest situation = new DemandeSituationConventionnelleTPRequest();
            situation.setNumPS("101234567");
            System.out.println("Convention PS: " + client.demandeSituationConventionnelle(parameters, situation));
        } finally {
            servers.stop();
        }
    }

    /**
     * Builds a new map on each call, so callers may change it freely. It holds one server URL per
     * service, the contexteLPS and tpg.conv values that show up in the requests' headers, and the
     * truststore the client needs to trust the HTTPS annuaire server.
     */
    static Map<String, String> parameters(TpgServers servers) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(TPGParameters.IDB_SERVER_URL, servers.idbUrl);
        parameters.put(TPGParameters.CLC_SERVER_URL, servers.clcUrl);
        parameters.put(TPGParameters.ABO_SERVER_URL, servers.aboUrl);
        parameters.put(TPGParameters.CNV_SERVER_URL, servers.cnvUrl);
        parameters.put(TPGParameters.TPG_SERVER_URL, servers.annuaireUrl);
        parameters.put("contexteLPS.lps.nom", "LPS-DEMO");
        parameters.put("contexteLPS.lps.version", "1.0");
        parameters.put("contexteLPS.editeur.nom", "EDITEUR-DEMO");
        parameters.put("contexteLPS.lps.idam.value", "0123456789");
        parameters.put("contexteLPS.lps.instance", "1");
        parameters.put("tpg.conv.dom", "99");
        parameters.put("tpg.conv.csr", "000");
        parameters.put("tpg.conv.type", "TP");
        // Without this truststore the annuaire call fails, as ClientTest shows by putting the
        // JDK's cacerts in its place.
        parameters.put("javax.net.ssl.trustStore", "stubs/keys/truststore.jks");
        parameters.put("javax.net.ssl.trustStorePassword", "changeit");
        return parameters;
    }
}
