package com.raltafen.clm.cnam.core.impl;

import com.raltafen.clm.cnam.core.CNAMContextHolder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * Stand-in for cnam-core's inbound stream interceptor: records the raw answer as the context's
 * logIn.
 */
public class StreamInInterceptor extends AbstractPhaseInterceptor<Message> {

    public StreamInInterceptor() {
        super(Phase.RECEIVE);
    }

    @Override
    public void handleMessage(Message message) {
        InputStream in = message.getContent(InputStream.class);
        if (in == null) {
            return;
        }
        try {
            byte[] answer = in.readAllBytes();
            CNAMContextHolder.currentContext().setLogIn(new String(answer, StandardCharsets.UTF_8));
            message.setContent(InputStream.class, new ByteArrayInputStream(answer));
        } catch (IOException e) {
            throw new Fault(e);
        }
    }
}
