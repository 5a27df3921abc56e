/*
 * Logical handler that logs the HTTP response code and payload at debug level for inbound messages
 * and for every fault. It never alters the message and always returns true so the chain continues.
 */
package com.raltafen.clm.tpg.client.handler;

import javax.xml.ws.handler.LogicalHandler;
import javax.xml.ws.handler.LogicalMessageContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.log4j.Logger;

public class TPGMessageHandler implements LogicalHandler<LogicalMessageContext> {

	Logger logger = Logger.getLogger(TPGMessageHandler.class);

	public boolean handleMessage(LogicalMessageContext context) {
		Boolean outboundProperty = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
		
		// Outbound messages are not logged.
		if (!outboundProperty) {
			logger.debug(context.get(MessageContext.HTTP_RESPONSE_CODE));
			logger.debug(context.getMessage().getPayload().toString());
		}
		return true;
	}

	/**
	 * Logs regardless of message direction.
	 */
	public boolean handleFault(LogicalMessageContext context) {
		logger.debug(context.get(MessageContext.HTTP_RESPONSE_CODE));
		logger.debug(context.getMessage().getPayload().toString());
		return true;
	}

	@Override
	public void close(MessageContext context) {
		
	}

}
