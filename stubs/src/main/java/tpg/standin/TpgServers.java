package tpg.standin;

import amc.abonnementps.AbonnementPSService;
import amc.conventionps.ConventionPSService;
import amc.med.ServiceClc;
import amc.med.ServiceIdb;

import com.raltafen.clm.cnam.core.CPSListenerAndTLSManager;

import https.ws_annuaireamc_fr.R01ServicesPort;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.xml.ws.handler.Handler;

import org.apache.cxf.BusFactory;
import org.apache.cxf.configuration.jsse.TLSServerParameters;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;

/**
 * Starts the stand-in TPG servers on localhost, each on its URL: IDB and CLC of the AMC
 * {@value #AMC_NUMBER} (answers signed with a key of keys/amc.jks, "amc" at start), abonnement and
 * convention PS, and the AMC annuaire over https (keys/annuaire.jks, trusted by
 * keys/truststore.jks). Keystore passwords: changeit.
 */
public final class TpgServers {

    public static final String AMC_NUMBER = "123456789";
    private static final String SOAP12 = "http://schemas.xmlsoap.org/wsdl/soap12/";
    private static final String PASSWORD = "changeit";

    public final AmcServer amc = new AmcServer(AMC_NUMBER);
    public final AnswerSigner signer;
    public final AnnuaireServer annuaire = new AnnuaireServer();
    public final PsServers ps = new PsServers();
    public final String idbUrl;
    public final String clcUrl;
    public final String aboUrl;
    public final String cnvUrl;
    public final String annuaireUrl;
    private final List<Server> servers = new ArrayList<>();

    public TpgServers(Path keys) throws Exception {
        signer = new AnswerSigner(CPSListenerAndTLSManager.loadKeyStore(keys.resolve("amc.jks").toString(), PASSWORD), PASSWORD, "amc");
        String http = "http://localhost:" + freePort();
        idbUrl = publish(ServiceIdb.class, amc.new Idb(), http + "/idb", signer);
        clcUrl = publish(ServiceClc.class, amc.new Clc(), http + "/clc", signer);
        aboUrl = publish(AbonnementPSService.class, ps.new Abonnement(), http + "/abonnement");
        cnvUrl = publish(ConventionPSService.class, ps.new Convention(), http + "/convention");

        int tlsPort = freePort();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(CPSListenerAndTLSManager.loadKeyStore(keys.resolve("annuaire.jks").toString(), PASSWORD), PASSWORD.toCharArray());
        TLSServerParameters tls = new TLSServerParameters();
        tls.setKeyManagers(keyManagers.getKeyManagers());
        BusFactory.getDefaultBus().getExtension(JettyHTTPServerEngineFactory.class).setTLSServerParametersForPort(tlsPort, tls);
        annuaireUrl = publish(R01ServicesPort.class, annuaire, "https://localhost:" + tlsPort + "/annuaire");
    }

    private String publish(Class<?> serviceInterface, Object implementor, String url, Handler<?>... handlers) {
        JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
        factory.setServiceClass(serviceInterface);
        factory.setServiceBean(implementor);
        factory.setAddress(url);
        factory.setBindingId(SOAP12);
        factory.setHandlers(List.of(handlers));
        servers.add(factory.create());
        return url;
    }

    private static int freePort() throws java.io.IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public void stop() {
        servers.forEach(Server::destroy);
        BusFactory.getDefaultBus().shutdown(true);
    }
}
