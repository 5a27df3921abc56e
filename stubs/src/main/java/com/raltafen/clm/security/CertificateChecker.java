package com.raltafen.clm.security;

import com.raltafen.clm.cnam.core.util.CertificateValidator;

import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for clm-security's server certificate checker: a TLS handshake with the server of the
 * URL, then its certificate checked against the truststore and for its dates.
 */
public class CertificateChecker {

    private final String truststore;
    private final String password;

    public CertificateChecker(String truststore, String password) {
        this.truststore = truststore;
        this.password = password;
    }

    public void checkServerCertificate(SSLContext sslContext, String url) throws CLMSecurityException {
        try {
            URL server = new URL(url);
            int port = server.getPort() < 0 ? server.getDefaultPort() : server.getPort();
            X509Certificate certificate;
            try (SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(server.getHost(), port)) {
                socket.startHandshake();
                certificate = (X509Certificate) socket.getSession().getPeerCertificates()[0];
            }
            CertificateValidator validator = new CertificateValidator(truststore, password);
            validator.verifyIsTrustedAndNotRevoked(certificate);
            validator.checkValidity(certificate);
        } catch (Exception e) {
            throw new CLMSecurityException("Certificat du serveur refusé : " + url, e);
        }
    }
}
