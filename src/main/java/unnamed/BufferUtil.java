package unnamed;

public abstract class BufferUtil {
	public static final byte[] HEX_DIGITS = "0123456789abcdef".getBytes(Encodings.DEFAULT_CHARSET);

	// Reads the line that ends at newlineIndex and consumes its line terminator.
	public static final String readLine(Buffer buffer, long newlineIndex) {
		// Index 0 is an empty line; the guard avoids reading byte -1.
		if (newlineIndex > 0) {
			// len indexes the byte before the newline. Example: "ab\r\n" with newlineIndex 3 reads
			// 2 bytes, "ab", and skips 2.
			long len = newlineIndex - 1;
			if (buffer.getByte(len) == '\r') {
				// Line ends with '\r\n'. Return it and skip both bytes.
				String line = buffer.readString(len, Encodings.DEFAULT_CHARSET);
				buffer.skip(2);
				return line;
			}
		}

		// Line ends with '\n'. Return it and skip just the newline.
		String line = buffer.readString(newlineIndex, Encodings.DEFAULT_CHARSET);
		buffer.skip(1);
		return line;
	}
}
