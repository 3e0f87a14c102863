/*
 * Gathers device, locale, network and root facts as plain values, many of them strings with an
 * empty-string fallback. The static context set by init serves the Android ID, operator code and
 * MAC address lookups. The carrier name instead takes its context from MobileSDKInitalCache, so
 * both must be set up before use. The VPN and proxy checks feed currentNetworkConfig, and a fixed
 * set of source labels backs isMoneyUser.
 */
package com.evsavel.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evsavel.gameservice.base.MobileSDKInitalCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

/**
 * Device related helpers.
 */
public class DeviceHelper {

    private static boolean sEmulatorChecked = false;
    private static boolean sIsEmulator = false;
    /**
     * Application context stored by init. currentAndroidID reads it without a guard, so that
     * method throws NullPointerException until init has run, while the operator-code and MAC
     * lookups catch the failure and return an empty string.
     */
    private static Context sAppContext;
    private static Set<String> categorySet = new HashSet<>();

    static {
        // Exact, case-sensitive source labels that isMoneyUser matches; the set is filled once
        // when the class loads.
        categorySet.add("Facebook Ads");
        categorySet.add("social_share");
        categorySet.add("SocialShare");
        categorySet.add("Non-organic");
        categorySet.add("SelfTraffic");
    }

    public static void init(Context applicationContext) {
        sAppContext = applicationContext;
    }

    public static int currentIntTimeZone() {
        // The raw offset in milliseconds is divided by one hour with integer division, so daylight
        // saving is ignored and the result truncates toward zero: UTC+5:30 gives 19800000 /
        // 3600000 = 5, and UTC-3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
    }

