package unnamed;

public final class ResetFrame extends ActionHandler2 {
    @Override
    public final void process(ParcelWriter parcelWriter) {
        // Writes field 8 with a null value every time this is processed.
        parcelWriter.writeField(8, null);
    }
}
