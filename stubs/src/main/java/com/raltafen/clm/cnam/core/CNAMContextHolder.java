package com.raltafen.clm.cnam.core;

/**
 * Stand-in for cnam-core's context holder: one CNAMContext a thread.
 */
public final class CNAMContextHolder {

    private static final ThreadLocal<CNAMContext> CONTEXT = ThreadLocal.withInitial(CNAMContext::new);

    private CNAMContextHolder() {
    }

    public static CNAMContext currentContext() {
        return CONTEXT.get();
    }
}
