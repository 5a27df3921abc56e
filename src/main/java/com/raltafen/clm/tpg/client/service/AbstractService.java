/*
 * Holds the setup steps shared by the TPG service clients and the checks each one runs at the end
 * of init. A subclass init calls getSSLContextFromParameters first, which refills the current CNAM
 * context and initialises the TLS manager. It then calls configureProvider on the new proxy and
 * usually prepareCxfClient. Finally it calls check, which reads the parameters that the first step
 * put into the context. The CPSListenerAndTLSManager given to the constructor is used by all these
 * steps.
 */
package com.raltafen.clm.tpg.client.service;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.CPSListenerAndTLSManager;
import com.raltafen.clm.cnam.core.impl.ErrorHandler;
import com.raltafen.clm.cnam.core.impl.SAMLMessageHandler;
import com.raltafen.clm.cnam.core.impl.StreamInInterceptor;
import com.raltafen.clm.cnam.core.impl.StreamOutInterceptor;
import com.raltafen.clm.tpg.client.handler.AMCMessageHandler;
import com.raltafen.clm.tpg.client.handler.CxfFaultListenerImpl;

import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.ws.addressing.MAPAggregator;
import org.apache.cxf.ws.addressing.soap.MAPCodec;
import org.apache.log4j.Logger;

public abstract class AbstractService {
	
	private CPSListenerAndTLSManager cpsListenerAndTLSManager;
	private static Logger logger = Logger.getLogger(AbstractService.class.getName());
	public AbstractService(final CPSListenerAndTLSManager newCpsListenerAndTLSManager) {
		cpsListenerAndTLSManager = newCpsListenerAndTLSManager;
	}
	
	protected SSLContext getSSLContextFromParameters(
			Map<String, String> parameters, Provider pr) throws CNAMException {
		// Clearing before copying means keys from an earlier call do not survive; only the given
		// parameters remain for check and for later readers of the context.
		CNAMContextHolder.currentContext().clear();
		CNAMContextHolder.currentContext().getParameters().putAll(parameters);

		cpsListenerAndTLSManager.init(parameters);
		return cpsListenerAndTLSManager.createSSLContext(pr);
	}

	protected void configureProvider(BindingProvider provider,
			SSLContext sslContext, Map<String, String> parameters, Handler... answerHandlers) {
		provider.getRequestContext().put(
				"org.apache.cxf.ws.addressing.using", true);
		
		provider.getRequestContext().put(
				"schema-validation-enabled", false);
		
		// Handler order is the SAML handler first, then the AMC handler only when parameters are
		// given (the null map AnnuaireService passes leaves it out), then any extra handlers in
		// the order passed, such as the signature handler.
		ArrayList<Handler> handlers = new ArrayList<Handler>();
		handlers.add(new SAMLMessageHandler());
		if(null != parameters) {
			handlers.add(new AMCMessageHandler(parameters));	
		}
		handlers.addAll(Arrays.asList(answerHandlers));

		provider.getBinding().setHandlerChain(handlers);
		
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("ctxlps", "urn:siram:lps:ctxlps");
		hmap.put("ctxbam", "urn:siram:bam:ctxbam");
		hmap.put("cer","http://www.cnamts.fr/CertificatMedical");
		hmap.put("ds","http://www.w3.org/2000/09/xmldsig#");
		// Maps prefixes to the namespaces that CXF declares on the SOAP envelope.
		provider.getRequestContext().put("soap.env.ns.map", hmap);
		cpsListenerAndTLSManager.setTLS(provider, sslContext);
	}

	protected void prepareCxfClient(Object service) {
		// ajout des interceptors
		Client cxfClient = ClientProxy.getClient(service);		

		// log dans faultListener des erreurs (exceptions, stacktrace, etc.)
		cxfClient.getBus().getProperties().put("org.apache.cxf.logging.FaultListener", new CxfFaultListenerImpl());

		cxfClient.getOutInterceptors().add(new MAPAggregator());
		cxfClient.getOutInterceptors().add(new MAPCodec());

		cxfClient.getInInterceptors().add(new ErrorHandler());
		cxfClient.getInInterceptors().add(new StreamInInterceptor());
		cxfClient.getOutInterceptors().add(new StreamOutInterceptor());

		cxfClient.getEndpoint().getEndpointInfo().getService()
		.setProperty("soap.force.doclit.bare", true);
	}

	public void check() throws CNAMException {
		cpsListenerAndTLSManager.check();

		// The PS check runs only when the context holds a non-empty cnam.client.ps value; a
		// missing or empty value skips it.
		if (StringUtils.isNotEmpty(CNAMContextHolder.currentContext()
				.getParameters().get("cnam.client.ps"))) {
			cpsListenerAndTLSManager.checkPS();
		}

		CNAMContextHolder.currentContext().setReadFacturation(true);
		cpsListenerAndTLSManager.initPSParams();

	}
}
