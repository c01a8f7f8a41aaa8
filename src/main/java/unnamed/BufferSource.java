package unnamed;

/**
 * Buffered reader over an in-memory buffer; the name DeflatedSource uses.
 */
public class BufferSource extends RealBufferedSource {
    public BufferSource(Source source) {
        super(source);
    }
}
