/*
 * Rebuilds a peer certificate chain from its first certificate by repeatedly appending the issuer
 * of the last one, preferring a CA returned by issuerFinder over certificates in the given chain.
 * It returns when a self-signed issuerFinder CA is reached, or when no further issuer is found
 * after one from issuerFinder was added; otherwise it throws SSLPeerUnverifiedException.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class TrustedChainCleaner extends ChainCleaner {
  private final IssuerFinder issuerFinder;

  public TrustedChainCleaner(IssuerFinder issuerFinder) {
    this.issuerFinder = issuerFinder;
  }

  /**
   * The name check runs first, so the signature check runs only on candidates whose subject
   * matches the issuer; a failed verification counts as not issued.
   */
  private boolean isIssuedBy(X509Certificate toVerify, X509Certificate possibleIssuer) {
    if (!toVerify.getIssuerDN().equals(possibleIssuer.getSubjectDN())) return false;
    try {
      toVerify.verify(possibleIssuer.getPublicKey());
      return true;
    } catch (GeneralSecurityException ignored) {
      return false;
    }
  }

  @Override
  public List<Certificate> buildCertificateChain(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException {
    Deque<Certificate> queue = new ArrayDeque<>(chain);
    List<Certificate> result = new ArrayList<>();
    result.add(queue.removeFirst());

    // Whether a trusted certificate has been added to the result.
    boolean fullChain = false;
    // Allows at most nine issuer steps; a chain that still has issuers to add after that ends in
    // the "too long" exception.
    for (int c = 0; c<9; c++) {
      X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

      X509Certificate trustedCa = issuerFinder.findIssuer(toVerify);
      if (trustedCa != null) {
        // We have our own trust root. Use that instead of any roots from the queue.
        if (result.size() > 1 || !toVerify.equals(trustedCa)) {
          result.add(trustedCa);
        }
        if (isIssuedBy(trustedCa, trustedCa)) {
          return result;
        }
        fullChain = true;
        continue;
      }

      // Look for signing certificate in the chain.
      Iterator<Certificate> queueIterator = queue.iterator();
      boolean foundNext = false;
      while (queueIterator.hasNext()) {
        X509Certificate signingCert = (X509Certificate) queueIterator.next();
        if (isIssuedBy(toVerify, signingCert)) {
          // Removing the signer stops it from being matched again in later steps.
          queueIterator.remove();
          result.add(signingCert);
          foundNext = true;
          break;
        }
      }
      if (foundNext) continue;

      // No further issuer was found, but an issuerFinder CA is already in the result, so the chain
      // built so far is accepted.
      if (fullChain) return result;

      // We truly are missing a trusted root.
      throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
    }

    throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
  }

  @Override public boolean equals(Object obj) {
    if (obj == this) return true;
    return obj instanceof TrustedChainCleaner
        && ((TrustedChainCleaner) obj).issuerFinder.equals(issuerFinder);
  }

  @Override public int hashCode() {
    return issuerFinder.hashCode();
  }
}
