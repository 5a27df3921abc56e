package com.raltafen.clm.cnam.core;

/**
 * Stand-in for cnam-core's checked exception of its own checks (certificates).
 */
public class CNAMCoreException extends Exception {

    public CNAMCoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
