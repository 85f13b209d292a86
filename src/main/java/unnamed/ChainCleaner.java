package unnamed;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Turns the certificate chain a peer sent into the chain that is actually trusted.
 */
public abstract class ChainCleaner {

    /**
     * Returns the cleaned chain, leaf first, or throws when no trusted issuer signs it.
     */
    public abstract List<Certificate> buildCertificateChain(List<Certificate> chain, String hostname)
            throws SSLPeerUnverifiedException;
}
