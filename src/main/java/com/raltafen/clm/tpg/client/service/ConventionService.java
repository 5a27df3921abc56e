/*
 * Wraps a CXF SOAP 1.2 proxy for the conventional situation service. Each init refills the shared
 * context, builds the SSL context and rejects a missing CNV_SERVER_URL. It then builds a new proxy
 * with the common handler chain, TLS settings and interceptors, and ends with the inherited
 * checks. The proxy is replaced on each successful init, so operation goes through the last one
 * built.
 */
package com.raltafen.clm.tpg.client.service;

import amc.conventionps.ConventionPSService;
import amc.conventionps.data.ConventionTPBlock;
import amc.conventionps.data.DemandeSituationConventionnelleTPRequest;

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

public class ConventionService extends AbstractService {

	/**
	 * CXF implementation of ConventionPS service. This implementation already
	 * depends on Apache classes.
	 */
	private ConventionPSService conventionPSService;
	private static Logger logger = Logger.getLogger(ConventionService.class.getName());
						
	public ConventionService(CPSListenerAndTLSManager cpsListenerAndTLSManager) {
		super(cpsListenerAndTLSManager);
	}

	public void init(Map<String, String> parameters) throws CNAMException,
	NoSuchAlgorithmException {
		try {

			SSLContext sslContext = getSSLContextFromParameters(parameters, null);

			if (parameters.get(TPGParameters.CNV_SERVER_URL) == null) {
				throw new TPGException("TPG_CLIENT_000");
			}
			
			JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
			factory.setBindingId("http://schemas.xmlsoap.org/wsdl/soap12/");
			factory.setServiceClass(ConventionPSService.class);			
			factory.setAddress(parameters.get(TPGParameters.CNV_SERVER_URL));
			// The field is replaced before configuration, so a failure in the following steps or
			// in check leaves it holding this new proxy.
			conventionPSService = (ConventionPSService) factory.create();

			BindingProvider bp = (BindingProvider) conventionPSService;
			configureProvider(bp, sslContext, parameters);
			prepareCxfClient(conventionPSService);
		} catch (CNAMException e) {
			throw e;
		}

		check();
	}

	/**
	 * Requires a prior init; no checked service fault is declared here.
	 */
	public ConventionTPBlock operation(DemandeSituationConventionnelleTPRequest demande) {
		return conventionPSService.conventionPSServiceOperation(demande);
	}
	
}
