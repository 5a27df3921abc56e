package com.raltafen.clm.cnam.core.impl;

import com.raltafen.clm.cnam.core.CNAMContext;
import com.raltafen.clm.cnam.core.CNAMContextHolder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.io.CacheAndWriteOutputStream;
import org.apache.cxf.io.CachedOutputStream;
import org.apache.cxf.io.CachedOutputStreamCallback;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * Stand-in for cnam-core's outbound stream interceptor: records the raw request as the context's
 * logOut once it is written.
 */
public class StreamOutInterceptor extends AbstractPhaseInterceptor<Message> {

    public StreamOutInterceptor() {
        super(Phase.PRE_STREAM);
    }

    @Override
    public void handleMessage(Message message) {
        OutputStream out = message.getContent(OutputStream.class);
        if (out == null) {
            return;
        }
        CNAMContext context = CNAMContextHolder.currentContext();
        CacheAndWriteOutputStream copy = new CacheAndWriteOutputStream(out);
        copy.registerCallback(new CachedOutputStreamCallback() {
            @Override
            public void onFlush(CachedOutputStream cos) {
            }

            @Override
            public void onClose(CachedOutputStream cos) {
                try {
                    context.setLogOut(new String(cos.getBytes(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new Fault(e);
                }
            }
        });
        message.setContent(OutputStream.class, copy);
    }
}
