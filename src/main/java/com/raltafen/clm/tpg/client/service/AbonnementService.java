/*
 * Builds a CXF SOAP 1.2 client proxy for the subscription service and sends requests through it.
 * init first uses AbstractService to refill the shared context and build an SSL context, and it
 * rejects a missing server URL. It then creates the proxy and applies the common handler chain,
 * TLS settings and interceptors, and ends with the inherited checks. Each successful init replaces
 * the proxy, so operation uses whichever proxy the last init built.
 */
package com.raltafen.clm.tpg.client.service;

import amc.abonnementps.AbonnementPSService;
import amc.abonnementps.data.AckBlock;
import amc.abonnementps.data.DemandeAbonPSRequest;

import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.CPSListenerAndTLSManager;
import com.raltafen.clm.tpg.client.TPGException;
import com.raltafen.clm.tpg.client.TPGParameters;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.log4j.Logger;

public class AbonnementService extends AbstractService{

	/**
	 * CXF implementation of AbonnementPS service. 
	 * This implementation already depends on Apache classes.
	 */
	public AbonnementPSService abonnementPSService;	
	private static Logger logger = Logger.getLogger(AbonnementService.class.getName());	
	
	public AbonnementService(
			final CPSListenerAndTLSManager cpsListenerAndTLSManager) {
		super(cpsListenerAndTLSManager);
	}
	
	public void init(Map<String, String> parameters) throws CNAMException,
	NoSuchAlgorithmException {
		try {		

			SSLContext sslContext = getSSLContextFromParameters(parameters, null);			
			
			// The URL is checked only after the SSL context is built, so the context holder has
			// already been refilled with these parameters even when this throws.
			if (parameters.get(TPGParameters.ABO_SERVER_URL) == null) {
				throw new TPGException("TPG_CLIENT_000");
			}
					
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
			factory.setBindingId("http://schemas.xmlsoap.org/wsdl/soap12/");
			factory.setServiceClass(AbonnementPSService.class);			
			factory.setAddress(parameters.get(TPGParameters.ABO_SERVER_URL));
			abonnementPSService = (AbonnementPSService) factory.create();				
			BindingProvider provider = (BindingProvider) abonnementPSService;
			configureProvider(provider, sslContext, parameters);
			prepareCxfClient(abonnementPSService);
		
		} catch (CNAMException e) {
			throw e;
		}

		check();

	}
	
	public AckBlock operation(DemandeAbonPSRequest demande) {
			try {
					return abonnementPSService.abonnementPSServiceOperation(demande);
			} catch (Exception e) {
					throw e;
			}
	}
	
}
