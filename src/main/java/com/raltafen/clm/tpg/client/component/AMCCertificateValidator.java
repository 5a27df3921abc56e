/*
 * Checks the X509 certificate that signed a response before its key is used. The checks run in a
 * fixed order: trust and revocation against a truststore, then key usage, then the validity
 * period, then that the number in the certificate's CN matches both the number element in the
 * document and the expected number. Each check throws TPGException on the first failure, so later
 * checks never run. Truststore location, password, expiry tolerance and padding mode are read from
 * CNAMContextHolder's current context on every call, not from system properties.
 */
package com.raltafen.clm.tpg.client.component;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CNAMCoreException;
import com.raltafen.clm.cnam.core.util.CertificateValidator;
import com.raltafen.clm.tpg.client.TPGException;
import com.raltafen.clm.tpg.client.TPGProperties;
import com.raltafen.clm.tpg.client.exceptions.TPGErrorMessages;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Component
public class AMCCertificateValidator {

    private static final Logger LOGGER = LogManager.getLogger(AMCCertificateValidator.class.getName());
    /**
     * Fallback values used by initializeValidator when the context map has no truststore entry or
     * it is empty.
     */
    private static final String TEST_TRUSTSTORE_NAME = "truststore.jks";
	private static final String TEST_TRUSTSTORE_PASSWORD = "changeit";

	@Autowired
    TPGProperties tpgProperties;

	/**
	 * A CNAMCoreException can only come from building the validator; failures in the checks
	 * themselves are converted into TPGException.
	 */
	public void validate(X509Certificate certificate, Document document, String amcNumber) throws TPGException, CNAMCoreException {

    	CertificateValidator certificateValidator = initializeValidator();
        verifyCertificateIsTrusted(certificate, certificateValidator);
        validateKeyUsage(certificate);
        checkValidity(certificate, certificateValidator);
        checkAMCIdentification(certificate, document, amcNumber);

    }

    private CertificateValidator initializeValidator() throws CNAMCoreException {
		// Looked up under the standard JSSE property name, but in the context parameter map rather
		// than the system properties.
		String truststore = CNAMContextHolder.currentContext().getParameters().get("javax.net.ssl.trustStore");
		// fall back to the default truststore when none is configured
		if (StringUtils.isEmpty(truststore)){
			truststore = TEST_TRUSTSTORE_NAME;
		}

		String truststorePassword = CNAMContextHolder.currentContext().getParameters().get("javax.net.ssl.trustStorePassword");
		// fall back to the default truststore password when none is configured
		if (StringUtils.isEmpty(truststorePassword)){
			truststorePassword = TEST_TRUSTSTORE_PASSWORD;
		}
		return new CertificateValidator(truststore, truststorePassword);
    }

    private void verifyCertificateIsTrusted(X509Certificate certificate, CertificateValidator certificateValidator) throws TPGException {
        try {

			certificateValidator.verifyIsTrustedAndNotRevoked(certificate);

        } catch (CNAMCoreException exception) {
            LOGGER.debug("Failed to verify server certificate : " + exception.getMessage());
            throw new TPGException(TPGErrorMessages.SERVER_CERTIFICATE_ERROR.code(), exception.getMessage());
        }
    }

    private void validateKeyUsage(X509Certificate certificate) throws TPGException {
        // A null array means the certificate has no KeyUsage extension; that is logged and
        // accepted rather than rejected.
        if(certificate.getKeyUsage() == null) {
            LOGGER.warn("No key usage in the certificate");
        }else if (!certificate.getKeyUsage()[1]){
            throw new TPGException(TPGErrorMessages.INVALID_KEY_USAGE.code(), new String[0]);
        }
    }

    private void checkValidity(X509Certificate certificate, CertificateValidator certificateValidator) throws TPGException {
        // parseBoolean is true only for "true" in any case, so a missing or other value keeps the
        // expiry check on.
        if (Boolean.parseBoolean(CNAMContextHolder.currentContext().getParameters().get("amc.allow.expired.certificate"))) {
            return;
        }

        try {
            certificateValidator.checkValidity(certificate);
		} catch (CNAMCoreException e) {
			LOGGER.error(e.getMessage());
			throw new TPGException(TPGErrorMessages.SERVER_CERTIFICATE_ERROR.code(), e.getMessage());
		}
    }

    private void checkAMCIdentification(X509Certificate certificate, Document document, String amcReq) throws TPGException {
    	//Check AMC beneficiary matches AMC certificate

        Node beneficiary = document.getElementsByTagNameNS(tpgProperties.TPG_ENTITY_NAMESPACE, tpgProperties.NUM_AMC_LOCAL_NAME).item(0);
        // The first child is taken as the element's text node. A missing or empty element gives
        // "", which then fails to match.
        String amcRep = beneficiary == null || !beneficiary.hasChildNodes() ? "" : beneficiary.getChildNodes().item(0).getNodeValue();

    	// The subject name is split on ", " into attributes such as "CN=...", which assumes that
    	// separator in the DN string.
    	String certificateDN = certificate.getSubjectDN().getName();
    	List<String> attributes = Arrays.asList(certificateDN.split(", "));
    	// The text after "CN=" and then after "SEL-" is taken, e.g. "CN=X-SEL-123456" gives
    	// "123456"; without "SEL-" indexOf is -1, so the first three characters are cut
    	// ("12345678" gives "45678"), and no CN gives "".
    	String amcCert = attributes.stream().filter(attribute -> attribute.startsWith("CN=")).findFirst().map(at -> at.substring(3)).map(st -> st.substring(st.indexOf("SEL-") + 4)).orElse("");

    	// The response number is compared first, so a mismatch there is reported with the response
    	// error code even if the requested number differs too.
    	boolean actualAndExpectedMatches = padd(amcCert).equals(padd(amcRep));

    	if(!actualAndExpectedMatches) {
    		throw new TPGException(TPGErrorMessages.AMC_IDENTIFICATION_RES_ERROR.code(), amcCert, amcRep);
    	}

    	actualAndExpectedMatches = padd(amcCert).equals(padd(amcReq));

    	if(!actualAndExpectedMatches) {
    		throw new TPGException(TPGErrorMessages.AMC_IDENTIFICATION_REQ_ERROR.code(), amcCert, amcReq);
    	}
    }

	/**
	 * With mode "ON" (any case) the value is left-padded to 20 characters with zeros, e.g. "123"
	 * becomes 17 zeros then "123", so "00123" and "123" compare equal; the replace also turns
	 * inner spaces into zeros, and longer values are unchanged.
	 */
	private String padd(String param) {
		String padding = CNAMContextHolder.currentContext().getParameters().get("amc.padding.mode");
    	LOGGER.info("AMC Padding mode is " + padding);
    	if (padding != null && padding.equalsIgnoreCase("ON")){
    		return String.format("%20s", param).replace(' ', '0');
    	}
		return param;
	}

}
