/*
 * JUnit checks that CommonUtil.isEmail accepts an address with a three-level domain, and that
 * StreamUtil's skipFully and readJson throw IOException on a stream too short to skip or a length
 * prefix the test names negative; the timeout fails a read that hangs.
 */
package cn.cydevex.util;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

/** The library's address rule and its stream framing on short or damaged input. */
public class UtilRulesTest {

    @Test
    public void emailAcceptsAThreeLevelDomain() {
        assertTrue(CommonUtil.isEmail("li.xiao@mail.example.com"));
    }

    @Test(timeout = 5000)
    public void shortOrDamagedStreamsFailWithIOException() {
        assertThrows(IOException.class, () -> StreamUtil.skipFully(new ByteArrayInputStream(new byte[3]), 10));
        byte[] negativeLength = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe};
        assertThrows(IOException.class, () -> StreamUtil.readJson(new DataInputStream(new ByteArrayInputStream(negativeLength))));
    }
}
