/*
 * Holds one static conversion from an X509Certificate to PEM text, with the marker lines and the
 * newline separator fixed as constants.
 */
package net.obvovan.cloudonixsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * Static certificate helpers; the class is abstract and only its static members are used.
 */
public abstract class CryptUtils {

    private static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
    private static final String END_CERTIFICATE = "-----END CERTIFICATE-----";
    private static final String LINE_SEPARATOR = "\n";

    /**
     * Converts a certificate to PEM text: the DER encoding in Base64, 64 characters per line,
     * between the BEGIN and END CERTIFICATE lines.
     *
     * @param certificate The certificate to convert
     *
     * @return The PEM text, ending with a line separator
     *
     * @throws CertificateEncodingException if the certificate cannot be encoded
     */
    public static String convertToPem(X509Certificate certificate) throws CertificateEncodingException {
        // The MIME encoder breaks its output every 64 characters but adds no separator after the
        // last line, so the return adds one before the END line. For example, a 1000-byte DER
        // encoding gives 1336 Base64 characters: 20 lines of 64 and a last line of 56.
        Base64.Encoder encoder = Base64.getMimeEncoder(64, LINE_SEPARATOR.getBytes(StandardCharsets.US_ASCII));
        String encoded = encoder.encodeToString(certificate.getEncoded());
        return BEGIN_CERTIFICATE + LINE_SEPARATOR + encoded + LINE_SEPARATOR + END_CERTIFICATE + LINE_SEPARATOR;
    }
}
