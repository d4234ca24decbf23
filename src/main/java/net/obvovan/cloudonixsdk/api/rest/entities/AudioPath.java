/*
 * Gson-mapped container that holds one settings object per audio output under the JSON keys
 * earpiece, speaker, headset and bluetooth, with plain getters and setters.
 */
package net.obvovan.cloudonixsdk.api.rest.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AudioPath {

    @SerializedName("earpiece")
    @Expose
    private Earpiece earpiece;
    @SerializedName("speaker")
    @Expose
    private Speaker speaker;
    @SerializedName("headset")
    @Expose
    private Headset headset;
    @SerializedName("bluetooth")
    @Expose
    private Bluetooth bluetooth;

    /**
     * Returns null when the JSON had no earpiece object; the other three getters behave the same
     * way, so check before reading nested settings.
     */
    public Earpiece getEarpiece() {
        return earpiece;
    }

    public void setEarpiece(Earpiece earpiece) {
        this.earpiece = earpiece;
    }

    public Speaker getSpeaker() {
        return speaker;
    }

    public void setSpeaker(Speaker speaker) {
        this.speaker = speaker;
    }

    public Headset getHeadset() {
        return headset;
    }

    public void setHeadset(Headset headset) {
        this.headset = headset;
    }

    public Bluetooth getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(Bluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

}
