/*
 * Calls each TPGClient operation against the servers TpgServers starts through StandIns, and
 * checks the answers and the TPGException codes of the failing paths. All tests share one client
 * and one set of servers, so data a test writes stays for the others, such as a subscribed PS
 * number; tests that change server state use PS numbers of their own. Each test takes a fresh map
 * from StandIns.parameters, so it may remove or replace entries without touching the other tests.
 * After a call, the current CNAMContextHolder context holds the request sent in logOut and the
 * answer received in logIn.
 */
package com.raltafen.clm.tpg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import amc.abonnementps.data.DemandeAbonPSRequest;
import amc.conventionps.data.DemandeSituationConventionnelleTPRequest;
import amc.med.DemandeClc;
import amc.med.DemandeIdb;

import com.raltafen.clm.cnam.core.CNAMContextHolder;

import https.ws_annuaireamc.InputData;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import tpg.standin.TpgServers;

/**
 * The operations of TPGClient against the stand-in servers, as a caller calls them.
 */
class ClientTest {

    /**
     * FactoryTest shows getInstance returns the same object each time, so every test in the JVM
     * uses this one client.
     */
    private final TPGClient client = TPGClient.Factory.getInstance();

    /**
     * Package-visible so SignatureTest can build the same request; the AMC number is always
     * TpgServers.AMC_NUMBER and only the beneficiary varies.
     */
    static DemandeIdb demandeIdb(String numBeneficiaire) {
        DemandeIdb demande = new DemandeIdb();
        demande.setNumAmc(TpgServers.AMC_NUMBER);
        demande.setNumBeneficiaire(numBeneficiaire);
        return demande;
    }

    /**
     * The amount 25.00 goes with the 70 % cover StandIns sets for BENEFICIAIRE:
     * operationClcAnswersTheAmcShare expects 17.50, which is 25.00 × 70 / 100.
     */
    static DemandeClc demandeClc() {
        DemandeClc demande = new DemandeClc();
        demande.setNumAmc(TpgServers.AMC_NUMBER);
        demande.setNumBeneficiaire(StandIns.BENEFICIAIRE);
        demande.setMontant(new BigDecimal("25.00"));
        return demande;
    }

    private static InputData search(String numAmc) {
        InputData input = new InputData();
        input.setNumAmc(numAmc);
        return input;
    }

    @Test
    void operationIdbAnswersTheBeneficiaryRights() throws Exception {
        var reponse = client.operationIdb(StandIns.parameters(), demandeIdb(StandIns.BENEFICIAIRE));

        assertEquals(StandIns.BENEFICIAIRE, reponse.getNumBeneficiaire());
        assertEquals(70, reponse.getTauxCouverture());
    }

    @Test
    void operationClcAnswersTheAmcShare() throws Exception {
        assertEquals(new BigDecimal("17.50"), client.operationClc(StandIns.parameters(), demandeClc()).getMontantAmc());
    }

    @Test
    void annuaireAmcSearchAnswersOverHttps() throws Exception {
        var output = client.annuaireAmcSearch(StandIns.parameters(), search(TpgServers.AMC_NUMBER));

        assertEquals("https://tpg.amc-demo.fr/services", output.getEtatDemande().getUrlAnnuaire());
    }

    @Test
    void getUrlAnnuaireAmcGivesTheUrlOrEmptyForAnUnknownAmc() throws Exception {
        Map<String, String> parameters = StandIns.parameters();

        assertEquals("https://tpg.amc-demo.fr/services", client.getUrlAnnuaireAmc(parameters, search(TpgServers.AMC_NUMBER)));
        // A number StandIns never registered gives an empty string rather than an exception.
        assertEquals("", client.getUrlAnnuaireAmc(parameters, search("999999999")));
    }

    @Test
    void abonnementThenConventionAnswerFromTheSubscription() throws Exception {
        Map<String, String> parameters = StandIns.parameters();
        DemandeAbonPSRequest abonnement = new DemandeAbonPSRequest();
        abonnement.setNumPS("101000001");
        DemandeSituationConventionnelleTPRequest situation = new DemandeSituationConventionnelleTPRequest();
        situation.setNumPS("101000001");

        // The order of these three calls is the test: the same PS number is not subscribed before
        // abonnementPSServiceOperation and is subscribed after it, because the servers keep their
        // state between calls.
        assertEquals("NON_ABONNE", client.demandeSituationConventionnelle(parameters, situation).getSituation());
        assertEquals("ENREGISTRE", client.abonnementPSServiceOperation(parameters, abonnement).getStatut());
        assertEquals("CONVENTIONNE_TP", client.demandeSituationConventionnelle(parameters, situation).getSituation());
    }

