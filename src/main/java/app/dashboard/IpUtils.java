/*
 * Finds a local address of the device by walking its network interfaces in the order the system
 * lists them.
 */
package app.dashboard;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device's own address, used when the public address can't be had. */
public class IpUtils {

    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    // Takes the first non-loopback address of the wanted family: IPv4 when useIPv4
                    // is true, otherwise any non-IPv4 address, such as IPv6.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no interface has such an address or the walk threw, so callers get an empty
        // string rather than null.
        return "";
    }

    public static String getFallbackIp(boolean useIPv4) {
        return getIpAddress(useIPv4);
    }
}
