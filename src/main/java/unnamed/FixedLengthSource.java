/*
 * Reads a body of known length from an Exchange, counting bytesRemaining down and returning -1
 * once it reaches zero. An early end from the underlying source is a protocol error: the
 * connection takes no new exchanges and ProtocolException is thrown. Closing before every byte was
 * read tries to discard the rest, and only if that fails stops new exchanges on the connection and
 * closes the source.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.concurrent.TimeUnit;

public final class FixedLengthSource extends ForwardingSource {
	public final Exchange exchange;
	public long bytesRemaining;

	public FixedLengthSource(Exchange conn, long length) {
		super(conn);
		this.exchange = conn;
		this.bytesRemaining = length;
		// A zero-length body is finished at once, so its source is closed before any read.
		if (length == 0L) {
			this.closeSource();
		}

	}

	@Override
	public final long read(Buffer sink, long byteCount) {
		try {
			if (!closed) {
				long bytesRemaining = this.bytesRemaining;
				if (bytesRemaining == 0L) {
					return -1L;
				}
				// Each read asks for at most byteCount bytes and never more than bytesRemaining.
				long read = super.read(sink, Math.min(bytesRemaining, byteCount));
				if (read == -1L) {
					this.exchange.realConnection.noNewExchanges();
					ProtocolException e = new ProtocolException("unexpected end of stream");
					closeSource();
					throw e;
				}
				// Reaching exactly zero closes the source; e.g. length 10 read as 6 then 4 closes
				// after the second read.
				if ((this.bytesRemaining -= read) == 0L) {
					closeSource();
				}
				return read;
			}
			Failures.throwStateMessage("closed");
			return 0L;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final void close() {
		if (closed) {
			return;
		}
		if (this.bytesRemaining != 0L) {
			byte[] table = IoUtils.TABLE;
			TimeUnit.MILLISECONDS.getClass();
			boolean discarded = false;
			try {
				// Lets the IOException handler below compile.
				if (false) {
					throw (IOException) null;
				}
				discarded = IoUtils.discard(this, 100);
			} catch (IOException e) {
			}
			if (!discarded) {
				this.exchange.realConnection.noNewExchanges();
				closeSource();
			}
		}
		closed = true;
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
