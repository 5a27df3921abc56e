package com.raltafen.clm.cryptolib;

/**
 * Stand-in for cryptolib's checked exception.
 */
public class CryptoLibException extends Exception {

    public CryptoLibException(String message) {
        super(message);
    }
}
