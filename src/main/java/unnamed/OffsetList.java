/*
 * Holds selector parts and an offset that grows by 1000 on each advanceOffset call. toString joins
 * the parts with spaces and appends the offset in brackets, so parts a and b with offset 2000 give
 * "a b [2000]".
 */
package unnamed;

import java.util.ArrayList;

public final class OffsetList {
  public ArrayList<SelectorBuilder> items = null;

  public int offset = 0;

  public void advanceOffset() {
    this.offset += 1000;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    for (SelectorBuilder part: items) result.append(part).append(' ');
    return result.append('[').append(offset).append(']').toString();
  }
}
