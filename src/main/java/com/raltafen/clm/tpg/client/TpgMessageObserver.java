/*
 * CXF message observer that only logs each received message's id at debug level and never changes
 * the message.
 */
package com.raltafen.clm.tpg.client;

import org.apache.cxf.message.Message;
import org.apache.cxf.transport.MessageObserver;
import org.apache.log4j.Logger;

public class TpgMessageObserver implements MessageObserver {

	Logger logger = Logger.getLogger(TpgMessageObserver.class);
	
	public void onMessage(Message message) {
		logger.debug("observer message " + message.getId());
	}
}
