/*
 * A node in a circular doubly linked list of byte buffers, where pos to limit marks the unread
 * bytes. The no-arg constructor makes an owned 8192-byte buffer. sharedCopy lets other segments
 * read the same array, and writeTo moves bytes from this segment into an owner sink, compacting
 * the sink when its tail lacks room.
 */
package unnamed;

public final class Segment {

    public final byte[] data;

    public final boolean owner;

    public boolean shared;

    public int pos;

    public int limit;

    public Segment next;

    public Segment prev;

    public Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /**
     * Unlinks this node and returns its successor, or null when next pointed back to itself,
     * meaning it was the only node.
     */
    public final Segment pop() {
        Segment segment = this.next;
        Segment segment2 = segment;
        if (segment == this) {
            segment2 = null;
        }
        this.prev.next = this.next;
        this.next.prev = this.prev;
        this.next = null;
        this.prev = null;
        return segment2;
    }

    /**
     * Inserts segment right after this one. This node must already be linked, because next is
     * dereferenced.
     */
    public final void push(Segment segment) {
        segment.prev = this;
        segment.next = this.next;
        this.next.prev = segment;
        this.next = segment;
    }

    /**
     * Marks this segment shared too, since both now read the same array. The copy is not an owner,
     * so it cannot be written to.
     */
    public final Segment sharedCopy() {
        this.shared = true;
        return new Segment(this.data, this.pos, this.limit, true, false);
    }

    public final void writeTo(Segment sink, int byteCount) {
        byte[] sinkData = sink.data;
        if (sink.owner) {
            int sinkLimit = sink.limit;
            int newLimit = sinkLimit + byteCount;
            // For example, with sink pos 3000, sink limit 8000 and 1000 bytes: 9000 exceeds 8192,
            // but 9000 - 3000 = 6000 fits. The 5000 unread bytes move to index 0, and writing
            // starts at 5000.
            if (newLimit > 8192) {
                // A shared sink cannot be compacted, because other segments read the same bytes in
                // place.
                if (sink.shared) {
                    throw new IllegalArgumentException();
                }
                int sinkPos = sink.pos;
                if (newLimit - sinkPos > 8192) {
                    throw new IllegalArgumentException();
                }
                // Move the sink's unread bytes to the front to make room
                ArrayUtils.copyInto(sinkData, sinkData, 0, sinkPos, sinkLimit);
                sink.limit -= sink.pos;
                sink.pos = 0;
            }
            int writeAt = sink.limit;
            int start = this.pos;
            ArrayUtils.copyInto(this.data, sinkData, writeAt, start, start + byteCount);
            sink.limit += byteCount;
            // Only this segment's pos advances, so byteCount must not exceed limit minus pos.
            this.pos += byteCount;
            return;
        }
        Failures.throwStateMessage("only owner can write");
    }

    public Segment() {
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }
}
