package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import buffers.BufferOps;
import buffers.SegmentSearch;
import buffers.Utf8Hex;

import java.nio.charset.StandardCharsets;

import okio.Buffer;
import okio.ByteString;
import okio.Options;
import okio.SegmentedByteString;

import org.junit.Test;

/** buffers over okio's Buffer, Options and SegmentedByteString. */
public class BuffersTest {

    @Test
    public void readUtf8LineDropsLfAndCrLf() throws Exception {
        Buffer buffer = new Buffer().writeUtf8("ab\r\ncd\nrest");
        assertEquals("ab", BufferOps.readUtf8Line(buffer, buffer.indexOf((byte) '\n')));
        assertEquals("cd", BufferOps.readUtf8Line(buffer, buffer.indexOf((byte) '\n')));
        assertEquals("rest", buffer.readUtf8());
    }

    @Test
    public void selectPrefixAgainstOptions() {
        Options options = Options.of(ByteString.encodeUtf8("abc"), ByteString.encodeUtf8("abd"), ByteString.encodeUtf8("x"));
        assertEquals(1, BufferOps.selectPrefix(new Buffer().writeUtf8("abdzz"), options, false));
        assertEquals(2, BufferOps.selectPrefix(new Buffer().writeUtf8("x"), options, false));
        assertEquals(-1, BufferOps.selectPrefix(new Buffer().writeUtf8("q"), options, false));
        assertEquals(-1, BufferOps.selectPrefix(new Buffer().writeUtf8("ab"), options, false));
        assertEquals(-2, BufferOps.selectPrefix(new Buffer().writeUtf8("ab"), options, true));
        assertEquals(-2, BufferOps.selectPrefix(new Buffer(), options, true));
    }

    @Test
    public void segmentIndexOverMultiSegmentBuffer() {
        Buffer buffer = new Buffer();
        for (int i = 0; i < 3; i++) {
            buffer.write(new byte[8192]);
        }
        SegmentedByteString segmented = (SegmentedByteString) buffer.snapshot();
        assertEquals(0, SegmentSearch.segmentIndex(segmented, 0));
        assertEquals(0, SegmentSearch.segmentIndex(segmented, 8191));
        assertEquals(1, SegmentSearch.segmentIndex(segmented, 8192));
        assertEquals(2, SegmentSearch.segmentIndex(segmented, 3 * 8192 - 1));
        assertEquals(1, SegmentSearch.binarySearch(new int[]{1, 3, 5}, 3, 0, 3));
        assertEquals(-3, SegmentSearch.binarySearch(new int[]{1, 3, 5}, 4, 0, 3));
    }

    @Test
    public void utf8HexRules() {
        byte[] text = "a\u00e9\ud83d\ude00b".getBytes(StandardCharsets.UTF_8);
        assertEquals(1, Utf8Hex.utf8CharIndex(text, 1));
        assertEquals(2, Utf8Hex.utf8CharIndex(text, 2));
        assertEquals(4, Utf8Hex.utf8CharIndex(text, 3));
        assertEquals(5, Utf8Hex.utf8CharIndex(text, 9));
        assertEquals(-1, Utf8Hex.utf8CharIndex("a\u0001b".getBytes(StandardCharsets.UTF_8), 2));
        assertEquals(15, Utf8Hex.hexDigitValue('f'));
        assertEquals(11, Utf8Hex.hexDigitValue('B'));
        try {
            Utf8Hex.hexDigitValue('g');
            fail("g accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals("Unexpected hex digit: g", expected.getMessage());
        }
        Buffer buffer = new Buffer();
        Utf8Hex.writeBytes(ByteString.encodeUtf8("hello"), buffer, 1, 3);
        assertEquals("ell", buffer.readUtf8());
    }
}
