package examples;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import okhttp3.hyprmx.internal.tls.TrustRootIndex;

/** Makes a root CA and a server certificate it signs, then asks TrustRootIndex for the issuer. */
public class TrustRootIndexExample {
    @Test
    public void run() throws Exception {
        // Both key pairs come from one generator with the provider's default EC parameters.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        KeyPair rootKeys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        // The root is self-signed: issuer and subject share one name, and its own private key
        // signs it. It is valid for 86400000 ms, one day.
        X509Certificate root = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=Example Root"), BigInteger.ONE, new Date(now), new Date(now + 86400000L),
                new X500Name("CN=Example Root"), rootKeys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(rootKeys.getPrivate())));
        // The issuer name equals the root's subject, and the root's private key signs this
        // certificate, so a lookup by both name and signature should lead to the root.
        X509Certificate server = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=Example Root"), BigInteger.TEN, new Date(now), new Date(now + 86400000L),
                new X500Name("CN=server.example"), generator.generateKeyPair().getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(rootKeys.getPrivate())));

        // The index holds only the root; null means no trusted certificate matched.
        X509Certificate found = TrustRootIndex.get(root).findByIssuerAndSignature(server);

        System.out.println("TrustRootIndex: " + server.getSubjectX500Principal() + " was issued by "
                + (found == null ? "no trusted CA" : found.getSubjectX500Principal()));
    }
}
