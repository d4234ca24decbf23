package net.obvovan.cloudonixsdk.api.models;

/**
 * Call statistics data holder
 */
public class StatisticsData {

    /**
     * Represents the codec used in the call
     */
    public String codecName;

    /**
     * Mean Opinion Score (voice quality)
     */
    public float MOS;

    /**
     * Round-trip time in milliseconds
     */
    public int rttMs;

    /**
     * Number of bytes sent
     */
    public int bytesSent;

    /**
     * Number of packets sent
     */
    public int packetsSent;

    /**
     * Number of bytes received
     */
    public int bytesReceived;

    /**
     * Number of packets received
     */
    public int packetsReceived;

    /**
     * Number of packets lost
     */
    public int comulativeLost;

    /**
     * Number of packets discarded
     */
    public int discardedPackets;

    /**
     * The average jitter in milliseconds.
     */
    public int averageJitterMs;

    /**
     * The highest jitter value received during the sample period in milliseconds.
     */
    public int maxJitterMs;

    /**
     * Fraction of RTP data packets from source SSRC lost.
     */
    public int fractionLost;

    /**
     * Call duration.
     */
    public int duration;

    /**
     * Approximate audio bit rate
     */
    public int audioBitRate;

    /**
     * Number of jitter samples taken.
     */
    public int jitterSamples;

    /**
     * The timestamp got from the last received sender report.
     */
    public long last_SR_timestamp;

    /**
     *  This is used to indicate the total number of packets expected at RTP measuring time.
     */
    public int extendedMax;

    /**
     * Remote fraction loss.
     */
    public int remoteFractionLoss;

    /**
     * Result of the call
     */
    public int result;
}
