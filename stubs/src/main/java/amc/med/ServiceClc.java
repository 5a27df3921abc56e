/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package amc.med;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.apache.cxf.interceptor.InInterceptors;

@WebService(name = "ServiceClc", targetNamespace = "urn:amc:med")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@InInterceptors(classes = AnswerSignatureInterceptor.class)
public interface ServiceClc {

    @WebMethod(action = "urn:amc:med:operationClc")
    @WebResult(name = "reponseClc", targetNamespace = "urn:amc:med", partName = "reponse")
    ReponseClc operationClc(@WebParam(name = "demandeClc", targetNamespace = "urn:amc:med", partName = "demande") DemandeClc demande) throws Erreur;
}
