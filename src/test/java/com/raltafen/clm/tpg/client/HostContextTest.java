/*
 * Builds a Spring context from TpgClientConfig plus a small bean, HostBean, and checks what the
 * logging and exception aspects do to its annotated methods. It checks the lines logged for a call
 * and the TPGException each kind of exception becomes. Each test starts from a cleared
 * CNAMContextHolder context with logIn and logOut set, so every handled exception can be checked
 * to carry them.
 */
package com.raltafen.clm.tpg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.tpg.client.config.TpgClientConfig;
import com.raltafen.clm.tpg.client.exceptions.AMCSignatureException;
import com.raltafen.clm.tpg.client.exceptions.HandledExceptions;
import com.raltafen.clm.tpg.client.logging.LogExecutionTime;
import com.raltafen.clm.tpg.client.logging.LogParameters;
import com.raltafen.clm.tpg.client.logging.LoggingAspect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPFactory;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A host application's context built on TpgClientConfig, and the aspects on its bean methods.
 */
class HostContextTest {

    public static class HostBean {

        @LogExecutionTime
        @LogParameters
        public String call(Map<String, String> parameters) {
            return "ok";
        }

        /**
         * Rethrows whatever it is given, so each test chooses the exception that the handling
         * aspect sees.
         */
        @HandledExceptions
        public void fail(Exception exception) throws Exception {
            throw exception;
        }
    }

    /**
     * Taken from the context so that its calls pass through the aspects TpgClientConfig sets up;
     * it is built once for the class.
     */
    private static final HostBean host = new AnnotationConfigApplicationContext(TpgClientConfig.class, HostBean.class).getBean(HostBean.class);

    @BeforeEach
    void recordTheRawMessages() {
        // The context is cleared first so that an error code one test sets, as
        // anErreurCarriesTheContextErrorCodeAndTheFaultInfoMessage does, does not reach the next
        // test.
        CNAMContextHolder.currentContext().clear();
        CNAMContextHolder.currentContext().setLogIn("<in/>");
        CNAMContextHolder.currentContext().setLogOut("<out/>");
    }

    private static TPGException handled(Exception exception) {
        TPGException e = assertThrows(TPGException.class, () -> host.fail(exception));
        assertEquals("<in/>", e.getLogIn());
        assertEquals("<out/>", e.getLogOut());
        return e;
    }

    @Test
    void aLoggedMethodIsTimedAndItsNonNullParametersLogged() {
        List<String> lines = new ArrayList<>();
        Logger logger = (Logger) LoggingAspect.LOGGER;
        // Collects each formatted message logged through LoggingAspect.LOGGER. The level is set to
        // INFO so the aspect's lines get through, and the appender is removed in finally so later
        // tests do not write to this list.
        AbstractAppender appender = new AbstractAppender("lines", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                lines.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        logger.addAppender(appender);
        logger.setLevel(Level.INFO);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("idb.client.prefixUrl", "http://localhost/idb");
        // An entry with a null value, which the expected line below leaves out.
        parameters.put("cnam.client.ps", null);
        try {
            assertEquals("ok", host.call(parameters));
        } finally {
            logger.removeAppender(appender);
        }

        assertEquals("HostBean.call parameters ->\n{\n[idb.client.prefixUrl : http://localhost/idb]\n}", lines.get(0));
        // The timing line comes second, after the parameters line, and its duration may be any
        // number of milliseconds.
        assertTrue(lines.get(1).matches("HostBean\\.call execution took \\d+ ms"), lines.get(1));
    }

    @Test
    void aWebServiceExceptionCarriesTheMessageOfItsRootCause() {
        // The TPGException message ends with the root cause's message, not the wrapper's.
        TPGException e = handled(new WebServiceException("wrapper", new IOException("Connection refused")));

        assertEquals("TPG_CLIENT_002", e.getErrorCode());
        assertTrue(e.getMessage().endsWith("Connection refused"), e.getMessage());
    }

    @Test
    void anErreurCarriesTheContextErrorCodeAndTheFaultInfoMessage() {
        // The detail code comes from the context's error code and the label from the fault info,
        // not from the fault's own message.
        CNAMContextHolder.currentContext().setErrorCode("BENEFICIAIRE_INCONNU");
        amc.ci.Erreur faultInfo = new amc.ci.Erreur();
        faultInfo.setMessage("Bénéficiaire inconnu");

        TPGException e = handled(new amc.med.Erreur("fault", faultInfo));

        assertEquals("TPG_CLIENT_002", e.getErrorCode());
        assertEquals("BENEFICIAIRE_INCONNU", e.getDetailCode());
        assertEquals("Bénéficiaire inconnu", e.getDetailLabel());
    }

    @Test
    void aSoapFaultCausedByASignatureFailureKeepsItsCodeAndMessage() throws Exception {
        AMCSignatureException signature = new AMCSignatureException("TPG_CLIENT_005", "123456789", "987654321");
        SOAPFaultException fault = new SOAPFaultException(SOAPFactory.newInstance().createFault("signature",
                new QName("http://schemas.xmlsoap.org/soap/envelope/", "Server")));
        // A SOAP fault whose cause is a signature failure keeps that failure's code,
        // TPG_CLIENT_005, instead of the TPG_CLIENT_002 that the other two cases get.
        fault.initCause(signature);

        TPGException e = handled(fault);

        assertEquals("TPG_CLIENT_005", e.getErrorCode());
        assertEquals(signature.getMessage(), e.getMessage());
    }
}
