package com.raltafen.clm.tpg.client.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates the method parameters, should be placed over a method.
 * The annotated method MUST receive a Map<String, String> as first parameter
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LogParameters {
}
