package unnamed;

import java.security.cert.X509Certificate;

/**
 * Looks up the trusted certificate that issued a given certificate.
 */
public interface IssuerFinder {

    /**
     * Returns the trusted issuer of the certificate, or null when none is known.
     */
    X509Certificate findIssuer(X509Certificate cert);
}
