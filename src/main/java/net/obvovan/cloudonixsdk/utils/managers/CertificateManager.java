/*
 * Stores one server certificate as plain Base64 of its DER bytes in the default SharedPreferences
 * of the first context given, reads it back into an X509Certificate, and can remove it. Reading
 * and writing both use the basic Base64 codec without line breaks, so each can read what the other
 * wrote. checkTrustedRoot is separate from storage: it compares a certificate with the roots of
 * the platform's default trust store. Read and check errors are logged and become null or false
 * rather than exceptions.
 */
package net.obvovan.cloudonixsdk.utils.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.obvovan.cloudonixsdk.utils.SDKLogger;

/**
 * Process-wide singleton that keeps the server certificate used for licensing. The certificate is
 * stored Base64-encoded (DER) in the default SharedPreferences, the same store the SDK settings
 * use.
 */
public class CertificateManager {

    private static final String TAG = CertificateManager.class.getSimpleName();
    /**
     * Key of the stored certificate. Changing it orphans a certificate saved under the old key.
     */
    private static final String SERVER_CERTIFICATE = "sdk_server_certificate";

    private static CertificateManager mInstance;
    /**
     * Holds the first caller's context for the life of the process.
     */
    private Context context;

    private CertificateManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept. Later calls return the same instance.
     */
    public static synchronized CertificateManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CertificateManager(context);
        }
        return mInstance;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return The stored certificate, or null when none is stored or it cannot be decoded
     */
    public X509Certificate readCertificate() {
        String encoded = getPreferences().getString(SERVER_CERTIFICATE, null);
        // An empty stored string is treated like no certificate.
        if (TextUtils.isEmpty(encoded)) {
            return null;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // The basic decoder rejects line breaks and other non-Base64 characters with
            // IllegalArgumentException, which is caught below like a bad certificate.
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)));
        } catch (CertificateException | IllegalArgumentException e) {
            SDKLogger.e(TAG, "Stored certificate cannot be read: " + e.getMessage());
            return null;
        }
    }

    /**
     * Replaces any stored certificate. Nothing is stored if the certificate cannot be encoded.
     */
    public void writeCertificate(X509Certificate certificate) {
        try {
            String encoded = Base64.getEncoder().encodeToString(certificate.getEncoded());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a readCertificate right after this sees the new value.
            getPreferences().edit().putString(SERVER_CERTIFICATE, encoded).apply();
        } catch (CertificateException e) {
            SDKLogger.e(TAG, "Certificate cannot be stored: " + e.getMessage());
        }
    }

    public void deleteCertificate() {
        getPreferences().edit().remove(SERVER_CERTIFICATE).apply();
    }

    /**
     * Checks the certificate against the trusted root CAs of the platform's default trust
     * manager.
     *
     * @return true if the certificate is one of the accepted issuers, false otherwise or when the
     * trust manager cannot be loaded
     */
    public boolean checkTrustedRoot(X509Certificate certificate) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted roots.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager
                        && Arrays.asList(((X509TrustManager) trustManager).getAcceptedIssuers()).contains(certificate)) {
                    return true;
                }
            }
        } catch (GeneralSecurityException e) {
            SDKLogger.e(TAG, "Trust manager cannot be loaded: " + e.getMessage());
        }
        // This is also reached when no trust manager is an X509TrustManager.
        return false;
    }
}
