/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package amc.conventionps;

import amc.conventionps.data.ConventionTPBlock;
import amc.conventionps.data.DemandeSituationConventionnelleTPRequest;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "ConventionPSService", targetNamespace = "urn:amc:conventionps")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface ConventionPSService {

    @WebMethod(action = "urn:amc:conventionps:conventionPSServiceOperation")
    @WebResult(name = "conventionTP", targetNamespace = "urn:amc:conventionps", partName = "reponse")
    ConventionTPBlock conventionPSServiceOperation(@WebParam(name = "demandeSituationConventionnelleTP", targetNamespace = "urn:amc:conventionps", partName = "demande") DemandeSituationConventionnelleTPRequest demande);
}
