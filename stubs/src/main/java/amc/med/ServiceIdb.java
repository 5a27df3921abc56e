/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package amc.med;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.apache.cxf.interceptor.InInterceptors;

@WebService(name = "ServiceIdb", targetNamespace = "urn:amc:med")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@InInterceptors(classes = AnswerSignatureInterceptor.class)
public interface ServiceIdb {

    @WebMethod(action = "urn:amc:med:operationIdb")
    @WebResult(name = "reponseIdb", targetNamespace = "urn:amc:med", partName = "reponse")
    ReponseIdb operationIdb(@WebParam(name = "demandeIdb", targetNamespace = "urn:amc:med", partName = "demande") DemandeIdb demande) throws Erreur;
}
