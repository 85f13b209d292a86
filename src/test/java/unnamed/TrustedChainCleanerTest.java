/*
 * Checks TrustedChainCleaner.buildCertificateChain against certificates parsed from one PEM
 * resource, with an IssuerFinder that recognizes one certificate as trusted. Each test loads its
 * own copies, so equality compares certificates while sameness shows which object an element is.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.junit.Test;

public class TrustedChainCleanerTest {

    /** certs/chain.pem holds, in this order: leaf (CN=l), intermediate (CN=i), root (CN=r), stranger (CN=s). */
    private static List<Certificate> load() throws Exception {
        // getResourceAsStream gives null if the resource is absent; the ArrayList copy lets tests
        // index and take sublists.
        try (InputStream in = TrustedChainCleanerTest.class.getResourceAsStream("/certs/chain.pem")) {
            return new ArrayList<>(CertificateFactory.getInstance("X.509").generateCertificates(in));
        }
    }

    /** Trusts ca as the issuer of every certificate that names it. */
    private static IssuerFinder trusting(final Certificate ca) {
        return new IssuerFinder() {
            @Override
            public X509Certificate findIssuer(X509Certificate cert) {
                X509Certificate c = (X509Certificate) ca;
                // Only names are compared, with no signature check; a certificate whose issuer is
                // not ca's subject gets null.
                return cert.getIssuerX500Principal().equals(c.getSubjectX500Principal()) ? c : null;
            }
        };
    }

    @Test
    public void outOfOrderChainComesBackInSigningOrderEndingAtTrustedRoot() throws Exception {
        List<Certificate> c = load();
        // A second load gives an equal but distinct root, so the assertSame below proves the last
        // element is the finder's object, not the input's c.get(2).
        Certificate trustedRoot = load().get(2);
        List<Certificate> result = new TrustedChainCleaner(trusting(trustedRoot))
                .buildCertificateChain(Arrays.asList(c.get(0), c.get(3), c.get(2), c.get(1)), "host");
        assertEquals(Arrays.asList(c.get(0), c.get(1), c.get(2)), result);
        assertSame(trustedRoot, result.get(2));
    }

    @Test
    public void trustedIntermediateWithoutItsIssuerEndsTheChain() throws Exception {
        List<Certificate> c = load();
        // Only the leaf goes in, yet the trusted intermediate is appended and the chain ends there
        // without the root.
        assertEquals(c.subList(0, 2), new TrustedChainCleaner(trusting(c.get(1)))
                .buildCertificateChain(c.subList(0, 1), "host"));
    }

    @Test
    public void chainNoTrustedIssuerSignsIsRefused() throws Exception {
        List<Certificate> c = load();
        TrustedChainCleaner cleaner = new TrustedChainCleaner(trusting(c.get(3)));
        // The stranger issued none of leaf, intermediate or root, so the chain is refused; an
        // empty list fails with NoSuchElementException instead.
        assertThrows(SSLPeerUnverifiedException.class, () -> cleaner.buildCertificateChain(c.subList(0, 3), "host"));
        assertThrows(NoSuchElementException.class, () -> cleaner.buildCertificateChain(new ArrayList<>(), "host"));
    }
}
