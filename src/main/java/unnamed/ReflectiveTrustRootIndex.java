/*
 * Finds the trusted issuer of a certificate by calling, through reflection, a method on an
 * X509TrustManager that returns a TrustAnchor. The result is that anchor's trusted certificate.
 * Two instances are equal when they wrap equal trust managers and the same method, and hashCode
 * combines the same pair.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class ReflectiveTrustRootIndex implements IssuerLookup {
    public final X509TrustManager trustManager;
    public final Method findByIssuerAndSignatureMethod;

    public ReflectiveTrustRootIndex(X509TrustManager trustManager, Method findByIssuerAndSignatureMethod) {
        this.trustManager = trustManager;
        this.findByIssuerAndSignatureMethod = findByIssuerAndSignatureMethod;
    }

    @Override
    public final X509Certificate findIssuer(X509Certificate cert) {
        try {
            Object invoke = findByIssuerAndSignatureMethod.invoke(trustManager, cert);
            invoke.getClass();
            return ((TrustAnchor) invoke).getTrustedCert();
        } catch (IllegalAccessException e) {
            throw new AssertionError("unable to get issues and signature", e);
        } catch (InvocationTargetException e2) {
            return null;
        }
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof ReflectiveTrustRootIndex &&
                    this.trustManager.equals(((ReflectiveTrustRootIndex) obj).trustManager) &&
                    this.findByIssuerAndSignatureMethod.equals(((ReflectiveTrustRootIndex) obj).findByIssuerAndSignatureMethod);
        }
        return true;
    }

    public final int hashCode() {
        return this.findByIssuerAndSignatureMethod.hashCode() + (this.trustManager.hashCode() * 31);
    }

    public final String toString() {
        return "CustomTrustRootIndex(trustManager=" + this.trustManager + ", findByIssuerAndSignatureMethod=" + this.findByIssuerAndSignatureMethod + ")";
    }
}
