/*
 * Each client error case maps to a fixed code string, read through code(). The constants are not
 * declared in code order, so ordinal() does not follow the code sequence.
 */
package com.raltafen.clm.tpg.client.exceptions;

/**
 * List of TPG client error messages used within the TPG client.
 */
public enum TPGErrorMessages {
    SERVER_CERTIFICATE_ERROR("TPG_CLIENT_003"),
    INVALID_KEY_USAGE("TPG_CLIENT_004"),
    AMC_IDENTIFICATION_REQ_ERROR("TPG_CLIENT_006"),
    AMC_IDENTIFICATION_RES_ERROR("TPG_CLIENT_005"),
    NO_SIGNATURE_FOUND("TPG_CLIENT_007"),
    SIGNATURE_VALIDATION_ERROR("TPG_CLIENT_008"),
    SIGNATURE_IS_NOT_VALID("TPG_CLIENT_009"),
    TPG_CUSTOM_ERROR_CODE("TPG_CLIENT_002"),
    CNAM_EXCEPTION_WRAPPER("TPG_CLIENT_001"),
    SOAP_SERVER_EXCEPTION("TPG_CLIENT_010")
    ;

    private final String code;

    TPGErrorMessages(String code) {
        this.code = code;
    }

    /**
     * Returns the stored code rather than name(), so CNAM_EXCEPTION_WRAPPER.code() gives
     * "TPG_CLIENT_001".
     */
    public String code() {
        return code;
    }
}
