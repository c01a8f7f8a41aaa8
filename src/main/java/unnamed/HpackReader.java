package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Reads HPACK header blocks from an HTTP/2 peer. */
public final class HpackReader {

  /**
   * Reader that supplies the bytes of each header block; every read in this class goes through it.
   */
  public final RealBufferedSource source;
  /**
   * Index of the next free slot: live entries occupy headIndex + 1 through dynamicTable.length -
   * 1, and the table is empty when headIndex is dynamicTable.length - 1.
   */
  public int headIndex;

  /**
   * Dynamic table entries. Entries are filled from the end of the array towards the front, so the
   * newest entry is at {@code headIndex + 1} and the oldest at {@code dynamicTable.length - 1}.
   */
  public HeaderEntry[] dynamicTable;

  /** The total size of the occupied entries in {@code dynamicTable}. */
  public int tableSize;
  public int maxTableSize = 4096;
  public int entryCount;

  /**
   * Every entry passed to insertHeader is logged, including one too large to be stored.
   */
  public final ArrayList<HeaderEntry> insertionLog = new ArrayList<>();

  public HpackReader(ContinuationSource source) {
    this.source = new RealBufferedSource(source);
    this.dynamicTable = new HeaderEntry[8];
    this.headIndex = dynamicTable.length - 1;
  }

  /**
   * Evicts the oldest entries until at least {@code len} bytes are freed and returns the number of
   * entries evicted.
   */
  public int evictEntries(int len) {
    int count = 0;

    if (len > 0) {
      int toEvict = len;
      // Walks from the oldest entry towards the newest, stopping once at least len bytes have been
      // subtracted.
      for (int idx = dynamicTable.length - 1; idx >= headIndex && toEvict > 0; idx--) {
        toEvict -= dynamicTable[idx].size;
        tableSize -= dynamicTable[idx].size;
        entryCount--;
        count++;
      }

      // Moves the surviving entries towards the end by count slots, so they stay packed against
      // the end of the array.
      System.arraycopy(dynamicTable, headIndex + 1, dynamicTable, headIndex + 1 + count, entryCount);
      headIndex += count;
    }
    return count;
  }

  /**
   * Returns the name of the header at {@code hpackIndex}. Indexes below the static table's length
   * refer to the static table, later ones to the dynamic table, newest first.
   *
   * <p>Throws an IOException if the index is outside both tables.
   */
  public ByteString getHeader(int hpackIndex) throws IOException {
    if (hpackIndex >= 0 && hpackIndex <= StaticTable.ENTRIES.length - 1) {
      return StaticTable.ENTRIES[hpackIndex].name;
    }
    // Maps the first index past the static table to headIndex + 1, the newest entry, and each
    // later index to the next older entry.
    int dynamicTableIndex = headIndex + 1 + hpackIndex - StaticTable.ENTRIES.length;
    if (hpackIndex >= 0 && dynamicTableIndex > headIndex) {
      if (dynamicTableIndex < dynamicTable.length) {
        return dynamicTable[dynamicTableIndex].name;
      }
    }
    // The message reports the index plus one.
    throw new IOException("Header index too large " + (hpackIndex + 1));
  }

  /** Adds an entry to the dynamic table, evicting older entries as needed. */
  public void insertHeader(HeaderEntry entry) {
    insertionLog.add(entry);
    int delta = entry.size;

    // An entry larger than the whole table empties the table and is not stored.
    if(delta > maxTableSize) {
      Arrays.fill(dynamicTable, null);
      headIndex = dynamicTable.length - 1;
      entryCount = 0;
      tableSize = 0;
    } else {
      // Zero or negative when the entry already fits; evictEntries then does nothing.
      int toEvict = tableSize + delta - maxTableSize;
      evictEntries(toEvict);

      // Double the table; the existing entries move to the upper half.
      if (entryCount + 1 > dynamicTable.length) {
        HeaderEntry[] doubleSize = new HeaderEntry[dynamicTable.length * 2];
        // For example, a full table of length 8 becomes length 16, with the entries in slots 8 to
        // 15 and headIndex set to 7.
        System.arraycopy(dynamicTable, 0, doubleSize, dynamicTable.length, dynamicTable.length);

        headIndex = dynamicTable.length - 1;
        dynamicTable = doubleSize;
      }

      // put new header in the next position on the insertion buffer.
      int index = headIndex--;
      dynamicTable[index] = entry;
      entryCount++;
      tableSize += delta;
    }
  }

  /**
   * Read a single byteString from {@link #source}
   */
  public ByteString readByteString() throws EOFException {
    CodeTrieNode root = HuffmanCodes.ROOT;
    CodeTrieNode node = root;

    byte perOctet = source.readByte();
    boolean huffmanDecode = (perOctet & 0x80) == 0x80; // 1NNNNNNN

    // The length uses the 7 bits left after the Huffman flag.
    long length = readVarInt(perOctet & 0xff, 0x7f); // offset N from the first byte
    if (huffmanDecode) {
      Buffer dst = new Buffer();

      int textInput = 0;
      int textBits = 0;
      for (long count = 0; count < length; count++) {
        // Appends the next input byte below the bits not yet consumed.
        textInput = (textInput << 8) | (source.readByte() & 0xff);
        textBits += 8;

        while (textBits >= 8) {
          int c = (textInput >>> (textBits - 8)) & 0xff;
          node = node.children[c];
          // A terminal node consumes only its code's bitLength bits; the bits left over feed the
          // next lookup.
          if (node.children == null) {
            // terminal node
            dst.write(node.value);
            textBits -= node.bitLength;
            node = root;
          } else {
            // non-terminal node
            textBits -= 8;
          }
        }
      }

      // Pads the fewer than 8 remaining bits with zeros; a non-terminal node, or a code longer
      // than the real bits left, means only padding remains.
      while (textBits > 0) {
        int c = (textInput << (8 - textBits)) & 0xff;
        node = node.children[c];
        if (node.children != null || node.bitLength > textBits) {
          break;
        }
        dst.write(node.value);
        textBits -= node.bitLength;
        node = root;
      }
      return dst.readByteString(dst.size);
    } else {
      return source.readByteString(length);
    }
  }

  /**
   * Decodes a prefixed integer. With a 5-bit prefix, bytes 0x1f, 0x9a, 0x0a give 31 + 26 + 10 ×
   * 128 = 1337.
   */
  public int readVarInt(int bits, int prefixMask) throws EOFException {
    // if first byte is less than mask use it as the varint
    int prefix = bits & prefixMask;
    if (prefix < prefixMask) {
      return prefix;
    }

    // otherwise continue reading until the leading bit is not set
    long result = prefixMask;
    for (int shift = 0;; shift += 7) {
      // No more than five continuation bytes are accepted.
      if (shift > 28) {
        throw new EOFException("HPACK integer too large");
      }
      int b = source.readByte() & 0xff;
      result += (long) (b & 0x7f) << shift;
      // Rejects values above Integer.MAX_VALUE before the cast to int.
      if (result > Integer.MAX_VALUE) {
        throw new EOFException("HPACK integer too large");
      }
      if ((b & 0x80) == 0) {
        // last byte of the varint
        return (int) result;
      }
    }
  }

}
