/*
 * Groups X509 certificates by subject name when constructed and answers issuer lookups from that
 * grouping. findIssuer matches a certificate's issuer name against the subject keys, then returns
 * the first candidate whose public key verifies the certificate's signature. Equality and hashing
 * depend only on the subject map, so indexes built from the same certificates compare equal
 * regardless of order.
 */
package unnamed;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Index of certificates by subject, used to find the issuer of a certificate.
 */
public final class CertificateIssuerIndex implements IssuerLookup {
  public final LinkedHashMap<X500Principal, Set<X509Certificate>> certificatesBySubject;

  /**
   * Duplicate certificates collapse in the per-subject LinkedHashSet, and insertion order is kept,
   * so candidates are tried in the order they were passed.
   */
  public CertificateIssuerIndex(final X509Certificate... certificates) {
    LinkedHashMap<X500Principal, Set<X509Certificate>> certificateMap = new LinkedHashMap<>();
    for (X509Certificate certificate : certificates) {
      X500Principal subject = certificate.getSubjectX500Principal();
      Set<X509Certificate> certificateSet = certificateMap.get(subject);

      if (certificateSet == null) {
        certificateSet = new LinkedHashSet<>();
        certificateMap.put(subject, certificateSet);
      }

      certificateSet.add(certificate);
    }

    this.certificatesBySubject = certificateMap;
  }

  @Override
  public X509Certificate findIssuer(final X509Certificate certificate) {
    X500Principal issuer = certificate.getIssuerX500Principal();
    Set<X509Certificate> issuers = certificatesBySubject.get(issuer);
    // Returns null when no indexed certificate has a subject equal to this issuer name.
    if (issuers == null) return null;

    // Candidate issuers found, validate signature
    for (X509Certificate caCert : issuers) {
      try {
        // A name match alone is not enough: verify throws unless the signature checks against this
        // candidate's key, and any such exception moves on to the next candidate.
        certificate.verify(caCert.getPublicKey());
        return caCert;
      } catch (Exception ignored) {
      }
    }

    return null;
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) {
      return true;
    } else {
      return other instanceof CertificateIssuerIndex
        && Checks.equal(((CertificateIssuerIndex) other).certificatesBySubject, this.certificatesBySubject);
    }
  }

  @Override
  public int hashCode() {
    return this.certificatesBySubject.hashCode();
  }
}
