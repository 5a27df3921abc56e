/*
 * Verifies the XML digital signature on a response document with the javax.xml.crypto DOM API.
 * validate finds the response element and the first ds:Signature, then unmarshals and validates
 * that signature. Key selection is done by an inner key selector that takes the first X509
 * certificate from KeyInfo and runs AMCCertificateValidator on it before handing back its public
 * key, so certificate checks happen during signature validation. After a valid signature it also
 * confirms that a reference covers the response and that the AMC number element lies inside it.
 * Any failure ends in TPGException; success returns true.
 */
package com.raltafen.clm.tpg.client.component;

import com.raltafen.clm.cnam.core.CNAMCoreException;
import com.raltafen.clm.cnam.core.util.DocumentParser;
import com.raltafen.clm.tpg.client.TPGException;
import com.raltafen.clm.tpg.client.TPGProperties;
import com.raltafen.clm.tpg.client.exceptions.AMCSignatureException;
import com.raltafen.clm.tpg.client.exceptions.TPGErrorMessages;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Objects;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Component
public class AMCSignatureValidator {

    private static final Logger LOGGER = LogManager.getLogger(AMCSignatureValidator.class.getName());

    @Autowired
    private TPGProperties tpgProperties;
    @Autowired
    private AMCCertificateValidator certificateValidator;

    /**
     * This method validates document's signature.
     * <p>
     * Prerequisites:
     * 1) the document must have a ds:Signature element (the first one is validated)
     * 2) the ds:X509Data/X509Certificate element is present in the KeyInfo.
     * So this should therefore be ensured at the creation of these ds:Signature.
     *
     * @param document
     * @param amcNumber
     * @return true - if the first signature is valid.
     * @throws TPGException if the signature is not valid
     */
    public boolean validate(Document document, String amcNumber) throws TPGException {
        LOGGER.debug("\r Validating signature on (Pretty printed!):\n" + DocumentParser.parseToString(document));

        // The response is looked up first, but a missing response is only rejected in
        // validateSignature, after the signature presence check, so a document with neither
        // reports NO_SIGNATURE_FOUND.
        Element response = getResponse(document);
        Node firstSignature = getFirstSignature(document);
        validateSignature(document, firstSignature, response, amcNumber);
        LOGGER.info("Signature validated!");
        return true;
    }

    private Node getFirstSignature(Document document) throws TPGException {
        // getElementsByTagNameNS returns elements in document order, so item(0) is the first
        // signature in the document.
        NodeList signatureList = document.getElementsByTagNameNS(XMLSignature.XMLNS, tpgProperties.SIGNATURE_LOCAL_NAME);

        if (signatureList.getLength() == 0) {
            throw new TPGException(TPGErrorMessages.NO_SIGNATURE_FOUND.code());
        }

        return signatureList.item(0);
    }

    private Element getResponse(Document document) {

        // The idb response name is tried first and the clc name only when it is absent; the result
        // is null when neither exists.
        Element response = (Element)document.getElementsByTagNameNS(tpgProperties.TPG_ENTITY_NAMESPACE, tpgProperties.RESPONSE_IDB_LOCAL_NAME).item(0);

        if (Objects.isNull(response)) {
            response = (Element)document.getElementsByTagNameNS(tpgProperties.TPG_ENTITY_NAMESPACE, tpgProperties.RESPONSE_CLC_LOCAL_NAME).item(0);
        }

        return response;
    }

    private void validateSignature(Document document, Node firstSignature, Element response, String amcNumber) throws TPGException {
        // Without a response there is no signed response to check.
        if (Objects.isNull(response)) {
            throw new TPGException(TPGErrorMessages.SIGNATURE_IS_NOT_VALID.code(), new String[0]);
        }
        // The key selector carries the document and expected number so that the certificate checks
        // can run while the signature's key is being selected.
        DOMValidateContext validateContext = new DOMValidateContext(new X509CertificatePublicKeySelector(document, amcNumber), firstSignature);
        // Registers the response's "Id" attribute as an XML ID so a reference such as "#R1" can be
        // dereferenced to the response element during validation.
        validateContext.setIdAttributeNS(response, null, "Id");
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        XMLSignature signature;
        try {
            factory.newDigestMethod(DigestMethod.SHA1, null);
            signature = factory.unmarshalXMLSignature(validateContext);
            LOGGER.debug("prepare XmlSignature ");
            LOGGER.debug("ready to validate context ");
            // Unmarshalling and validate call the key selector, so certificate failures surface
            // from these calls rather than from a separate step.
            boolean isValid = signature.validate(validateContext);
            LOGGER.debug("Signature validation status: " + isValid);

            // Each reference's result is only logged; it runs before the isValid check so the
            // per-reference status is logged even when validation fails.
            validateSignatureReferences(signature, validateContext);

            if (!isValid) {
                throw new TPGException(TPGErrorMessages.SIGNATURE_IS_NOT_VALID.code());
            }

            // A valid signature might cover other content, so this confirms the signed data
            // includes the response itself.
            checkResponseIsSigned(document, signature, response);
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | XMLSignatureException| MarshalException e) {
            LOGGER.error(e.getMessage());
            throw new TPGException(TPGErrorMessages.SIGNATURE_VALIDATION_ERROR.code());
        }
    }

