package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * The conditional-processing id sets of an element and its tag.
 */
public interface PathIds {
    Set getFillIds();
    String getTag();
    Set getIds();
    void setClipIds(HashSet clipIds);
    void setTag(String tag);
    void setStrokeIds(HashSet strokeIds);
    void setFillIds(HashSet fillIds);
    void setIds(HashSet ids);
    Set getStrokeIds();
    Set getClipIds();
}
