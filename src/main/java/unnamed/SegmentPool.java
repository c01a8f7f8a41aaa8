package unnamed;

/**
 * Keeps up to 64 KiB of unused segments for reuse.
 */
public final class SegmentPool {
    public static final long MAX_SIZE = 65536L;
    public static Segment next;
    public static long byteCount;

    public static Segment take() {
        synchronized (SegmentPool.class) {
            Segment result = next;
            if (result != null) {
                next = result.next;
                result.next = null;
                byteCount -= 8192L;
                return result;
            }
        }
        return new Segment();
    }

    /**
     * Shared segments are not pooled, because another segment may still read their array.
     */
    public static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException();
        }
        if (segment.shared) {
            return;
        }
        synchronized (SegmentPool.class) {
            if (byteCount + 8192L > MAX_SIZE) {
                return;
            }
            byteCount += 8192L;
            segment.next = next;
            segment.limit = 0;
            segment.pos = 0;
            next = segment;
        }
    }
}
