package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The category index: categories (StoreCategory), the official apps and the topics (JSONObject).
 */
public final class Catalog {
    public final ArrayList categories;
    public final ArrayList officialApps;
    public final ArrayList topics;

    public Catalog(ArrayList categories, ArrayList officialApps, ArrayList topics) {
        this.categories = categories;
        this.officialApps = officialApps;
        this.topics = topics;
    }

    /**
     * The categories directly under parentId, in index order. Custom categories sit under 0.
     */
    public final List children(long parentId) {
        ArrayList result = new ArrayList();
        for (Object item : categories) {
            if (((StoreCategory) item).parentId == parentId) result.add(item);
        }
        return result;
    }
}
