/*
 * Writes and reads keyed blocks in an android.os.Parcel between startPos and endPos. Each block
 * that writeBlock opens begins with an int length, written as 0 and patched when the next block
 * opens, followed by the int key; offsets maps each key to its block start. skipTo walks those
 * headers forward from position to find a key. copy makes a nested record over the same parcel
 * with a deeper prefix, sharing the three ArrayMaps.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class ParcelRecord extends RecordBase {
    public final SparseIntArray offsets = new SparseIntArray();
    public final String prefix;

    public final Parcel parcel;
    public int position;
    public int blockKey = -1;
    public int openBlock = -1;

    public final int endPos;
    public final int startPos;

    @Override
    public final void writeBlock(int key) {
        // The patched length counts the 8 header bytes: a block starting at 100 with 24 bytes of
        // content ends at 132 and stores 32, which is the step skipTo later adds to position.
        int current = this.openBlock;
        SparseIntArray offsets = this.offsets;
        Parcel parcel = this.parcel;
        // Close the previous block by writing its length at its start
        if (current >= 0) {
            int start = offsets.get(current);
            int end = parcel.dataPosition();
            parcel.setDataPosition(start);
            parcel.writeInt(end - start);
            parcel.setDataPosition(end);
        }
        this.openBlock = key;
        offsets.put(key, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(key);
    }

    public ParcelRecord(Parcel parcel, int startPos, int endPos, String prefix, ArrayMap localVariables, ArrayMap localFunctions, ArrayMap functions) {
        super(localVariables, localFunctions, functions);
        this.parcel = parcel;
        this.startPos = startPos;
        this.endPos = endPos;
        this.position = startPos;
        this.prefix = prefix;
    }

    /**
     * Covers the parcel from its current data position to dataSize, with an empty prefix and fresh
     * maps.
     */
    public ParcelRecord(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(), new ArrayMap(), new ArrayMap());
    }

    @Override
    public final ParcelRecord copy() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int position = this.position;
        // The child starts at the parcel's current data position and ends at this record's
        // position, or at endPos if this record has not advanced; the prefix grows by two spaces
        // per nesting level.
        if (position == this.startPos) {
            position = this.endPos;
        }
        String str = this.prefix;
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append("  ");
        return new ParcelRecord(parcel, dataPosition, position, sb.toString(), this.localVariables, this.localFunctions, this.functions);
    }

    // Walks forward block by block until the requested key is reached or passed
    @Override
    public final boolean skipTo(int key) {
        while (true) {
            int pos = this.position;
            int currentKey = this.blockKey;
            if (pos >= this.endPos) {
                break;
            } else if (currentKey == key) {
                return true;
            } else {
                // Keys compare as decimal strings, so scanning stops once the current key sorts
                // after the target, e.g. "12" before "3" keeps reading; the initial -1 starts with
                // '-', which sorts before every digit, so it never stops the scan.
                if (String.valueOf(currentKey).compareTo(String.valueOf(key)) > 0) {
                    break;
                }
                int readPos = this.position;
                Parcel parcel = this.parcel;
                parcel.setDataPosition(readPos);
                int readInt = parcel.readInt();
                this.blockKey = parcel.readInt();
                // Moves position by the block's stored length, onto the next block header.
                this.position += readInt;
            }
        }
        // True only when the scan stopped on a block carrying the requested key.
        return this.blockKey == key;
    }
}