    @Nested
    class ErrorPaths {

        @Test
        void anErreurFaultBecomesTpgClient999WithItsDetailAndTheRawMessages() throws Exception {
            // No test covers 2990000000000, so the server answers with a fault; the client turns
            // it into TPG_CLIENT_999 and keeps the fault's code and label as its detail.
            TPGException e = assertThrows(TPGException.class,
                    () -> client.operationIdb(StandIns.parameters(), demandeIdb("2990000000000")));

            assertEquals("TPG_CLIENT_999", e.getErrorCode());
            assertEquals("BENEFICIAIRE_INCONNU", e.getDetailCode());
            assertEquals("Bénéficiaire 2990000000000 inconnu de l'AMC " + TpgServers.AMC_NUMBER, e.getDetailLabel());
            // logIn holds the answer received, which carries the fault code, and logOut holds the
            // request sent, which carries the beneficiary number.
            assertTrue(e.getLogIn().contains("BENEFICIAIRE_INCONNU"));
            assertTrue(e.getLogOut().contains("2990000000000"));
        }

        @Test
        void aMissingUrlStopsTheCall() throws Exception {
            Map<String, String> parameters = StandIns.parameters();
            // Without the IDB server URL the call fails with TPG_CLIENT_001, and its message names
            // TPG_CLIENT_000.
            parameters.remove(TPGParameters.IDB_SERVER_URL);

            TPGException e = assertThrows(TPGException.class, () -> client.operationIdb(parameters, demandeIdb(StandIns.BENEFICIAIRE)));

            assertEquals("TPG_CLIENT_001", e.getErrorCode());
            assertTrue(e.getMessage().contains("TPG_CLIENT_000"));
        }

        @Test
        void theAnnuaireIsRefusedWhenTheTruststoreDoesNotTrustIt() throws Exception {
            Map<String, String> parameters = StandIns.parameters();
            // The JDK's default cacerts takes the place of the truststore from stubs/keys, so the
            // annuaire server's certificate is no longer trusted and the HTTPS call fails with the
            // same codes as a missing URL.
            parameters.put("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");

            TPGException e = assertThrows(TPGException.class, () -> client.annuaireAmcSearch(parameters, search(TpgServers.AMC_NUMBER)));

            assertEquals("TPG_CLIENT_001", e.getErrorCode());
            assertTrue(e.getMessage().contains("TPG_CLIENT_000"));
        }

        @Test
        void abonnementAndConventionRequestsCarryTheCiHeadersWithoutAddressingActionNorMessageId() throws Exception {
            Map<String, String> parameters = StandIns.parameters();
            DemandeAbonPSRequest abonnement = new DemandeAbonPSRequest();
            // This test uses a PS number of its own, so its subscription does not change what
            // abonnementThenConventionAnswerFromTheSubscription sees for 101000001.
            abonnement.setNumPS("101000002");
            client.abonnementPSServiceOperation(parameters, abonnement);
            // logOut is read right after each call, because the next call overwrites it in the
            // current context.
            String aboRequest = CNAMContextHolder.currentContext().getLogOut();
            DemandeSituationConventionnelleTPRequest situation = new DemandeSituationConventionnelleTPRequest();
            situation.setNumPS("101000002");
            client.demandeSituationConventionnelle(parameters, situation);
            String cnvRequest = CNAMContextHolder.currentContext().getLogOut();

            // Each pair holds a captured request and the service name that appears twice in its
            // Adressage header; the fixed digits and codes repeat contexteLPS.lps.idam.value,
            // tpg.conv.type, tpg.conv.csr and tpg.conv.dom from Example.parameters.
            for (String[] sent : new String[][] {{aboRequest, "ABONNEMENT_PS"}, {cnvRequest, "CONVENTION_PS"}}) {
                assertTrue(sent[0].contains("<ci:Id>urn:cnda:0123456789</ci:Id>"), sent[0]);
                assertTrue(sent[0].contains("<ci:Adressage>urn:amc:0123456789:TP:000:99:MEDAMC:" + sent[1] + "1:" + sent[1] + "</ci:Adressage>"), sent[0]);
                assertFalse(sent[0].contains("Action"), sent[0]);
                assertFalse(sent[0].contains("MessageID"), sent[0]);
            }
        }
    }
}
