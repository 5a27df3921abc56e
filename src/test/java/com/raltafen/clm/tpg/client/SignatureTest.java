/*
 * Checks the signature of IDB and CLC answers in two ways. ThroughTheClient switches the key the
 * shared servers sign with (untrusted, expired, without non-repudiation, of another AMC) or drops
 * the namespace prefixes, then reads the TPG_CLIENT code each failure carries. ThroughTheValidator
 * builds a small answer document, signs one element with the amc key and calls
 * AMCSignatureValidator.validate directly. codeOf reduces both paths to one code string.
 */
package com.raltafen.clm.tpg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CPSListenerAndTLSManager;
import com.raltafen.clm.tpg.client.component.AMCSignatureValidator;
import com.raltafen.clm.tpg.client.config.TpgClientConfig;
import com.raltafen.clm.tpg.client.exceptions.AMCSignatureException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.soap.SOAPFaultException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import tpg.standin.AnswerSigner;

/**
 * The check of the signed IDB and CLC answers: through the client where the stand-in server's
 * signing key can be set so, else through the validator bean on a signed document.
 */
class SignatureTest {

    /**
     * The code of a signature failure: its error code, or its message where it was built from
     * the code alone.
     */
    static String codeOf(Throwable e) {
        // Any other exception type fails here with a ClassCastException, which fails the test.
        String code = e instanceof AMCSignatureException ? ((AMCSignatureException) e).getErrorCode() : ((TPGException) e).getErrorCode();
        return code != null ? code : e.getMessage();
    }

    @Nested
    class ThroughTheClient {

        private final TPGClient client = TPGClient.Factory.getInstance();

        /**
         * Every test class shares the servers, so the default amc key with prefixes is put back
         * after each test; without this, a later test would get answers signed the way this one
         * left them.
         */
        @AfterEach
        void signWithTheAmcKey() throws Exception {
            StandIns.servers().signer.signWith("amc");
            StandIns.servers().signer.signWithoutPrefixes(false);
        }

        private String idbFailureSignedBy(String alias, Map<String, String> parameters) throws Exception {
            StandIns.servers().signer.signWith(alias);
            // A refused IDB answer reaches the caller as a SOAPFaultException whose cause is the
            // signature failure, not as a TPGException.
            SOAPFaultException e = assertThrows(SOAPFaultException.class,
                    () -> client.operationIdb(parameters, ClientTest.demandeIdb(StandIns.BENEFICIAIRE)));
            return codeOf(e.getCause());
        }

        @Test
        void anUntrustedSignerIsRefused() throws Exception {
            assertEquals("TPG_CLIENT_003", idbFailureSignedBy("untrusted", StandIns.parameters()));
        }

        @Test
        void anExpiredCertificateIsRefusedUnlessAllowed() throws Exception {
            Map<String, String> parameters = StandIns.parameters();
            // The same map and the same expired signer are used again below, so only the added
            // parameter changes the outcome.
            assertEquals("TPG_CLIENT_003", idbFailureSignedBy("expired", parameters));

            parameters.put("amc.allow.expired.certificate", "true");
            assertEquals(70, client.operationIdb(parameters, ClientTest.demandeIdb(StandIns.BENEFICIAIRE)).getTauxCouverture());
        }

        @Test
        void aCertificateWithoutNonRepudiationIsRefused() throws Exception {
            assertEquals("TPG_CLIENT_004", idbFailureSignedBy("nonrep", StandIns.parameters()));
        }

        @Test
        void theAnswerAmcNumberMustBeTheCertificateOne() throws Exception {
            assertEquals("TPG_CLIENT_005", idbFailureSignedBy("other", StandIns.parameters()));
        }

        @Test
        void anAnswerSignedWithoutItsPrefixesIsCheckedWithoutThem() throws Exception {
            // The answer is signed without its namespace prefixes and is still accepted, 70 being
            // the cover rate.
            StandIns.servers().signer.signWithoutPrefixes(true);

            assertEquals(70, client.operationIdb(StandIns.parameters(), ClientTest.demandeIdb(StandIns.BENEFICIAIRE)).getTauxCouverture());
        }

