/*
 * Moves one channel's RTP/RTCP call statistics from the native ChannelStatistics object, through
 * an Android Parcel, into a StatisticsData model. The ChannelStatistics constructor fills the
 * fields, writeToParcel and the Parcel constructor carry them across in a fixed order, and
 * getStatisticsItem copies them into a fresh StatisticsData for callers.
 */
package net.obvovan.cloudonixsdk.service;

import android.os.Parcel;
import android.os.Parcelable;

import net.obvovan.cloudonixsdk.api.models.StatisticsData;
import net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics;

/**
 * Wrapper for Parcelable implementation of RTP statistics data
 *
 */
public class StatisticsParcel implements Parcelable {

    /**
     * Average jitter reported at last RTCP packet
     */
    int averageJitterMs;
    /**
     * Maximum jitter reported at last RTCP packet
     */
    int maxJitterMs;
    int discardedPackets;
    /**
     * Fraction of total RTP packets lost
     */
    int fractionLost;
    /**
     * Cumulative packets lost since call start
     */
    int comulativeLost;
    /**
     * Total number of RTP packets received
     */
    int extendedMax;
    int jitterSamples;
    int rttMs;
    int bytesSent;
    int packetsSent;
    int bytesReceived;
    int packetsReceived;
    /**
     * Name of current RTP codec
     */
    String codecName;
    /**
     * Mean opinion score
     */
    float MOS;
    int remoteFractionLoss;
    long last_SR_timestamp;
    /**
     * @see net.obvovan.cloudonixsdk.api.models.StatisticsData
     */
    int audioBitRate;
    /**
     * @see net.obvovan.cloudonixsdk.api.models.StatisticsData
     */
    int seconds;
    /**
     * @see net.obvovan.cloudonixsdk.api.models.StatisticsData
     */
    int result;

    /**
     * Copies every field except result, which this constructor never sets, so it is parceled and
     * handed on as 0.
     */
    public StatisticsParcel(ChannelStatistics source) {
        // The (int) casts narrow the source's values to int; anything outside the int range is not
        // kept intact.
        this.averageJitterMs = (int)source.getAverageJitterMs();
        this.maxJitterMs = (int)source.getMaxJitterMs();
        this.discardedPackets = (int)source.getDiscardedPackets();
        this.fractionLost = source.getFractionLost();
        this.comulativeLost = (int)source.getCumulativeLost();
        this.extendedMax = (int)source.getExtendedMax();
        this.jitterSamples = (int)source.getJitterSamples();
        this.rttMs = source.getRttMs();
        this.bytesSent = source.getBytesSent();
        this.packetsSent = source.getPacketsSent();
        this.bytesReceived = source.getBytesReceived();
        this.packetsReceived = source.getPacketsReceived();
        this.codecName = source.getCodecName();
        this.MOS = source.getMOS();
        this.remoteFractionLoss = source.getRemoteFractionLoss();
        this.last_SR_timestamp = source.getLast_SR_timestamp();
        this.audioBitRate = source.getAudioBitRate();
        this.seconds = source.getSeconds();
    }

    protected StatisticsParcel(Parcel in) {
        // Delegates to readFromParcel so the read sequence lives in one place.
        readFromParcel(in);
    }

    /**
     * Reads the nineteen values in exactly the order writeToParcel writes them; a Parcel is
     * positional, so adding, removing or reordering a field means changing both methods together.
     */
    private void readFromParcel(Parcel source) {
        this.averageJitterMs = source.readInt();
        this.maxJitterMs = source.readInt();
        this.discardedPackets = source.readInt();
        this.fractionLost = source.readInt();
        this.comulativeLost = source.readInt();
        this.extendedMax = source.readInt();
        this.jitterSamples = source.readInt();
        this.rttMs = source.readInt();
        this.bytesSent = source.readInt();
        this.packetsSent = source.readInt();
        this.bytesReceived = source.readInt();
        this.packetsReceived = source.readInt();
        this.codecName = source.readString();
        this.MOS = source.readFloat();
        this.remoteFractionLoss = source.readInt();
        // last_SR_timestamp is written as a long, which takes more room than an int, so reading it
        // with readInt would shift audioBitRate, seconds and result.
        this.last_SR_timestamp = source.readLong();
        this.audioBitRate = source.readInt();
        this.seconds = source.readInt();
        this.result = source.readInt();
    }

    @Override
    public int describeContents() {
        // Zero says the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same nineteen values in the order readFromParcel expects; flags is not
        // consulted.
        dest.writeInt(this.averageJitterMs);
        dest.writeInt(this.maxJitterMs);
        dest.writeInt(this.discardedPackets);
        dest.writeInt(this.fractionLost);
        dest.writeInt(this.comulativeLost);
        dest.writeInt(this.extendedMax);
        dest.writeInt(this.jitterSamples);
        dest.writeInt(this.rttMs);
        dest.writeInt(this.bytesSent);
        dest.writeInt(this.packetsSent);
        dest.writeInt(this.bytesReceived);
        dest.writeInt(this.packetsReceived);
        // writeString accepts a null codec name and readString returns it as null.
        dest.writeString(this.codecName);
        dest.writeFloat(this.MOS);
        dest.writeInt(this.remoteFractionLoss);
        dest.writeLong(this.last_SR_timestamp);
        dest.writeInt(this.audioBitRate);
        dest.writeInt(this.seconds);
        dest.writeInt(this.result);
    }

    /**
     * The platform looks up this static field by the name CREATOR when unmarshalling, and newArray
     * only allocates null slots.
     */
    public static final Creator<StatisticsParcel> CREATOR = new Creator<StatisticsParcel>() {
        @Override
        public StatisticsParcel createFromParcel(Parcel in) {
            return new StatisticsParcel(in);
        }

        @Override
        public StatisticsParcel[] newArray(int size) {
            return new StatisticsParcel[size];
        }
    };

    /**
     * @return The statistics copied into a new StatisticsData instance
     */
    public StatisticsData getStatisticsItem() {
        // Builds a new StatisticsData on each call, so callers can change the returned object
        // without touching this parcel.
        StatisticsData stats = new StatisticsData();
        stats.averageJitterMs = this.averageJitterMs;
        stats.maxJitterMs = this.maxJitterMs;
        stats.discardedPackets = this.discardedPackets;
        stats.fractionLost = this.fractionLost;
        stats.comulativeLost = this.comulativeLost;
        stats.extendedMax = this.extendedMax;
        stats.jitterSamples = this.jitterSamples;
        stats.rttMs = this.rttMs;
        stats.bytesSent = this.bytesSent;
        stats.packetsSent = this.packetsSent;
        stats.bytesReceived = this.bytesReceived;
        stats.packetsReceived = this.packetsReceived;
        stats.codecName = this.codecName;
        stats.MOS = this.MOS;
        stats.remoteFractionLoss = this.remoteFractionLoss;
        stats.last_SR_timestamp = this.last_SR_timestamp;
        stats.audioBitRate = this.audioBitRate;
        // The seconds count is stored under the model's duration field, the only name that differs
        // between the two classes.
        stats.duration = this.seconds;
        stats.result = this.result;
        return stats;
    }
}
