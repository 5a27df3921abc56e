/*
 * Rewrites outbound SOAP requests for a directory search so that the Content-Type action and the
 * namespace of the search element both point at the endpoint address. It also logs the full
 * message of any fault. Inbound messages pass through handleMessage unchanged, and every path
 * returns true, so the handler chain keeps running.
 */
package com.raltafen.clm.tpg.client.handler;

import com.raltafen.clm.cnam.core.CNAMCoreRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.cxf.message.Message;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents the Annuaire Message Handler
 *
 */
public class AnnuaireMessageHandler implements SOAPHandler<SOAPMessageContext> {

    private static Logger logger = LogManager.getLogger(AnnuaireMessageHandler.class);

    @Override
    public boolean handleMessage(SOAPMessageContext smc) {
        Boolean outboundProperty = (Boolean) smc
                .get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

        // Only requests are rewritten; responses go on untouched.
        if (!outboundProperty) {
            return true;
        }

        // A trailing slash is added at most once, so an address ending in service becomes service/
        // and the action below reads service/#search.
        String address = (String) smc.get(Message.ENDPOINT_ADDRESS);
        if(!address.endsWith("/")) {
            address = address.concat("/");
        }

        String ct = (String)smc.get("Content-Type");
        if(ct != null) {
            // Everything from the last action= onward is replaced. The check pos > 0 skips a
            // header that lacks it or starts with it. For example, text; action="old" becomes
            // text;  action="<address>#search".
            int pos = ct.lastIndexOf("action=");
            if(pos > 0) {
                ct = ct.substring(0, pos);
                ct = ct.concat(" action=\"").concat(address).concat("#search\"");
                smc.put("Content-Type", ct);
            }
        }

        SOAPMessage message = smc.getMessage();
        try {
            SOAPPart soapPart = message.getSOAPPart();
            SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
            SOAPBody body = soapEnvelope.getBody();
            // Only the first search element in the fixed namespace is handled. It is given the
            // endpoint address as its namespace under the same ns2 prefix, and the element
            // returned is appended to the body.
            QName searchQname = new QName("https://ws.annuaireamc.fr/", "search", "ns2");
            QName searchQnameReplace = new QName(address, "search", "ns2");
            Iterator<Node> searchs = body.getChildElements(searchQname);
            if(searchs.hasNext()) {
                SOAPElement elem = (SOAPElement) searchs.next();
                SOAPElement newElem = elem.setElementQName(searchQnameReplace);
                body.addChildElement(newElem);
            }
        } catch (Exception e) {
            // Any SAAJ failure is logged with its stack and rethrown as a runtime exception, which
            // stops the outbound request.
            logger.error(e.getMessage(),e);
            throw new CNAMCoreRuntimeException("CNAM_CORE_010", e.getMessage());
        }

        return true;
    }

    @Override
    public Set<QName> getHeaders() {
        // No header is declared as understood by this handler.
        return null;
    }

    @Override
    public void close(MessageContext c) {

    }

    @Override
    public boolean handleFault(SOAPMessageContext context) {
        // The direction label and the whole fault message are written to one buffer and logged at
        // error level. If writing fails, nothing is logged, and fault processing still continues.
        ByteArrayOutputStream bout;
        try {
            bout = new ByteArrayOutputStream();
            Boolean outboundProperty = (Boolean) context
                    .get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
            if (outboundProperty) {
                bout.write("Outgoing message from web service provider:".getBytes());
            } else {
                bout.write("Incoming message to web service provider:".getBytes());
            }
            SOAPMessage message = context.getMessage();
            message.writeTo(bout);
            logger.error(bout.toString());
        } catch (SOAPException | IOException ignored) {
        }
        return true;
    }
}
