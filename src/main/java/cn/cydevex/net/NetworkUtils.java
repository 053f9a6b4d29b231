/*
 * Stateless static helpers that answer connectivity and address questions by querying Android
 * system services through the given context. Each method returns null or false when the service or
 * its info is missing, rather than throwing, and logs what it finds through Logger. Connectivity
 * checks read NetworkInfo from ConnectivityManager, address helpers read DhcpInfo from
 * WifiManager, and getLocalIpAddress walks the Java network interfaces without any Android
 * service.
 */
package cn.cydevex.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;

import cn.cydevex.util.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * various tools to get network status:
 * 1. check if network is connected currently or not.
 * 2. open wireless settings pane.
 * 3. get current active network type.
 * 4. get local, wifi and broadcast ip addresses.
 */
public class NetworkUtils {


    /**
     * get the first non-loopback local ip address.
     */
    public static String getLocalIpAddress() {
        try {
            // Walks each interface and then each of its addresses, returning the first
            // non-loopback one in enumeration order; no address family is filtered, so the result
            // may be an IPv6 address.
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        Logger.verbose(ip);
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while listing interfaces is logged and ends the search with a null
            // result.
            Logger.warn(ex.toString());
        }
        // Reached when no interface has a non-loopback address, or after an exception.
        return null;
    }

    /**
     * get wifi ip address.
     */
    public static String getWifiIpAddress(Context context) {
        String ip = null;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return ip;
        }

        DhcpInfo info = wifiManager.getDhcpInfo();
        if (info == null) {
            return ip;
        }

        ip = Formatter.formatIpAddress(info.ipAddress);
        Logger.verbose("ip: " + ip);

        return ip;
    }

    /**
     * get broadcast address.
     */
    public static String getBroadcastAddress(Context context) {
        String broadcast = null;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return broadcast;
        }

        DhcpInfo info = wifiManager.getDhcpInfo();
        if (info == null) {
            return broadcast;
        }

        broadcast = Formatter.formatIpAddress(info.ipAddress | ~info.netmask);

        Logger.verbose("ip: " + Formatter.formatIpAddress(info.ipAddress) + ", broadcast ip: " + broadcast);

        return broadcast;
    }


    /**
     * get current active network type.
     * @param ctx context
     * @return type name of the connected active network, or null
     */
    public static String getActiveNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logger.warn("get CONNECTIVITY_SERVICE failed");
            return null;
        }

        // A type name is returned only when the active network is connected; a missing active
        // network or one that is merely connecting yields null.
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (net != null && net.isConnected()) {
            Logger.verbose(net.getTypeName() + " net is connected");
            return net.getTypeName();
        }

        return null;
    }

    /**
     * @return true if any network is available
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logger.warn("get CONNECTIVITY_SERVICE failed");
            return false;
        }

        NetworkInfo net = cm.getActiveNetworkInfo();
        // The first test uses isAvailable, not isConnected, so an active network that is available
        // but not yet connected already counts as true.
        if (net != null && net.isAvailable()) {
            Logger.verbose(net.getTypeName() + " net is connected");
            return true;
        }

        // Fallback for when there is no usable active network: any network reporting connected
        // makes the result true.
        NetworkInfo[] nets = cm.getAllNetworkInfo();
        if (nets != null) {
            for (NetworkInfo i : nets) {
                if (i.isConnected()) {
                    Logger.verbose(i.getTypeName() + " net is connected");
                    return true;
                }
            }
        }

        Logger.verbose("no net is connected");
        return false;
    }


    /**
     * @return true if any network is connecting.
     */
    public static boolean isNetworkConnecting(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logger.warn("get CONNECTIVITY_SERVICE failed");
            return false;
        }

        NetworkInfo[] nets = cm.getAllNetworkInfo();
        if (nets != null) {
            // Only the CONNECTING state counts; a network already CONNECTED does not make this
            // return true.
            for (NetworkInfo net : nets) {
                Logger.verbose("type: " + net.getTypeName() + ", state: " + net.getState());
                if (NetworkInfo.State.CONNECTING == net.getState()) {
                    Logger.verbose(net.getTypeName() + " isConnectedOrConnecting");
                    return true;
                }
            }
            Logger.verbose("all net is disconnected");
            return false;
        } else {
            Logger.warn("getAllNetworkInfo failed");
            return false;
        }

    }


    /**
     * @param ctx context
     * @return true if wifi is connected.
     */
    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logger.warn("get CONNECTIVITY_SERVICE failed");
            return false;
        }

        NetworkInfo[] nets = cm.getAllNetworkInfo();
        if (nets != null) {
            // The first TYPE_WIFI entry decides the result; later wifi entries are never checked,
            // and false is returned when no wifi entry exists.
            for (NetworkInfo net : nets) {
                Logger.verbose("type: " + net.getType() + ", isConnected: " + net.isConnected());
                if (ConnectivityManager.TYPE_WIFI == net.getType()) {
                    return net.isConnected();
                }
            }
        } else {
            Logger.warn("getAllNetworkInfo failed");
            return false;
        }

        return false;
    }

    /**
     * @return true if wifi is connecting.
     */
    public static boolean isWifiConnecting(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logger.warn("get CONNECTIVITY_SERVICE failed");
            return false;
        }

        NetworkInfo[] nets = cm.getAllNetworkInfo();
        if (nets != null) {
            for (NetworkInfo net : nets) {
                Logger.verbose("type: " + net.getType() + ", state: " + net.getState());
                // As in isWifiConnected, only the first wifi entry is inspected, and only its
                // CONNECTING state gives true.
                if (ConnectivityManager.TYPE_WIFI == net.getType()) {
                    return NetworkInfo.State.CONNECTING == net.getState();
                }
            }
        } else {
            Logger.warn("getAllNetworkInfo failed");
            return false;
        }

        return false;
    }


    /**
     * open wireless settings.
     */
    public static void openWirelessSettings(Context ctx) {
        Intent i;
        // Honeycomb and later use the public wireless-settings action; older releases address the
        // Settings app's wireless screen directly by component name with ACTION_VIEW.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            i = new Intent();
            i.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
            i.setAction(Intent.ACTION_VIEW);
        }

        // Any exception from startActivity, such as when no activity handles the intent, is
        // printed and dropped, so callers get no sign that the screen did not open.
        try {
            ctx.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
