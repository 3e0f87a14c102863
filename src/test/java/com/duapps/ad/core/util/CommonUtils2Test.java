/*
 * Checks the SDK's string helpers: its custom base64 encoder, the md5 and sha1 hex digests,
 * byte-to-hex conversion and gzip compression. The gzip output is checked by decompressing it with
 * the JDK's GZIPInputStream and comparing the text.
 */
package com.duapps.ad.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonUtils2Test {

    @Test
    public void encodersAndDigests() throws Exception {
        // the SDK's own base64 table; input padded with '$' to whole groups of three
        assertEquals("myFW", CommonUtils2.customBase64Encode("abc"));
        // Two input bytes still produce four characters; a null input encodes to an empty string
        // instead of failing.
        assertEquals("mycb", CommonUtils2.customBase64Encode("ab"));
        assertEquals("", CommonUtils2.customBase64Encode(null));
        // md5 and sha1 return the lowercase hex digest of the string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils2.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CommonUtils2.sha1("abc"));
        // Each byte becomes two lowercase hex digits, read as unsigned: -1 gives ff and 16 gives
        // 10.
        assertEquals("00ff10", CommonUtils2.bytesToHex(new byte[]{0, -1, 16}));

        // Non-ASCII text checks that compressor and reader agree on UTF-8.
        byte[] zipped = CommonUtils2.gzipCompress("héllo");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        assertEquals("héllo", out.toString("UTF-8"));
        // Empty input yields an empty array, with no gzip header at all.
        assertArrayEquals(new byte[0], CommonUtils2.gzipCompress(""));
    }
}
