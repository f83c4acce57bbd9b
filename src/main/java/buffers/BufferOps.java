package buffers;

import V0.B_2;
import V0.o_2;
import V0.s_2;

import v0.k_2;

public abstract class BufferOps {
    private static final byte[] HEX_BYTES = B_2.a("0123456789abcdef");

    public static final byte[] getHexBytes() {
        return HEX_BYTES;
    }

    public static final String readUtf8Line(V0.b_2 buffer, long newlineIndex) {
        String line;
        k_2.e(buffer, "<this>");
        if (newlineIndex > 0) {
            long crIndex = newlineIndex - 1;
            // "\r\n" line ending: drop both characters
            if (buffer.F(crIndex) == 13) {
                line = buffer.Q(crIndex);
                buffer.h(2L);
                return line;
            }
        }
        line = buffer.Q(newlineIndex);
        buffer.h(1L);
        return line;
    }

    public static int selectPrefix$default(V0.b_2 buffer, o_2 options, boolean selectTruncated, int mask, Object unused) {
        boolean truncated = selectTruncated;
        if ((mask & 2) != 0) {
            truncated = false;
        }
        return selectPrefix(buffer, options, truncated);
    }

    public static final int selectPrefix(V0.b_2 buffer, o_2 options, boolean selectTruncated) {
        k_2.e(buffer, "<this>");
        k_2.e(options, "options");
        s_2 head = buffer.c;
        if (head == null) {
            return selectTruncated ? -2 : -1;
        }
        byte[] data = head.a;
        int pos = head.b;
        int limit = head.c;
        int[] trie = options.e();
        s_2 segment = head;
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
                        return prefixIndex;
                    }
                    boolean scanComplete = nextTrieIndex == scanEnd;
                    if (nextPos == limit) {
                        k_2.b(segment);
                        segment = segment.f;
                        k_2.b(segment);
                        nextPos = segment.b;
                        data = segment.a;
                        limit = segment.c;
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
                int selectEnd = trieIndex + scanOrSelect;
                while (true) {
                    if (trieIndex == selectEnd) {
                        return prefixIndex;
                    }
                    if (currentByte == trie[trieIndex]) {
                        nextStep = trie[trieIndex + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.f;
                            k_2.b(segment);
                            nextPos = segment.b;
                            data = segment.a;
                            limit = segment.c;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    trieIndex++;
                }
            }
            if (nextStep >= 0) {
                return nextStep;
            }
            trieIndex = -nextStep;
            pos = nextPos;
        }
        if (selectTruncated) {
            return -2;
        }
        return prefixIndex;
    }
}
