/*
 * Wraps a CXF SOAP 1.2 proxy for the CLC service and sends its requests. init rebuilds the SSL
 * context and the shared context on every call, but creates the proxy only while the field is
 * still null. Each instance therefore keeps the proxy, SSL context and handlers from its first
 * successful init. The injected SignatureMessageHandler is appended after the SAML and AMC
 * handlers in the chain.
 */
package com.raltafen.clm.tpg.client.service;

import amc.med.DemandeClc;
import amc.med.Erreur;
import amc.med.ReponseClc;
import amc.med.ServiceClc;

import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.CPSListenerAndTLSManager;
import com.raltafen.clm.tpg.client.TPGException;
import com.raltafen.clm.tpg.client.TPGParameters;
import com.raltafen.clm.tpg.client.handler.SignatureMessageHandler;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.log4j.Logger;

public class ClcService extends AbstractService {

	/**
	 * CXF implementation of Clc service. 
	 * This implementation already depends on Apache classes.
	 */
	private ServiceClc serviceClc;	
	private static Logger logger = Logger.getLogger(ClcService.class.getName());
	
	private final SignatureMessageHandler signatureMessageHandler;

	public ClcService(CPSListenerAndTLSManager cpsListenerAndTLSManager, SignatureMessageHandler signatureMessageHandler) {
		super(cpsListenerAndTLSManager);
		this.signatureMessageHandler = signatureMessageHandler;
	}

	public void init(Map<String, String> parameters) throws CNAMException,
	NoSuchAlgorithmException {
		try {

			SSLContext sslContext = getSSLContextFromParameters(parameters, null);
			

			// Later calls skip proxy creation, so a changed CLC_SERVER_URL or TLS setting has no
			// effect once the proxy exists; the URL check also applies only on the first call.
			if (null == serviceClc) { 
				
				if (parameters.get(TPGParameters.CLC_SERVER_URL) == null) {
					throw new TPGException("TPG_CLIENT_000");
				}
				
				JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
				factory.setBindingId("http://schemas.xmlsoap.org/wsdl/soap12/");
				factory.setServiceClass(ServiceClc.class);
				factory.setAddress(parameters.get(TPGParameters.CLC_SERVER_URL));
				serviceClc = (ServiceClc) factory.create();

				BindingProvider bp = (BindingProvider) serviceClc;
				configureProvider(bp, sslContext, parameters, signatureMessageHandler);
				prepareCxfClient(serviceClc);
			}
		} catch (CNAMException e) {
			throw e;
		}

		check();
	}

	/**
	 * Relies on init having set serviceClc; Erreur is the service's declared fault.
	 */
	public ReponseClc operation(DemandeClc demande)
			throws Erreur {
		return serviceClc.operationClc(demande);
	}
}
