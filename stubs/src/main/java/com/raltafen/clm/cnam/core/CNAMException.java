package com.raltafen.clm.cnam.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for cnam-core's checked exception: a label, an error code and the detail code and
 * label of the service's answer.
 */
@Getter
@Setter
public class CNAMException extends Exception {

    private String errorCode;
    private String detailCode;
    private String detailLabel;

    public CNAMException(String label) {
        super(label);
    }

    public CNAMException(String label, Throwable cause) {
        super(label, cause);
    }

    /**
     * The bundle's label of the code, formatted with the arguments; the code itself when the
     * bundle has no such key.
     */
    public static String getErrorLabel(ResourceBundle bundle, String code, String... args) {
        try {
            return String.format(bundle.getString(code), (Object[]) args);
        } catch (MissingResourceException e) {
            return code;
        }
    }
}
