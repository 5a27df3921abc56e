/*
 * Wraps a CXF SOAP 1.2 proxy for the IDB service. Each init refills the shared context, builds the
 * SSL context and rejects a missing IDB_SERVER_URL. It then builds a fresh proxy whose handler
 * chain ends with the injected SignatureMessageHandler, adds the common interceptors and runs the
 * inherited checks. Unlike ClcService, it replaces the proxy on every init, so URL or TLS changes
 * take effect on the next call.
 */
package com.raltafen.clm.tpg.client.service;

import amc.med.DemandeIdb;
import amc.med.Erreur;
import amc.med.ReponseIdb;
import amc.med.ServiceIdb;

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

public class IdbService extends AbstractService {

	/**
	 * CXF implementation of Idb service. 
	 * This implementation already depends on Apache classes.
	 */
	private ServiceIdb serviceIdb;	
	private static Logger logger = Logger.getLogger(IdbService.class.getName());
	
	
	
	private final SignatureMessageHandler signatureMessageHandler;

	public IdbService(CPSListenerAndTLSManager cpsListenerAndTLSManager, SignatureMessageHandler signatureMessageHandler) {
		super(cpsListenerAndTLSManager);
		this.signatureMessageHandler = signatureMessageHandler;
	}

	public void init(Map<String, String> parameters) throws CNAMException,
	NoSuchAlgorithmException {
		try {

			SSLContext sslContext = getSSLContextFromParameters(parameters, null);
			

			if (parameters.get(TPGParameters.IDB_SERVER_URL) == null) {
				throw new TPGException("TPG_CLIENT_000");
			}
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
			factory.setBindingId("http://schemas.xmlsoap.org/wsdl/soap12/");
			factory.setServiceClass(ServiceIdb.class);			
			factory.setAddress(parameters.get(TPGParameters.IDB_SERVER_URL));
			serviceIdb = (ServiceIdb) factory.create();			

			BindingProvider provider = (BindingProvider) serviceIdb;
			// Passing parameters adds the AMC handler; the signature handler comes last, after the
			// SAML and AMC handlers.
			configureProvider(provider, sslContext, parameters, signatureMessageHandler);
			prepareCxfClient(serviceIdb);
		} catch (CNAMException e) {
			throw e;
		}

		check();
	}


	public ReponseIdb operation(DemandeIdb demande)
			throws Erreur {
		// Uses the proxy from the latest init; Erreur is the declared service fault.
		return serviceIdb.operationIdb(demande);
	}
}
