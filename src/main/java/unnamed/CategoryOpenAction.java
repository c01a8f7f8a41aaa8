package unnamed;

import com.cyvevel.store.MainActivity;

/**
 * Opens a category card: one with subcategories lists them, any other shows its apps. A custom
 * category has id 0 and is filtered by its name.
 */
public final class CategoryOpenAction implements ValueProvider {
    public final boolean hasChild;
    public final MainActivity activity;
    public final StoreCategory category;

    public CategoryOpenAction(boolean hasChild, MainActivity activity, StoreCategory category) {
        this.hasChild = hasChild;
        this.activity = activity;
        this.category = category;
    }

    @Override
    public final Object get() {
        if (hasChild) activity.browseCategory(category.id);
        else activity.applyFilter(new StoreBrowseFilter(category.id, 0L, activity.filter.sort, "", category.filterName), category.name);
        return SyncProtection.unitKind;
    }
}
