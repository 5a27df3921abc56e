package com.raltafen.clm.cnam.core;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for cnam-core's call context: the parameters of the current call, the error code of a
 * fault answer and the raw request (logOut) and answer (logIn).
 */
@Getter
@Setter
public class CNAMContext {

    private final Map<String, String> parameters = new HashMap<>();
    private String errorCode;
    private String logIn;
    private String logOut;
    private boolean readFacturation;

    public void clear() {
        parameters.clear();
        errorCode = null;
        logIn = null;
        logOut = null;
        readFacturation = false;
    }
}
