package unnamed;

/**
 * A length: the number and its unit (1 px, 2 em, 3 ex, 4 in, 5 cm, 6 mm, 7 pt, 8 pc, 9 percent).
 */
public final class Length {
    public final float value;
    public final int unit;

    public Length(float value, int unit) {
        this.value = value;
        this.unit = unit;
    }
}
