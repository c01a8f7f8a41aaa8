/*
 * Rebuilds a peer certificate chain from the leaf upward, preferring issuers known to the
 * IssuerLookup and otherwise taking signers from the certificates the peer sent. Each step adds a
 * trusted issuer, moves a matching presented certificate into the result, or ends the chain; a
 * trusted self-signed certificate stops it. A chain that never reaches a trusted issuer, or that
 * takes more than nine steps, fails with SSLPeerUnverifiedException.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertChainCleaner extends StoreUtils {
  public final IssuerLookup issuerLookup;

  public CertChainCleaner(IssuerLookup issuerLookup) {
    this.issuerLookup = issuerLookup;
  }

  @Override
  public final List selectByName(List chain, String hostname) {
    // The copy lets presented certificates be removed once used; an empty chain makes removeFirst
    // throw NoSuchElementException.
    ArrayDeque<X509Certificate> queue = new ArrayDeque<>(chain);
    ArrayList<X509Certificate> result = new ArrayList<>();
    Object first = queue.removeFirst();
    result.add((X509Certificate) first);
    boolean foundTrustedCertificate = false;
    nextLink:
    for (int depth = 0; depth < 9; depth++) {
      X509Certificate currentCert = result.get(result.size() - 1);
      X509Certificate issuer = this.issuerLookup.findIssuer(currentCert);
      if (issuer == null) {
        Iterator<X509Certificate> it = queue.iterator();
        while (it.hasNext()) {
          X509Certificate candidate = it.next();
          if (!Checks.areEqual(currentCert.getIssuerDN(), candidate.getSubjectDN())) {
            continue;
          }
          try {
            // A name match is not enough: the candidate's key must also verify the current
            // certificate's signature.
            currentCert.verify(candidate.getPublicKey());
          } catch (GeneralSecurityException e) {
            continue;
          }
          it.remove();
          result.add(candidate);
          continue nextLink;
        }
        // With no presented signer left, the partial chain is returned only if a trusted issuer
        // was added in an earlier step.
        if (!foundTrustedCertificate) {
          throw sneakyThrow(new SSLPeerUnverifiedException("Failed to find a trusted cert that signed ".concat(currentCert.toString())));
        }
        return result;
      }
      // Skips the issuer when the leaf itself is the trusted certificate, so it is not listed
      // twice.
      if (result.size() > 1 || !currentCert.equals(issuer)) {
        result.add(issuer);
      }
      // A self-signed trusted certificate ends the chain
      if (Checks.areEqual(issuer.getIssuerDN(), issuer.getSubjectDN())) {
        try {
          issuer.verify(issuer.getPublicKey());
          return result;
        } catch (GeneralSecurityException e) {
        }
      }
      foundTrustedCertificate = true;
    }
    throw sneakyThrow(new SSLPeerUnverifiedException("Certificate chain too long: ".concat(result.toString())));
  }

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    return (other instanceof CertChainCleaner) && Checks.areEqual(((CertChainCleaner) other).issuerLookup, this.issuerLookup);
  }

  public final int hashCode() {
    return this.issuerLookup.hashCode();
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
