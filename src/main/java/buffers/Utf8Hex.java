/*
 * Converts a code point index in a UTF-8 byte array into the matching UTF-16 char index. It also
 * parses single hex digits and copies a ByteString's bytes into a Buffer. countUtf8Chars decodes
 * one sequence at a time, counting code points and the UTF-16 chars each one needs. It stops as
 * soon as it reaches the requested code point, so bytes after it are never checked.
 */
package buffers;

import okio.ByteString;

import kotlin.jvm.internal.Intrinsics;

public abstract class Utf8Hex {
    /**
     * Lowercase digits, indexed by nibble value.
     */
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final int utf8CharIndex(byte[] bytes, int codePointIndex) {
        return countUtf8Chars(bytes, codePointIndex);
    }

    public static final int hexDigitValue(char c) {
        return parseHexDigit(c);
    }

    // Returns the UTF-16 char index of the given code point, or -1 on invalid or control input.
    private static final int countUtf8Chars(byte[] bytes, int codePointIndex) {
        int length = bytes.length;
        int index = 0;
        int charCount = 0;
        int codePointCount = 0;
        // A codePointIndex past the last code point ends the loop with the total UTF-16 length. At
        // a bad sequence, charCount is still returned when it is exactly the requested position,
        // because that check comes before the rejection.
        while (index < length) {
            byte first = bytes[index];
            if (first >= 0) {
                int nextCount = codePointCount + 1;
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                // For one byte this rejects 0 to 31 except line feed and carriage return, and also
                // 127.
                if (first != 10 && first != 13 && (first >= 0 && first < 32 || 127 <= first && first < 160) || first == 65533) {
                    return -1;
                }
                charCount += first < 65536 ? 1 : 2;
                index++;
                // fast path for a run of ASCII bytes
                while (true) {
                    // Stays here while bytes are non-negative, advancing one code point and one
                    // char per byte, and leaves at the first byte with its high bit set or at the
                    // end.
                    codePointCount = nextCount;
                    if (index >= length) {
                        break;
                    }
                    byte next = bytes[index];
                    if (next < 0) {
                        break;
                    }
                    index++;
                    nextCount = codePointCount + 1;
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    if (next != 10 && next != 13 && (next >= 0 && next < 32 || 127 <= next && next < 160) || next == 65533) {
                        return -1;
                    }
                    charCount += next < 65536 ? 1 : 2;
                }
                continue;
            }
            // A signed byte shifted right by 5 equals -2 only when its top three bits are 110, a
            // two-byte lead.
            if (first >> 5 == -2) {
                int secondIndex = index + 1;
                if (length <= secondIndex) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte second = bytes[secondIndex];
                if ((second & 0xc0) == 128) {
                    // Example: bytes C3 A9 give codePoint 233, which passes every check and adds
                    // one UTF-16 char.
                    int codePoint = first << 6 ^ (second ^ 0xf80);
                    // Values under 128 fit in one byte, so this two-byte form of them is rejected.
                    if (codePoint < 128) {
                        if (codePointCount == codePointIndex) {
                            return charCount;
                        }
                        return -1;
                    }
                    int nextCount = codePointCount + 1;
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && codePoint < 32 || 127 <= codePoint && codePoint < 160) || codePoint == 65533) {
                        return -1;
                    }
                    charCount += codePoint < 65536 ? 1 : 2;
                    index += 2;
                    codePointCount = nextCount;
                    continue;
                }
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                return -1;
            }
            int nextCount;
            // Top four bits 1110 mark a three-byte lead, which needs two continuation bytes whose
            // top bits are 10.
            if (first >> 4 == -2) {
                int thirdIndex = index + 2;
                if (length <= thirdIndex) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte second = bytes[index + 1];
                if ((second & 0xc0) != 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte third = bytes[thirdIndex];
                if ((third & 0xc0) != 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                int codePoint = first << 12 ^ (third ^ 0xfffe1f80 ^ second << 6);
                // Under 2048 would have fit in two bytes; 55296 to 57343 are surrogate values,
                // which the next check rejects.
                if (codePoint < 2048) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                if (55296 <= codePoint && codePoint < 57344) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                nextCount = codePointCount + 1;
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && codePoint < 32 || 127 <= codePoint && codePoint < 160) || codePoint == 65533) {
                    return -1;
                }
                charCount += codePoint < 65536 ? 1 : 2;
                index += 3;
            } else {
                // Anything here that is not a four-byte lead, a stray continuation byte included,
                // is rejected.
                if (first >> 3 != -2) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                int fourthIndex = index + 3;
                if (length <= fourthIndex) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte second = bytes[index + 1];
                if ((second & 0xc0) != 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte third = bytes[index + 2];
                if ((third & 0xc0) != 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                byte fourth = bytes[fourthIndex];
                if ((fourth & 0xc0) != 128) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                int codePoint = first << 18 ^ (fourth ^ 0x381f80 ^ third << 6 ^ second << 12);
                // Above 1114111 lies beyond Unicode; below 65536 would have fit in three bytes, as
                // the checks further down enforce.
                if (codePoint > 1114111) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                if (55296 <= codePoint && codePoint < 57344) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                if (codePoint < 65536) {
                    if (codePointCount == codePointIndex) {
                        return charCount;
                    }
                    return -1;
                }
                nextCount = codePointCount + 1;
                if (codePointCount == codePointIndex) {
                    return charCount;
                }
                if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && codePoint < 32 || 127 <= codePoint && codePoint < 160) || codePoint == 65533) {
                    return -1;
                }
                // Every accepted four-byte code point is at least 65536, so this always adds 2, a
                // surrogate pair in UTF-16.
                charCount += codePoint < 65536 ? 1 : 2;
                index += 4;
            }
            codePointCount = nextCount;
        }
        return charCount;
    }

    public static final void writeBytes(ByteString source, okio.Buffer buffer, int offset, int byteCount) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        // Copies byteCount bytes starting at offset of the ByteString's backing array; bounds
        // checking is left to Buffer.write.
        buffer.write(source.getData$okio(), offset, byteCount);
    }

    private static final int parseHexDigit(char c) {
        // ':' follows '9', and 'g' and 'G' end the letter ranges. Example: 'c' gives 99 - 97 + 10
        // = 12.
        if ('0' <= c && c < ':') {
            return c - 48;
        }
        if ('a' <= c && c < 'g') {
            return (c - 97) + 10;
        }
        if ('A' <= c && c < 'G') {
            return (c - 65) + 10;
        }
        // Any other char, whitespace included, is rejected rather than mapped.
        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }

    public static final char[] getHexDigits() {
        return HEX_DIGITS;
    }
}
