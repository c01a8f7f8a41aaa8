/*
 * A shape node whose type is "image". It holds four Length anchors and a label, plus the last
 * Matrix passed to transform, which replaces any earlier one.
 */
package unnamed;

import android.graphics.Matrix;

public final class ImageNode extends ShapeBase implements MatrixTransform {
    public Length firstAnchor;
    public Length secondAnchor;
    public Length thirdAnchor;
    public Length fourthAnchor;
    public String label;
    public Matrix matrix;

    @Override
    public final void transform(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public final String getType() {
        return "image";
    }
}
