/*
 * Creates one CXF SOAP 1.2 proxy for the directory search service, shares it, and forwards search
 * requests to it. init builds an SSL context with a CLMSecurityProvider and logs its cipher suites
 * at debug level. It then checks the server certificate against the configured truststore before
 * touching the proxy. The proxy is static, so the first successful init across all instances
 * creates and configures it. Later inits only redo the SSL context, the certificate check and the
 * inherited checks.
 */
package com.raltafen.clm.tpg.client.service;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.CPSListenerAndTLSManager;
import com.raltafen.clm.cryptolib.CryptoLibException;
import com.raltafen.clm.security.CLMSecurityException;
import com.raltafen.clm.security.CertificateChecker;
import com.raltafen.clm.security.tls.CLMSecurityProvider;
import com.raltafen.clm.tpg.client.TPGException;
import com.raltafen.clm.tpg.client.TPGParameters;

import https.ws_annuaireamc.InputData;
import https.ws_annuaireamc.OutputData;
import https.ws_annuaireamc_fr.R01ServicesPort;

import java.security.Provider;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.ws.addressing.MAPAggregator;
import org.apache.cxf.ws.addressing.soap.MAPCodec;
import org.apache.log4j.Logger;

public class AnnuaireService extends AbstractService {

	/**
	 * Static and shared by every AnnuaireService; it keeps the SSL context and handlers from the
	 * init that created it.
	 */
	private static R01ServicesPort r01Service;
	private static Logger logger = Logger.getLogger(AnnuaireService.class.getName());
	private static final String TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA256 = "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA256";

	public AnnuaireService(final CPSListenerAndTLSManager cpsListenerAndTLSManager) {
		super(cpsListenerAndTLSManager);
	}

	public void init(Map<String, String> parameters) throws CNAMException, CryptoLibException {


		try		
		{

			Provider provider = new CLMSecurityProvider("CNAM security provider");	
			
			SSLContext sslContext = getSSLContextFromParameters(parameters, provider);
			
			logger.debug("*********************************************************************");
			logger.debug("default cipher suite : ");
			// Three lists are logged: the socket factory's default suites, its supported suites,
			// and the suites in the context's default SSL parameters.
			for ( String ciphersuiteName : sslContext.getSocketFactory().getDefaultCipherSuites() )
			{
				logger.debug(ciphersuiteName); 
			}			
			logger.debug("*********************************************************************\r\n");
			logger.debug("*********************************************************************");
			logger.debug("supported cipher suite : ");
			for ( String ciphersuiteName : sslContext.getSocketFactory().getSupportedCipherSuites() )
			{
				logger.debug(ciphersuiteName); 
			}		
			logger.debug("*********************************************************************\r\n");
			
			logger.debug("*********************************************************************");
			logger.debug("default ssl parameters, cipher suite : ");
			
			for ( String ciphersuiteName : sslContext.getDefaultSSLParameters().getCipherSuites() )
			{
				logger.debug(ciphersuiteName); 
			}		
			logger.debug("*********************************************************************\r\n");
			
		    // These values come from the context that getSSLContextFromParameters just refilled
		    // from parameters, so they match the map passed in.
		    String serverUrl = CNAMContextHolder.currentContext().getParameters().get(TPGParameters.TPG_SERVER_URL);
		    String truststore = CNAMContextHolder.currentContext().getParameters().get("javax.net.ssl.trustStore");
		    String truststorePassword = CNAMContextHolder.currentContext().getParameters().get("javax.net.ssl.trustStorePassword");
			CertificateChecker certificateChecker = new CertificateChecker(truststore, truststorePassword);
			
			try {
				// verification du certificat serveur
				certificateChecker.checkServerCertificate(sslContext, serverUrl);
			} catch (CLMSecurityException ce) {
				logger.debug("Failed to verify server certificate : " + ce.getMessage());
		       	ce.printStackTrace();
				throw new TPGException("TPG_CLIENT_000");
			}
			
			
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
			factory.setBindingId("http://schemas.xmlsoap.org/wsdl/soap12/");
			factory.setServiceClass(R01ServicesPort.class);			
			factory.setAddress(parameters.get(TPGParameters.TPG_SERVER_URL));
			
			// One init at a time, so the shared proxy is created once and seen only once configured.
			synchronized (AnnuaireService.class) {
				if (r01Service == null) {							
					// The URL is only rejected here while the proxy is still absent; once it
					// exists, a missing URL no longer stops init at this point.
					if (parameters.get(TPGParameters.TPG_SERVER_URL) == null) {
						throw new TPGException("TPG_CLIENT_000");
					}			

					r01Service = (R01ServicesPort) factory.create();

					BindingProvider bp = (BindingProvider) r01Service;
					// Null parameters leave out the AMC handler, and prepareCxfClient is not
					// called. This proxy therefore gets only the addressing interceptors and the
					// doc-literal bare setting below, without the fault listener or the error and
					// stream interceptors.
					configureProvider(bp, sslContext, null);				
				
					Client cxfClient = ClientProxy.getClient(r01Service);
				
					cxfClient.getOutInterceptors().add(new MAPAggregator());
					cxfClient.getOutInterceptors().add(new MAPCodec());
					cxfClient.getEndpoint().getEndpointInfo().getService()	.setProperty("soap.force.doclit.bare", true);
				}
			}
		} catch (CNAMException e) {
			throw e;
		}

		check();		
	}

	public OutputData search(InputData inputData) {
		return r01Service.search(inputData);
	}
}
