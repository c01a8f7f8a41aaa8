/*
 * Keeps one list that add and addAll fill with entries ordered by descriptor priority, which
 * removeAll reads as alternating names and values and build passes to Headers as a string array.
 * Kind 1 starts with capacity 20; for other kinds add creates the list when first needed. Only
 * kind 0 prints its entries in toString.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class HeadersBuilder {
  public final int kind;
  public ArrayList namesAndValues;

  public HeadersBuilder(int kind) {
    this.kind = kind;
    switch (kind) {
      case 1:
        this.namesAndValues = new ArrayList(20);
        break;
      default:
        this.namesAndValues = null;
        break;
    }
  }

  public void add(PrioritizedEntry header) {
    if (this.namesAndValues == null) {
      this.namesAndValues = new ArrayList();
    }
    // Inserts before the first entry of higher priority, so equal priorities keep their arrival
    // order; with priorities 1, 3, 3 a new 2 goes to index 1 and a new 3 to the end.
    int i = 0;
    while (true) {
      ArrayList arrayList = this.namesAndValues;
      if (i >= arrayList.size()) {
        arrayList.add(header);
        return;
      } else if (((PrioritizedEntry) this.namesAndValues.get(i)).descriptor.priority > header.descriptor.priority) {
        this.namesAndValues.add(i, header);
        return;
      } else {
        i++;
      }
    }
  }

  public void addAll(HeadersBuilder other) {
    if (other.namesAndValues == null) {
      return;
    }
    if (this.namesAndValues == null) {
      this.namesAndValues = new ArrayList(other.namesAndValues.size());
    }
    ArrayList otherEntries = other.namesAndValues;
    int size = otherEntries.size();
    // Each entry is inserted by priority rather than appended, so the merged list stays ordered.
    for (int i = 0; i < size; i++) {
      add((PrioritizedEntry) otherEntries.get(i));
    }
  }

  public Headers build() {
    return new Headers((String[]) this.namesAndValues.toArray(new String[0]));
  }

  public void removeAll(String name) {
    // The list must already exist. Removing at i twice drops a name and its value, and stepping
    // back by 2 checks again the pair that moved into slot i.
    for (int i = 0; i < this.namesAndValues.size(); i += 2) {
      if (name.equalsIgnoreCase((String) this.namesAndValues.get(i))) {
        this.namesAndValues.remove(i);
        this.namesAndValues.remove(i);
        i -= 2;
      }
    }
  }

  public String toString() {
    // Kinds other than 0 fall back to Object.toString; a null list prints as an empty string.
    switch (this.kind != 0 ? -1 : 0) {
      case 0:
        String result;
        if (this.namesAndValues == null) {
          result = "";
          return result;
        } else {
          StringBuilder stringBuilder = new StringBuilder();
          Iterator it = this.namesAndValues.iterator();
          while (it.hasNext()) {
            stringBuilder.append(((PrioritizedEntry) it.next()).toString());
            stringBuilder.append('\n');
          }
          result = stringBuilder.toString();
          return result;
        }
    }
    return super.toString();
  }
}
