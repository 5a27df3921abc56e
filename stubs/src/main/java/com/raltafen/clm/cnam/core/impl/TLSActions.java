package com.raltafen.clm.cnam.core.impl;

/**
 * Stand-in for cnam-core's TPG actions: each with the WS-Addressing action of its service
 * interface (amc.med, amc.abonnementps, amc.conventionps).
 */
public enum TLSActions {
    IDB("urn:amc:med:operationIdb"),
    CLC("urn:amc:med:operationClc"),
    ABONNEMENT_PS("urn:amc:abonnementps:abonnementPSServiceOperation"),
    CONVENTION_PS("urn:amc:conventionps:conventionPSServiceOperation");

    private final String urn;

    TLSActions(String urn) {
        this.urn = urn;
    }

    /**
     * The action of that URN, null for any other.
     */
    public static TLSActions getActionFromUrn(String urn) {
        for (TLSActions action : values()) {
            if (action.urn.equals(urn)) {
                return action;
            }
        }
        return null;
    }
}
