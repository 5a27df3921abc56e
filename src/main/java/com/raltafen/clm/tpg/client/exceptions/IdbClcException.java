package com.raltafen.clm.tpg.client.exceptions;

import amc.med.Erreur;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Wraps the AMC exception which is part of the WS response.
 */
@Getter
@RequiredArgsConstructor
public class IdbClcException extends RuntimeException {
    /**
     * Lombok generates the constructor taking this Erreur. The exception message stays null.
     */
    private final Erreur erreur;
}
