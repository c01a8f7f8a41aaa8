/*
 * Line shape whose start and end points and caps are lengths. It reports its type as "line".
 */
package unnamed;

public final class LineElement extends PathAttributes {
    public Length endCap;
    public Length endPoint;
    public Length startCap;
    public Length startPoint;

    @Override
    public final String getType() {
        return "line";
    }
}
