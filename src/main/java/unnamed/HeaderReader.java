/*
 * Reads header lines from a byte source until a blank line, splitting each into a name and a
 * trimmed value. It returns them as a flat array of alternating names and values, and charges each
 * line's length against a limit kept on the reader.
 */
package unnamed;

import java.io.EOFException;
import java.util.ArrayList;

public final class HeaderReader {
    
    public final ByteSource source;
    /**
     * Starts at 256 * 1024 = 262144 and is passed as the per-line limit; every line read lowers
     * it, so later lines and later calls get less room.
     */
    public long remaining = 256L * 1024L;

    public HeaderReader(ByteSource source) {
        source.getClass();
        this.source = source;
    }

    public Headers readHeaders() throws EOFException {
        
        ArrayList res = new ArrayList(20);

        // 逐行读取头信息, 遇到空行结束
        while (true) {
            String line = source.readUtf8LineStrict(remaining);
            remaining -= line.length();
            if (line.length() == 0) {
                break;
            }
                                                      // 从第二位开始查找冒号, 以冒号开头的行单独处理
             int pos = line.indexOf(':', 1);
             if (pos != -1) {
                 String name = line.substring(0, pos);
                 String value = line.substring(pos + 1);
                 res.add(name);
                 res.add(StringUtils.trim(value).toString());

             } else if (line.charAt(0) == ':') {
                 String value = line.substring(1);
                 res.add("");
                 res.add(StringUtils.trim(value).toString());

             } else {
                 // A line with no usable colon gets an empty name and the whole trimmed line as
                 // its value.
                 res.add("");
                 res.add(StringUtils.trim(line).toString());
             }
        }

        String[] weakRef = (String[]) res.toArray(new String[0]);
        return new Headers(weakRef);
    }
}
