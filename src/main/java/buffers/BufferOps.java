/*
 * Helpers on an okio Buffer: reading one line whose newline offset is already known, and finding
 * which Options entry the buffer's leading bytes start with. selectPrefix walks the encoded trie
 * and the buffer's ring of segments in step, without consuming anything. It returns an option
 * index, -1 for no match, or -2 when the data ran out mid-match and the caller asked for that.
 */
package buffers;

import okio._JvmPlatformKt;
import okio.Options;
import okio.Segment;

import kotlin.jvm.internal.Intrinsics;

public abstract class BufferOps {
    /**
     * Lowercase hex digits as bytes, exposed through getHexBytes.
     */
    private static final byte[] HEX_BYTES = _JvmPlatformKt.asUtf8ToByteArray("0123456789abcdef");

    public static final byte[] getHexBytes() {
        return HEX_BYTES;
    }

    /**
     * newlineIndex must be the offset of a newline byte; the line is returned without its
     * terminator, and both are consumed. Example: for "ab\r\n" and index 3, byte 2 is 13, so "ab"
     * is read and 2 bytes skipped; for "ab\n" and index 2, "ab" is read and 1 skipped.
     */
    public static final String readUtf8Line(okio.Buffer buffer, long newlineIndex) throws java.io.EOFException {
        String line;
        Intrinsics.checkNotNullParameter(buffer, "<this>");
        if (newlineIndex > 0) {
            long crIndex = newlineIndex - 1;
            // "\r\n" line ending: drop both characters
            if (buffer.getByte(crIndex) == 13) {
                line = buffer.readUtf8(crIndex);
                buffer.skip(2L);
                return line;
            }
        }
        line = buffer.readUtf8(newlineIndex);
        buffer.skip(1L);
        return line;
    }

    public static int selectPrefix$default(okio.Buffer buffer, Options options, boolean selectTruncated, int mask, Object unused) {
        boolean truncated = selectTruncated;
        // Bit 2 of mask means no value was supplied, so selectTruncated falls back to false.
        if ((mask & 2) != 0) {
            truncated = false;
        }
        return selectPrefix(buffer, options, truncated);
    }

    public static final int selectPrefix(okio.Buffer buffer, Options options, boolean selectTruncated) {
        Intrinsics.checkNotNullParameter(buffer, "<this>");
        Intrinsics.checkNotNullParameter(options, "options");
        Segment head = buffer.head;
        if (head == null) {
            // An empty buffer matches nothing; with selectTruncated it reports -2, since more data
            // might still complete an option.
            return selectTruncated ? -2 : -1;
        }
        byte[] data = head.data;
        int pos = head.pos;
        int limit = head.limit;
        // Each node starts with a size word and a prefix word; a prefix word other than -1 is the
        // option ending at that node, kept in prefixIndex as the longest match so far.
        int[] trie = options.getTrie$okio();
        Segment segment = head;
        int prefixIndex = -1;
        int trieIndex = 0;
        navigate:
        while (true) {
            int scanOrSelect = trie[trieIndex];
            int possiblePrefixIndex = trie[trieIndex + 1];
            trieIndex += 2;
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex;
            }
            if (segment == null) {
                break;
            }
            int nextStep;
            int nextPos;
            if (scanOrSelect < 0) {
                // scan node: a run of bytes that must all match
                int scanEnd = trieIndex + scanOrSelect * -1;
                while (true) {
                    nextPos = pos + 1;
                    int currentByte = data[pos] & 0xff;
                    int nextTrieIndex = trieIndex + 1;
                    if (currentByte != trie[trieIndex]) {
                        // The first mismatching byte ends the search with the longest option
                        // matched before it.
                        return prefixIndex;
                    }
                    boolean scanComplete = nextTrieIndex == scanEnd;
                    if (nextPos == limit) {
                        Intrinsics.checkNotNull(segment);
                        segment = segment.next;
                        Intrinsics.checkNotNull(segment);
                        nextPos = segment.pos;
                        data = segment.data;
                        limit = segment.limit;
                        // Segments form a ring, so coming back to head means the buffer is
                        // exhausted; an unfinished scan then counts as truncated, while a finished
                        // one still records its next node's prefix before the loop stops.
                        if (segment == head) {
                            if (!scanComplete) {
                                break navigate;
                            }
                            segment = null;
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[nextTrieIndex];
                        break;
                    }
                    pos = nextPos;
                    trieIndex = nextTrieIndex;
                }
            } else {
                // select node: pick one of several possible next bytes
                nextPos = pos + 1;
                int currentByte = data[pos] & 0xff;
                // A select node of size n lists n candidate bytes followed by n next steps, so a
                // match at trieIndex takes its step n entries further on; if no candidate matches,
                // the best prefix so far is returned.
                int selectEnd = trieIndex + scanOrSelect;
                while (true) {
                    if (trieIndex == selectEnd) {
                        return prefixIndex;
                    }
                    if (currentByte == trie[trieIndex]) {
                        nextStep = trie[trieIndex + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.next;
                            Intrinsics.checkNotNull(segment);
                            nextPos = segment.pos;
                            data = segment.data;
                            limit = segment.limit;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    trieIndex++;
                }
            }
            // A non-negative step is the matched option's index; a negative one is the negated
            // trie offset of the next node.
            if (nextStep >= 0) {
                return nextStep;
            }
            trieIndex = -nextStep;
            pos = nextPos;
        }
        // Reached only when the buffer ended before the trie did.
        if (selectTruncated) {
            return -2;
        }
        return prefixIndex;
    }
}
