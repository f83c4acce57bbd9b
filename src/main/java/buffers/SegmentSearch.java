/*
 * Binary search over an int array, used to find which segment of an okio SegmentedByteString holds
 * a byte offset.
 */
package buffers;

import okio.SegmentedByteString;

import kotlin.jvm.internal.Intrinsics;

public abstract class SegmentSearch {

    public static final int binarySearch(int[] array, int value, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        int high = toIndex - 1;
        while (fromIndex <= high) {
            // The unsigned shift keeps the midpoint correct even if fromIndex + high overflows
            // int.
            int mid = (fromIndex + high) >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                fromIndex = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        // A miss encodes insertion point p as -p - 1, so point 0 stays distinct from a hit at 0.
        return -fromIndex - 1;
    }

    public static final int segmentIndex(SegmentedByteString segmented, int pos) {
        Intrinsics.checkNotNullParameter(segmented, "<this>");
        int index = binarySearch(segmented.getDirectory$okio(), pos + 1, 0, segmented.getSegments$okio().length);
        // For a miss, ~index is the insertion point. Example: directory 3, 7 and pos 3 searches
        // for 4 and misses with point 1, so the byte is in segment 1.
        return index < 0 ? ~index : index;
    }
}
