package unnamed;

/**
 * A record written and read in numbered blocks, with the three lookup tables its copies share.
 */
public abstract class RecordBase {
    public final ArrayMap localVariables;
    public final ArrayMap localFunctions;
    public final ArrayMap functions;

    public RecordBase(ArrayMap localVariables, ArrayMap localFunctions, ArrayMap functions) {
        this.localVariables = localVariables;
        this.localFunctions = localFunctions;
        this.functions = functions;
    }

    public abstract void writeBlock(int key);

    public abstract RecordBase copy();

    public abstract boolean skipTo(int key);
}
