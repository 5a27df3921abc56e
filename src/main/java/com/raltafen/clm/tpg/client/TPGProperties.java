/*
 * Spring bean holding externally configured values injected by @Value, which other components read
 * directly through its public fields. It supplies SOAP namespace prefixes and URIs, feature
 * switches kept as strings, and the namespace and local names used to find elements in response
 * documents. It also holds a certificate name prefix. Each field gets its value when Spring builds
 * the bean, so reading it before injection gives its initializer or null.
 */
package com.raltafen.clm.tpg.client;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TPGProperties {



    @Value("${soap.namespaces.ctxlps.key}")
    public String CTXLPS_KEY;
    @Value("${soap.namespaces.ctxlps.value}")
    public String CTXLPS_VALUE;
    @Value("${soap.namespaces.ctxbam.key}")
    public String CTXBAM_KEY;
    @Value("${soap.namespaces.ctxbam.value}")
    public String CTXBAM_VALUE;
    @Value("${soap.namespaces.cert.key}")
    public String CERT_KEY;
    @Value("${soap.namespaces.cert.value}")
    public String CERT_VALUE;
    @Value("${soap.namespaces.ds.key}")
    public String DS_KEY;
    @Value("${soap.namespaces.ds.value}")
    public String DS_VALUE;
    @Value("${soap.namespaces.provider.params.key}")
    public String NAMESPACES_PROVIDER_KEY;
    @Value("${label.ws.addressing.using}")
    public String WS_ADDRESSING_USING = "";
    @Value("${label.schema.validation.enabled}")
    public String SCHEMA_VALIDATION_ENABLED;
    @Value("${label.no.io.exceptions}")
    public String NO_IO_EXCEPTIONS;
    @Value("${label.soap.show.log}")
    public String SOAP_SHOW_LOG_INFO;

    @Value("${tpg.reponse.idb.local.name}")
    public String RESPONSE_IDB_LOCAL_NAME;
    @Value("${tpg.reponse.clc.local.name}")
    public String RESPONSE_CLC_LOCAL_NAME;
    /**
     * Looked up together with the XML Signature namespace to find the ds:Signature elements of a
     * response.
     */
    @Value("${tpg.signature.local.name}")
    public String SIGNATURE_LOCAL_NAME;
    @Value("${tpg.num.amc.local.name}")
    public String NUM_AMC_LOCAL_NAME;
    /**
     * Namespace shared by the response, clc response and AMC number element lookups in the
     * validators.
     */
    @Value("${tpg.tpg.entities.namespace}")
    public String TPG_ENTITY_NAMESPACE;

    @Value("${certificate.cn.prefix}")
    public String CN_PREFIX;

}
