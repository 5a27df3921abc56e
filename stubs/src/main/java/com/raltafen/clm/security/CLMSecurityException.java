package com.raltafen.clm.security;

/**
 * Stand-in for clm-security's checked exception.
 */
public class CLMSecurityException extends Exception {

    public CLMSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
