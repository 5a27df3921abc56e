/*
 * Exposes synchronized entry points for the IDB, CLC, AMC directory, subscription and convention
 * calls. Each one builds a new service object, wires it with the injected TLS manager (and, for
 * IDB and CLC, the signature handler), calls init with the caller's map, then sends one request.
 * Errors come back as TPGException, either mapped directly to TPG_CLIENT_001 or passed through
 * handleException, which reads detail data from the current CNAM context. Instances come from the
 * nested Factory, which builds the Spring context once. Since every operation is synchronized on
 * that shared instance, calls run one at a time.
 */
package com.raltafen.clm.tpg.client;

import amc.abonnementps.data.AckBlock;
import amc.abonnementps.data.DemandeAbonPSRequest;
import amc.conventionps.data.ConventionTPBlock;
import amc.conventionps.data.DemandeSituationConventionnelleTPRequest;
import amc.med.DemandeClc;
import amc.med.DemandeIdb;
import amc.med.Erreur;
import amc.med.ReponseClc;
import amc.med.ReponseIdb;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.CPSListenerAndTLSManager;
import com.raltafen.clm.cnam.core.ErrorHelper;
import com.raltafen.clm.cryptolib.CryptoLibException;
import com.raltafen.clm.tpg.client.handler.SignatureMessageHandler;
import com.raltafen.clm.tpg.client.service.AbonnementService;
import com.raltafen.clm.tpg.client.service.AnnuaireService;
import com.raltafen.clm.tpg.client.service.ClcService;
import com.raltafen.clm.tpg.client.service.ConventionService;
import com.raltafen.clm.tpg.client.service.IdbService;

