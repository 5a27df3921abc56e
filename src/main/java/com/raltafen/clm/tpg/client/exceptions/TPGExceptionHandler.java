/*
 * Turns failures from methods annotated with HandledExceptions into TPGException. The around
 * advice runs the call and picks a handler by exception type. Each handler builds a TPGException,
 * copies the log-in and log-out values of the CNAMContextHolder current context onto it, and
 * throws it. Most cases use the custom error code from TPGErrorMessages and carry the original
 * message as its argument. Because every handler throws, a failing call never returns normally
 * from the advice.
 */
package com.raltafen.clm.tpg.client.exceptions;

import amc.med.Erreur;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.tpg.client.TPGException;
import com.ctc.wstx.exc.WstxException;

import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.cxf.binding.soap.SoapFault;
import org.apache.cxf.interceptor.Fault;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

/**
 * This class represents the TPG exception handler
 *
 */
@Aspect
@Component
public class TPGExceptionHandler {

    /**
     * Exception handling.
     *
     * @param proceedingJoinPoint the proceedingJoinPoint
     * @return the object
     * @throws Throwable if an issue occurs
     */
    @Around("@annotation(com.raltafen.clm.tpg.client.exceptions.HandledExceptions)")
    public Object handleException(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // A successful call's result is returned unchanged. Only Exceptions are translated, so an
        // Error passes through as it is.
        try {
            return proceedingJoinPoint.proceed();
        } catch (
                SOAPFaultException soapFaultException) { // Erreur de type : javax.xml.ws.soap.SOAPFaultException
            // SOAPFaultException extends WebServiceException, so this catch must stay before the
            // next one or SOAP faults would lose their cause-based mapping.
            handleSoapFaultException(soapFaultException);
        } catch (
                WebServiceException webServiceException) { // Erreur de type : javax.xml.ws.WebServiceException
            handleWebServiceException(webServiceException);
        } catch (
                Erreur erreur) { // Erreur de type : amc.med.Erreur
            handleErreurException(erreur);
        } catch (Fault fault) {
            handleFaultException(fault);
        } catch (
                CNAMException cnamException) { // Erreur de type : CNAMException
            handleCnamException(cnamException);
        } catch (Exception exception) { // Toutes les autres exceptions
            // Any other Exception ends up here, including a checked one declared by the advised
            // method.
            handleGenericException(exception);
        }
        // Reached only if a handler returns without throwing, which none of the handlers here do.
        return null;
    }

    /**
     * Handle soap fault exception.
     *
     * @param soapFaultException the soapFaultException
     * @throws TPGException if an issue occurs
     */
    public void handleSoapFaultException(SOAPFaultException soapFaultException) throws TPGException {
        TPGException tpgException;
        // The cause decides the mapping. A CXF SoapFault keeps its subcode and reason as detail. A
        // signature failure keeps its own code and message. A Woodstox parser exception maps to
        // the server error code. Anything else, including a null cause, gets the custom code with
        // the fault's message.
        if (soapFaultException.getCause() instanceof SoapFault) {
            tpgException = handleSoapFaultCause(soapFaultException);
        } else if (soapFaultException.getCause() instanceof AMCSignatureException) {
            var signException = (AMCSignatureException) soapFaultException.getCause();
            tpgException = new TPGException(signException);
        } else if (soapFaultException.getCause() instanceof WstxException){
            tpgException = new TPGException(TPGErrorMessages.SOAP_SERVER_EXCEPTION.code());
        } else {
            // Custom error code
            tpgException = new TPGException(TPGErrorMessages.TPG_CUSTOM_ERROR_CODE.code(), soapFaultException.getMessage());
        }
        // The log values are read after the mapping so that every branch attaches them the same
        // way.
        tpgException.setLogIn(CNAMContextHolder.currentContext().getLogIn());
        tpgException.setLogOut(CNAMContextHolder.currentContext().getLogOut());
        throw tpgException;
    }

