/*
 * Sets up raw DEFLATE decompression. A nowrap Inflater, wrapped in an InflaterSource, reads
 * compressed bytes that have been written into an in-memory Buffer. Closing releases the inflater
 * source.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.zip.Inflater;

/**
 * Raw (nowrap) inflater that reads from an in-memory buffer.
 */
public final class DeflatedSource implements Closeable {
  public final boolean client;

  public final Buffer buffer;
  public final Inflater inflater;
  public final InflaterSource inflaterSource;

  public DeflatedSource(final boolean client) {
    this.client = client;

    this.buffer = new Buffer();
    this.inflater = new Inflater(true);
    this.inflaterSource = new InflaterSource(new RealBufferedSource(buffer), inflater);
  }

  @Override
  public void close() throws IOException {
    inflaterSource.close();
  }
}