    public static String currentCountry() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Falls back to US only when the locale reports null.
        return country == null ? "US" : country;
    }

    public static String currentDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (manufacturer == null) {
            manufacturer = "";
        }
        if (model == null) {
            model = "";
        }
        // The prefix check is case-sensitive. Manufacturer Google with model Pixel 7 becomes
        // Google Pixel 7, while a model that already begins with the manufacturer name is returned
        // unchanged.
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }

        return model;
    }

    // Fetch carrier info from telephony service
    public static String currentCarrierName() {
        String carrierName = "";
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) MobileSDKInitalCache.getInstance().getCtx().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            // When Wi-Fi is connected the operator name is left empty. Any exception, such as a
            // null NetworkInfo or a missing service, also yields an empty string.
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifi.isConnected()) {
                carrierName = "";
            } else {
                TelephonyManager telephonyManager =
                        (TelephonyManager) MobileSDKInitalCache.getInstance().getCtx().getSystemService(Context.TELEPHONY_SERVICE);
                carrierName = telephonyManager.getNetworkOperatorName();
                if (carrierName == null) {
                    carrierName = "";
                }
            }
        } catch (Exception e) {
            carrierName = "";
        }
        return carrierName;
    }

	/**
     * VPN or PPP network.
	 */
	public static boolean checkForVPNConnectivity() {
		//Collecting statistics information
		HashMap<String,String> stats = new HashMap<>();
		// Only interface names are checked, not addresses or state. The first name that contains
		// ppp or tap, or equals tun0, returns true; a SocketException while listing interfaces
		// returns false.
		try {
			Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (enumNetworkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
				String name = networkInterface.getName();
				if (name == null) {
					name = "";
				}
				if (name.contains("ppp") || name.equals("tun0") || name.contains("tap")) {
					stats.put("isVPN", "YES");
					return true;
				}
			}
		} catch (SocketException e) {
			Log.e("checkForVPNConnectivity", "getNetworkInterfaces failed.");
			stats.put("isVPN", "ERROR");
			return false;
		}

		stats.put("isVPN", "NO");
		return false;
	}

	/**
	 * http proxy.
	 * ftp proxy, https proxy.
	 */
    private static boolean checkOverProxyServer() {
		//Collecting statistics information
		HashMap<String,String> stats = new HashMap<>();

        Properties prop = System.getProperties();
        String httpProxyHost = prop.getProperty("http.proxyHost");
        String httpsProxyHost = prop.getProperty("https.proxyHost");
        String ftpProxyHost = prop.getProperty("ftp.proxyHost");
        String socksProxyHost = prop.getProperty("socksProxyHost");

        // Any one of the four JVM proxy properties being set, whatever its value, counts as a
        // proxy.
        if (httpProxyHost == null && httpsProxyHost == null
				&& ftpProxyHost == null && socksProxyHost == null) {
			stats.put("isProxy", "NO");
            return false;
        } else {
			stats.put("isProxy", "YES");
			return true;
        }
    }

    /**
     * Networking configuration. VPN, proxy.
     */
    public static String currentNetworkConfig() {
        boolean useVPN = checkForVPNConnectivity();
        boolean useProxy = checkOverProxyServer();
        String netConfig = "Without_NetHelper";
        // There are four outcomes: VPN&Proxy, VPN, Proxy, or Without_NetHelper when neither check
        // fires.
        if (useVPN && useProxy) {
            netConfig = "VPN&Proxy";
        } else if (useVPN) {
            netConfig = "VPN";
        } else if (useProxy) {
            netConfig = "Proxy";
        }
        return netConfig;
    }

    public static String systemType() {
        // Reads the JVM os.version property, which on Android reports the kernel version rather
        // than the release; null becomes an empty string.
        String sysType = System.getProperty("os.version");
        if (sysType == null) {
            sysType = "";
        }
        return sysType;
    }

    public static String systemVersion() {
        String sysVersion = Build.VERSION.RELEASE;
        if (sysVersion == null) {
            sysVersion = "";
        }
        return sysVersion;
    }

    public static boolean isRooted() {
        // Test-signed build, known su binaries, or a "which su" hit.
        String tags = Build.TAGS;
        // Returns at the first positive check, so the process below is spawned only when the tag
        // test and every file probe have failed.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }

        String[] possibleRootPaths = new String[]{"/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"};
        for (String path : possibleRootPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        Process process = null;
        try {
            // Any output line from which counts as rooted. A failure to start or read the process
            // is caught as Throwable and counts as not rooted, and a started process is destroyed
            // in the finally block.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static String currentTelephonyDeviceId() {
        return "";
    }

    @SuppressLint("NewApi")
    public static String currentSerialNumber() {
        String serial = "";
        try {
            // Build.SERIAL is read inside a try, so any exception leaves the empty default.
            serial = Build.SERIAL;
        } catch (Exception e) {
            // ignored.
        }
        return serial;
    }

    @SuppressWarnings("deprecation")
    public static String currentAndroidID() {
        return Settings.Secure.getString(sAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String currentProduct() {
        String product = "";
        try {
            product = Build.PRODUCT;
            if (null == product) {
                product = "";
            }
        } catch (Exception e) {
            // ignore.
        }

        return product;
    }

    public static String isEmulator() {
        return "unkown";
    }

    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false; otherwise the result is the active
        // network's isAvailable flag.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean isMoneyUser(String source) {
        // money category or user.
        for (String category : categorySet) {
            // Exact equals match against the five labels; a null source never matches, so the
            // method returns false.
            if (category.equals(source)) {
                return true;
            }
        }

        return false;
    }

    public static String currentTimeZone() {
        String timeZoneInfo = TimeZone.getDefault().getID();
        // Default zone ID, with a fixed fallback zone used only when the ID is null.
        if (null == timeZoneInfo) {
            timeZoneInfo = "America/Los_Angeles";
        }

        return timeZoneInfo;
    }



    public static String currentNetworkMCCInfo() {
        String ret = "";

        try {
            ConnectivityManager manager =
                    (ConnectivityManager) sAppContext.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean wifiConnected = wifi.isConnected();

            if (wifiConnected) {
                ret = "";
            } else {
                TelephonyManager telephonyManager =
                        (TelephonyManager) sAppContext.getSystemService(
                                Context.TELEPHONY_SERVICE);
                // TelephonyManager returns the numeric MCC plus MNC operator code. On Wi-Fi, or on
                // any exception, the method returns an empty string instead.
                ret = telephonyManager.getNetworkOperator();
                if (null == ret) {
                    ret = "";
                }
            }
        } catch (Exception e) {

        }

        return ret;
    }

    // For Advertiser ID.
    public static String currentVenderId() {
        return "";
    }

    public static String currentCpuInfo() {
        String cpuInfo = "";

        try {
            // Build.CPU_ABI gives the primary ABI name; null or an exception becomes an empty
            // string.
            cpuInfo = Build.CPU_ABI;
            if (null == cpuInfo) {
                cpuInfo = "";
            }
        } catch (Exception e) {
            cpuInfo = "";
        }

        return cpuInfo;
    }

    public static String currentMacAddr() {
        String macAddr = "";

        try {
            WifiManager wifiManager = (WifiManager) sAppContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // There is no null guard on the returned address, so a null from getMacAddress is
            // passed through; exceptions give an empty string.
            macAddr = wifiInfo.getMacAddress();
        } catch (Exception e) {
        }

        return macAddr;
    }

    public static String currentIMEI() {
        return "";
    }
}
