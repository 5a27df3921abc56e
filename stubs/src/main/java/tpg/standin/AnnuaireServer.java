package tpg.standin;

import https.ws_annuaireamc.EtatDemande;
import https.ws_annuaireamc.InputData;
import https.ws_annuaireamc.OutputData;
import https.ws_annuaireamc_fr.R01ServicesPort;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;

/**
 * Stand-in for the AMC annuaire server: the URL of each AMC of a directory that whoever starts it
 * fills; an answer without EtatDemande for an AMC it does not hold.
 */
@WebService(endpointInterface = "https.ws_annuaireamc_fr.R01ServicesPort", targetNamespace = "https://ws.annuaireamc.fr/", serviceName = "R01Services")
public class AnnuaireServer implements R01ServicesPort {

    private final Map<String, String> directory = new ConcurrentHashMap<>();

    public void register(String numAmc, String urlAnnuaire) {
        directory.put(numAmc, urlAnnuaire);
    }

    @Override
    public OutputData search(InputData demande) {
        OutputData output = new OutputData();
        String url = directory.get(demande.getNumAmc());
        if (url != null) {
            EtatDemande etat = new EtatDemande();
            etat.setUrlAnnuaire(url);
            output.setEtatDemande(etat);
        }
        return output;
    }
}
