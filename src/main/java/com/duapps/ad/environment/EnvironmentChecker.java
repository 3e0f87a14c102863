/*
 * Decides whether the device environment is acceptable for serving ads, and reports failures
 * through AdStats. A call to checkAndReport or runChecks either keeps a saved flag while the
 * configured interval has not elapsed, or runs isDirectNetwork. That method tries a Wi-Fi proxy
 * test, a search for su on PATH and the nested EmulatorChecker probes, in that order, and stops at
 * the first positive one. The failing code is kept in reportType on the shared singleton, while
 * EmulatorChecker keeps the detail of its last recorded probe for its own report.
 * TcpConnectionCheck parses /proc/net/tcp for the hasAdbInEmulator probe.
 */
package com.duapps.ad.environment;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.duapps.ad.base.AdPrefs;
import com.duapps.ad.core.util.PermissionUtils;
import com.duapps.ad.stats.AdStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 用来检查移动广告可用性的检查器
 */
public class EnvironmentChecker {
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private static volatile EnvironmentChecker instance;
    private Context context;
    /**
     * Tag sent with each report. Only checkAndReport sets it, so calling runChecks directly sends
     * the last stored tag, or null if none was ever stored.
     */
    private String reportTag;
    /**
     * Code of the last failing check: 0 for flagged within the interval, 1 for proxy, 2 for su
     * found, 5 for emulator. A passing run never writes it, so afterwards it still holds the
     * previous failure's code.
     */
    private int reportType;
    /**
     * Static cache for hasSuBinary. Only a true result is reused; a false one leads to a new PATH
     * search on the next call.
     */
    private static boolean suAvailable;

    private EnvironmentChecker(Context context) {
        // Keeps the application context, so passing an Activity does not bind that Activity to the
        // singleton's lifetime.
        this.context = context.getApplicationContext();
    }

