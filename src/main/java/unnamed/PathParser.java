/*
 * Serves two roles through the same four fields, depending on what they hold. As a recorder, each
 * PathConsumer call appends a one-byte op code to the byte array in source, where pos counts the
 * ops, and appends the op's floats to the float array in data, where end counts the floats. emit
 * then replays the ops in order to another consumer. As a tokenizer, the String constructor puts
 * the trimmed text in source and a NumberParser in data, and uses pos as the cursor and end as the
 * text length. An instance must stay in one role, because each method casts the fields to the type
 * its role needs.
 */
package unnamed;

import java.io.Serializable;
import java.util.Locale;

public class PathParser implements PathConsumer {
    public Object data;
    public int end;
    public int pos;
    public Serializable source;

    /**
     * Only space, line feed, carriage return and tab (codes 32, 10, 13, 9) count as whitespace.
     */
    public static boolean isWhitespace(int i) {
        if (i == 32 || i == 10 || i == 13 || i == 9) {
            return true;
        }
        return false;
    }

    @Override
    public void moveTo(float f, float f2) {
        // Records op 0 followed by its two floats. end advances by one for each float written.
        addOp((byte) 0);
        ensureCapacity(2);
        float[] fArr = (float[]) this.data;
        int i = this.end;
        int i2 = i + 1;
        this.end = i2;
        fArr[i] = f;
        this.end = i + 2;
        fArr[i2] = f2;
    }

    @Override
    public void quadTo(float f, float f2, float f3, float f4) {
        // Records op 3 followed by four floats.
        addOp((byte) 3);
        ensureCapacity(4);
        float[] fArr = (float[]) this.data;
        int i = this.end;
        int i2 = i + 1;
        this.end = i2;
        fArr[i] = f;
        int i3 = i + 2;
        this.end = i3;
        fArr[i2] = f2;
        int i4 = i + 3;
        this.end = i4;
        fArr[i3] = f3;
        this.end = i + 4;
        fArr[i4] = f4;
    }

    @Override
    public void cubicTo(float f, float f2, float f3, float f4, float f5, float f6) {
        // Records op 2 followed by six floats.
        addOp((byte) 2);
        ensureCapacity(6);
        float[] fArr = (float[]) this.data;
        int i = this.end;
        int i2 = i + 1;
        this.end = i2;
        fArr[i] = f;
        int i3 = i + 2;
        this.end = i3;
        fArr[i2] = f2;
        int i4 = i + 3;
        this.end = i4;
        fArr[i3] = f3;
        int i5 = i + 4;
        this.end = i5;
        fArr[i4] = f4;
        int i6 = i + 5;
        this.end = i6;
        fArr[i5] = f5;
        this.end = i + 6;
        fArr[i6] = f6;
    }

    @Override
    public void close() {
        // Op 8 carries no floats, so data and end are left untouched.
        addOp((byte) 8);
    }

    @Override
    public void lineTo(float f, float f2) {
        // Records op 1 followed by two floats.
        addOp((byte) 1);
        ensureCapacity(2);
        float[] fArr = (float[]) this.data;
        int i = this.end;
        int i2 = i + 1;
        this.end = i2;
        fArr[i] = f;
        this.end = i + 2;
        fArr[i2] = f2;
    }

    @Override
    public void arcTo(float f, float f2, float f3, boolean z, boolean z2, float f4, float f5) {
        int i;
        if (z2) {
            i = 1;
        } else {
            i = 0;
        }
        // Arc codes range from 4 to 7. Bit 4 marks an arc, bit 2 holds the first flag z and bit 1
        // holds the second flag z2. For example, z true and z2 false give 4 | 2 = 6.
        addOp((byte) (i | 4 | (z ? 2 : 0)));
        // Five floats follow: the three values given before the flags, then the two given after
        // them.
        ensureCapacity(5);
        float[] fArr = (float[]) this.data;
        int i2 = this.end;
        int i3 = i2 + 1;
        this.end = i3;
        fArr[i2] = f;
        int i4 = i2 + 2;
        this.end = i4;
        fArr[i3] = f2;
        int i5 = i2 + 3;
        this.end = i5;
        fArr[i4] = f3;
        int i6 = i2 + 4;
        this.end = i6;
        fArr[i5] = f4;
        this.end = i2 + 5;
        fArr[i6] = f5;
    }

    /**
     * Doubles the op array when it is full, so the array must start with a non-zero length,
     * because doubling zero stays zero.
     */
    public void addOp(byte b) {
        int i = this.pos;
        byte[] bArr = (byte[]) this.source;
        if (i == bArr.length) {
            byte[] bArr2 = new byte[bArr.length * 2];
            System.arraycopy(bArr, 0, bArr2, 0, bArr.length);
            this.source = bArr2;
        }
        byte[] bArr3 = (byte[]) this.source;
        int i2 = this.pos;
        this.pos = i2 + 1;
        bArr3[i2] = b;
    }

