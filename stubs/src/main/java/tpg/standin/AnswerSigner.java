package tpg.standin;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Part of the stand-in IDB and CLC servers: signs each answer as an AMC does, a detached
 * ds:Signature beside the answer element in soap:Body, its reference the answer's Id and its
 * KeyInfo the signer's certificate. Which key of the keystore signs is a setting, and so is
 * whether the answer and its signature are signed without their namespace prefixes and then sent
 * with them.
 */
public class AnswerSigner implements SOAPHandler<SOAPMessageContext> {

    private final KeyStore keystore;
    private final char[] password;
    private volatile String alias;
    private volatile boolean withoutPrefixes;

    public AnswerSigner(KeyStore keystore, String password, String alias) {
        this.keystore = keystore;
        this.password = password.toCharArray();
        this.alias = alias;
    }

    public void signWith(String newAlias) {
        alias = newAlias;
    }

    public void signWithoutPrefixes(boolean without) {
        withoutPrefixes = without;
    }

    @Override
    public boolean handleMessage(SOAPMessageContext context) {
        if (!(Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)) {
            return true;
        }
        try {
            SOAPBody body = context.getMessage().getSOAPBody();
            Node answer = body.getFirstChild();
            while (!(answer instanceof Element)) {
                answer = answer.getNextSibling();
            }
            Element element = (Element) answer;
            PrivateKey key = (PrivateKey) keystore.getKey(alias, password);
            X509Certificate certificate = (X509Certificate) keystore.getCertificate(alias);
            if (withoutPrefixes) {
                String answerPrefix = element.getPrefix();
                element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", element.getNamespaceURI());
                prefix(element, null);
                sign(element, key, certificate, null);
                prefix(element, answerPrefix);
                Element signature = (Element) body.getLastChild();
                signature.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:ds", XMLSignature.XMLNS);
                prefix(signature, "ds");
            } else {
                sign(element, key, certificate);
            }
            context.getMessage().saveChanges();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /**
     * Appends to the answer's parent a signature of the answer, referenced by its Id attribute.
     */
    public static void sign(Element answer, PrivateKey key, X509Certificate certificate) throws GeneralSecurityException, javax.xml.crypto.MarshalException, javax.xml.crypto.dsig.XMLSignatureException {
        sign(answer, key, certificate, "ds");
    }

    private static void sign(Element answer, PrivateKey key, X509Certificate certificate, String signaturePrefix) throws GeneralSecurityException, javax.xml.crypto.MarshalException, javax.xml.crypto.dsig.XMLSignatureException {
        answer.setIdAttributeNS(null, "Id", true);
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        var reference = factory.newReference("#" + answer.getAttribute("Id"), factory.newDigestMethod(DigestMethod.SHA256, null),
                List.of(factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
        var signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(reference));
        KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
        var keyInfo = keyInfos.newKeyInfo(List.of(keyInfos.newX509Data(List.of(certificate))));
        DOMSignContext signContext = new DOMSignContext(key, answer.getParentNode());
        signContext.setDefaultNamespacePrefix(signaturePrefix);
        factory.newXMLSignature(signedInfo, keyInfo).sign(signContext);
    }

    /**
     * Gives the element and its descendants of the same namespace the prefix, none where it is null.
     */
    private static void prefix(Element element, String prefix) {
        element.setPrefix(prefix);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && Objects.equals(child.getNamespaceURI(), element.getNamespaceURI())) {
                prefix((Element) child, prefix);
            }
        }
    }

    @Override
    public boolean handleFault(SOAPMessageContext context) {
        return true;
    }

    @Override
    public void close(MessageContext context) {
    }

    @Override
    public Set<QName> getHeaders() {
        return null;
    }
}
