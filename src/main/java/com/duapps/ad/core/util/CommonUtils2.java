/*
 * Gathers static helpers used across the ad code: a table-driven Base64-style encoder, hex, SHA-1
 * and MD5 digests, GZIP compression, hex-string decryption through CipherUtils, package and
 * network checks, and reflection lookups. Many helpers swallow exceptions and fall back to false,
 * null, an empty string or a default list, so callers must check results rather than expect
 * exceptions. Browser package names come from JSON held by AdPrefs when it is usable, otherwise
 * from a built-in list.
 */
package com.duapps.ad.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.duapps.ad.base.AdPrefs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * utils
 */
public class CommonUtils2 {

    /**
     * Sixty-four entries, one per possible 6-bit value, so every index computed in
     * customBase64Encode is in range.
     */
    private final static byte encodeTable[] = {0x30, 0x4B, 0x61, 0x6A, 0x44, 0x37, 0x41, 0x5A, 0x63, 0x46, 0x32, 0x51, 0x6E, 0x50, 0x72, 0x35, 0x66, 0x77, 0x69,
            0x48, 0x52, 0x4E, 0x79, 0x67, 0x6D, 0x75, 0x70, 0x55, 0x54, 0x49, 0x58, 0x78, 0x36, 0x39, 0x42, 0x57,
            0x62, 0x2D, 0x68, 0x4D, 0x43, 0x47, 0x4A, 0x6F, 0x5F, 0x56, 0x38, 0x45, 0x73, 0x6B, 0x7A, 0x31, 0x59, 0x64, 0x76,
            0x4C, 0x33, 0x34, 0x6C, 0x65, 0x74, 0x71, 0x53, 0x4F};


    /**
     * Splits each 3-byte group into four 6-bit indices and maps each through encodeTable, so the
     * output is always four thirds of the padded byte length; empty or null input yields an empty
     * string.
     */
    public static String customBase64Encode(String in) {
        if (TextUtils.isEmpty(in)) {
            return "";
        }

        // Pads with '$' until the byte count is a multiple of 3: a remainder of 1 adds two, a
        // remainder of 2 adds one. For example "abcd" is 4 bytes, becomes "abcd$$" (6 bytes) and
        // encodes to 8 characters.
        int mod = in.getBytes().length % 3;
        if (mod > 0) {
            while (mod > 0 && mod < 3) {
                in += "$";
                mod++;
            }
        }
        byte[] bytes = in.getBytes();
        byte[] buffer = new byte[bytes.length / 3 * 4];
        for (int srcIndex = 0, destIndex = 0; srcIndex < bytes.length; srcIndex += 3, destIndex += 4) {

            // Masking before shifting keeps negative (non-ASCII) bytes from sign-extending into an
            // index outside 0 to 63.
            buffer[destIndex] = encodeTable[(bytes[srcIndex] & 0xFC) >> 2];
            buffer[destIndex + 1] = encodeTable[((bytes[srcIndex] & 0x3) << 4) + ((bytes[srcIndex + 1] & 0xF0) >> 4)];

            buffer[destIndex + 2] = encodeTable[((bytes[srcIndex + 1] & 0xF) << 2) + ((bytes[srcIndex + 2] & 0xC0) >> 6)];
            buffer[destIndex + 3] = encodeTable[bytes[srcIndex + 2] & 0x3F];
        }
        return new String(buffer);
    }

