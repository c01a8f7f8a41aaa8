package unnamed;

/**
 * Buffered reader over one source; the name HpackReader and SourceHandle use.
 */
public class SourceReader extends RealBufferedSource {
    public SourceReader(Source source) {
        super(source);
    }
}
