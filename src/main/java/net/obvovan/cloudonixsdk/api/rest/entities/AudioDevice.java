/*
 * Abstract Gson-mapped base for one audio device's settings: echo cancellation, gain control,
 * noise suppression and maximum volume, with plain getters and setters.
 */
package net.obvovan.cloudonixsdk.api.rest.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class AudioDevice {

    /**
     * All four fields are boxed, so a key absent from the JSON stays null, and unboxing it without
     * a check throws.
     */
    @SerializedName("aec")
    @Expose
    private Boolean aec;
    @SerializedName("agc")
    @Expose
    private Boolean agc;
    @SerializedName("max_volume")
    @Expose
    private Integer maxVolume;
    @SerializedName("ns")
    @Expose
    private Boolean ns;

    public Boolean getAec() {
        return aec;
    }

    public void setAec(Boolean aec) {
        this.aec = aec;
    }

    public Boolean getAgc() {
        return agc;
    }

    public void setAgc(Boolean agc) {
        this.agc = agc;
    }

    public Integer getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(Integer maxVolume) {
        this.maxVolume = maxVolume;
    }

    public Boolean getNs() {
        return ns;
    }

    public void setNs(Boolean ns) {
        this.ns = ns;
    }

}