    /**
     * True only when getPackageInfo returns normally; an absent package or any other exception
     * gives false. Synchronized on the class, so concurrent checks run one at a time.
     */
    public static synchronized boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (Exception e) {

        }
        return isInstalled;
    }

    public static void launchApp(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent startIntent = pm.getLaunchIntentForPackage(packageName);
            // Null when the package is not installed or has no launcher entry; then nothing is
            // started.
            if (startIntent == null) {
                return;
            }
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity; any failure to start is swallowed.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(startIntent);
        } catch (Exception e) {

        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    // 11
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Lower-case, two digits per byte: 0x0A gives "0a" and -1 gives "ff"; an empty array gives ""
     * and a null array throws.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sBufferHex = new StringBuilder();
        String sTemp;
        for (int i = 0; i < bytes.length; ++i) {
            sTemp = Integer.toHexString(0xFF & bytes[i]);
            if (sTemp.length() == 1) {
                sBufferHex.append('0');
            }
            sBufferHex.append(sTemp);
        }
        return sBufferHex.toString();
    }

    /**
     * A null argument is a no-op and only IOException from close is swallowed; runtime exceptions
     * still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {

        }
    }

    /**
     * Zero and negative ids throw IllegalArgumentException; any positive id passes.
     */
    public static void validateSid(int sid) {
        if (sid <= 0) {
            throw new IllegalArgumentException("your sid(" + sid + ") is invalid, Please check it ");
        }
    }


    /**
     * Null and empty input return a zero-length array, not a GZIP stream with a header.
     */
    public static byte[] gzipCompress(String what) {
        if (what == null) {
            return new byte[0];
        } else if (what.length() == 0) {
            return new byte[0];
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                gzip.write(what.getBytes("UTF-8"));
                // Closing before toByteArray writes the final block and trailer; reading the bytes
                // first would give a truncated stream.
                gzip.close();
            } catch (Throwable cause) {
                // Lombok's sneakyThrow rethrows the failure unchanged although the method declares
                // no checked exception.
                throw lombok.Lombok.sneakyThrow(cause);
            }
            return out.toByteArray();
        }
    }

    /**
     * Writes the message (the text "null" when there is none), then two lines per frame: the frame
     * itself and class:line. Causes and suppressed exceptions are not included.
     */
    public static String getStackTraceString(Throwable e) {
        StackTraceElement[] traces = e.getStackTrace();
        StringBuilder sb = new StringBuilder("");
        sb.append(e.getMessage()).append('\n');
        for (StackTraceElement elem : traces) {
            sb.append(elem.toString()).append('\n');
            sb.append(elem.getClassName()).append(':').append(elem.getLineNumber()).append('\n');
        }
        return sb.toString();
    }

    public static boolean isClassAvailable(String className) {
        return !TextUtils.isEmpty(className) && (loadClass(className) != null);
    }

    /**
     * Class.forName also runs the class's static initializer. Every failure, linkage errors
     * included, is printed and yields null, as does an empty name.
     */
    public static Class<?> loadClass(String className) {
        Class<?> result = null;
        try {
            if (TextUtils.isEmpty(className))
                return result;
            result = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * decryptPostback and decryptOnlineStatus differ only in the pair of key names passed to
     * decryptWithKeys.
     */
    public static String decryptPostback(String src) throws UnsupportedEncodingException {
        return decryptWithKeys(src, "DES_KEY1", "RAW_KEY1");
    }

    public static String decryptOnlineStatus(String src) throws UnsupportedEncodingException {
        return decryptWithKeys(src, "DES_KEY2", "RAW_KEY2");
    }

    /**
     * Decodes the hex input to bytes, derives a long from the UTF-8 bytes of rk starting at offset
     * 0, passes both with the UTF-8 bytes of dk to CipherUtils.decrypt, then trims surrounding
     * whitespace. Empty input returns "" without decrypting.
     */
    private static String decryptWithKeys(String src, String dk, String rk) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        byte[] srcGZip = hexStringToBytes(src);
        long realKey = CipherUtils.bytesToLong(rk.getBytes("UTF-8"), 0);
        String des = new String(CipherUtils.decrypt(srcGZip, dk.getBytes("UTF-8"), realKey));
        return des.trim();
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives {10, -1}; a trailing odd digit is ignored and
     * a non-hex pair throws NumberFormatException.
     */
    private static byte[] hexStringToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16 /* radix */);
        }
        return bytes;
    }

    /**
     * Uses the JSON array stored by AdPrefs when it parses and holds at least one entry; a
     * missing, empty or malformed value falls back to the fixed list below.
     */
    public static List<String> getBrowserPackages(Context context) {
        List<String> browserPkg = new ArrayList<String>();
        boolean success = false;
        String browserDirectory = AdPrefs.getBrowserPackagesJson(context);
        if (!TextUtils.isEmpty(browserDirectory)) {
            try {
                JSONArray browser = new JSONArray(browserDirectory);
                if (browser.length() > 0) {
                    for (int i = 0; i < browser.length(); i++) {
                        // optString does not throw, so once the array parses every element is
                        // added and success is set by the first one.
                        browserPkg.add(browser.optString(i));
                        success = true;
                    }
                }
            } catch (JSONException e) {

            }
        }
        if (!success) {
            browserPkg.add("com.UCMobile");
            browserPkg.add("com.UCMobile.intl");
            browserPkg.add("com.uc.browser.en");
            browserPkg.add("com.android.chrome");
            browserPkg.add("com.opera.browser");
            browserPkg.add("com.opera.mini.native");
            browserPkg.add("com.baidu.browser.inter");
            browserPkg.add("com.baidu.browser.inter.mini");
            browserPkg.add("org.mozilla.firefox");
            browserPkg.add("org.mozilla.firefox_beta");
            browserPkg.add("cn.mozilla.firefox");
            browserPkg.add("com.tencent.mtt.intl");
            browserPkg.add("com.tencent.mtt");
            browserPkg.add("com.qihoo.browser");
            browserPkg.add("com.ksmobile.cb");
            browserPkg.add("sogou.mobile.explorer");
            browserPkg.add("mobi.mgeek.TunnyBrowser");
        }

        return browserPkg;
    }
    
    /**
     * getMethod finds public methods only, inherited ones included; a missing method yields null.
     */
    public static Method getMethodSafe(Class<?> cn, String name, Class<?>[] parameterTypes) {
        Method result = null;
        try {


            result = cn.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {

        }
        return result;
    }

    
    public static Method getMethodByClassName(String className, String methodName, Class<?>[] parameterTypes) {
        Method result = null;
        try {
            // Only ClassNotFoundException is caught here; errors such as a failed static
            // initializer still propagate.
            Class<?> cn = Class.forName(className);
            result = getMethodSafe(cn, methodName, parameterTypes);
        } catch (ClassNotFoundException e) {
        }
        return result;
    }
    
    /**
     * Returns null both when the call fails and when the method returns void or null, so callers
     * can't tell these apart. Exceptions thrown by the target itself arrive wrapped and are
     * swallowed too; for a static method the receiver is ignored.
     */
    public static Object invokeMethodSafe(Object receiver, Method method, Object[] args) {
        Object result = null;
        try {
            result = method.invoke(receiver, args);
        } catch (Exception e) {

        }
        return result;
    }

    public static String getAndroidId(Context context) {
        String ret = "";
        try {
            // Any exception from the lookup leaves the result as "".
            ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * apply() exists only from API 9, so FROYO (API 8) and older fall back to commit(), which
     * writes synchronously; newer releases write to disk asynchronously.
     */
    public static void commitOrApply(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Probes for an optional native-ad class by name, so this code runs whether or not that
     * library is bundled; hasAdmobNativeAd works the same way.
     */
    public static boolean hasFacebookNativeAd() {
        return isClassAvailable("com.facebook.ads.NativeAd");
    }

    public static boolean hasAdmobNativeAd() {
        return isClassAvailable("com.google.android.gms.ads.formats.NativeContentAd");
    }

    /**
     * Returns 40 lower-case hex characters, or null only if SHA-1 is unavailable. Bytes come from
     * the platform default charset, unlike md5, which uses UTF-8.
     */
    public static String sha1(String info) {
        byte[] bytes = info.getBytes();
        StringBuffer buf = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            instance.update(bytes);
            buf = new StringBuffer();
            byte[] digest = instance.digest();
            buf.append(toHexString(digest));
        } catch (NoSuchAlgorithmException e) {
        }
        return buf != null ? buf.toString() : null;
    }

    /**
     * Gives the same output as bytesToHex.
     */
    private static String toHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < bArray.length; i++) {
            String temp = Integer.toHexString(0xFF & bArray[i]);
            if (temp.length() == 1) {
                sb.append("0");
            }
            sb.append(temp);
        }
        return sb.toString();

    }

    /**
     * Returns 32 lower-case hex characters, or "" if MD5 or UTF-8 is unavailable; null input
     * throws.
     */
    public static String md5(String strSrc) {
        String str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bt = strSrc.getBytes("UTF-8");
            md.update(bt);
            byte[] encryptByte = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < encryptByte.length; i++) {
                // Pads single-digit bytes with "0" so each byte takes two characters, e.g. 0x05
                // gives "05".
                if (Integer.toHexString(encryptByte[i] & 0xFF).length() == 1) {
                    sb.append("0").append(Integer.toHexString(encryptByte[i] & 0xFF));
                } else {
                    sb.append(Integer.toHexString(encryptByte[i] & 0xFF));
                }
            }
            str = sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return str;
    }
}
