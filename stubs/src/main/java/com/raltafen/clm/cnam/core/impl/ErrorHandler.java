package com.raltafen.clm.cnam.core.impl;

import com.raltafen.clm.cnam.core.CNAMContextHolder;

import javax.xml.soap.Detail;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.binding.soap.saaj.SAAJInInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.jaxws.handler.soap.SOAPHandlerInterceptor;
import org.apache.cxf.phase.Phase;
import org.w3c.dom.NodeList;

/**
 * Stand-in for cnam-core's error interceptor: records in the context the code of a fault answer,
 * the code element of its detail.
 */
public class ErrorHandler extends AbstractSoapInterceptor {

    public ErrorHandler() {
        super(Phase.PRE_PROTOCOL);
        addBefore(SOAPHandlerInterceptor.class.getName());
    }

    @Override
    public void handleMessage(SoapMessage message) {
        if (message.getContent(SOAPMessage.class) == null) {
            SAAJInInterceptor.INSTANCE.handleMessage(message);
        }
        SOAPMessage soapMessage = message.getContent(SOAPMessage.class);
        try {
            if (!soapMessage.getSOAPBody().hasFault()) {
                return;
            }
            Detail detail = soapMessage.getSOAPBody().getFault().getDetail();
            NodeList codes = detail == null ? null : detail.getElementsByTagNameNS("*", "code");
            if (codes != null && codes.getLength() > 0) {
                CNAMContextHolder.currentContext().setErrorCode(codes.item(0).getTextContent());
            }
        } catch (SOAPException e) {
            throw new Fault(e);
        }
    }
}
