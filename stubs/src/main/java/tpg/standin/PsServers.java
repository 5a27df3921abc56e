package tpg.standin;

import amc.abonnementps.AbonnementPSService;
import amc.abonnementps.data.AckBlock;
import amc.abonnementps.data.DemandeAbonPSRequest;
import amc.conventionps.ConventionPSService;
import amc.conventionps.data.ConventionTPBlock;
import amc.conventionps.data.DemandeSituationConventionnelleTPRequest;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;

/**
 * Stand-in for the abonnement PS and convention PS servers: the first records the PS that
 * subscribe, the second answers a PS's situation from those subscriptions.
 */
public class PsServers {

    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();

    @WebService(endpointInterface = "amc.abonnementps.AbonnementPSService", targetNamespace = "urn:amc:abonnementps", serviceName = "AbonnementPSService")
    public class Abonnement implements AbonnementPSService {
        @Override
        public AckBlock abonnementPSServiceOperation(DemandeAbonPSRequest demande) {
            AckBlock ack = new AckBlock();
            ack.setNumPS(demande.getNumPS());
            ack.setStatut(subscriptions.add(demande.getNumPS()) ? "ENREGISTRE" : "DEJA_ENREGISTRE");
            return ack;
        }
    }

    @WebService(endpointInterface = "amc.conventionps.ConventionPSService", targetNamespace = "urn:amc:conventionps", serviceName = "ConventionPSService")
    public class Convention implements ConventionPSService {
        @Override
        public ConventionTPBlock conventionPSServiceOperation(DemandeSituationConventionnelleTPRequest demande) {
            ConventionTPBlock block = new ConventionTPBlock();
            block.setNumPS(demande.getNumPS());
            block.setSituation(subscriptions.contains(demande.getNumPS()) ? "CONVENTIONNE_TP" : "NON_ABONNE");
            return block;
        }
    }
}
