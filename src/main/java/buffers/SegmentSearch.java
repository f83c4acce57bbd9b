package buffers;

import V0.u_2;

import v0.k_2;

public abstract class SegmentSearch {

    public static final int binarySearch(int[] array, int value, int fromIndex, int toIndex) {
        k_2.e(array, "<this>");
        int high = toIndex - 1;
        while (fromIndex <= high) {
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
        return -fromIndex - 1;
    }

    public static final int segmentIndex(u_2 segmented, int pos) {
        k_2.e(segmented, "<this>");
        int index = binarySearch(segmented.w(), pos + 1, 0, segmented.x().length);
        return index < 0 ? ~index : index;
    }
}
