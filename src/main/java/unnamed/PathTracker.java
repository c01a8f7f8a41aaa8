/*
 * Keeps a fixed start point and a running direction vector. The constructor stores the initial
 * direction scaled to unit length. advance adds the unit vector from the start toward a new point,
 * and merge adds another tracker's direction, so the sum can grow past unit length. If the added
 * vector is exactly opposite the current direction, it is replaced by a perpendicular one and
 * flipped is set.
 */
package unnamed;

public final class PathTracker {
    public final float startX;
    public final float startY;
    public float directionX = 0f;
    public float directionY = 0f;
    public boolean flipped = false;

    public PathTracker(float sx, float sy, float nx, float ny) {
        startX = sx; startY = sy;
        // Normalize the initial direction
        double len = Math.sqrt(nx * nx + ny * ny);
        // A zero vector leaves the direction at (0, 0) instead of dividing by zero.
        if (len != 0) {
            directionX = (float)(nx / len);
            directionY = (float)(ny / len);
        }
    }

    public final void advance(float tx, float ty) {
        float dx = tx - startX;
        float dy = ty - startY;
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len != 0) {
            dx = (float)(dx / len);
            dy = (float)(dy / len);
        }

        // If direction flipped 180 degrees, rotate 90 degrees
        if (dx == -directionX && dy == -directionY) {
            flipped = true;
            directionX = -dy;
            directionY = dx;
        } else {
            directionX += dx;
            directionY += dy;
        }
    }

    public final void merge(PathTracker other) {
        // If directions are opposites, rotate 90 degrees and set flipped
        if (other.directionX == -directionX && other.directionY == -directionY) {
            flipped = true;
            directionX = -other.directionY;
            directionY = other.directionX;
        } else {
            directionX += other.directionX;
            directionY += other.directionY;
        }
    }

    @Override
    public final String toString() {
        return "("+startX+","+startY+" "+directionX+","+directionY+")";
    }
}
