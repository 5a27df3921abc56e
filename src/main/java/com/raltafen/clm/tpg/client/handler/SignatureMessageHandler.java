package com.raltafen.clm.tpg.client.handler;

import com.raltafen.clm.tpg.client.TPGException;
import com.raltafen.clm.tpg.client.TPGProperties;
import com.raltafen.clm.tpg.client.component.AMCSignatureValidator;
import com.raltafen.clm.tpg.client.exceptions.AMCSignatureException;
import com.raltafen.clm.tpg.client.exceptions.TPGErrorMessages;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class represents the signature message handler
 *
 */
@Component
public class SignatureMessageHandler implements SOAPHandler<SOAPMessageContext> {
    /**
     * Context key under which the AMC number of the outbound request is kept, so the response
     * signature can be validated against it.
     */
    private static final String AMC_NUMBER = "AMCNumber";
    private static final Logger LOGGER = LogManager.getLogger(SignatureMessageHandler.class);

    @Autowired
    TPGProperties tpgProperties;

    @Autowired
    AMCSignatureValidator signatureValidator;

    @Override
    public Set<QName> getHeaders() {
        return null;
    }

    @Override
    public boolean handleMessage(SOAPMessageContext context) {
        boolean outboundProperty = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

        // Outbound, the handler only records the AMC number, taken from the text of the first
        // element with the configured namespace and local name. The request itself is not changed.
        if (outboundProperty) {
            try {
                Document document = context.getMessage().getSOAPBody().getOwnerDocument();
                Node beneficiary = document.getElementsByTagNameNS(tpgProperties.TPG_ENTITY_NAMESPACE, tpgProperties.NUM_AMC_LOCAL_NAME).item(0);
                String amc = beneficiary.getChildNodes().item(0).getNodeValue();
                context.put(AMC_NUMBER, amc);
            }  catch (SOAPException ex) {
                throw new AMCSignatureException(TPGErrorMessages.CNAM_EXCEPTION_WRAPPER.code(),ex.getMessage());
            }
        } else {
            // Inbound, the response signature is checked against the AMC number recorded on the
            // request. Failures leave this handler as AMCSignatureException.
            try {
                validateSignature(context);
            } catch (SOAPException ex) {
                throw new AMCSignatureException(TPGErrorMessages.CNAM_EXCEPTION_WRAPPER.code(),ex.getMessage());
            } catch (TPGException ex){
                // A TPGException from validation is wrapped, keeping its code and message.
                throw new AMCSignatureException(ex);
            }
        }

        return true;
    }

    /**
     * Validation is tried twice. The first attempt uses the document as received. If it fails,
     * namespace prefixes are stripped from the response and the signature and validation runs
     * again. A failure of the second attempt propagates.
     */
    private void validateSignature(SOAPMessageContext context) throws SOAPException, TPGException {
        try {
            LOGGER.info("Validating signature original namespaces");
            Document document = context.getMessage().getSOAPBody().getOwnerDocument();
            document.normalizeDocument();
            signatureValidator.validate(document, (String) context.get(AMC_NUMBER));
        } catch (AMCSignatureException | TPGException signatureException) {
            LOGGER.info("Validating signature removing namespaces");
            SOAPBody body = context.getMessage().getSOAPBody();
            cleanNamespacePrefixResponse(body);
            Document document = context.getMessage().getSOAPBody().getOwnerDocument();
            // Normalized again after the prefix rewrite, so the validator sees the changed tree in
            // normalized form.
            document.normalizeDocument();
            signatureValidator.validate(document, (String) context.get(AMC_NUMBER));
        }
    }

    /**
     * Both the response element and the signature are rewritten before the retry.
     */
    private void cleanNamespacePrefixResponse(SOAPBody body) throws SOAPException {
        processResponse(body);
        processSignature(body);
    }

    /**
     *
     *  Process response to remove namespace prefixes.
     *
     * @param body The SOAP response body
     * @throws SOAPException if the namespaces cannot be removed correctly
     */
    private void processResponse(SOAPBody body) throws SOAPException {
        // The IDB response is looked for first. The CLC response is used only when no IDB response
        // is present.
        SOAPBodyElement response = (SOAPBodyElement) body.getElementsByTagNameNS(tpgProperties.TPG_ENTITY_NAMESPACE, tpgProperties.RESPONSE_IDB_LOCAL_NAME).item(0);
        if (Objects.isNull(response)) {
            response = (SOAPBodyElement) body.getElementsByTagNameNS(tpgProperties.TPG_ENTITY_NAMESPACE, tpgProperties.RESPONSE_CLC_LOCAL_NAME).item(0);
        }
        removeElementNamespacePrefix(response, tpgProperties.TPG_ENTITY_NAMESPACE);
    }

    /**
     * Process Signature to remove namespace prefixes.
     *
     * @param body The SOAP response body
     * @throws SOAPException if the namespaces cannot be removed correctly
     */
    private void processSignature(SOAPBody body) throws SOAPException {
        SOAPBodyElement signature = (SOAPBodyElement) body.getElementsByTagNameNS(XMLSignature.XMLNS, tpgProperties.SIGNATURE_LOCAL_NAME).item(0);
        removeElementNamespacePrefix(signature, XMLSignature.XMLNS);
    }

    /**
     *
     * Remove namespace prefix of a SOAPBodyElement.
     *
     * @param element The SOAPBodyElement for which we want to remove the namespace prefix
     * @param namespace The namespace
     * @throws SOAPException if the namespace cannot be removed correctly
     */
    private void removeElementNamespacePrefix(SOAPBodyElement element, String namespace) throws SOAPException {
        // A missing element is left as it is; the second validation then reports what is missing.
        if (Objects.isNull(element)) {
            return;
        }
        // The namespace is declared as the default first, so the names stay in the same namespace
        // once their prefixes are cleared.
        element.addNamespaceDeclaration("", namespace);
        removeElementNamespacePrefixRecursively(element);
    }

    private void removeElementNamespacePrefixRecursively(SOAPElement node) {
        node.setPrefix("");
        Iterator<javax.xml.soap.Node> nodeIterator = node.getChildElements();
        while (nodeIterator.hasNext()) {
            Object o = nodeIterator.next();
            // Every element child is visited, however deep. Text and other node kinds are left as
            // they are.
            if (o instanceof SOAPElement) {
                removeElementNamespacePrefixRecursively((SOAPElement) o);
            }
        }
    }

    @Override
    public boolean handleFault(SOAPMessageContext c) {
        return true;
    }

    @Override
    public void close(MessageContext mc) {
    }
}
