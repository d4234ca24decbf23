/*
 * Moves one snapshot of channel statistics across an Android Parcel and turns it into a
 * StatisticsData on the receiving side. On the sending side, the ChannelStatistics constructor
 * copies the values and narrows several of them to int. writeToParcel and readFromParcel, reached
 * through CREATOR, must list all nineteen fields in the same order. getStatisticsItem then copies
 * every field into a new StatisticsData.
 */
package net.obvovan.cloudonixsdk.service;

import android.os.Parcel;
import android.os.Parcelable;

import net.obvovan.cloudonixsdk.api.models.StatisticsData;
import net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics;

public class StatisticsParcel implements Parcelable {
    int averageJitterMs;
    int maxJitterMs;
    int discardedPackets;
    int fractionLost;
    int comulativeLost;
    int extendedMax;
    int jitterSamples;
    int rttMs;
    int bytesSent;
    int packetsSent;
    int bytesReceived;
    int packetsReceived;
    String codecName;
    float MOS;
    int remoteFractionLoss;
    long last_SR_timestamp;
    int audioBitRate;
    /**
     * The ChannelStatistics constructor never assigns this field, so it stays 0 on that path. It
     * is still sent through the Parcel and copied into StatisticsData.
     */
    int result;

    int duration;

    /**
     * The (int) casts narrow the source values to int before they are stored. source must not be
     * null.
     */
    public StatisticsParcel(ChannelStatistics source)
    {
       averageJitterMs = (int) source.getAverageJitterMs();
       maxJitterMs = (int)source.getMaxJitterMs();
       discardedPackets= (int) source.getDiscardedPackets();
       fractionLost=source.getFractionLost();
       comulativeLost= (int) source.getCumulativeLost();
       extendedMax= (int) source.getExtendedMax();
       jitterSamples= (int) source.getJitterSamples();
       rttMs= source.getRttMs();
       bytesSent=source.getBytesSent();
       packetsSent=source.getPacketsSent();
       bytesReceived=source.getBytesReceived();
       packetsReceived=source.getPacketsReceived();
       codecName =source.getCodecName();
       MOS=source.getMOS();
       remoteFractionLoss=source.getRemoteFractionLoss();
       last_SR_timestamp=source.getLast_SR_timestamp();
       audioBitRate=source.getAudioBitRate();
       duration = source.getDuration();
    }


    protected StatisticsParcel(Parcel in) {
       readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel writes: twelve ints, codecName, MOS as a float,
     * remoteFractionLoss, the long timestamp, audioBitRate, duration, and result last. If the two
     * sides ever differ, every later field is misread.
     */
    private void readFromParcel(Parcel source)
    {
        averageJitterMs = source.readInt();
        maxJitterMs = source.readInt();
        discardedPackets= source.readInt();
        fractionLost=source.readInt();
        comulativeLost= source.readInt();
        extendedMax= source.readInt();
        jitterSamples= source.readInt();
        rttMs= source.readInt();
        bytesSent=source.readInt();
        packetsSent=source.readInt();
        bytesReceived=source.readInt();
        packetsReceived=source.readInt();
        codecName =source.readString();
        MOS=source.readFloat();
        remoteFractionLoss=source.readInt();
        last_SR_timestamp=source.readLong();
        audioBitRate=source.readInt();
        duration = source.readInt();
        result =  source.readInt();
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StatisticsParcel> CREATOR = new Parcelable.Creator<StatisticsParcel>() {
        @Override
        public StatisticsParcel createFromParcel(Parcel in) {
            return new StatisticsParcel(in);
        }

        @Override
        public StatisticsParcel[] newArray(int size) {
            return new StatisticsParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(averageJitterMs);
        dest.writeInt(maxJitterMs);
        dest.writeInt(discardedPackets);
        dest.writeInt(fractionLost);
        dest.writeInt(comulativeLost);
        dest.writeInt(extendedMax);
        dest.writeInt(jitterSamples);
        dest.writeInt(rttMs);
        dest.writeInt(bytesSent);
        dest.writeInt(packetsSent);
        dest.writeInt(bytesReceived);
        dest.writeInt(packetsReceived);
        dest.writeString(codecName);
        dest.writeFloat(MOS);
        dest.writeInt(remoteFractionLoss);
        dest.writeLong(last_SR_timestamp);
        dest.writeInt(audioBitRate);
        dest.writeInt(duration);
         // result goes last, after duration, which matches the final read in readFromParcel.
         dest.writeInt(result);

    }

    /**
     * Builds a fresh StatisticsData on every call by copying field for field. codecName is shared
     * as the same String reference, and this parcel is left unchanged.
     */
    public StatisticsData getStatisticsItem()
    {
        StatisticsData stats = new StatisticsData();
        stats.averageJitterMs = averageJitterMs;
        stats.maxJitterMs = maxJitterMs;
        stats.discardedPackets= discardedPackets;
        stats.fractionLost=fractionLost;
        stats.comulativeLost= comulativeLost;
        stats.extendedMax= extendedMax;
        stats.jitterSamples= jitterSamples;
        stats.rttMs= rttMs;
        stats.bytesSent=bytesSent;
        stats.packetsSent=packetsSent;
        stats.bytesReceived=bytesReceived;
        stats.packetsReceived=packetsReceived;
        stats.codecName =codecName;
        stats.MOS=MOS;
        stats.remoteFractionLoss=remoteFractionLoss;
        stats.last_SR_timestamp=last_SR_timestamp;
        stats.audioBitRate=audioBitRate;
        stats.duration =duration;
        stats.result=result;
        return stats;
    }
}