        @Test
        void aRefusedClcAnswerBecomesTpgClient999() throws Exception {
            StandIns.servers().signer.signWith("untrusted");

            // Unlike a refused IDB answer, a refused CLC answer comes back as a TPGException with
            // the general code TPG_CLIENT_999.
            TPGException e = assertThrows(TPGException.class, () -> client.operationClc(StandIns.parameters(), ClientTest.demandeClc()));

            assertEquals("TPG_CLIENT_999", e.getErrorCode());
        }
    }

    @Nested
    class ThroughTheValidator {

        private static final AMCSignatureValidator validator = new AnnotationConfigApplicationContext(TpgClientConfig.class).getBean(AMCSignatureValidator.class);

        @BeforeEach
        void trustTheStandInTruststore() {
            // validate takes no parameters map, so the truststore goes through the current
            // context. The context is cleared first so that settings such as amc.padding.mode do
            // not carry over.
            CNAMContextHolder.currentContext().clear();
            CNAMContextHolder.currentContext().getParameters().put("javax.net.ssl.trustStore", "stubs/keys/truststore.jks");
            CNAMContextHolder.currentContext().getParameters().put("javax.net.ssl.trustStorePassword", "changeit");
        }

        private Document answer(String numAmc) throws Exception {
            // Two sibling elements with Id attributes, R1 and A1, so a test can sign one and leave
            // the other unsigned.
            String xml = "<Body><m:reponseIdb xmlns:m='urn:amc:med' Id='R1'><m:numAmc>" + numAmc + "</m:numAmc>"
                    + "<m:numBeneficiaire>" + StandIns.BENEFICIAIRE + "</m:numBeneficiaire></m:reponseIdb>"
                    + "<m:autre xmlns:m='urn:amc:med' Id='A1'/></Body>";
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The parse must be namespace aware for getElementsByTagNameNS to find the elements;
            // without it they have no namespace.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        }

        private Document signed(Document document, String localName) throws Exception {
            Element element = (Element) document.getElementsByTagNameNS("urn:amc:med", localName).item(0);
            KeyStore keys = CPSListenerAndTLSManager.loadKeyStore("stubs/keys/amc.jks", "changeit");
            // Signs the element with the amc key and certificate from stubs/keys/amc.jks.
            AnswerSigner.sign(element, (PrivateKey) keys.getKey("amc", "changeit".toCharArray()), (X509Certificate) keys.getCertificate("amc"));
            return document;
        }

        private String failure(Document document, String requestAmc) {
            // Any exception is accepted, since the validator's failures may be of either type that
            // codeOf reads.
            return codeOf(assertThrows(Exception.class, () -> validator.validate(document, requestAmc)));
        }

        @Test
        void anAnswerWithoutSignatureIsRefused() throws Exception {
            assertEquals("TPG_CLIENT_007", failure(answer("123456789"), "123456789"));
        }

        @Test
        void anAnswerChangedAfterSigningIsRefused() throws Exception {
            Document document = signed(answer("123456789"), "reponseIdb");
            // Changing the beneficiary number breaks the digest of the signed element, which gives
            // TPG_CLIENT_009.
            document.getElementsByTagNameNS("urn:amc:med", "numBeneficiaire").item(0).setTextContent("2990000000000");

            assertEquals("TPG_CLIENT_009", failure(document, "123456789"));
        }

        @Test
        void anAnswerThatNoReferenceCoversIsRefused() throws Exception {
            // Only autre is signed, so no reference covers reponseIdb and it is refused with the
            // same code as a changed answer.
            assertEquals("TPG_CLIENT_009", failure(signed(answer("123456789"), "autre"), "123456789"));
        }

        @Test
        void theRequestAmcNumberMustBeTheCertificateOne() throws Exception {
            // The amc certificate signs the answer but the request names 987654321, which gives
            // TPG_CLIENT_006.
            assertEquals("TPG_CLIENT_006", failure(signed(answer("123456789"), "reponseIdb"), "987654321"));
        }

        @Test
        void paddingOnMatchesNumbersThatDifferByLeadingZeros() throws Exception {
            // 00123456789 and 0123456789 differ only by leading zeros. Without padding they do not
            // match and the check fails with TPG_CLIENT_005; with amc.padding.mode ON in the
            // context, the same document validates.
            Document document = signed(answer("00123456789"), "reponseIdb");
            assertEquals("TPG_CLIENT_005", failure(document, "0123456789"));

            CNAMContextHolder.currentContext().getParameters().put("amc.padding.mode", "ON");
            assertTrue(validator.validate(document, "0123456789"));
        }
    }
}
