package com.raltafen.clm.tpg.client.service;

import amc.restitutionamc.RestitutionAMCService;
import amc.restitutionamc.data.DemandeEtatAMCRequest;

import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.impl.SAMLMessageHandler;
import com.raltafen.clm.tpg.client.dto.ChannelParamsDTO;
import com.raltafen.clm.tpg.client.dto.ServiceFactoryDTO;
import com.raltafen.clm.tpg.client.handler.AMCMessageHandler;

import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.xml.ws.BindingProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Service opérationnel de restitution AMC
 */
@Service
public class RestitutionAmcService extends AbstractService {
	private static Logger LOGGER = LogManager.getLogger(RestitutionAmcService.class.getName());
	
	/**
	 * Méthode de mise à disposition opérationelle du service de restitution AMC
	 * 
	 * @param parameters Map servant à récupérer les paramètres d'initialisation du service
	 * 					(dont le préfixe d'URL "amc.client.prefixUrl")
	 * @param obj Objet : objet contenant la demande de service désiré
	 * 
	 * @return Object : objet contenant la réponse du service demandée 
	 */
	@Override
	public Object perform(Map<String,String> parameters, Object obj) throws CNAMException {
		// Each call builds a new client, pointed at the "amc.client.prefixUrl" value from the
		// parameters.
		RestitutionAMCService restitutionAMCService = 
				(RestitutionAMCService) setupNewServiceInstance(parameters.get("amc.client.prefixUrl"));
		// The factory instance must also implement BindingProvider, or this cast fails.
		ChannelParamsDTO channelParams = init((BindingProvider) restitutionAMCService, parameters);
		
		// The SSL context and handlers must be applied before the remote call below, or it runs
		// without them.
		configureProvider(restitutionAMCService, channelParams);

		// obj must be a DemandeEtatAMCRequest, otherwise this throws ClassCastException.
		return restitutionAMCService.restitutionAMCServiceOperation((DemandeEtatAMCRequest) obj);
	}

	@Override
	protected Object setupNewServiceInstance(String endpoint) {
		ServiceFactoryDTO serviceParams =
				buildServiceParamsDTO(RestitutionAMCService.class, endpoint);

		return getServiceInstanceFromFactory(serviceParams);
	}
	
	/**
	 * Builds a fresh SSL context per call; the SAML handler is added before the AMC handler.
	 */
	protected ChannelParamsDTO init(BindingProvider service, Map<String, String> parameters) throws CNAMException {
		SSLContext sslContext = initSSLContext(parameters);
		
		return new ChannelParamsDTO.
				Builder().
				withProvider(service).
				withSSLContext(sslContext).
				withParameters(parameters).
				addHandler(new SAMLMessageHandler()).
				addHandler(new AMCMessageHandler(parameters)).
				build();
	}
}
