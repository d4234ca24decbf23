/*
 * Holds a configuration reply that Gson fills from the JSON keys recheck, audio_engine and
 * audio_path. The getters and the two setters read and replace those values.
 */
package net.obvovan.cloudonixsdk.api.rest.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.obvovan.cloudonixsdk.api.rest.entities.AudioPath;

public class ConfigurationsResponse {

    /**
     * Recheck is a primitive long, so a reply without the recheck key leaves it at 0 rather than
     * null.
     */
    @SerializedName("recheck")
    @Expose
    private long recheck;

    @SerializedName("audio_engine")
    @Expose
    private String audioEngine;

    @SerializedName("audio_path")
    @Expose
    private AudioPath audioPath;

    /**
     *
     * @return The recheck
     */
    public long getRecheck() {
        return recheck;
    }

    /**
     *
     * @param recheck The recheck
     */
    public void setRecheck(Integer recheck) {
        // The Integer argument is unboxed and widened to long, so passing null throws
        // NullPointerException.
        this.recheck = recheck;
    }

    /**
     *
     * @return The audioEngine
     */
    public String getAudioEngine() {
        return audioEngine;
    }

    /**
     *
     * @return The audioPath
     */
    public AudioPath getAudioPath() {
        return audioPath;
    }

    /**
     *
     * @param audioPath The audio_path
     */
    public void setAudioPath(AudioPath audioPath) {
        this.audioPath = audioPath;
    }



}
