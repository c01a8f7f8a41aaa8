/*
 * Base for SVG nodes that carry a transform matrix, a tag, and id sets for the node itself and for
 * the fills, strokes and clips it refers to. Every getter and setter stores or returns the given
 * object as-is, with no copying, so callers share the sets they pass in. The tag and all id sets
 * start null until they are set.
 */
package unnamed;

import android.graphics.Matrix;

import java.util.HashSet;
import java.util.Set;

public abstract class PathAttributes extends SvgNode implements MatrixTransform, PathIds {
    public Matrix matrix;
    public HashSet ids = null;
    public String tag = null;
    public HashSet fillIds = null;
    public HashSet strokeIds = null;
    public HashSet clipIds = null;

    @Override
    public final Set getFillIds() {
        return this.fillIds;
    }

    @Override
    public final String getTag() {
        return this.tag;
    }

    @Override
    public final Set getIds() {
        return this.ids;
    }

    @Override
    public final void setClipIds(HashSet clipIds) {
        this.clipIds = clipIds;
    }

    @Override
    public final void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public final void setStrokeIds(HashSet strokeIds) {
        this.strokeIds = strokeIds;
    }

    @Override
    public final void setFillIds(HashSet fillIds) {
        this.fillIds = fillIds;
    }

    /**
     * transform replaces the stored matrix outright rather than combining it with one already
     * held.
     */
    @Override
    public final void transform(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public final void setIds(HashSet ids) {
        this.ids = ids;
    }

    @Override
    public final Set getStrokeIds() {
        return this.strokeIds;
    }

    @Override
    public final Set getClipIds() {
        return this.clipIds;
    }
}
