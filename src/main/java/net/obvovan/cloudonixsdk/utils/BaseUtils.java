package net.obvovan.cloudonixsdk.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class BaseUtils {
    // True once any non-loopback IPv4 address is found.
    public static boolean isIPv4() {
        try {
            List<NetworkInterface> interfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // IPv6 host addresses contain ':', IPv4 ones never do.
                        if (sAddr.indexOf(':') < 0) return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Also reached when there are no non-loopback IPv4 addresses or when the interface lookup
        // throws.
        return false;
    }
}
