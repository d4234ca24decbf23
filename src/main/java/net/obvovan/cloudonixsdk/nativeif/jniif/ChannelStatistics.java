/*
 * Gives Java code a handle on a native per-call statistics record. Every getter and setter
 * forwards to a static method of SipSdkIfJNI with the stored native pointer, so no field value is
 * kept on the Java side. An instance built with the public constructor allocates the record
 * natively and owns it, while the protected constructor wraps an existing pointer with ownership
 * set by its flag. delete, called directly or from finalize, releases owned memory once and then
 * zeroes the pointer. getCPtr hands that pointer to other wrappers such as
 * JniSIPSdkClient.getStatistics.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public class ChannelStatistics {

    /**
     * Address of the native record, or 0 once delete has run. transient keeps it out of Java
     * serialization, since an address has no meaning in another process.
     */
    private transient long swigCPtr;
    /**
     * True only while this wrapper is responsible for freeing the native record. delete clears it
     * before freeing, so a second call cannot free twice.
     */
    protected transient boolean swigCMemOwn;

    /**
     * Wraps an existing native pointer without allocating anything. With cMemoryOwn false, delete
     * never frees that record.
     */
    protected ChannelStatistics(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Static, so a null wrapper maps to pointer 0 instead of throwing when it is passed into
     * native calls.
     */
    protected static long getCPtr(ChannelStatistics obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Runs delete when the garbage collector reclaims the wrapper, as a fallback for callers that
     * never call delete. Finalization is deprecated, hence the suppressed warnings.
     */
    @SuppressWarnings({"deprecation", "removal"})
    protected void finalize() {
        delete();
    }

    /**
     * synchronized, so a direct call and the finalizer cannot both see a nonzero pointer and free
     * it twice. A non-owning wrapper only has its pointer zeroed.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                SipSdkIfJNI.delete_ChannelStatistics(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Each accessor passes this alongside the raw pointer, which keeps the wrapper reachable, and
     * so not finalized, while the native call runs.
     */
    public void setAverageJitterMs(long value) {
        SipSdkIfJNI.ChannelStatistics_averageJitterMs_set(swigCPtr, this, value);
    }

    public long getAverageJitterMs() {
        return SipSdkIfJNI.ChannelStatistics_averageJitterMs_get(swigCPtr, this);
    }

    public void setMaxJitterMs(long value) {
        SipSdkIfJNI.ChannelStatistics_maxJitterMs_set(swigCPtr, this, value);
    }

    public long getMaxJitterMs() {
        return SipSdkIfJNI.ChannelStatistics_maxJitterMs_get(swigCPtr, this);
    }

    public void setDiscardedPackets(long value) {
        SipSdkIfJNI.ChannelStatistics_discardedPackets_set(swigCPtr, this, value);
    }

    public long getDiscardedPackets() {
        return SipSdkIfJNI.ChannelStatistics_discardedPackets_get(swigCPtr, this);
    }

    /**
     * fractionLost, rttMs, the byte and packet counters and the other int fields use Java int,
     * while the jitter, loss and timestamp counters use long. The Java type width is the only
     * range this class imposes.
     */
    public void setFractionLost(int value) {
        SipSdkIfJNI.ChannelStatistics_fractionLost_set(swigCPtr, this, value);
    }

    public int getFractionLost() {
        return SipSdkIfJNI.ChannelStatistics_fractionLost_get(swigCPtr, this);
    }

    public void setCumulativeLost(long value) {
        SipSdkIfJNI.ChannelStatistics_cumulativeLost_set(swigCPtr, this, value);
    }

    public long getCumulativeLost() {
        return SipSdkIfJNI.ChannelStatistics_cumulativeLost_get(swigCPtr, this);
    }

    public void setExtendedMax(long value) {
        SipSdkIfJNI.ChannelStatistics_extendedMax_set(swigCPtr, this, value);
    }

    public long getExtendedMax() {
        return SipSdkIfJNI.ChannelStatistics_extendedMax_get(swigCPtr, this);
    }

    public void setJitterSamples(long value) {
        SipSdkIfJNI.ChannelStatistics_jitterSamples_set(swigCPtr, this, value);
    }

    public long getJitterSamples() {
        return SipSdkIfJNI.ChannelStatistics_jitterSamples_get(swigCPtr, this);
    }

    public void setRttMs(int value) {
        SipSdkIfJNI.ChannelStatistics_rttMs_set(swigCPtr, this, value);
    }

    public int getRttMs() {
        return SipSdkIfJNI.ChannelStatistics_rttMs_get(swigCPtr, this);
    }

    public void setBytesSent(int value) {
        SipSdkIfJNI.ChannelStatistics_bytesSent_set(swigCPtr, this, value);
    }

    public int getBytesSent() {
        return SipSdkIfJNI.ChannelStatistics_bytesSent_get(swigCPtr, this);
    }

    public void setPacketsSent(int value) {
        SipSdkIfJNI.ChannelStatistics_packetsSent_set(swigCPtr, this, value);
    }

    public int getPacketsSent() {
        return SipSdkIfJNI.ChannelStatistics_packetsSent_get(swigCPtr, this);
    }

    public void setBytesReceived(int value) {
        SipSdkIfJNI.ChannelStatistics_bytesReceived_set(swigCPtr, this, value);
    }

    public int getBytesReceived() {
        return SipSdkIfJNI.ChannelStatistics_bytesReceived_get(swigCPtr, this);
    }

    public void setPacketsReceived(int value) {
        SipSdkIfJNI.ChannelStatistics_packetsReceived_set(swigCPtr, this, value);
    }

    public int getPacketsReceived() {
        return SipSdkIfJNI.ChannelStatistics_packetsReceived_get(swigCPtr, this);
    }

    /**
     * The string goes to and comes back from native code through the JNI layer, and this class
     * does no conversion of its own.
     */
    public void setCodecName(String value) {
        SipSdkIfJNI.ChannelStatistics_codecName_set(swigCPtr, this, value);
    }

    public String getCodecName() {
        return SipSdkIfJNI.ChannelStatistics_codecName_get(swigCPtr, this);
    }

    public void setMOS(float value) {
        SipSdkIfJNI.ChannelStatistics_MOS_set(swigCPtr, this, value);
    }

    public float getMOS() {
        return SipSdkIfJNI.ChannelStatistics_MOS_get(swigCPtr, this);
    }

    public void setRemoteFractionLoss(int value) {
        SipSdkIfJNI.ChannelStatistics_remoteFractionLoss_set(swigCPtr, this, value);
    }

    public int getRemoteFractionLoss() {
        return SipSdkIfJNI.ChannelStatistics_remoteFractionLoss_get(swigCPtr, this);
    }

    public void setLast_SR_timestamp(long value) {
        SipSdkIfJNI.ChannelStatistics_last_SR_timestamp_set(swigCPtr, this, value);
    }

    public long getLast_SR_timestamp() {
        return SipSdkIfJNI.ChannelStatistics_last_SR_timestamp_get(swigCPtr, this);
    }

    public void setAudioBitRate(int value) {
        SipSdkIfJNI.ChannelStatistics_audioBitRate_set(swigCPtr, this, value);
    }

    public int getAudioBitRate() {
        return SipSdkIfJNI.ChannelStatistics_audioBitRate_get(swigCPtr, this);
    }

    public void setSeconds(int value) {
        SipSdkIfJNI.ChannelStatistics_seconds_set(swigCPtr, this, value);
    }

    public int getSeconds() {
        return SipSdkIfJNI.ChannelStatistics_seconds_get(swigCPtr, this);
    }

    public void setDuration(int value) {
        SipSdkIfJNI.ChannelStatistics_duration_set(swigCPtr, this, value);
    }

    public int getDuration() {
        return SipSdkIfJNI.ChannelStatistics_duration_get(swigCPtr, this);
    }

    /**
     * Allocates a fresh native record and takes ownership of it, so delete or finalization frees
     * it.
     */
    public ChannelStatistics() {
        this(SipSdkIfJNI.new_ChannelStatistics(), true);
    }

}
