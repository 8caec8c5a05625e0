/*
 * Builds one process-wide analytics client and uses it to report the printer's serial number,
 * model and current local IP. init creates the single instance once. The constructor optionally
 * calls com.huawei.a.k.a_2.a, fills serverConfig and secondaryConfig through initConfigs, then
 * passes both to the b_2 builder. reportDeviceInfo later uses the context kept from construction
 * to find an IP through getLocalIp, which chooses a lookup by the active network type. It then
 * passes the values to analyticsClient. getInstance returns null until init has run.
 */
package com.huawei.cv80.printer_huawei.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.huawei.a.j.a_2;
import com.huawei.a.j.b_2;
import com.huawei.cv80.printer_huawei.util.DebugLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedHashMap;

public class HiAnalyticHandler {
    private static final String TAG = "HiAnalyticHandler";

    /**
     * Holds the one instance; it is set only by init and never cleared, so every later init
     * returns it.
     */
    private static HiAnalyticHandler instance = null;
    private Context context = null;
    private a_2 serverConfig = null;
    private a_2 secondaryConfig = null;
    private b_2 analyticsClient = null;

    private HiAnalyticHandler(final Context context, boolean needInitSdk) {
        this.context = context;
        if (needInitSdk) {
            com.huawei.a.k.a_2.a(this.context);
        }

        // Must run before the builder chain, which reads serverConfig and secondaryConfig; without
        // it both would still be null when passed in.
        initConfigs("https://metrics1.data.hicloud.com:6447", "6447");

        analyticsClient = new b_2
                .a_2(this.context)
                .b(serverConfig)
                .a(secondaryConfig)
                .a("HiAnalyticHandler");

        // The result of the builder chain is the only source of the client, and reportDeviceInfo
        // refuses to report while it is null.
        if (analyticsClient == null) {
            DebugLog.error(TAG, "HiAnalyticsInstance create failed!");
        } else {
            DebugLog.info(TAG, "HiAnalyticsInstance create done");
        }
    }

    /**
     * Only the first call uses context and needInitSdk; later calls log a warning and return the
     * existing instance, so a different context or flag passed then is ignored.
     */
    public static HiAnalyticHandler init(Context context, boolean needInitSdk) {
        if (instance != null) {
            DebugLog.warn(TAG, "HiAnalyticsInstance already init");
        } else {
            instance = new HiAnalyticHandler(context, needInitSdk);
        }

        return instance;
    }

    /**
     * Returns null, after logging, when init has not run yet, so callers must check before use.
     */
    public static HiAnalyticHandler getInstance() {
        if (instance == null) {
            DebugLog.error(TAG, "HiAnalyticsInstance not init!");
        }

        return instance;
    }

    /**
     * Returns 0 once the values have been handed to analyticsClient, and -1 when the instance or
     * the client is missing. The IP may be null when no address was found, and that null goes into
     * the map as is.
     */
    public int reportDeviceInfo(String deviceSn) {
        int ret = -1;
        if (instance == null) {
            DebugLog.error(TAG, "HiAnalyticsInstance not init!");
        } else {
            String deviceIp = getLocalIp(context);
            DebugLog.info(TAG, "Push info - SN: " + deviceSn + ", IP: " + deviceIp);

            // LinkedHashMap keeps the keys in insertion order: device_sn, device_model, device_ip.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("device_sn", deviceSn);
            params.put("device_model", "CV80");
            params.put("device_ip", deviceIp);

            if (analyticsClient == null) {
                DebugLog.error(TAG, "Unexpected null instance, need init first");
            } else {
                // The map goes in under the name Printer_PSI with first argument 0, and a(0)
                // follows right after it with the same first argument.
                analyticsClient.a(0, "Printer_PSI", params);
                DebugLog.info(TAG, "onReport...");
                analyticsClient.a(0);

                ret = 0;
            }
        }

        return ret;
    }

    /**
     * serverConfig gets the endpoint, the second argument and three fixed flags (false, false,
     * true); secondaryConfig gets the endpoint alone.
     */
    private void initConfigs(String url, String startTime) {
        serverConfig = new a_2.a_3()
                .b(url)
                .a(startTime)
                .c(false)
                .a(false)
                .b(true)
                .a();

        secondaryConfig = new a_2.a_3()
                .b(url)
                .a();
    }

    /**
     * Mobile scans the interfaces for the first non-loopback IPv4 address, Wi-Fi converts
     * WifiManager's integer address, and Ethernet uses getFirstIpv4Address. Any other type, no
     * active network, a missing service or a mobile scan that finds nothing leaves ip null, and
     * null is returned.
     */
    private static String getLocalIp(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String ip = null;

        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                DebugLog.info(TAG, "Connect type: Mobile");
                try {
                    Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces();
                    // The label lets the inner loop stop both loops at the first match, so later
                    // interfaces are not examined.
                    search:
                    while (en.hasMoreElements()) {
                        NetworkInterface intf = en.nextElement();
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()
                                    && inetAddress instanceof Inet4Address) {
                                ip = inetAddress.getHostAddress();
                                break search;
                            }
                        }
                    }
                } catch (SocketException e) {
                    DebugLog.info(TAG, "Get IP failed");
                    e.printStackTrace();
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                DebugLog.info(TAG, "Connect type: WiFi");
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    ip = intToIp(wifiManager.getConnectionInfo().getIpAddress());
                }
            } else if(networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                DebugLog.info(TAG, "Connect type: Ethernet");
                ip = getFirstIpv4Address();
            }
        }

        if (ip == null) {
            DebugLog.info(TAG, "Cannot get IP because null service or not connected");
        }

        return ip;
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * Runs the same scan as the mobile branch but stops through the done flag instead of a label.
     * Unlike getLocalIp it never returns null: no match, or a SocketException, yields 0.0.0.0.
     */
    private static String getFirstIpv4Address() {
        String ip = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            boolean done = false;
            while (en.hasMoreElements() && !done) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements() && !done){
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress();
                        done = true;
                    }
                }
            }
        } catch (SocketException ex) {
            DebugLog.error(TAG, "GetLocalIP failed");
            ex.getStackTrace();
        }

        if(ip!= null){
            return ip;
        }else{
            return "0.0.0.0";
        }
    }
}
