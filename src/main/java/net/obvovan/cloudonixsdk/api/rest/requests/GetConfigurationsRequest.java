/*
 * Gson request body of five exposed fields, all set once in the constructor with no setters
 * afterwards, so what is sent reflects the values at construction time. The server sees the keys
 * named in SerializedName, whatever the Java fields are called.
 */
package net.obvovan.cloudonixsdk.api.rest.requests;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request for the per-device audio configurations. Besides the values the caller passes, it
 * carries the device's manufacturer and model, which the answer depends on.
 */
public class GetConfigurationsRequest extends BaseRequest {

    @SerializedName("sdk_version")
    @Expose
    private String sdkVersion;

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Serialized as a JSON boolean, not a string.
     */
    @SerializedName("trial")
    @Expose
    private boolean trial;

    @SerializedName("manufacturer")
    @Expose
    private String manufacturer;

    @SerializedName("model")
    @Expose
    private String model;

    /**
     * Stores the values as given and reads the manufacturer and model from Build. The context
     * is not read.
     *
     * @param context The Android context of the caller
     * @param sdkVersion The SDK version, may be empty
     * @param id The license id, may be empty
     * @param isTrial Whether the license is a trial license
     */
    public GetConfigurationsRequest(Context context, String sdkVersion, String id, boolean isTrial) {
        this.sdkVersion = sdkVersion;
        this.id = id;
        this.trial = isTrial;
        // Build values are read here at construction, not when the body is serialized.
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
    }

}
