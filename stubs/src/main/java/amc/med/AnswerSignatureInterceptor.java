/* Stand-in for a class generated from the TPG services' WSDL (not published). */
package amc.med;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.w3c.dom.Node;

/**
 * An IDB or CLC answer holds two parts in soap:Body, the answer and its ds:Signature; the
 * signature is for the handlers (which have run by now) and is not unmarshalled: this takes it
 * out of the body before the answer is read.
 */
public class AnswerSignatureInterceptor extends AbstractPhaseInterceptor<Message> {

    public AnswerSignatureInterceptor() {
        super(Phase.POST_PROTOCOL);
    }

    @Override
    public void handleMessage(Message message) {
        SOAPMessage soapMessage = message.getContent(SOAPMessage.class);
        if (soapMessage == null) {
            return;
        }
        try {
            SOAPBody body = soapMessage.getSOAPBody();
            for (Node node = body.getFirstChild(); node != null; node = node.getNextSibling()) {
                if ("Signature".equals(node.getLocalName()) && XMLSignature.XMLNS.equals(node.getNamespaceURI())) {
                    body.removeChild(node);
                    return;
                }
            }
        } catch (SOAPException e) {
            throw new Fault(e);
        }
    }
}
