package com.raltafen.clm.tpg.client.exceptions;

import com.raltafen.clm.tpg.client.TPGException;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class represents the AMC Signature Exception
 *
 */
public class AMCSignatureException extends RuntimeException {

    private String errorCode;
    /**
     * Messages always come from the French bundle, whatever the default locale is. The bundle is
     * loaded once for the class.
     */
    private static final ResourceBundle errorMessages =
            ResourceBundle.getBundle("com.raltafen.clm.tpg.i18n.exception", Locale.FRENCH);


    /**
     * Instantiates a new AMC Signature exception.
     *
     * @param code the code
     * @param args the args
     */
    public AMCSignatureException(String code, String... args) {
        super(getErrorDescription(code, args));
        setErrorCode(code);
    }

    /**
     * Keeps the error code and the message of the wrapped TPG exception.
     */
    public AMCSignatureException(TPGException e) {
        super(e.getMessage());
        setErrorCode(e.getErrorCode());
    }

    /**
     * Gets error description.
     *
     * @param code the code
     * @param args the args
     * @return the error description
     */
    public static String getErrorDescription(String code, String... args) {
        try {
            // The cast passes args as the format arguments, not as one array argument. For
            // example, pattern "Erreur %s" with args {"42"} gives "Erreur 42".
            return String.format(errorMessages.getString(code), (Object[]) args);
        } catch (Exception e) {
            // A missing key, or a pattern that does not fit the args, yields the code itself as
            // the message.
            return code;
        }
    }


    /**
     * Gets error code.
     *
     * @return the error code
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Sets error code.
     *
     * @param errorCode the error code
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
