package com.raltafen.clm.cnam.core;

/**
 * Stand-in for cnam-core's base class of the parameter key constants.
 */
public class CNAMParameters {
}
