/*
 * Builds, once per process, an SSLContext whose trust managers check server chains against one
 * X.509 certificate embedded as PEM text. getInstance creates the sole instance lazily with
 * double-checked locking on the class. The constructor first parses the certificate into a field,
 * then puts it into an empty in-memory key store, builds trust managers from that store and
 * initialises the context with them. getSslContext hands the context to callers. If any setup step
 * throws, the exception is only printed.
 */
package com.cmic.sso.sdk.net.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslContextHolder {

    /**
     * Reached only through getInstance, inside the class lock. loadCertificate must run before the
     * try block because setCertificateEntry reads the certificate field it fills.
     */
    private SslContextHolder() {
        loadCertificate();

        try {
            // trust store holding only the bundled server certificate
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty store with no stream and no password; a
            // KeyStore has to be loaded before entries can be added.
            keystore.load(null, null);
            // The alias "cert" is the store's only entry, so this certificate is the single trust
            // anchor.
            keystore.setCertificateEntry("cert", certificate);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // Trust managers built from this store validate against its entries alone rather than
            // the platform's default CA set.
            trustManagerFactory.init(keystore);

            sslContext = SSLContext.getInstance("SSL");
            // Null key managers and a null SecureRandom leave client keys and randomness to the
            // provider's defaults.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        } catch (KeyStoreException | KeyManagementException | IOException | NoSuchAlgorithmException | CertificateException e) {
            // After a failure sslContext is null if getInstance threw, or assigned but
            // uninitialised if init threw; callers of getSslContext see that state.
            e.printStackTrace();
        }
    }

    /**
     * Fills the certificate field from the embedded PEM text; the null check makes a second call a
     * no-op.
     */
    private void loadCertificate() {
        if (null == certificate) {
            InputStream certInput = null;
            try {
                // The PEM text becomes bytes read through an in-memory stream; getBytes("utf-8")
                // can throw UnsupportedEncodingException, an IOException, before certInput is
                // assigned.
                certInput = new ByteArrayInputStream(
                        ("-----BEGIN CERTIFICATE-----\n" +
                                "MIIGiTCCBXGgAwIBAgIQYv2FHTgjFRFK2/T4+2a7ADANBgkqhkiG9w0BAQsFADBE\n" +
                                "MQswCQYDVQQGEwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEdMBsGA1UEAxMU\n" +
                                "R2VvVHJ1c3QgU1NMIENBIC0gRzMwHhcNMTcwNDE5MDAwMDAwWhcNMTkwNzE5MjM1\n" +
                                "OTU5WjCBhDELMAkGA1UEBhMCQ04xDzANBgNVBAgMBuW5v+S4nDEPMA0GA1UEBwwG\n" +
                                "5bm/5beeMSQwIgYDVQQKDBvkuK3np7vkupLogZTnvZHmnInpmZDlhazlj7gxEjAQ\n" +
                                "BgNVBAsMCeaKgOacr+mDqDEZMBcGA1UEAwwQKi5jbXBhc3Nwb3J0LmNvbTCCASIw\n" +
                                "DQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMHNxDbK8VagWNJJL0qkaqwbFKmp\n" +
                                "zaxbDr4+Z9gyREAn6rL2fnlF3jASjNhktTyKFVw1Yv2FnEKdeSGyr47DaeGaaz9Q\n" +
                                "NZ6M+1WGqbZl1rJf1Nld12A+JQQOcfjnir53Ef5RaueE6DUQamJK1U3dtOIv9ag7\n" +
                                "P+YlNr0I5c5kzNgU0RqGr9+HokebhZVznnnCBYt3VS4128hUMr+QXX8jqWA4oeRa\n" +
                                "JfQbkI9JL7OHeFwiNotqP+5TJFAnNP87SJ4nBAF8XrZ74BIE2RYchx/6VyOykHnS\n" +
                                "DjKwL/aoNryizXWX1Toq9B2kvkY3Lg/iRKVfVWfWNljU/7v5FzCpiGZWmb0CAwEA\n" +
                                "AaOCAzQwggMwMCsGA1UdEQQkMCKCECouY21wYXNzcG9ydC5jb22CDmNtcGFzc3Bv\n" +
                                "cnQuY29tMAkGA1UdEwQCMAAwDgYDVR0PAQH/BAQDAgWgMCsGA1UdHwQkMCIwIKAe\n" +
                                "oByGGmh0dHA6Ly9nbi5zeW1jYi5jb20vZ24uY3JsMIGdBgNVHSAEgZUwgZIwgY8G\n" +
                                "BmeBDAECAjCBhDA/BggrBgEFBQcCARYzaHR0cHM6Ly93d3cuZ2VvdHJ1c3QuY29t\n" +
                                "L3Jlc291cmNlcy9yZXBvc2l0b3J5L2xlZ2FsMEEGCCsGAQUFBwICMDUMM2h0dHBz\n" +
                                "Oi8vd3d3Lmdlb3RydXN0LmNvbS9yZXNvdXJjZXMvcmVwb3NpdG9yeS9sZWdhbDAd\n" +
                                "BgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwHwYDVR0jBBgwFoAU0m/3lvSF\n" +
                                "P3I8MH0j2oV4m6N8WnwwVwYIKwYBBQUHAQEESzBJMB8GCCsGAQUFBzABhhNodHRw\n" +
                                "Oi8vZ24uc3ltY2QuY29tMCYGCCsGAQUFBzAChhpodHRwOi8vZ24uc3ltY2IuY29t\n" +
                                "L2duLmNydDCCAX4GCisGAQQB1nkCBAIEggFuBIIBagFoAHYA3esdK3oNT6Ygi4Gt\n" +
                                "gWhwfi6OnQHVXIiNPRHEzbbsvswAAAFbhQvoiQAABAMARzBFAiEAmvm6gFbnZHpO\n" +
                                "Qe1NLzMG+D5GRSG7l9Tp7rwUs8AHbd0CIC1LiGqfLgMMRb0yVqDKXuXH29JayIfE\n" +
                                "ElWSm7sZQ0LrAHYApLkJkLQYWBSHuxOizGdwCjw1mAT5G9+443fNDsgN3BAAAAFb\n" +
                                "hQvo0QAABAMARzBFAiBTkvVrf+EcwCzRKzc5AKB2IrFVU5RbKADqKDeTTesJNwIh\n" +
                                "ANn72oPByp5OCnZkE5lv76PlLmPZ3whiw3cncErjw98bAHYA7ku9t3XOYLrhQmkf\n" +
                                "q+GeZqMPfl+wctiDAMR7iXqo/csAAAFbhQvqlQAABAMARzBFAiEAyU4+CIJGrOco\n" +
                                "5NIH44NH6h95su2lZRN9hocBG4dDOd4CICauIQ2mO3vEzy5eo2kwWyi4DLTmqdAL\n" +
                                "jGCcm9OnFt3FMA0GCSqGSIb3DQEBCwUAA4IBAQAiowkgAIGYufPOWY2wnC7FPH9W\n" +
                                "20xNaIJv2DYpNvvKh76VRczs2H5VFMpTImgQH6AWHJHVp8w8bRo8G5mXcl2So6zC\n" +
                                "P2HNHT8RpphLM2D9kMScZ13Ib/FVE43H3jAttvKCxNEOrfeJX1mFuNFdHCJl3vT9\n" +
                                "fvIptdOqdnrvNZ5kguh+yeiRej5nLWN+D7ZmX6pceiLjHaV0hwl92DSF5QOo/E+f\n" +
                                "iCL6YlvUMsOz1AiEa7X+WpPzBiz3+FhqoHhmw5w8QFZAwENJItnx6CASOt85OF+O\n" +
                                "5Cs22lWWlAq3tfeawF4D1zmktW6oS5P5Nj4t26eetlrHZlI5iAwMqTT4BNwG\n" +
                                "-----END CERTIFICATE-----").getBytes("utf-8"));
                // An X.509 CertificateFactory accepts Base64 PEM between the BEGIN/END lines as
                // well as raw DER.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                certificate = (X509Certificate) cf.generateCertificate(certInput);
            } catch (IOException | CertificateException e) {
                e.printStackTrace();
            } finally {
                // certInput stays null when the exception came before the stream was built, so
                // close is guarded.
                if (null != certInput) {
                    try {
                        certInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * volatile ensures a thread that sees a non-null instance outside the lock also sees its
     * constructed fields.
     */
    private static volatile SslContextHolder instance;

    /**
     * Parsed from the embedded PEM; null until loadCertificate succeeds.
     */
    private X509Certificate certificate;
    /**
     * Built by the constructor; may be null or uninitialised when setup failed.
     */
    private SSLContext sslContext;

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static SslContextHolder getInstance() {
        if (null == instance) {
            synchronized (SslContextHolder.class) {
                if (null == instance) {
                    instance = new SslContextHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Returns whatever the constructor produced, so the result can be null.
     */
    public SSLContext getSslContext() {
        return sslContext;
    }
}
