/*
 * Static helpers that read device details and build Android messages: the MAC and IP address of a
 * network interface, the CPU temperature and kernel version from system files, a tagged Message
 * for a Handler, and a longer copy of a short array. A static enabled flag starts true; disable()
 * switches it off and isEnabled() reports it. The network and file readers swallow their
 * exceptions and fall back to a default value.
 */
package com.jalterex.utilslibrary;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

public class ArrayUtils {
    private static boolean enabled;

    static {
        enabled = true;
    }

    public ArrayUtils() {
    }

    /**
     * Obtains the message from the handler's pool and hands it to setServiceName, so the name
     * travels in the message's data Bundle.
     */
    public static Message createServiceMessage(Handler handler, String serviceName) {
        Message message = handler.obtainMessage();
        ArrayUtils.setServiceName(message, serviceName);
        return message;
    }

    /**
     * A null iface takes the first interface listed; otherwise names match ignoring case. Bytes
     * print as two-digit upper-case hex joined by colons, e.g. bytes 0A 1B 2C give "0A:1B:2C".
     * Returns "" when no interface matches, when the match has no hardware address, or on any
     * exception.
     */
    public static String getMacAddress(String iface) {
        String macAddress = "";
        try {
            ArrayList arrayList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (Object o : arrayList) {
                NetworkInterface networkInterface = (NetworkInterface) o;
                if (iface == null || networkInterface.getName().equalsIgnoreCase(iface)) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < macBytes.length; ++i) {
                        sb.append(String.format("%02X:", macBytes[i]));
                    }
                    // Drops the trailing colon left by the loop; skipped for a zero-length
                    // address.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    macAddress = sb.toString();
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return macAddress;
    }

    /**
     * Returns the first non-loopback address of the requested family across all interfaces, or ""
     * when there is none or on an exception. An address counts as IPv4 when its text lacks
     * character 58; IPv6 text is cut at the first character 37, if any, then upper-cased.
     */
    public static String getIpAddress(boolean useIPv4) {
        String ipAddress = "";
        try {
            ArrayList arrayList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (Object o : arrayList) {
                NetworkInterface networkInterface = (NetworkInterface) o;
                ArrayList addressList = Collections.list(networkInterface.getInetAddresses());
                for (Object address : addressList) {
                    InetAddress networkAddress = (InetAddress) address;
                    if (networkAddress.isLoopbackAddress()) continue;
                    String sAddr = networkAddress.getHostAddress();
                    boolean isIPv4 = sAddr.indexOf(58) < 0;
                    if (useIPv4) {
                        if (!isIPv4) continue;
                        return sAddr;
                    }
                    if (isIPv4) continue;
                    int delim = sAddr.indexOf(37);
                    return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();

                }

            }
        } catch (Exception ignored) { }
        return "";
    }

    public static void disable() {
        enabled = false;
    }

    /**
     * Replaces the message's whole data Bundle with one that holds only the name under
     * "imager-service".
     */
    public static void setServiceName(Message message, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("imager-service", name);
        message.setData(bundle);
    }

    /**
     * size must be at least inputArray.length or System.arraycopy throws; slots past the copied
     * values are zero.
     */
    public static short[] resizeShortArray(short[] inputArray, int size) {
        short[] returnArray = new short[size];
        System.arraycopy(inputArray, 0, returnArray, 0, inputArray.length);
        return returnArray;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static float getCpuTemperature() {
        String temperatureString = "0.0";
        try {
            FileInputStream fileInputStream = new FileInputStream("/sys/devices/virtual/thermal/thermal_zone0/temp");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
            temperatureString = reader.readLine();
            reader.close();
        } catch (Exception ignored) {
        }
        // The value read is divided by 1000, so a line of "42000" gives 42.0; when the read
        // throws, the "0.0" default gives 0.0.
        float temperature = Float.parseFloat(temperatureString) / 1000.0f;
        return temperature;
    }

    public static String getKernelVersion() {
        String version = "N/A";
        try {
            FileInputStream fileInputStream = new FileInputStream("/proc/version");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
            // String.valueOf turns a null line from an empty file into the text "null".
            version = String.valueOf(reader.readLine());
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


}
