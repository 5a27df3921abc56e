package com.raltafen.clm.cnam.core;

import java.util.Arrays;

/**
 * Stand-in for cnam-core's unchecked exception: a code and its arguments.
 */
public class CNAMCoreRuntimeException extends RuntimeException {

    public CNAMCoreRuntimeException(String code, String... args) {
        super(code + " " + Arrays.toString(args));
    }
}
