package com.raltafen.clm.cnam.core;

/**
 * Stand-in for cnam-core's error helper.
 */
public final class ErrorHelper {

    private ErrorHelper() {
    }

    /**
     * An exception of the given type, built from the code with the exception's message as its
     * argument.
     */
    public static <T extends Exception> T handleException(Exception exception, String code, Class<T> type) {
        try {
            return type.getConstructor(String.class, String[].class).newInstance(code, new String[] {exception.getMessage()});
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }
}
