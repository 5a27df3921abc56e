package tpg.standin;

import amc.med.DemandeClc;
import amc.med.DemandeIdb;
import amc.med.Erreur;
import amc.med.ReponseClc;
import amc.med.ReponseIdb;
import amc.med.ServiceClc;
import amc.med.ServiceIdb;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;

/**
 * Stand-in for an AMC's IDB and CLC servers: serves the AMC of its number, for the beneficiaries
 * that whoever starts it covers, at their coverage rate; an Erreur fault for any other request.
 */
public class AmcServer {

    private final String amcNumber;
    private final Map<String, Integer> coverage = new ConcurrentHashMap<>();

    public AmcServer(String amcNumber) {
        this.amcNumber = amcNumber;
    }

    /**
     * Covers the beneficiary at that rate, in percent.
     */
    public void cover(String numBeneficiaire, int rate) {
        coverage.put(numBeneficiaire, rate);
    }

    private int rateOf(String numAmc, String numBeneficiaire) throws Erreur {
        if (!amcNumber.equals(numAmc)) {
            throw erreur("AMC_INCONNUE", "AMC " + numAmc + " non servie par ce serveur");
        }
        Integer rate = coverage.get(numBeneficiaire);
        if (rate == null) {
            throw erreur("BENEFICIAIRE_INCONNU", "Bénéficiaire " + numBeneficiaire + " inconnu de l'AMC " + numAmc);
        }
        return rate;
    }

    private static Erreur erreur(String code, String message) {
        amc.ci.Erreur faultInfo = new amc.ci.Erreur();
        faultInfo.setCode(code);
        faultInfo.setMessage(message);
        return new Erreur(message, faultInfo);
    }

    @WebService(endpointInterface = "amc.med.ServiceIdb", targetNamespace = "urn:amc:med", serviceName = "ServiceIdb")
    public class Idb implements ServiceIdb {
        @Override
        public ReponseIdb operationIdb(DemandeIdb demande) throws Erreur {
            ReponseIdb reponse = new ReponseIdb();
            reponse.setTauxCouverture(rateOf(demande.getNumAmc(), demande.getNumBeneficiaire()));
            reponse.setId("IDB-" + UUID.randomUUID());
            reponse.setNumAmc(demande.getNumAmc());
            reponse.setNumBeneficiaire(demande.getNumBeneficiaire());
            return reponse;
        }
    }

    @WebService(endpointInterface = "amc.med.ServiceClc", targetNamespace = "urn:amc:med", serviceName = "ServiceClc")
    public class Clc implements ServiceClc {
        @Override
        public ReponseClc operationClc(DemandeClc demande) throws Erreur {
            int rate = rateOf(demande.getNumAmc(), demande.getNumBeneficiaire());
            ReponseClc reponse = new ReponseClc();
            reponse.setId("CLC-" + UUID.randomUUID());
            reponse.setNumAmc(demande.getNumAmc());
            reponse.setNumBeneficiaire(demande.getNumBeneficiaire());
            reponse.setMontantAmc(demande.getMontant().multiply(BigDecimal.valueOf(rate)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
            return reponse;
        }
    }
}