    /**
     * Advances pos by one and returns the char now under it, so the char at the old position is
     * skipped rather than returned. Returns -1 when pos was already at end or reaches end.
     */
    public int readChar() {
        int i = this.pos;
        if (i == this.end) {
            return -1;
        }
        int i2 = i + 1;
        this.pos = i2;
        if (i2 < this.end) {
            return ((String) this.source).charAt(i2);
        }
        return -1;
    }

    /**
     * The argument only gates parsing: null returns null without reading anything. Otherwise it
     * skips whitespace and one optional comma, then accepts a single 0 or 1. Any other char gives
     * null, with pos left just after the separators.
     */
    public Boolean parseFlag(Object obj) {
        char charAt;
        if (obj != null) {
            skipCommaWsp();
            int i = this.pos;
            if (i == this.end || ((charAt = ((String) this.source).charAt(i)) != '0' && charAt != '1')) {
                return null;
            }
            this.pos++;
            return Boolean.valueOf(charAt == '1');
        }
        return null;
    }

    /**
     * A NaN argument returns NaN without consuming input, so one failed value in a chain stops the
     * values after it. Otherwise it reads one number after an optional separator.
     */
    public float parseOptionalFloat(float f) {
        if (Float.isNaN(f)) {
            return Float.NaN;
        }
        skipCommaWsp();
        return parseFloat();
    }

    public boolean consumeChar(char c) {
        boolean z;
        int i = this.pos;
        if (i >= this.end || ((String) this.source).charAt(i) != c) {
            z = false;
        } else {
            z = true;
        }
        if (z) {
            this.pos++;
        }
        return z;
    }

    public boolean consumeString(String str) {
        boolean z;
        int length = str.length();
        int i = this.pos;
        // The bound check keeps substring inside the text. For example, with end 10 and a 3-char
        // str, a match is tried only while pos is 7 or less.
        if (i > this.end - length || !((String) this.source).substring(i, i + length).equals(str)) {
            z = false;
        } else {
            z = true;
        }
        if (z) {
            this.pos += length;
        }
        return z;
    }

    /**
     * Grows by a single doubling when end plus i exceeds the length. That is enough room only if
     * the length is at least i, and the callers ask for 2 to 6 floats.
     */
    public void ensureCapacity(int i) {
        float[] fArr = (float[]) this.data;
        if (fArr.length < this.end + i) {
            float[] fArr2 = new float[fArr.length * 2];
            System.arraycopy(fArr, 0, fArr2, 0, fArr.length);
            this.data = fArr2;
        }
    }

    public boolean isAtEnd() {
        if (this.pos == this.end) {
            return true;
        }
        return false;
    }

    /**
     * Walks the pos recorded ops in order, using i as the read index into data and advancing it by
     * each op's float count. The counts are 2 for ops 0 and 1, 6 for op 2, 4 for op 3 and 0 for op
     * 8; any other code is read as an arc with 5 floats. For example, ops 0, 1, 8 read floats 0 to
     * 1, then 2 to 3, and leave i at 4.
     */
    public void emit(PathConsumer pathConsumer) {
        int i = 0;
        int i2 = 0;
        while (i2 < this.pos) {
            byte byt = ((byte[]) this.source)[i2];
            int i3 = 1;
            if (byt != 0) {
                if (byt != 1) {
                    int i4 = 3;
                    if (byt != 2) {
                        if (byt != 3) {
                            if (byt == 8) {
                                pathConsumer.close();
                                // close consumes no coordinates
                                i4 = 0;
                            } else {
                                // Bit 2 becomes the first flag and bit 1 the second, matching how
                                // arcTo packed them.
                                int i5 = byt & 2;
                                boolean z = true;
                                if ((byt & 1) == 0) {
                                    z = false;
                                }
                                float[] fArr = (float[]) this.data;
                                pathConsumer.arcTo(fArr[i], fArr[i + 1], fArr[i + 2], i5 != 0, z, fArr[i + 3], fArr[i + 4]);
                                i4 = 5;
                            }
                        } else {
                            float[] fArr2 = (float[]) this.data;
                            pathConsumer.quadTo(fArr2[i], fArr2[i + 1], fArr2[i + 2], fArr2[i + 3]);
                            i4 = 4;
                        }
                        i3 = i4;
                    } else {
                        float[] fArr3 = (float[]) this.data;
                        pathConsumer.cubicTo(fArr3[i], fArr3[i + 1], fArr3[i + 2], fArr3[i + 3], fArr3[i + 4], fArr3[i + 5]);
                        i3 = 6;
                    }
                } else {
                    float[] fArr4 = (float[]) this.data;
                    pathConsumer.lineTo(fArr4[i], fArr4[i + 1]);
                    i3 = 2;
                }
            } else {
                float[] fArr5 = (float[]) this.data;
                pathConsumer.moveTo(fArr5[i], fArr5[i + 1]);
                i3 = 2;
            }
            i2++;
            i = i3 + i;
        }
    }

