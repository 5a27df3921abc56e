/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package amc.med;

import javax.xml.ws.WebFault;

/**
 * The fault of the IDB and CLC services, its detail an amc.ci.Erreur.
 */
@WebFault(name = "erreur", targetNamespace = "urn:amc:ci")
public class Erreur extends Exception {

    private final amc.ci.Erreur faultInfo;

    public Erreur(String message, amc.ci.Erreur faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public Erreur(String message, amc.ci.Erreur faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public amc.ci.Erreur getFaultInfo() {
        return faultInfo;
    }
}
