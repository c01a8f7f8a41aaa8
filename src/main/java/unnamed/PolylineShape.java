/*
 * Path element whose type is "polyline", with its points held in a float array.
 */
package unnamed;

public class PolylineShape extends PathAttributes {
    public float[] points;
    @Override
    public String getType() {
        return "polyline";
    }
}
