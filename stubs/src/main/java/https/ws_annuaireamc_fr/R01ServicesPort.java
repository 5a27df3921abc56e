/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package https.ws_annuaireamc_fr;

import https.ws_annuaireamc.InputData;
import https.ws_annuaireamc.OutputData;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "R01ServicesPort", targetNamespace = "https://ws.annuaireamc.fr/")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface R01ServicesPort {

    @WebMethod(action = "https://ws.annuaireamc.fr/#search")
    @WebResult(name = "searchResponse", targetNamespace = "https://ws.annuaireamc.fr/", partName = "reponse")
    OutputData search(@WebParam(name = "search", targetNamespace = "https://ws.annuaireamc.fr/", partName = "demande") InputData demande);
}