import https.ws_annuaireamc.EtatDemande;
import https.ws_annuaireamc.InputData;
import https.ws_annuaireamc.OutputData;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.cxf.interceptor.Fault;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TPGClient {

	private static final Logger LOGGER = Logger.getLogger(TPGClient.class);

    /**
     * Injected by bean name and handed to every service constructor below.
     */
    @Resource(name = "cnam-core.cpsTlsManager")
    private CPSListenerAndTLSManager cpsListenerAndTLSManager;

    /**
     * Only the IDB and CLC services receive this handler.
     */
    @Resource
    private SignatureMessageHandler signatureMessageHandler;
    
    /**
     * Both branches of handleException throw, so the trailing return null is there only to satisfy
     * the compiler.
     */
    public synchronized ReponseIdb operationIdb(Map<String, String> parameters, DemandeIdb demande) throws CNAMException, NoSuchAlgorithmException {
    	LOGGER.info("operationIdb parameters : " + parameters);
    	long t1 = System.currentTimeMillis();
        try {
        	IdbService service = new IdbService(cpsListenerAndTLSManager, signatureMessageHandler);
			service.init(parameters);
	        return service.operation(demande);
		} catch (CNAMException e) {
			// The original message becomes a label argument for the TPG_CLIENT_001 bundle entry,
			// and the CNAMException itself is not kept as the cause.
			throw new TPGException("TPG_CLIENT_001", e.getMessage());
		} catch (Erreur ex) {
			// Erreur carries fault info, which handleException copies into a TPG_CLIENT_999
			// exception.
			handleException(ex);
		} finally {
			// Runs on success and on failure, logging the elapsed milliseconds.
			LOGGER.debug("operationIdb took " + (System.currentTimeMillis() - t1));
		}
		return null;
    }

    public synchronized ReponseClc operationClc(Map<String, String> parameters, DemandeClc demande) throws CNAMException, NoSuchAlgorithmException {
    	LOGGER.info("operationClc parameters : " + parameters);
    	long t1 = System.currentTimeMillis();
        try {
        	ClcService service = new ClcService(cpsListenerAndTLSManager, signatureMessageHandler);
			service.init(parameters);
	        return service.operation(demande);
		} catch (CNAMException e) {
			throw new TPGException("TPG_CLIENT_001", e.getMessage());
		} catch (Exception ex) {
			handleException(ex);
		} finally {
			LOGGER.debug("operationClc took " + (System.currentTimeMillis() - t1));
		}
		return null;
    }
    
    public synchronized OutputData annuaireAmcSearch(Map<String, String> parameters, InputData inputData) throws CNAMException {
    	LOGGER.info("annuaireAmcSearch parameters : " + parameters);
    	long t1 = System.currentTimeMillis();
        try {
			AnnuaireService service = new AnnuaireService(cpsListenerAndTLSManager);
	        service.init(parameters);
	        // search returns Object, so the result is cast to OutputData below.
	        Object out = service.search(inputData);
	        if (out instanceof OutputData) {
		        return (OutputData) out;
	        } else {
	        	LOGGER.debug(out.toString());
	        	return (OutputData)out;
	        }
		} catch (CNAMException | CryptoLibException | Fault e) {
			// All three exception types map to TPG_CLIENT_001; the CXF Fault is also debug-logged
			// first.
			if ((e instanceof CNAMException) || (e instanceof CryptoLibException)) {
				throw new TPGException("TPG_CLIENT_001", e.getMessage());
			} else {
				LOGGER.debug(e);
				throw new TPGException("TPG_CLIENT_001", e.getMessage());
			}
		} finally {
			LOGGER.debug("annuaireAmcSearch took " + (System.currentTimeMillis() - t1));
		}
    }

    /**
     * Calling the synchronized search from here is allowed because Java monitors are reentrant. If
     * the response has no EtatDemande, an empty string is returned instead of a URL.
     */
    public synchronized String getUrlAnnuaireAmc(Map<String, String> parameters, InputData inputData) throws CNAMException {
        OutputData outputData = this.annuaireAmcSearch(parameters, inputData);
        EtatDemande etatDemande = outputData.getEtatDemande();
        return etatDemande == null ? "" : etatDemande.getUrlAnnuaire();
    }
    
    public synchronized AckBlock abonnementPSServiceOperation(Map<String, String> parameters, DemandeAbonPSRequest demande) throws CNAMException {
    	LOGGER.info("abonnementPSServiceOperation parameters : " + parameters);
    	long t1 = System.currentTimeMillis();
        try {
			AbonnementService service = new AbonnementService(cpsListenerAndTLSManager);
	        service.init(parameters);
	        return service.operation(demande);
		} catch (Exception e) {
			handleException(e);
		} finally {
			LOGGER.debug("abonnementPSServiceOperation took " + (System.currentTimeMillis() - t1));
		}
        return null;
    }
    
    public synchronized ConventionTPBlock demandeSituationConventionnelle(Map<String, String> parameters, DemandeSituationConventionnelleTPRequest demande) throws CNAMException {
    	LOGGER.info("demandeSituationConventionnelle parameters : " + parameters);
    	long t1 = System.currentTimeMillis();
        try {
			ConventionService service = new ConventionService(cpsListenerAndTLSManager);
	        service.init(parameters);
	        return service.operation(demande);
		} catch (Exception e) {
			handleException(e);
		} finally {
			LOGGER.debug("demandeSituationConventionnelle took " + (System.currentTimeMillis() - t1));
		}
        return null;
    }
    
    public static class Factory {
        /**
         * Created lazily and only read or written inside the synchronized getInstance, so the
         * context is built at most once.
         */
        private static TPGClient TPG_CLIENT = null;

        public static synchronized TPGClient getInstance() {

        	if (TPG_CLIENT == null) {

                // Set before the context is built, so it is already in place for anything the
                // context starts.
                System.setProperty("org.apache.cxf.JDKBugHacks.all", "true");
                // The anonymous subclass turns off XML validation of the bean file but keeps
                // namespace awareness; the constructor refreshes the context, which calls this
                // override.
                final ClassPathXmlApplicationContext springContext = new ClassPathXmlApplicationContext("spring-tpg-client.xml") {
					@Override
					protected void initBeanDefinitionReader(XmlBeanDefinitionReader beanDefinitionReader) {
						beanDefinitionReader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
						beanDefinitionReader.setNamespaceAware(true);
					}
				};
                // Only the bean is kept; the context has no reference stored.
                TPG_CLIENT = (TPGClient) springContext.getBean("tpg-client.client");
            }
            return TPG_CLIENT;
        }
    }
    
    /**
     * Always throws. For an Erreur it builds TPG_CLIENT_999: the detail code and the log in/out
     * texts come from the current CNAM context, and the detail label comes from the fault info's
     * message. Any other exception is handed to ErrorHelper with TPG_CLIENT_999 as the default
     * code.
     */
    public void handleException(Exception ex) throws TPGException {
    	if (ex instanceof Erreur) {
    		String errorCode = CNAMContextHolder.currentContext().getErrorCode();
    		String message = ex.getMessage();
    		amc.ci.Erreur err = ((Erreur)ex).getFaultInfo();
    		TPGException tpgException = new TPGException("TPG_CLIENT_999",message);
    		tpgException.setDetailCode(errorCode);
    		tpgException.setDetailLabel(err.getMessage());
    		tpgException.setLogIn(CNAMContextHolder.currentContext().getLogIn());
    		tpgException.setLogOut(CNAMContextHolder.currentContext().getLogOut());
    		throw tpgException;
    	} else {
	    	throw ErrorHelper.handleException(ex, "TPG_CLIENT_999", TPGException.class);
    	}
    }
}