    /**
     * The context of the first call builds the instance, and contexts passed to later calls are
     * ignored.
     */
    public static EnvironmentChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (EnvironmentChecker.class) {
                if (instance == null) {
                    instance = new EnvironmentChecker(context);
                }
            }
        }
        return instance;
    }

    /**
     * 检查移动广告的可用性，并将结果上传
     *
     * @return 返回true表示可用，返回false表示不可用；
     */
    public boolean checkAndReport(String reportTag, int pkgInfoFlag) {
        // The tag is stored before the checks run so that the report inside runChecks carries it.
        this.reportTag = reportTag;
        return runChecks(pkgInfoFlag);
    }

    /**
     * Returns true only when the environment passes, and every false result is reported with the
     * current reportType. Example: the flag is set, the last check was at 10000 ms, the interval
     * is 60000 ms and now is 40000 ms. Since 30000 < 60000, the saved verdict stands, reportType
     * becomes 0 and false is returned. At 75000 ms the checks run again.
     */
    public boolean runChecks(int pkgInfoFlag) {
        boolean result = false;
        boolean checkFlagged = isCheckFlagged();
        long currentTime = SystemClock.elapsedRealtime();
        long lastCheckTime = AdPrefs.getLastCheckTime(context);
        long preCheckInterval = AdPrefs.getCheckInterval(context);
        boolean intervalPassed = currentTime - lastCheckTime >= preCheckInterval;
        if (checkFlagged && !intervalPassed) {
            // 标记已设置且仍在检查间隔内，直接判定为不可用
            reportType = 0;
        } else {
            // 重新检查环境结果
            // isDirectNetwork sets reportType for a failing check.
            result = isDirectNetwork();
        }
        if (!result) {
            //检测的结果是不可用，则上传
            AdStats.reportEnvironmentCheck(context, reportType, reportTag, pkgInfoFlag);
        }
        return result;
    }

    /**
     * 是否有权限：android.permission.READ_PHONE_STATE
     */
    private boolean hasPhoneStatePermission() {
        return PermissionUtils.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 是否有权限：android.permission.ACCESS_WIFI_STATE
     */
    public boolean hasWifiStatePermission() {
        return PermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    /**
     * 读取保存的检查标记
     */
    public boolean isCheckFlagged() {
        return AdPrefs.isCheckFlagged(context);
    }

    /**
     * 检测网络环境：
     * 1. 连接Wifi时未配置代理；
     * 2. 无Root环境；
     * 3. 非模拟器环境；
     *
     * @return true表示环境正常
     */
    public boolean isDirectNetwork() {
        // Each check runs only when its AdPrefs switch is on, and the first hit ends the chain. A
        // device with both a Wi-Fi proxy and emulator traces is therefore reported as type 1, and
        // the emulator probes and their report never run. The proxy check also needs
        // ACCESS_WIFI_STATE; without it, the proxy is not examined at all.
        boolean result = false;
        if (AdPrefs.isProxyCheckEnabled(context) && hasWifiStatePermission() && isProxyConfigured()) {
            //1.检测代理，检测WIFI（存在wifi的话，还需要检测wifi状态权限）
            result = false;
            reportType = 1;
        } else if (AdPrefs.isRootCheckEnabled(context) && hasSu()) {
            //2.检测是否root
            result = false;
            reportType = 2;
        } else if (AdPrefs.isEmulatorCheckEnabled(context) && isEmulatorEnvironment()) {
            //3.检测当前是否为模拟器
            result = false;
            reportType = 5;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 是否配置了代理
     */
    public boolean isProxyConfigured() {
        // True only when the active network is Wi-Fi and the JVM property http.proxyHost is
        // non-empty, so a proxy on mobile data is not counted.
        return isWifiConnected(context) && !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    /**
     * 是否手机已经ROOT了
     */
    public boolean hasSu() {
        return hasSuBinary();
    }

    /**
     * 是否是运行在模拟器中
     */
    public boolean isEmulatorEnvironment() {
        // The probes run in the order qemu property, Build fields, pipes, drivers, genyFiles, adb
        // port. Because || stops at the first hit, the detail recorded by that probe is the one
        // later reported.
        boolean result = false;
        EmulatorChecker checker = EmulatorChecker.getInstance(context);
        boolean environmentPassed = !(checker.hasQemuProperty() || checker.hasEmulatorBuild()
                || checker.hasQemuPipes() || checker.hasQemuDrivers()
                || checker.hasGenyFiles() || checker.hasAdbInEmulator());
        // With READ_PHONE_STATE the operator-name test is added, but it is reached only when every
        // probe has passed. Without the permission, the probes alone decide.
        if (hasPhoneStatePermission()) {
            if (!environmentPassed || checker.isOperatorNameAndroid()) {
                result = true;
            }
        } else {
            result = !environmentPassed;
        }
        // hasAdbInEmulator and isOperatorNameAndroid record a detail even when they return false.
        // A report is sent only on a positive result, so such a detail is either replaced by the
        // detecting call or never sent.
        if (result) {
            checker.report();
        }
        return result;
    }

    /**
     * get上报的类型
     */
    public int getReportType() {
        return reportType;
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network gives false, and only TYPE_WIFI counts, so Ethernet and mobile
        // data are both treated as not Wi-Fi.
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 检测是否root
     */
    public static boolean hasSuBinary() {
        if (EnvironmentChecker.suAvailable) {
            return EnvironmentChecker.suAvailable;
        } else {
            EnvironmentChecker.suAvailable = EnvironmentChecker.findSuPath() != null;
            return EnvironmentChecker.suAvailable;
        }
    }

    /**
     * Splits PATH on ':' and returns the first candidate whose file exists, or null if none does.
     * For example, PATH "/sbin:/system/bin" checks "/sbin/su" and then "/system/bin/su". Only
     * existence is tested, not whether the file can be executed.
     */
    private static String findSuPath() {
        String binary = "su";
        String searchLoc = System.getenv("PATH");
        String[] dirs = searchLoc.split(":");
        int count = dirs.length;

        File file;
        for (int i = 0; i < count; ++i) {
            String p = dirs[i];
            p = p + "/" + binary;
            file = new File(p);
            if (file.exists()) {
                return p;
            }
        }
        return null;
    }

    /**
     * Probes for emulator traces. Each probe that finds one records a detail string and a numeric
     * code through setResult, and report sends the last recorded pair. That state belongs to the
     * singleton and is shared by every caller.
     */
    static class EmulatorChecker {
        private static EmulatorChecker instance;
        private Context appContext;

        //结果上报
        private int resultCode; // 上报状态
        private String resultDetail; // 上报描述

        private EmulatorChecker(Context context) {
            this.appContext = context;
        }

        public static EmulatorChecker getInstance(Context context) {
            if (instance == null) {
                synchronized (EmulatorChecker.class) {
                    if (instance == null) {
                        // Keeps the application context of the first caller.
                        instance = new EmulatorChecker(context.getApplicationContext());
                    }
                }
            }
            return instance;
        }

        /**
         * Overwrites the previous pair, so only the most recent detail and code reach report.
         */
        private void setResult(String detail, int code) {
            resultDetail = detail;
            resultCode = code;
        }

        /**
         * 上报检测的结果
         */
        public void report() {
            AdStats.reportEmulatorCheck(appContext, resultCode, resultDetail);
        }

        private static String[] knownEmulatorNumbers = new String[]{
                "15555215554", "15555215556", "15555215558", "15555215560", "15555215562", "15555215564",
                "15555215566", "15555215568", "15555215570", "15555215572", "15555215574", "15555215576",
                "15555215578", "15555215580", "15555215582", "15555215584"
        };

        private static String[] fakeDeviceIds = new String[]{
                "000000000000000", "e21833235b6eef10", "012345678912345"
        };

        private static String[] fakeImsis = new String[]{
                "310260000000000"
        };

        /**
         * Paths whose mere existence counts as a hit in hasQemuPipes, which records code 1.
         */
        private static String[] qemuPipes = new String[]{
                "/dev/socket/qemud", "/dev/qemu_pipe"
        };

        /**
         * Checked by hasGenyFiles; the first existing path records code 3.
         */
        private static String[] genyFiles = new String[]{
                "/dev/socket/genyd", "/dev/socket/baseband_genyd"
        };

        /**
         * Substrings searched for by hasQemuDrivers in the start of /proc/tty/drivers and
         * /proc/cpuinfo.
         */
        private static String[] qemuDrivers = new String[]{
                "goldfish"
        };

        private static EnvironmentChecker.SystemPropertyEntry[] qemuProperties = new EnvironmentChecker.SystemPropertyEntry[]{
                new EnvironmentChecker.SystemPropertyEntry("init.svc.qemud", null),
                new EnvironmentChecker.SystemPropertyEntry("init.svc.qemu-props", null),
                new EnvironmentChecker.SystemPropertyEntry("qemu.hw.mainkeys", null),
                new EnvironmentChecker.SystemPropertyEntry("qemu.sf.fake_camera", null),
                new EnvironmentChecker.SystemPropertyEntry("qemu.sf.lcd_density", null),
                new EnvironmentChecker.SystemPropertyEntry("ro.bootloader", "unknown"),
                new EnvironmentChecker.SystemPropertyEntry("ro.bootmode", "unknown"),
                new EnvironmentChecker.SystemPropertyEntry("ro.hardware", "goldfish"),
                new EnvironmentChecker.SystemPropertyEntry("ro.kernel.android.qemud", null),
                new EnvironmentChecker.SystemPropertyEntry("ro.kernel.qemu.gles", null),
                new EnvironmentChecker.SystemPropertyEntry("ro.kernel.qemu", "1"),
                new EnvironmentChecker.SystemPropertyEntry("ro.product.device", "generic"),
                new EnvironmentChecker.SystemPropertyEntry("ro.product.model", "sdk"),
                new EnvironmentChecker.SystemPropertyEntry("ro.product.name", "sdk"),
                new EnvironmentChecker.SystemPropertyEntry("ro.serialno", null)
        };

        private static int threshold = 5;

        /**
         *检查是否是虚拟机qemu
         *
         */
        public boolean hasQemuPipes() {
            String[] pipes = qemuPipes;
            int count = pipes.length;

            // Stops at the first existing path, so the recorded detail names that path.
            for (int i = 0; i < count; ++i) {
                String pipe = pipes[i];
                if (new File(pipe).exists()) {
                    setResult("hasPipes " + pipe, 1);
                    return true;
                }
            }

            return false;
        }

        public boolean hasGenyFiles() {
            String[] files = genyFiles;
            int count = files.length;
            for (int i = 0; i < count; ++i) {
                String pipe = files[i];
                if (new File(pipe).exists()) {
                    setResult("hasGenyFiles " + pipe, 3);
                    return true;
                }
            }
            return false;
        }

        public boolean hasQemuDrivers() {
            File[] driverFiles = new File[]{new File("/proc/tty/drivers"), new File("/proc/cpuinfo")};
            int fileCount = driverFiles.length;

            for (int i = 0; i < fileCount; ++i) {
                File file = driverFiles[i];
                // A missing or unreadable file is skipped, and the next one is tried.
                if (file.exists() && file.canRead()) {
                    byte[] data = new byte[1024];

                    try {
                        InputStream in = new FileInputStream(file);
                        // A single read fills at most 1024 bytes and may return fewer, so text
                        // past that point is never searched. If the read fails, the buffer stays
                        // all zero bytes and cannot match.
                        in.read(data);
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Decodes with the platform default charset. Unfilled bytes become NUL
                    // characters, which do not affect indexOf.
                    String content = new String(data);
                    String[] drivers = qemuDrivers;
                    int driverCount = drivers.length;

                    for (int j = 0; j < driverCount; ++j) {
                        String driver = drivers[j];
                        if (content.indexOf(driver) != -1) {
                            setResult("hasQEmuDrivers " + driver, 4);
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        public boolean hasEmulatorBuild() {
            // Tests the fields in the order BOARD, BRAND, DEVICE, MODEL, PRODUCT, HARDWARE using
            // exact, case-sensitive matches, and records only the first hit with code 8. For
            // example, BRAND "generic" gives the detail "hasEmulatorBuild BRAND:generic".
            boolean result = true;
            String BOARD = Build.BOARD;
            String BRAND = Build.BRAND;
            String DEVICE = Build.DEVICE;
            String HARDWARE = Build.HARDWARE;
            String MODEL = Build.MODEL;
            String PRODUCT = Build.PRODUCT;
            StringBuilder builder = new StringBuilder("hasEmulatorBuild ");
            if (BOARD.compareTo("unknown") == 0) {
                setResult(builder.append("BOARD" + ":" + BOARD).toString(), 8);
            } else if (BRAND.compareTo("generic") == 0) {
                setResult(builder.append("BRAND" + ":" + BRAND).toString(), 8);
            } else if (DEVICE.compareTo("generic") == 0) {
                setResult(builder.append("DEVICE" + ":" + DEVICE).toString(), 8);
            } else if (MODEL.compareTo("sdk") == 0) {
                setResult(builder.append("MODEL" + ":" + MODEL).toString(), 8);
            } else if (PRODUCT.compareTo("sdk") == 0) {
                setResult(builder.append("PRODUCT" + ":" + PRODUCT).toString(), 8);
            } else if (HARDWARE.compareTo("goldfish") == 0) {
                setResult(builder.append("HARDWARE" + ":" + HARDWARE).toString(), 8);
            } else {
                result = false;
            }
            return result;
        }

        public boolean isOperatorNameAndroid() {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String szOperatorName = telephonyManager.getNetworkOperatorName();
            boolean result = false;
            // A null operator name also counts as a hit, and the detail is recorded with code 9
            // whether or not it matches.
            if (szOperatorName == null || szOperatorName.equalsIgnoreCase("android")) {
                result = true;
            }
            setResult("isOperatorNameAndroid " + szOperatorName, 9);
            return result;
        }

        public boolean hasAdbInEmulator() {
            boolean adbFound = false;
            try {
                // The result is recorded with code 10 even when it is false. Any exception
                // escaping the port scan is printed and treated as no match.
                adbFound = TcpConnectionCheck.hasAdbPortOpen();
                setResult("hasAdbInEmulator " + adbFound, 10);
                return adbFound;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        public boolean hasQemuProperty() {
            //ro.kernel.qemu is set to 1 in the emulator
            String value = getSystemProperty(appContext, "ro.kernel.qemu");
            boolean isQemu = false;
            // isEmpty guards against a null from getSystemProperty, and only the exact string "1"
            // counts.
            if (!TextUtils.isEmpty(value) && value.equals("1")) {
                isQemu = true;
            }

            if (isQemu) {
                setResult("hasQEmu " + value, 11);
            }
            return isQemu;
        }

        /**
         * SystemProperties is not public API, so it is reached by reflection.
         * IllegalArgumentException from the call is rethrown unchanged; any other failure of the
         * lookup or the call gives null.
         */
        public static String getSystemProperty(Context context, String key) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                Class<?> systemProperties = classLoader.loadClass("android.os.SystemProperties");
                Method get = systemProperties.getMethod("get", new Class[]{String.class});
                Object[] params = new Object[1];
                params[0] = key;
                // The receiver argument of invoke is ignored for a static method, so passing the
                // Class object works.
                return (String) get.invoke(systemProperties, params);
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Name and value pair used to build the qemuProperties table in EmulatorChecker.
     */
    static class SystemPropertyEntry {
        public String name;
        public String defaultValue;

        public SystemPropertyEntry(String name, String defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }
    }

    static class TcpConnectionCheck {
        /**
         * 在/proc/net/tcp中查找第一个本地地址为0的端口，再看是否有其他非0地址的连接使用同一端口
         */
        public static boolean hasAdbPortOpen() throws IOException {
            boolean found = false;
            BufferedReader reader = null;
            try {
                // The reader uses a 1000-character buffer, and the first readLine discards the
                // column header line.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/net/tcp")), 1000);
                reader.readLine();

                ArrayList<TcpEntry> entries = new ArrayList<>();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Splitting on \W+ turns the line's leading spaces into an empty tokens[0].
                    // Then tokens[1] is the slot number, tokens[2] the local IPv4 address in hex
                    // and tokens[3] the local port. As a result, TcpEntry stores the local address
                    // in localPort and the local port in remoteAddress. A line with fewer than 15
                    // tokens throws, which ends the whole scan with false.
                    entries.add(EnvironmentChecker.TcpConnectionCheck.TcpEntry.parse(line.split("\\W+")));
                }

                // Closing here and again in finally is harmless, because a second close on a
                // BufferedReader has no effect.
                reader.close();
                int port = -1;
                // Only the first entry whose local address is zero is used. Example:
                // "00000000:0050" gives localPort 0 and remoteAddress 0x50 = 80, so port becomes
                // 80. Any entry with a non-zero local address on port 80 then sets found.
                for (TcpEntry entry : entries) {
                    if (entry.localPort == 0L) {
                        port = entry.remoteAddress;
                        break;
                    }
                }

                if (port != -1) {
                    for (TcpEntry entry : entries) {
                        if (entry.localPort != 0L && entry.remoteAddress == port) {
                            found = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Parse and read errors are printed and leave found false. An IOException from the
                // close in finally still propagates to the caller.
                e.printStackTrace();
            } catch (Throwable e) {
                // Throwables that are not Exceptions, such as Errors, are rethrown unchanged.
                throw sneakyThrow(e);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
            return found;
        }

        /**
         * The cast to T is erased, so the original throwable is thrown without being wrapped or
         * declared. The return type exists only so that callers can write "throw sneakyThrow(e)".
         */
        private static <T extends java.lang.Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static class TcpEntry {
            public int localAddress;
            public long localPort;
            public int remoteAddress;

            static TcpConnectionCheck.TcpEntry parse(String[] tokens) {
                // Skips the empty tokens[0] created by leading spaces and passes the next fourteen
                // tokens.
                return new TcpConnectionCheck.TcpEntry(tokens[1], tokens[2], tokens[3], tokens[4], tokens[5],
                        tokens[6], tokens[7], tokens[8], tokens[9], tokens[10], tokens[11], tokens[12], tokens[13], tokens[14]);
            }

            public TcpEntry(String localAddress, String localPort, String remoteAddress, String isListening,
                            String txQueue, String rxQueue, String unused1, String unused2, String unused3,
                            String buggyTimer, String uid, String timeout, String probes, String extra) {
                // Only the first three arguments are parsed, each as hexadecimal; the other eleven
                // are ignored.
                this.localAddress = Integer.parseInt(localAddress, 16);
                this.localPort = Long.parseLong(localPort, 16);
                this.remoteAddress = Integer.parseInt(remoteAddress, 16);
            }
        }
    }
}
