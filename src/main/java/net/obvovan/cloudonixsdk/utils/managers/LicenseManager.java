/*
 * Builds a native License from the key and a stored X.509 server certificate, fetching that
 * certificate from the TLS handshake of a "/configuration" request when none is stored. It also
 * fetches configuration from the same endpoint and caches the raw JSON in preferences, whose
 * recheck time decides later refetches. One shared instance holds the context, key and a single
 * LicenseCallback, and asynchronous results reach the caller only through that callback. Without a
 * callback, fetched certificates are still written and configurations still cached, but nothing is
 * reported.
 */
package net.obvovan.cloudonixsdk.utils.managers;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;

import net.obvovan.cloudonixsdk.api.models.LicenseKey;
import net.obvovan.cloudonixsdk.api.rest.RestClient;
import net.obvovan.cloudonixsdk.api.rest.requests.GetConfigurationsRequest;
import net.obvovan.cloudonixsdk.api.rest.responses.ConfigurationsResponse;
import net.obvovan.cloudonixsdk.nativeif.jniif.License;
import net.obvovan.cloudonixsdk.utils.CryptUtils;
import net.obvovan.cloudonixsdk.utils.StorageAndPrefsWrapper;
import net.obvovan.cloudonixsdk.utils.Utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LicenseManager {
    private static LicenseManager mInstance;
    private Context context;
    private String licenseKey;
    private LicenseCallback callback;

    private LicenseManager(Context context, String licenseKey) {
        this.context = context;
        this.licenseKey = licenseKey;
    }

    /**
     * Only the first call creates the instance, so context and licenseKey passed on later calls
     * are ignored; use setLicenseKey to change the key afterwards.
     */
    public static LicenseManager getInstance(Context context, String licenseKey) {
        if (mInstance == null) {
            mInstance = new LicenseManager(context, licenseKey);
        }
        return mInstance;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Returns a License at once only when a certificate is already stored. Otherwise it starts the
     * network fetch and returns null, and the License arrives later through onCertificateLoaded.
     * It also returns null when PEM encoding fails.
     */
    public License createLicense() {
        X509Certificate certificate = CertificateManager.getInstance(context).readCertificate();
        if (certificate != null) {
            try {
                String licensePem = CryptUtils.convertToPem(certificate);
                License license = new License();
                license.setLicenseKey(licenseKey);
                license.setCertificate(licensePem);
                return license;
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
        } else {
            getSslCertificate();
        }
        return null;
    }

    /**
     * Trial licenses always request configuration. Non-trial ones with a cached configuration
     * request only once its recheck time has passed. Without a cache, they request only when no
     * SDK version is stored or compareVersions(stored, sdkVersion) returns -1.
     */
    public void handleLicense(String licenseKeyStr, String sdkVersion) {
        StorageAndPrefsWrapper prefs = StorageAndPrefsWrapper.getInstance();
        // Gson throws JsonSyntaxException for malformed JSON, which propagates to the caller.
        LicenseKey licenseJson = new Gson().fromJson(licenseKeyStr, LicenseKey.class);
        String licenseId = licenseJson.getId();
        boolean isTrial = licenseJson.isTrial();
        if (isTrial) {
            sendConfigurationsRequest(sdkVersion, licenseId, isTrial);
        } else {
            String confStr = prefs.getString("sdk_audio_configurations");
            if (!TextUtils.isEmpty(confStr)) {
                ConfigurationsResponse configurations = new Gson().fromJson(confStr, ConfigurationsResponse.class);
                if (isNeedRecheckConfigurations(configurations.getRecheck())) {
                    sendConfigurationsRequest(sdkVersion, licenseId, isTrial);
                }
            } else {
                String storedSDKVersion = prefs.getString("sdk_version");
                if (TextUtils.isEmpty(storedSDKVersion) || Utils.compareVersions(storedSDKVersion, sdkVersion) == -1) {
                    // The version is stored before the request is sent, so it is recorded even if
                    // the request then fails.
                    storeSdkVersion(sdkVersion);
                    sendConfigurationsRequest(sdkVersion, licenseId, isTrial);
                }
            }
        }
    }

    /**
     * recheck is compared as epoch milliseconds; a recheck of 0 always triggers a refetch.
     */
    private boolean isNeedRecheckConfigurations(long recheck) {
        return recheck <= System.currentTimeMillis();
    }

    private void storeSdkVersion(String version) {
        StorageAndPrefsWrapper.getInstance().putString("sdk_version", version);
    }

    private void getSslCertificate() {
        // Version and id are empty and the trial flag is true. Only the TLS handshake of the reply
        // is used, and the body is never read.
        GetConfigurationsRequest request = new GetConfigurationsRequest(context, "", "", true);
        RestClient.sendRequest("/configuration", request, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onCertificateError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp lists the peer chain leaf first, so entry 0 is the server's own
                // certificate, which is the one stored and sent as PEM.
                List<Certificate> certificates = response.handshake().peerCertificates();
                if (certificates.size() < 2 && callback != null) {
                    callback.onCertificateError();
                } else {
                    X509Certificate cloudonixCert = (X509Certificate) certificates.get(0);
                    // The first chain entry that CertificateManager accepts as a trusted root
                    // causes the leaf to be stored and reported, ending the method.
                    for (Certificate cert : certificates) {
                        X509Certificate certToCheck = (X509Certificate) cert;
                        if (CertificateManager.getInstance(context).checkTrustedRoot(certToCheck)) {
                            CertificateManager.getInstance(context).writeCertificate(cloudonixCert);

                            try {
                                String licensePem = CryptUtils.convertToPem(cloudonixCert);
                                License license = new License();
                                license.setLicenseKey(licenseKey);
                                license.setCertificate(licensePem);
                                if (callback == null) {
                                    continue;
                                }
                                callback.onCertificateLoaded(license);
                                return;
                            } catch (CertificateEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached when no chain entry passes checkTrustedRoot or PEM encoding failed.
                    if (callback != null) {
                        callback.onCertificateError();
                    }
                }
            }
        });
    }

    /**
     * Drops the stored certificate and fetches a fresh one; the result comes only through the
     * callback.
     */
    public void updateCertificate() {
        CertificateManager.getInstance(context).deleteCertificate();
        getSslCertificate();
    }

    private void sendConfigurationsRequest(String sdkVersion, String id, boolean isTrial) {
        GetConfigurationsRequest request = new GetConfigurationsRequest(context, sdkVersion, id, isTrial);
        RestClient.sendRequest("/configuration", request, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onConfigurationsError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The raw body is persisted before parsing, so handleLicense later reads the same
                // JSON and its recheck field.
                String responseStr = response.body().string();
                StorageAndPrefsWrapper.getInstance().putString("sdk_audio_configurations", responseStr);
                ConfigurationsResponse configurations = new Gson().fromJson(responseStr, ConfigurationsResponse.class);
                if (callback != null) {
                    callback.onConfigurationsLoaded(configurations);
                }
            }
        });
    }

    /**
     * A single callback is kept; setting a new one replaces the previous one.
     */
    public void setCallback(LicenseCallback callback) {
        this.callback = callback;
    }

    /**
     * One success and one error method each for the certificate fetch and the configuration fetch.
     */
    public interface LicenseCallback {
        void onCertificateLoaded(License license);

        void onConfigurationsLoaded(ConfigurationsResponse configurations);

        void onCertificateError();

        void onConfigurationsError();
    }
}