    private TPGException handleSoapFaultCause(SOAPFaultException soapFaultException) {
        SoapFault soapFault = (SoapFault) soapFaultException.getCause();
        TPGException tpgException = new TPGException(TPGErrorMessages.TPG_CUSTOM_ERROR_CODE.code(), soapFault.getMessage());
        // The subcode is optional in a SOAP fault. Without it the detail code stays unset, while
        // the reason is always copied as the detail label.
        if (soapFault.getSubCode() != null) {
            tpgException.setDetailCode(soapFault.getSubCode().getLocalPart());
        }
        tpgException.setDetailLabel(soapFault.getReason());
        return tpgException;
    }

    /**
     * Handle web service exception.
     *
     * @param wsException the wsException
     * @throws TPGException if an issue occurs
     */
    public void handleWebServiceException(WebServiceException wsException) throws TPGException {
        var message = wsException.getMessage();
        // When a root cause is returned, its message replaces the wrapper's. Otherwise the
        // wrapper's own message is kept.
        var rootCause = ExceptionUtils.getRootCause(wsException);
        if (rootCause != null) {
            message = rootCause.getMessage();
        }
        TPGException tpgException = new TPGException(TPGErrorMessages.TPG_CUSTOM_ERROR_CODE.code(), message);
        tpgException.setLogIn(CNAMContextHolder.currentContext().getLogIn());
        tpgException.setLogOut(CNAMContextHolder.currentContext().getLogOut());
        throw tpgException;
    }

    /**
     * Handle erreur exception.
     *
     * @param erreur the erreur
     * @throws TPGException if an issue occurs
     */
    public void handleErreurException(Erreur erreur) throws TPGException {
        // The detail code is taken from the context, not from the fault, while the detail label is
        // the message of the fault info object.
        var detailCode = CNAMContextHolder.currentContext().getErrorCode();
        var err = erreur.getFaultInfo();
        TPGException tpgException = new TPGException(TPGErrorMessages.TPG_CUSTOM_ERROR_CODE.code(), erreur.getMessage());
        tpgException.setDetailCode(detailCode);
        tpgException.setDetailLabel(err.getMessage());
        tpgException.setLogIn(CNAMContextHolder.currentContext().getLogIn());
        tpgException.setLogOut(CNAMContextHolder.currentContext().getLogOut());
        throw tpgException;
    }

    /**
     * Maps a CXF Fault to the custom error code, keeping only its message.
     */
    public void handleFaultException(Fault fault) throws TPGException {
        TPGException tpgException = new TPGException(TPGErrorMessages.TPG_CUSTOM_ERROR_CODE.code(), fault.getMessage());
        tpgException.setLogIn(CNAMContextHolder.currentContext().getLogIn());
        tpgException.setLogOut(CNAMContextHolder.currentContext().getLogOut());
        throw tpgException;
    }

    /**
     * Handle cnam exception.
     *
     * @param cnamException the cnamException
     * @throws TPGException if an issue occurs
     */
    public void handleCnamException(CNAMException cnamException) throws TPGException {
        TPGException tpgException = new TPGException(TPGErrorMessages.TPG_CUSTOM_ERROR_CODE.code(), cnamException.getMessage());
        tpgException.setLogIn(CNAMContextHolder.currentContext().getLogIn());
        tpgException.setLogOut(CNAMContextHolder.currentContext().getLogOut());
        throw tpgException;
    }

    /**
     * Handle generic exception.
     *
     * @param exception the exception
     * @throws TPGException if an issue occurs
     */
    public void handleGenericException(Exception exception) throws TPGException {
        // An error code already set in the context takes precedence over the custom code. For
        // example, a null context code gives the custom code with the exception's message.
        String code = CNAMContextHolder.currentContext().getErrorCode() != null ? CNAMContextHolder.currentContext().getErrorCode() : TPGErrorMessages.TPG_CUSTOM_ERROR_CODE.code();
        TPGException tpgException = new TPGException(code, exception.getMessage());
        tpgException.setLogIn(CNAMContextHolder.currentContext().getLogIn());
        tpgException.setLogOut(CNAMContextHolder.currentContext().getLogOut());
        throw tpgException;
    }
}
