package com.raltafen.clm.cnam.core;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;

/**
 * Stand-in for cnam-core's CPS smart-card and TLS manager. No card reader can be had here: the
 * card checks (check, checkPS, initPSParams) do nothing and the TLS context carries no client key;
 * it trusts the truststore of the parameters (javax.net.ssl.trustStore), the JDK's default one
 * without it.
 */
public class CPSListenerAndTLSManager {

    private String truststore;
    private String truststorePassword;

    public void init(Map<String, String> parameters) {
        truststore = parameters.get("javax.net.ssl.trustStore");
        truststorePassword = parameters.get("javax.net.ssl.trustStorePassword");
    }

    /**
     * The provider stands for the card's security provider; the JDK's TLS is used in its place.
     */
    public SSLContext createSSLContext(Provider provider) throws CNAMException {
        try {
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(truststore == null ? null : loadKeyStore(truststore, truststorePassword));
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers.getTrustManagers(), null);
            return sslContext;
        } catch (Exception e) {
            throw new CNAMException(e.getMessage(), e);
        }
    }

    public static KeyStore loadKeyStore(String path, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password == null ? null : password.toCharArray());
        }
        return keyStore;
    }

    public void setTLS(BindingProvider provider, SSLContext sslContext) {
        TLSClientParameters tlsParameters = new TLSClientParameters();
        tlsParameters.setSslContext(sslContext);
        ((HTTPConduit) ClientProxy.getClient(provider).getConduit()).setTlsClientParameters(tlsParameters);
    }

    public void check() {
        // card present and readable: no card here
    }

    public void checkPS() {
        // the card holder is the PS of cnam.client.ps: no card here
    }

    public void initPSParams() {
        // PS parameters read from the card: no card here
    }
}
