/*
 * Encodes header lists into an HPACK header block written to sink, keeping a dynamic table of
 * earlier headers so repeats can be sent as small indexes. encodeHeaders drives it: it first emits
 * any pending table-size update, then looks up each header in StaticTable and the dynamic table,
 * and writes an indexed reference or a literal through writeInteger and writeString. Literals sent
 * with incremental indexing go through addEntry, which calls evictEntries to keep dynamicTableSize
 * within maxTableSize.
 */
package unnamed;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;

public final class HpackEncoder {
   public final Buffer sink;
   public int maxTableSize;
   /**
    * Filled from the end backwards: the entryCount slots after headIndex hold entries, newest at
    * headIndex + 1 and oldest in the last slot, while slots up to headIndex are null.
    */
   public HeaderEntry[] dynamicTable;
   public int entryCount;
   public int dynamicTableSize;
   public int headIndex;
   public boolean sizeUpdatePending;
   public int minPendingSize;

   public HpackEncoder(Buffer sink) {
      this.sink = sink;
      this.minPendingSize = Integer.MAX_VALUE;
      this.maxTableSize = 4096;
      this.dynamicTable = new HeaderEntry[8];
      this.headIndex = 7;
   }

   public final void evictEntries(int bytesNeeded) {
      if (bytesNeeded > 0) {
         int removed = 0;

         // The oldest entries sit at the end, so eviction walks from the last slot toward
         // headIndex until enough bytes are freed; one entry may free more than was asked.
         for(int i = this.dynamicTable.length - 1; i >= this.headIndex && bytesNeeded > 0; --i) {
            bytesNeeded -= this.dynamicTable[i].size;
            this.dynamicTableSize -= this.dynamicTable[i].size;
            --this.entryCount;
            ++removed;
         }

         // Shift the remaining entries toward the end of the table
         HeaderEntry[] table = this.dynamicTable;
         int startIndex = this.headIndex + 1;
         System.arraycopy(table, startIndex, table, startIndex + removed, this.entryCount);
         Arrays.fill(this.dynamicTable, this.headIndex + 1, this.headIndex + 1 + removed, null);
         this.headIndex += removed;
      }

   }

   public final void addEntry(HeaderEntry entry) {
      int entrySize = entry.size;
      int maxSize = this.maxTableSize;
      // An entry larger than the whole table cannot fit, so the table is emptied and the entry
      // itself is not stored.
      if (entrySize > maxSize) {
         Arrays.fill(this.dynamicTable, 0, this.dynamicTable.length, null);
         this.headIndex = this.dynamicTable.length - 1;
         this.entryCount = 0;
         this.dynamicTableSize = 0;
      } else {
         // Asks for exactly the overflow: with maxTableSize 4096, dynamicTableSize 4000 and a
         // 200-byte entry, 104 bytes are evicted; a zero or negative amount evicts nothing.
         this.evictEntries(this.dynamicTableSize + entrySize - maxSize);
         int newCount = this.entryCount + 1;
         HeaderEntry[] table = this.dynamicTable;

         // Only true when every slot is used and headIndex is -1; old entries move into the upper
         // half of a doubled array and headIndex points to the last free slot below them.
         if (newCount > table.length) {
            HeaderEntry[] grown = new HeaderEntry[this.dynamicTable.length * 2];
            System.arraycopy(table, 0, grown, this.dynamicTable.length, table.length);
            this.headIndex = this.dynamicTable.length - 1;
            this.dynamicTable = grown;
         }

         this.dynamicTable[this.headIndex--] = entry;
         ++this.entryCount;
         this.dynamicTableSize += entrySize;
      }

   }

   /**
    * HPACK prefix integer: a value below prefixMax fits in the prefix bits OR'd with prefixFlag.
    * Otherwise the prefix is filled with prefixMax and the rest follows in 7-bit groups, low bits
    * first, with bit 128 marking that more follow. For example, 1337 with prefixMax 31 writes 31,
    * then 154 (26 plus 128), then 10.
    */
   public final void writeInteger(int value, int prefixMax, int prefixFlag) {
      if (value < prefixMax) {
         this.sink.writeByte(prefixFlag | value);
      } else {
         this.sink.writeByte(prefixFlag | prefixMax);

         for(value -= prefixMax; value >= 128; value >>>= 7) {
            this.sink.writeByte(127 & value | 128);
         }

         this.sink.writeByte(value);
      }

   }

