/*
 * CXF fault listener that returns false when the failure's direct cause is an HTTP 400 response,
 * which tells CXF to skip its default fault logging, and true otherwise.
 */
package com.raltafen.clm.tpg.client.handler;

import org.apache.cxf.logging.FaultListener;
import org.apache.cxf.message.Message;
import org.apache.cxf.transport.http.HTTPException;
import org.apache.log4j.Logger;

public class CxfFaultListenerImpl implements FaultListener {

	Logger logger = Logger.getLogger(CxfFaultListenerImpl.class);
	
	public boolean faultOccurred(Exception exception, String description, Message message) {
		// Only the immediate cause is checked; an HTTPException nested deeper is not matched.
		if ((exception.getCause() instanceof HTTPException)&&((HTTPException)exception.getCause()).getResponseCode() == 400) {
			return false;
		}
		return true;
	}

}
