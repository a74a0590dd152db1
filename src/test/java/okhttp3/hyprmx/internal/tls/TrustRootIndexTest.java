package okhttp3.hyprmx.internal.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class TrustRootIndexTest {
    /**
     * A new P-256 EC pair on each call, so every certificate built from it has a key of its own.
     */
    static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    /** A certificate for subject with key, signed by issuer's signingKey. */
    static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey signingKey) throws Exception {
        // The current time serves as serial number, and validity runs from one minute before now
        // (60000 ms) to one hour after (3600000 ms).
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name(issuer), BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 3600000),
                new X500Name(subject), key).build(new JcaContentSignerBuilder("SHA256withECDSA").build(signingKey)));
    }

    private final KeyPair caKeys;
    private final X509Certificate ca;
    private final X509Certificate leaf;

    public TrustRootIndexTest() throws Exception {
        caKeys = keys();
        // ca is self-signed: its subject and issuer are both "CN=Test Root", signed with its own
        // key. leaf names ca as issuer and is signed with ca's key.
        ca = cert("CN=Test Root", caKeys.getPublic(), "CN=Test Root", caKeys.getPrivate());
        leaf = cert("CN=leaf.test", keys().getPublic(), "CN=Test Root", caKeys.getPrivate());
    }

    @Test
    public void findsTheIssuingCaAmongGivenCertificates() throws Exception {
        KeyPair otherKeys = keys();
        X509Certificate other = cert("CN=Other Root", otherKeys.getPublic(), "CN=Other Root", otherKeys.getPrivate());
        // A CA with the same subject but another key is passed over for the one that verifies.
        X509Certificate impostor = cert("CN=Test Root", otherKeys.getPublic(), "CN=Test Root", otherKeys.getPrivate());

        // impostor comes before ca, so a match on subject name alone would return impostor instead
        // of ca.
        assertSame(ca, TrustRootIndex.get(other, impostor, ca).findByIssuerAndSignature(leaf));
    }

    @Test
    public void returnsNullForAnUnknownIssuerOrAKeyThatDoesNotVerify() throws Exception {
        KeyPair otherKeys = keys();
        X509Certificate impostor = cert("CN=Test Root", otherKeys.getPublic(), "CN=Test Root", otherKeys.getPrivate());
        X509Certificate stranger = cert("CN=Stranger", otherKeys.getPublic(), "CN=Stranger", otherKeys.getPrivate());

        // The right issuer name with a key that does not verify gives null.
        assertNull(TrustRootIndex.get(impostor).findByIssuerAndSignature(leaf));
        // An issuer that is not in the index gives null.
        assertNull(TrustRootIndex.get(ca).findByIssuerAndSignature(stranger));
    }

    @Test
    public void trustManagerWithoutLookupFallsBackToItsAcceptedIssuers() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls leaves an empty store, so ca is its only entry.
        store.load(null, null);
        store.setCertificateEntry("root", ca);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];

        // The JDK's trust manager declares no findTrustAnchorByIssuerAndSignature, so only its
        // accepted issuers can give ca here.
        X509Certificate found = TrustRootIndex.get(trustManager).findByIssuerAndSignature(leaf);

        assertEquals(ca, found);
    }

    /** A trust manager with the lookup Android's TrustManagerImpl declares. */
    static class LookupTrustManager implements X509TrustManager {
        private final X509Certificate root;

        LookupTrustManager(X509Certificate root) {
            this.root = root;
        }

        private TrustAnchor findTrustAnchorByIssuerAndSignature(X509Certificate cert) {
            // A subject of "CN=broken" makes the lookup throw, so the index has to treat the throw
            // as no match.
            if (cert.getSubjectX500Principal().getName().equals("CN=broken")) {
                throw new IllegalStateException("lookup failed");
            }
            // Matches on the issuer name alone and verifies no signature.
            return cert.getIssuerX500Principal().equals(root.getSubjectX500Principal()) ? new TrustAnchor(root, null) : null;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            // No accepted issuers, so any root found must come from the lookup.
            return new X509Certificate[0];
        }
    }

    @Test
    public void trustManagerLookupIsUsedAndItsFailureCountsAsNoMatch() throws Exception {
        TrustRootIndex index = TrustRootIndex.get(new LookupTrustManager(ca));
        KeyPair otherKeys = keys();

        assertSame(ca, index.findByIssuerAndSignature(leaf));
        assertNull(index.findByIssuerAndSignature(cert("CN=Stranger", otherKeys.getPublic(), "CN=Stranger", otherKeys.getPrivate())));
        // The lookup throws for this certificate; the index gives null instead of passing the
        // exception on.
        assertNull(index.findByIssuerAndSignature(cert("CN=broken", otherKeys.getPublic(), "CN=broken", otherKeys.getPrivate())));
    }
}
