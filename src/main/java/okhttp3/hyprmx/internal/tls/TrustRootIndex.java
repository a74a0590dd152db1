/*
 * Finds the trusted CA certificate that issued and signed a given certificate, returning null when
 * none matches. get(X509TrustManager) first tries to call the trust manager's own
 * findTrustAnchorByIssuerAndSignature method by reflection. If the manager's class does not
 * declare that method, get falls back to indexing the manager's accepted issuers by subject name.
 * Each variant defines equals and hashCode over the data it wraps.
 */
package okhttp3.hyprmx.internal.tls;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public abstract class TrustRootIndex {
    static final class MapTrustRootIndex extends TrustRootIndex {
        /**
         * Several CA certificates can share one subject name, so each subject maps to an
         * insertion-ordered set of certificates.
         */
        private final Map<X500Principal, Set<X509Certificate>> certificatesBySubject = new LinkedHashMap<>();

        public MapTrustRootIndex(X509Certificate... caCerts) {
            for (X509Certificate caCert : caCerts) {
                X500Principal subject = caCert.getSubjectX500Principal();
                Set<X509Certificate> subjectCaCerts = certificatesBySubject.get(subject);
                if (subjectCaCerts == null) {
                    subjectCaCerts = new LinkedHashSet<>(1);
                    certificatesBySubject.put(subject, subjectCaCerts);
                }
                subjectCaCerts.add(caCert);
            }
        }

        @Override
        public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
            X500Principal issuer = cert.getIssuerX500Principal();
            // Candidates are the CAs whose subject equals the certificate's issuer. A name match
            // alone is not proof, so each candidate's key is then checked against the signature.
            Set<X509Certificate> subjectCaCerts = certificatesBySubject.get(issuer);
            if (subjectCaCerts == null) {
                return null;
            }
            for (X509Certificate caCert : subjectCaCerts) {
                PublicKey publicKey = caCert.getPublicKey();
                try {
                    // verify throws when the signature does not match this key. That exception is
                    // swallowed and the next candidate is tried, so the first key that verifies is
                    // the one returned.
                    cert.verify(publicKey);
                    return caCert;
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        public final boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if ((other instanceof MapTrustRootIndex)
                    && ((MapTrustRootIndex) other).certificatesBySubject.equals(this.certificatesBySubject)) {
                return true;
            }
            return false;
        }

        @Override
        public final int hashCode() {
            return this.certificatesBySubject.hashCode();
        }
    }

    static final class ReflectionTrustRootIndex extends TrustRootIndex {
        private final Method findMethod;
        private final X509TrustManager trustManager;

        ReflectionTrustRootIndex(X509TrustManager trustManager, Method findByIssuerAndSignatureMethod) {
            this.findMethod = findByIssuerAndSignatureMethod;
            this.trustManager = trustManager;
        }

        @Override
        public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
            X509Certificate x509Certificate = null;
            try {
                // A null anchor from the invoked method means the manager knows no trusted issuer
                // for this certificate.
                TrustAnchor trustAnchor = (TrustAnchor) this.findMethod.invoke(this.trustManager, cert);
                if (trustAnchor != null) {
                    x509Certificate = trustAnchor.getTrustedCert();
                }
                return x509Certificate;
            } catch (IllegalAccessException e) {
                // get() already made the method accessible, so an access failure here is treated
                // as an impossible state.
                throw new AssertionError();
            } catch (InvocationTargetException e) {
                // If the invoked method itself throws, the lookup reports no match by returning
                // null.
                return x509Certificate;
            }
        }

        @Override
        public final boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof ReflectionTrustRootIndex)) {
                return false;
            }
            ReflectionTrustRootIndex that = (ReflectionTrustRootIndex) other;
            if (!this.trustManager.equals(that.trustManager) || !this.findMethod.equals(that.findMethod)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Derived from both fields used by equals, so equal instances always hash alike.
            return this.trustManager.hashCode() + (this.findMethod.hashCode() * 31);
        }
    }

    public abstract X509Certificate findByIssuerAndSignature(X509Certificate x509Certificate);

    public static TrustRootIndex get(X509TrustManager trustManager) {
        try {
            // getDeclaredMethod searches only the manager's own class, not its superclasses. A
            // subclass of a class that declares the method therefore takes the map fallback.
            Method findMethod = trustManager.getClass().getDeclaredMethod("findTrustAnchorByIssuerAndSignature", X509Certificate.class);
            findMethod.setAccessible(true);
            return new ReflectionTrustRootIndex(trustManager, findMethod);
        } catch (NoSuchMethodException e) {
            // Builds the fallback index from the manager's accepted issuers. The map lookup then
            // verifies signatures itself.
            return get(trustManager.getAcceptedIssuers());
        }
    }

    public static TrustRootIndex get(X509Certificate... caCerts) {
        return new MapTrustRootIndex(caCerts);
    }
}
