package tpg.standin;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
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
 * KeyInfo the signer's certificate. Which key of the keystore signs is a setting.
 */
public class AnswerSigner implements SOAPHandler<SOAPMessageContext> {

    private final KeyStore keystore;
    private final char[] password;
    private volatile String alias;

    public AnswerSigner(KeyStore keystore, String password, String alias) {
        this.keystore = keystore;
        this.password = password.toCharArray();
        this.alias = alias;
    }

    public void signWith(String newAlias) {
        alias = newAlias;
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
            sign((Element) answer, (PrivateKey) keystore.getKey(alias, password), (X509Certificate) keystore.getCertificate(alias));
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
        answer.setIdAttributeNS(null, "Id", true);
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        var reference = factory.newReference("#" + answer.getAttribute("Id"), factory.newDigestMethod(DigestMethod.SHA256, null),
                List.of(factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
        var signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(reference));
        KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
        var keyInfo = keyInfos.newKeyInfo(List.of(keyInfos.newX509Data(List.of(certificate))));
        DOMSignContext signContext = new DOMSignContext(key, answer.getParentNode());
        signContext.setDefaultNamespacePrefix("ds");
        factory.newXMLSignature(signedInfo, keyInfo).sign(signContext);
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
