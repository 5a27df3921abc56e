/*
 * SOAP handler for outgoing requests. It strips whitespace from the WS-Security signature value
 * and certificate. For IDB, CLC, subscription and convention actions it adds ci:LPS and ci:Message
 * header blocks built from values read once in the constructor. For subscription and convention it
 * then removes the WS-Addressing Action and MessageID headers. Inbound messages pass unchanged,
 * and faults are dumped to the error log.
 */
package com.raltafen.clm.tpg.client.handler;

import com.raltafen.clm.cnam.core.CNAMCoreRuntimeException;
import com.raltafen.clm.cnam.core.impl.TLSActions;
import com.raltafen.clm.cnam.core.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AMCMessageHandler implements SOAPHandler<SOAPMessageContext> {

	private static Logger logger = Logger.getLogger(AMCMessageHandler.class);
	private static final String SEP = ":";
	private static final String AMC_PREFIX = "urn:amc";
	private static final String CNDA_PREFIX = "urn:cnda";
	private static final String TYPE = "EDITEUR";
	private static final String NORME = "MEDAMC";
	private static final String VERSION = "1";
	private static final String CI = "ci";
	/**
	 * Evaluates to "urn:amc:ci".
	 */
	private static final String CI_NS = AMC_PREFIX.concat(SEP).concat(CI);
	
	/**
	 * Taken from the contexteLPS.* keys; a missing key leaves the field null.
	 */
	private String name = null;
	private String version = null;
	private String editor = null;
	private String numAmc = null;
	private String instance = null;
	
	/**
	 * Read from the tpg.conv.* keys and used only in the Adressage string.
	 */
	private String CONV_DOM = null;
	private String CONV_CSR = null;
	private String CONV_TYPE = null;
	
	public AMCMessageHandler(Map<String, String> parameters) {
		super();
		this.name = parameters.get("contexteLPS.lps.nom");
		this.version = parameters.get("contexteLPS.lps.version");
		this.editor = parameters.get("contexteLPS.editeur.nom");
		this.numAmc = parameters.get("contexteLPS.lps.idam.value");
		this.instance = parameters.get("contexteLPS.lps.instance");
		
		this.CONV_DOM = parameters.get("tpg.conv.dom");
		this.CONV_CSR = parameters.get("tpg.conv.csr");
		this.CONV_TYPE = parameters.get("tpg.conv.type");
	}

	@Override
	public boolean handleMessage(SOAPMessageContext smc) {
		SOAPMessage message = smc.getMessage();
		Boolean outboundProperty = (Boolean) smc.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
		// Returning true lets inbound messages continue through the chain untouched.
		if (!outboundProperty) return true;
		
		try {
			SOAPPart soapPart = message.getSOAPPart();
			SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
			
			// A header is created if absent, so the getChildElements calls below always have one
			// to search.
			if (soapEnvelope.getHeader() == null) {
				soapEnvelope.addHeader();
			}
			
			QName secQname = new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security", "wsse");
			Iterator<?> securities = soapEnvelope.getHeader().getChildElements(secQname);
			if (securities.hasNext()) {
				// strip whitespace from the signature value and certificate
				SOAPHeaderElement securitySOAPHeader = (SOAPHeaderElement)soapEnvelope.getHeader().getChildElements(secQname).next();
				NodeList nl = securitySOAPHeader.getElementsByTagName("SignatureValue");
				// Cleaned only when exactly one element is found. The regex removes all
				// whitespace, line breaks included, so "AB C\nD" becomes "ABCD".
				if (1 == nl.getLength()) {
					Node node = nl.item(0);
					node.setTextContent(node.getTextContent().replaceAll("[\\s]*", ""));
				}
				NodeList nl2 = securitySOAPHeader.getElementsByTagName("X509Certificate");
				if (1 == nl2.getLength()) {
					Node node = nl2.item(0);
					node.setTextContent(node.getTextContent().replaceAll("[\\s]*", ""));
				}
			}
			
			Iterator<?> actions = soapEnvelope.getHeader().getChildElements( new QName("http://www.w3.org/2005/08/addressing", "Action"));
			if (actions.hasNext()) {
				SOAPHeaderElement actionSOAPHeader = (SOAPHeaderElement)soapEnvelope.getHeader().getChildElements( new QName("http://www.w3.org/2005/08/addressing", "Action") ).next();
				// The action is resolved from the Action header's text; only the four actions
				// tested below get CI headers.
				TLSActions action = TLSActions.getActionFromUrn(actionSOAPHeader.getValue());
				
				if (action == TLSActions.IDB || action == TLSActions.CLC || action == TLSActions.ABONNEMENT_PS || action == TLSActions.CONVENTION_PS) {
					//CI
					Name lpsHeaderName = soapEnvelope.createName("LPS", CI, CI_NS);
		            SOAPHeaderElement lpsElement = soapEnvelope.getHeader().addHeaderElement(lpsHeaderName);
		    		// The Id is "urn:cnda:" followed by the AMC number.
		    		lpsElement.addChildElement("Id", CI).addTextNode(CNDA_PREFIX.concat(SEP).concat(numAmc));
					lpsElement.addChildElement("Nom", CI).addTextNode(name);
					lpsElement.addChildElement("Version", CI).addTextNode(version);
					lpsElement.addChildElement("Editeur", CI).addTextNode(editor);
					lpsElement.addChildElement("Instance", CI).addTextNode(instance);
					
					//Message
		            Name messageHeaderName = soapEnvelope.createName("Message", CI, CI_NS);
		            SOAPHeaderElement messageElement = soapEnvelope.getHeader().addHeaderElement(messageHeaderName);
		            // Each message gets a fresh random UUID and the current XML timestamp.
		            messageElement.addChildElement("Id", CI).addTextNode(UUID.randomUUID().toString());
		            messageElement.addChildElement("Horodatage", CI).addTextNode(DateUtils.INSTANCE.currentXMLDateTime().toString());
		            
		    		StringBuilder sbAddressing = new StringBuilder();
		    		// Builds urn:amc:numAmc:type:csr:dom:MEDAMC:<action>1:<action>. For example,
		    		// with numAmc N, type T, csr C and dom D, the IDB action gives
		    		// "urn:amc:N:T:C:D:MEDAMC:IDB1:IDB".
		    		sbAddressing.append(AMC_PREFIX).append(SEP).append(numAmc).append(SEP).append(CONV_TYPE).append(SEP).append(CONV_CSR).append(SEP).append(CONV_DOM).append(SEP).append(NORME).append(SEP).append(action.name()).append(VERSION).append(SEP).append(action.name());
		            
		    		messageElement.addChildElement("Adressage", CI).addTextNode(sbAddressing.toString());
		    		messageElement.addChildElement("Type", CI).addTextNode(TYPE);
				}
				// Runs after the CI headers are added, using the Action element found earlier.
				if (action == TLSActions.ABONNEMENT_PS || action == TLSActions.CONVENTION_PS) {
					//on supprime l'action et le MessageID
					soapEnvelope.getHeader().removeChild(actionSOAPHeader);
					Iterator<javax.xml.soap.Node> nodes= soapEnvelope.getHeader().getChildElements( new QName("http://www.w3.org/2005/08/addressing", "MessageID"));
					// The loop removes every MessageID element, not just the first one.
					while (nodes.hasNext()) {
						soapEnvelope.getHeader().removeChild(nodes.next());
					}
				}
			}
		} catch (CNAMCoreRuntimeException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new CNAMCoreRuntimeException("CNAM_CORE_010", e.getMessage());
		}
		
		return true;
	}

	@Override
	public Set<QName> getHeaders() {
		// Returning null declares no header QNames that this handler processes.
		return null;
	}

	@Override
	public void close(MessageContext context) {
	}

	/**
	 * Writes a direction prefix and the whole fault message to the error log. Serialization errors
	 * are ignored, and returning true lets fault processing continue.
	 */
	@Override
	public boolean handleFault(SOAPMessageContext context) {
		
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			Boolean outboundProperty = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
			if (outboundProperty) {
				bout.write("Outgoing message from web service provider:".getBytes());
			} else {
				bout.write("Incoming message to web service provider:".getBytes());
			}
			SOAPMessage message = context.getMessage();
			message.writeTo(bout);
			logger.error(bout.toString());
		} catch (SOAPException | IOException e) {
		}	
		
		return true;
	}
	
}
