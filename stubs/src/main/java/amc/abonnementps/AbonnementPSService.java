/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package amc.abonnementps;

import amc.abonnementps.data.AckBlock;
import amc.abonnementps.data.DemandeAbonPSRequest;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "AbonnementPSService", targetNamespace = "urn:amc:abonnementps")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface AbonnementPSService {

    @WebMethod(action = "urn:amc:abonnementps:abonnementPSServiceOperation")
    @WebResult(name = "ackBlock", targetNamespace = "urn:amc:abonnementps", partName = "reponse")
    AckBlock abonnementPSServiceOperation(@WebParam(name = "demandeAbonPS", targetNamespace = "urn:amc:abonnementps", partName = "demande") DemandeAbonPSRequest demande);
}
