/*
 * Checks that the parcelables passed across the service binder survive a Parcel round trip with
 * all their fields intact. roundTrip writes a value, rewinds, rebuilds it through the type's
 * CREATOR, and checks that every written byte was read back. The tests give each field a distinct,
 * non-default value, so a swapped, dropped or narrowed field shows up as a mismatch.
 */
package net.obvovan.cloudonixsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import net.obvovan.cloudonixsdk.api.models.RegistrationData;
import net.obvovan.cloudonixsdk.api.models.StatisticsData;
import net.obvovan.cloudonixsdk.nativeif.NativeInterface;
import net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics;
import net.obvovan.cloudonixsdk.service.RegistrationDataParcel;
import net.obvovan.cloudonixsdk.service.StatisticsParcel;

import org.junit.Test;

/**
 * The binder's parcelables (setConfiguration/setAccount carry RegistrationDataParcel, getStatistics
 * returns StatisticsParcel): every field survives a trip through a Parcel.
 */
public class ParcelsTest extends SdkTestBase {
    /**
     * The check that dataPosition equals dataSize fails if the reader consumes fewer bytes than
     * the writer wrote.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Rewinding is required; without it the creator would start reading at the end of the
            // written data.
            parcel.setDataPosition(0);
            T copy = creator.createFromParcel(parcel);
            assertEquals("bytes left unread", parcel.dataSize(), parcel.dataPosition());
            return copy;
        } finally {
            // The parcel is recycled even when an assertion fails.
            parcel.recycle();
        }
    }

    @Test
    public void registrationDataKeepsEveryField() {
        RegistrationData data = account();
        // These values differ from the defaults, so losing any one of them in transit would show.
        data.setUseDnsSrv(true);
        data.setPort(5061);
        data.setTransportType(RegistrationData.TransportType.TRANSPORT_TYPE_TLS);
        data.setWorkflowType(RegistrationData.WorkflowType.WORKFLOW_TYPE_REGISTRATION_FREE);

        RegistrationDataParcel copy = roundTrip(new RegistrationDataParcel(data), RegistrationDataParcel.CREATOR);
        assertEquals("sip.example.com", copy.getServerUrl());
        assertEquals("alice", copy.getUsername());
        assertEquals("secret", copy.getPassword());
        assertEquals(5061, copy.getPort());
        assertTrue(copy.isUseDnsSrv());
        assertEquals("Alice", copy.getDisplayName());
        assertEquals(RegistrationData.TransportType.TRANSPORT_TYPE_TLS, copy.getTransportType());
        assertEquals(RegistrationData.WorkflowType.WORKFLOW_TYPE_REGISTRATION_FREE, copy.getWorkflowType());
        assertEquals("example.com", copy.getDomain());
    }

    @Test
    public void statisticsKeepEveryField() {
        // NativeInterface.getInstance() has to come first, because constructing ChannelStatistics
        // needs the engine library loaded.
        NativeInterface.getInstance(); // loads the engine library that ChannelStatistics lives in
        ChannelStatistics source = new ChannelStatistics();
        // The counters are set to 1 through 15 in the order the array below reads them back, so a
        // swapped pair breaks the string compare.
        source.setAverageJitterMs(1);
        source.setMaxJitterMs(2);
        source.setDiscardedPackets(3);
        source.setFractionLost(4);
        source.setCumulativeLost(5);
        source.setExtendedMax(6);
        source.setJitterSamples(7);
        source.setRttMs(8);
        source.setBytesSent(9);
        source.setPacketsSent(10);
        source.setBytesReceived(11);
        source.setPacketsReceived(12);
        source.setCodecName("G722");
        // 4.25 is exact in binary floating point, so the compare can use a delta of 0.
        source.setMOS(4.25f);
        source.setRemoteFractionLoss(13);
        // 1L << 40 is outside int range and its low 32 bits are all zero, so a value cut to int
        // would read back as 0.
        source.setLast_SR_timestamp(1L << 40);
        source.setAudioBitRate(14);
        source.setDuration(15);

        StatisticsData data = roundTrip(new StatisticsParcel(source), StatisticsParcel.CREATOR).getStatisticsItem();
        int[] counters = {data.averageJitterMs, data.maxJitterMs, data.discardedPackets, data.fractionLost,
            data.comulativeLost, data.extendedMax, data.jitterSamples, data.rttMs, data.bytesSent, data.packetsSent,
            data.bytesReceived, data.packetsReceived, data.remoteFractionLoss, data.audioBitRate, data.duration};
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15]", java.util.Arrays.toString(counters));
        assertEquals("G722", data.codecName);
        assertEquals(4.25f, data.MOS, 0f);
        assertEquals(1L << 40, data.last_SR_timestamp);
        // result was never set on the source, so 0 is expected.
        assertEquals(0, data.result);
    }
}