    /**
     * Returns the char at pos and consumes it, or returns null with pos unchanged when at end.
     */
    public Integer peekChar() {
        int i = this.pos;
        if (i == this.end) {
            return null;
        }
        String str = (String) this.source;
        this.pos = i + 1;
        return Integer.valueOf(str.charAt(i));
    }

    /**
     * Delegates to the NumberParser over pos to end. pos moves to the parser's end position only
     * on success, so a NaN leaves the cursor where it was.
     */
    public float parseFloat() {
        float a = ((NumberParser) this.data).parse((String) this.source, this.pos, this.end);
        if (!Float.isNaN(a)) {
            this.pos = ((NumberParser) this.data).position;
        }
        return a;
    }

    /**
     * A number with no recognised unit gets unit code 1. A % sign gives 9, and two-letter units
     * come from MiscUtils.unitOf.
     */
    public Length parseLength() {
        float parseFloat = parseFloat();
        if (Float.isNaN(parseFloat)) {
            return null;
        }
        int parseUnit = parseUnit();
        if (parseUnit == 0) {
            return new Length(parseFloat, 1);
        }
        return new Length(parseFloat, parseUnit);
    }

    /**
     * Accepts text wrapped in matching single or double quotes, returns what lies between them and
     * leaves pos after the closing quote. With no closing quote, pos is restored to the opening
     * quote and null is returned. For example, for 'ab' at pos 0, readChar stops at index 3, pos
     * becomes 4 and the result is ab.
     */
    public String parseQuoted() {
        String str = (String) this.source;
        if (isAtEnd()) {
            return null;
        }
        int i = this.pos;
        char charAt = str.charAt(i);
        if (charAt != '\'' && charAt != '\"') {
            return null;
        }
        int readChar = readChar();
        while (readChar != -1 && readChar != charAt) {
            readChar = readChar();
        }
        if (readChar == -1) {
            this.pos = i;
            return null;
        }
        int i2 = this.pos;
        this.pos = i2 + 1;
        return str.substring(i + 1, i2);
    }

    /**
     * Reads up to the next space or other whitespace.
     */
    public String parseToken() {
        return parseUntil(' ', false);
    }

    /**
     * Returns the run from pos up to, but not including, c. When z is false the run also stops at
     * the first whitespace, and pos ends on the stopping char or at end. Null comes back at end,
     * when the first char is c, or when z is false and the first char is whitespace.
     */
    public String parseUntil(char c, boolean z) {
        String str = (String) this.source;
        if (!isAtEnd()) {
            char charAt = str.charAt(this.pos);
            if (z || !isWhitespace(charAt)) {
                if (charAt == c) {
                    return null;
                }
                int i = this.pos;
                for (int readChar = readChar(); readChar != -1 && readChar != c; readChar = readChar()) {
                    if (!z && isWhitespace(readChar)) {
                        break;
                    }
                }
                return str.substring(i, this.pos);
            }
            return null;
        }
        return null;
    }

    /**
     * A % sign returns 9 and consumes one char. Otherwise the next two chars are lower-cased and
     * looked up. Fewer than two chars left, or unitOf throwing IllegalArgumentException, give 0
     * and consume nothing.
     */
    public int parseUnit() {
        int g;
        String str = (String) this.source;
        if (isAtEnd()) {
            return 0;
        }
        char charAt2 = str.charAt(this.pos);
        int i = this.pos;
        if (charAt2 == '%') {
            this.pos = i + 1;
            return 9;
        } else if (i > this.end - 2) {
            return 0;
        } else {
            try {
                int i2 = i + 2;
                g = MiscUtils.unitOf(str.substring(i, i2).toLowerCase(Locale.US));
                this.pos += 2;
            } catch (IllegalArgumentException unused) {
                g = 0;
            }
            return g;
        }
    }

    /**
     * Works like parseFloat, but first skips whitespace and one optional comma.
     */
    public float parseCoordinate() {
        skipCommaWsp();
        float a = ((NumberParser) this.data).parse((String) this.source, this.pos, this.end);
        if (!Float.isNaN(a)) {
            this.pos = ((NumberParser) this.data).position;
        }
        return a;
    }

    /**
     * Returns true only when a comma was consumed. Whitespace around it is skipped either way.
     */
    public boolean skipCommaWsp() {
        skipWsp();
        int i = this.pos;
        if (i == this.end || ((String) this.source).charAt(i) != ',') {
            return false;
        }
        this.pos++;
        skipWsp();
        return true;
    }

    public void skipWsp() {
        while (true) {
            int i = this.pos;
            if (i < this.end && isWhitespace(((String) this.source).charAt(i))) {
                this.pos++;
            } else {
                return;
            }
        }
    }

    /**
     * Leaves every field null or zero, so the recorder arrays must be assigned before any op is
     * added.
     */
    public PathParser() {
    }

    /**
     * Trims the input, so pos starts on the first non-blank char and end equals the trimmed
     * length. A null str throws.
     */
    public PathParser(String str) {
        this.pos = 0;
        this.end = 0;
        this.data = new NumberParser();
        String trim = str.trim();
        this.source = trim;
        this.end = trim.length();
    }
}
