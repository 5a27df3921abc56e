/*
 * CNAMException subtype whose message is looked up by error code in a French resource bundle. It
 * can also carry the log in/out texts of the failed exchange.
 */
package com.raltafen.clm.tpg.client;

import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.tpg.client.exceptions.AMCSignatureException;

import java.util.Locale;
import java.util.ResourceBundle;

public class TPGException extends CNAMException {
    /**
     * Loaded once when the class initializes; if the bundle is missing, class loading fails.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.raltafen.clm.tpg.i18n.exception", Locale.FRENCH);

    /**
     * Filled from the CNAM context by TPGClient.handleException.
     */
    private String logIn;
    private String logOut;

    /**
     * The code serves both as the bundle key and as the stored error code; args fill the label's
     * placeholders.
     */
    public TPGException(String code, String... args) {
        super(getErrorLabel(BUNDLE, code, args));
        setErrorCode(code);
    }

    public TPGException(String code, Throwable cause, String... args) {
        super(getErrorLabel(BUNDLE, code, args), cause);
        setErrorCode(code);
    }
    
    /**
     * The text is used verbatim and no error code is set.
     */
    public TPGException(String errorLabel) {
        super(errorLabel);
    }

    /**
     * Keeps the error code and the message of the signature exception.
     */
    public TPGException(AMCSignatureException e) {
        super(e.getMessage());
        setErrorCode(e.getErrorCode());
    }

	public String getLogIn() {
		return logIn;
	}

	public void setLogIn(String logIn) {
		this.logIn = logIn;
	}

	public String getLogOut() {
		return logOut;
	}

	public void setLogOut(String logOut) {
		this.logOut = logOut;
	}
}