   public final void writeString(ByteString string) throws EOFException {
      int length = string.size();
      long encodedLengthBits = 0L;

      for(int i = 0; i < length; ++i) {
         encodedLengthBits += HuffmanCodes.codeLengths[string.getByte(i) & 0xff];
      }

      // Huffman-encode only when it makes the string shorter
      int encodedLengthBytes = (int)((encodedLengthBits + 7L) >> 3);
      if (encodedLengthBytes < string.size()) {
         Buffer buffer = new Buffer();
         int byteCount = string.size();
         int bitCount = 0;
         long accumulator = 0L;

         for(int i = 0; i < byteCount; ++i) {
            int symbol = string.getByte(i) & 0xff;
            int code = HuffmanCodes.codes[symbol];
            byte codeLength = HuffmanCodes.codeLengths[symbol];
            accumulator = accumulator << codeLength | code;
            bitCount += codeLength;

            while(bitCount >= 8) {
               bitCount -= 8;
               buffer.writeByte((int)(accumulator >> bitCount));
            }
         }

         if (bitCount > 0) {
            // Pad the final partial byte with one bits
            buffer.writeByte((int)(accumulator << 8 - bitCount | 255L >>> bitCount));
         }

         ByteString encoded = buffer.readByteString(buffer.size);
         this.writeInteger(encoded.size(), 127, 128);
         this.sink.write(encoded);
      } else {
         this.writeInteger(string.size(), 127, 0);
         this.sink.write(string);
      }

   }

   public final void encodeHeaders(ArrayList headerBlock) throws EOFException {
      if (this.sizeUpdatePending) {
         // A smaller intermediate size is announced before the final maxTableSize, so the receiver
         // sees the table shrink to that minimum first.
         if (this.minPendingSize < this.maxTableSize) {
            this.writeInteger(this.minPendingSize, 31, 32);
         }

         this.sizeUpdatePending = false;
         this.minPendingSize = Integer.MAX_VALUE;
         this.writeInteger(this.maxTableSize, 31, 32);
      }

      int count = headerBlock.size();

      for(int i = 0; i < count; ++i) {
         HeaderEntry header = (HeaderEntry)headerBlock.get(i);
         ByteString name = header.name.toAsciiLowercase();
         ByteString value = header.value;
         int streamTableIndex = -1;
         int staticNameIndex = -1;
         Integer staticEntry = StaticTable.nameToIndex.get(name);
         if (staticEntry != null) {
             int staticIndex = staticEntry.intValue();
             staticNameIndex = staticIndex + 1;
             // Only 1-based static indexes 2 through 7 compare values, checking the matched entry
             // and the one after it; without a value match only staticNameIndex is kept.
             if (2 <= staticNameIndex && staticNameIndex < 8) {
                 if (Checks.areEqual(StaticTable.entries[staticIndex].value, value)) {
                     streamTableIndex = staticNameIndex;
                 } else if (Checks.areEqual(StaticTable.entries[staticNameIndex].value, value)) {
                     streamTableIndex = staticIndex + 2;
                 }
             }
         }

         if (streamTableIndex == -1) {
            int j = this.headIndex + 1;

            for(int tableLength = this.dynamicTable.length; j < tableLength; ++j) {
               if (Checks.areEqual(this.dynamicTable[j].name, name)) {
                  if (Checks.areEqual(this.dynamicTable[j].value, value)) {
                     // Dynamic indexes continue after the static table, so the newest entry, at
                     // headIndex + 1, gets StaticTable.entries.length + 1.
                     streamTableIndex = j - this.headIndex + StaticTable.entries.length;
                     break;
                  }

                  if (staticNameIndex == -1) {
                     staticNameIndex = j - this.headIndex + StaticTable.entries.length;
                  }
               }
            }
         }

         if (streamTableIndex != -1) {
            this.writeInteger(streamTableIndex, 127, 128);
         } else if (staticNameIndex == -1) {
            this.sink.writeByte(64);
            this.writeString(name);
            this.writeString(value);
            this.addEntry(header);
         } else {
            ByteString prefix = HeaderEntry.namePrefix;
            if (name.startsWith(prefix) && !Checks.areEqual(HeaderEntry.indexedName, name)) {
               // Flag 0 with a 4-bit prefix writes a literal that is not added to the dynamic
               // table.
               this.writeInteger(staticNameIndex, 15, 0);
               this.writeString(value);
            } else {
               this.writeInteger(staticNameIndex, 63, 64);
               this.writeString(value);
               this.addEntry(header);
            }
         }
      }

   }
}
