package com.raltafen.clm.cnam.core.util;

import com.raltafen.clm.cnam.core.CNAMCoreException;
import com.raltafen.clm.cnam.core.CPSListenerAndTLSManager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Stand-in for cnam-core's certificate validator: PKIX against the certificates of a truststore.
 * No revocation list can be reached here, so revocation is not checked.
 */
public class CertificateValidator {

    private final KeyStore truststore;

    public CertificateValidator(String truststore, String password) throws CNAMCoreException {
        try {
            this.truststore = CPSListenerAndTLSManager.loadKeyStore(truststore, password);
        } catch (Exception e) {
            throw new CNAMCoreException("Truststore illisible : " + truststore, e);
        }
    }

    /**
     * The certificate chains up to a certificate of the truststore. Its dates are left to
     * checkValidity.
     */
    public void verifyIsTrustedAndNotRevoked(X509Certificate certificate) throws CNAMCoreException {
        try {
            PKIXParameters parameters = new PKIXParameters(truststore);
            parameters.setRevocationEnabled(false);
            parameters.setDate(certificate.getNotBefore());
            var path = CertificateFactory.getInstance("X.509").generateCertPath(List.of(certificate));
            CertPathValidator.getInstance("PKIX").validate(path, parameters);
        } catch (GeneralSecurityException e) {
            throw new CNAMCoreException("Certificat non reconnu : " + certificate.getSubjectX500Principal(), e);
        }
    }

    public void checkValidity(X509Certificate certificate) throws CNAMCoreException {
        try {
            certificate.checkValidity();
        } catch (GeneralSecurityException e) {
            throw new CNAMCoreException("Certificat hors de sa période de validité : " + certificate.getSubjectX500Principal(), e);
        }
    }
}