    private void validateSignatureReferences(XMLSignature signature, DOMValidateContext validateContext) throws XMLSignatureException {
        Iterator<Reference> i = signature.getSignedInfo().getReferences().iterator();
        boolean refValid;
        Reference ref;
        while (i.hasNext()) {
            ref = i.next();
            refValid = ref.validate(validateContext);
            LOGGER.debug("Reference [" + ref.getURI() + "] validation status: " + refValid);
        }
    }

    private void checkResponseIsSigned(Document document, XMLSignature signature, Element response) throws TPGException {
        // getAttributeNS gives "" when the attribute is absent, so the expected URI is then just
        // "#"; with Id="R1" it is "#R1".
        String responseUri = "#" + response.getAttributeNS(null, "Id");
        boolean responseReferenced = false;
        for (Reference reference : signature.getSignedInfo().getReferences()) {
            String uri = reference.getURI();
            // An empty URI references the whole document, which contains the response, so it is
            // accepted as covering it.
            if ("".equals(uri) || responseUri.equals(uri)) {
                responseReferenced = true;
                break;
            }
        }
        if (!responseReferenced) {
            throw new TPGException(TPGErrorMessages.SIGNATURE_IS_NOT_VALID.code());
        }

        // The same first AMC number element the certificate check compared is required to be the
        // response or one of its descendants; walking up parents reaches null if it lies outside.
        // When no such element exists this check is skipped.
        Node amc = document.getElementsByTagNameNS(tpgProperties.TPG_ENTITY_NAMESPACE, tpgProperties.NUM_AMC_LOCAL_NAME).item(0);
        if (amc != null) {
            Node parent = amc;
            while (parent != null && parent != response) {
                parent = parent.getParentNode();
            }
            if (parent == null) {
                throw new TPGException(TPGErrorMessages.SIGNATURE_IS_NOT_VALID.code());
            }
        }
    }

    /**
     * Non-static inner class so it can reach the injected certificate validator of the enclosing
     * bean.
     */
    private class X509CertificatePublicKeySelector extends KeySelector {

        private final Document document;
        private final String amcNumber;

        public X509CertificatePublicKeySelector(Document document, String amcNumber) {
            this.document = document;
            this.amcNumber = amcNumber;
        }

        /**
         * The stream is lazy, so only the first X509Data entry is examined; if it holds no
         * certificate, an exception is thrown even when a later X509Data has one, and having no
         * X509Data throws as well.
         */
        @Override
        public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
                throws AMCSignatureException {

            // find the first certificate in the signature
            X509Certificate certificate = keyInfo.getContent().stream()
                    .filter(X509Data.class::isInstance)
                    .map(X509Data.class::cast)
                    .map(x509 -> x509.getContent().stream()
                            .filter(X509Certificate.class::isInstance)
                            .map(X509Certificate.class::cast)
                            .findFirst()
                            .orElseThrow(() -> new AMCSignatureException(TPGErrorMessages.SIGNATURE_VALIDATION_ERROR.code())))
                    .findFirst()
                    .orElseThrow(() -> new AMCSignatureException(TPGErrorMessages.SIGNATURE_VALIDATION_ERROR.code()));

            // certificate will be asserted valid, meaning :
            // * should be trusted (validator trustore check)
            // * should be valid (time restriction, not expired)
            // * should belong to the AMC itself with a number provided in the document.
            //
            // if the certificate is not valid we throw an exception and the signature should not be valid.
            try {
                certificateValidator.validate(certificate, document, amcNumber);
            } catch (CNAMCoreException e) {
                LOGGER.error(e.getMessage());
                // A CNAMCoreException is wrapped with its message under a fixed code, while a
                // TPGException is wrapped whole below.
                throw new AMCSignatureException(TPGErrorMessages.CNAM_EXCEPTION_WRAPPER.code(), e.getMessage());
            } catch (TPGException e) {
                LOGGER.error(e.getMessage());
                throw new AMCSignatureException(e);
            }

            // return certificate public key.
            return certificate::getPublicKey;
        }
    }
}
